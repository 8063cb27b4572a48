package app.audio.route;

import com.melrizo.player.App;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The app as the program builds it, with RxJava's io and computation work on a test clock that the
 * tests run in step with the main looper's, and a settable app clock.
 */
public class TestApp extends App {
    final TestScheduler scheduler = new TestScheduler();
    /**
     * A negative value uses the real clock; any value of 0 or more fixes the app time.
     */
    long now = -1;

    @Override
    public void onCreate() {
        // Set before super.onCreate, so work scheduled during startup already runs on the test
        // clock.
        RxJavaPlugins.setIoSchedulerHandler(s -> scheduler);
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        super.onCreate();
    }

    @Override
    public long getCurrentTime() {
        return now >= 0 ? now : super.getCurrentTime();
    }
}
