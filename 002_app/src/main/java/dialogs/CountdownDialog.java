/*
 * Asks whether to play automatically, with the two buttons reporting the answer to the callback.
 * The message starts as the current time in the given zone. The owner then calls setSeconds for
 * each tick, which swaps in the countdown text with that time.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.melrizo.player.util.SystemUiHelper;

import core.R;

/** Asks whether to play automatically on start, with the seconds left before that is the answer. */
public class CountdownDialog extends AlertDialog {
    private final String timeZone;

    public CountdownDialog(Context context, boolean cancelable, SystemUiHelper.Callback callback, String timeZone) {
        super(context);
        this.timeZone = timeZone;
        setCancelable(cancelable);
        setTitle(R.string.autoplay_title);
        // Until the first setSeconds call, the message holds only the zone's time and id.
        setMessage(ZoneTime.now(timeZone));
        setButton(BUTTON_POSITIVE, context.getString(R.string.autoplay_accept), (dialog, which) -> callback.onAccept());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.autoplay_decline), (dialog, which) -> callback.onDecline());
    }

    public void setSeconds(int seconds) {
        setMessage(getContext().getString(R.string.autoplay_countdown, seconds, ZoneTime.now(timeZone)));
    }
}
