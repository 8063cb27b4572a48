/*
 * Shared Robolectric setup for the audio tests: each test gets the TestApp instance, Rx plugin
 * hooks are reset afterwards, and helpers move virtual time, write WAV files and read private
 * fields.
 */
package app.audio.route;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AudioTestBase {
    protected TestApp app;

    @Before
    public void setUpApp() {
        app = (TestApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /** Runs the Rx clock and the main looper forward together, in steps of 50 ms (1 s past 10 min). */
    protected void advance(long ms) {
        long step;
        do {
            // 50 ms steps while up to 10 min remain, 1 s beyond that, so long waits need far fewer
            // loops; 2100 ms runs 42 steps, and a last partial step takes what is left.
            step = Math.min(ms, ms > 600_000 ? 1000 : 50);
            app.scheduler.advanceTimeBy(step, TimeUnit.MILLISECONDS);
            // Idling the looper after the Rx clock each step lets main-thread work posted by Rx
            // timers run in the same step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            ms -= step;
        } while (ms > 0);
    }

    /** Writes a silent 8 kHz 8-bit mono PCM WAV file of the given length. */
    protected static File wav(File file, long ms) throws IOException {
        // 8000 samples per second at one byte each is 8 bytes per ms; 3000 ms gives 24000 data
        // bytes.
        int size = (int) (ms * 8);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // WAV fields are little-endian but DataOutputStream writes big-endian, hence
            // reverseBytes; the RIFF size counts the 36 header bytes after it plus the data.
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Two 16-bit fields in one int: format 1 for PCM, then 1 channel.
            out.writeInt(Integer.reverseBytes(1 | 1 << 16));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            // Block align 1 and 8 bits per sample, after sample rate and byte rate, both 8000.
            out.writeInt(Integer.reverseBytes(1 | 8 << 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            out.write(new byte[size]);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, String name) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }
}
