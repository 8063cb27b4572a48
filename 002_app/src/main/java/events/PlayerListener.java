package events;

import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

/**
 * What the player fragments and controllers ask of the screen that hosts them.
 */
public interface PlayerListener {
    void reloadContent();

    void startKioskSession(KioskPlayer kioskPlayer, KioskSession session);

    /**
     * kioskPlayer can be null, as KioskController's own calls to openUrl pass null.
     */
    void openKioskUrl(String url, KioskPlayer kioskPlayer);

    void updateKioskSession(KioskSession session);

    void showBanner(String text, String backgroundColor, String gravity);

    void onContentChanged();
}
