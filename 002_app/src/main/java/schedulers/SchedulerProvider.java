package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers the app runs its work on: the main looper for views and players, io for network
 * and disk.
 */
public class SchedulerProvider {
    /**
     * Views and players must only be touched from this scheduler.
     */
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * A thread pool that grows as needed, for blocking network and disk calls.
     */
    public Scheduler io() {
        return Schedulers.io();
    }
}
