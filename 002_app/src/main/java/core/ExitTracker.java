package core;

import android.content.Context;

import com.melrizo.player.util.AppLog;
import com.melrizo.player.vo.UserExitType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Records how the user leaves the player: always in the log, and in the file "exits.log" when
 * saving locally is on.
 */
public class ExitTracker {
    private final File file;
    private boolean saveLocally;

    public ExitTracker(Context context, boolean saveLocally) {
        // This is one file in app-private storage, appended to across runs; nothing here trims it.
        file = new File(context.getFilesDir(), "exits.log");
        this.saveLocally = saveLocally;
    }

    public void track(UserExitType type) {
        AppLog.log("ExitTracker::track " + type);
        if (!saveLocally) return;
        try (FileWriter writer = new FileWriter(file, true)) {
            // Each line is the epoch milliseconds, a space, then the exit type's name.
            writer.write(System.currentTimeMillis() + " " + type + "\n");
        } catch (IOException e) {
            // A failed write is only logged, so track never throws to its caller.
            AppLog.log("ExitTracker::track not saved: " + e);
        }
    }

    /**
     * A change takes effect from the next track call; lines already written stay in the file.
     */
    public void setSaveLocally(boolean saveLocally) {
        this.saveLocally = saveLocally;
    }
}
