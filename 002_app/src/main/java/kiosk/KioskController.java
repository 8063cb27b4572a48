package kiosk;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

/**
 * An interactive kiosk session: its page shows in a web view over the player until released.
 */
public class KioskController {
    private final KioskState state;
    private final ViewGroup container;
    private WebView webView;

    public KioskController(KioskState state, FragmentManager fragmentManager, View container) {
        this.state = state;
        this.container = (ViewGroup) container;
    }

    public void startSession(KioskPlayer kioskPlayer, KioskSession session) {
        state.setActive(true);
        // Active is set first, because updateSession opens nothing while the session is inactive.
        updateSession(session);
    }

    /** A session's new page is opened while it is active. */
    public void updateSession(KioskSession session) {
        // A null session or URL leaves the current page as it is.
        if (state.isActive() && session != null && session.url != null) {
            openUrl(session.url, null);
        }
    }

    public void openUrl(String url, KioskPlayer kioskPlayer) {
        // One web view per session, made on first use and added last so that it draws over the
        // player.
        if (webView == null) {
            webView = new WebView(container.getContext());
            container.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(url);
    }

    /** Ends the session and removes its page. */
    public void release() {
        state.setActive(false);
        if (webView != null) {
            // Removed before it is destroyed, then cleared so that the next session builds a new
            // view.
            container.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
