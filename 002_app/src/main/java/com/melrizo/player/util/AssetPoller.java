package com.melrizo.player.util;

import com.melrizo.player.App;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import schedulers.SchedulerProvider;

/**
 * Loads an asset at once, then again every polling interval; a failed load is tried again after the
 * ensure interval. Each loaded asset reaches onAssetUpdated on the main thread.
 */
public abstract class AssetPoller {
    /**
     * The field initializer needs App to exist when a poller is made.
     */
    protected final SchedulerProvider schedulers = App.getInstance().schedulerProvider;
    private Disposable polling;

    protected abstract Single loadAssetStream(String assetId);

    protected abstract void onAssetUpdated(Object asset);

    public void startPolling(PollRequest request) {
        // Starting again disposes the previous polling first.
        stopPolling();
        // Deferred, so each retry and repeat calls loadAssetStream anew.
        Single<Object> load = Single.defer(() -> loadAssetStream(request.assetId));
        polling = load
                .retryWhen(errors -> errors.flatMap(e -> Flowable.timer(request.ensurePollingInterval, TimeUnit.MILLISECONDS, schedulers.io())))
                .repeatWhen(loads -> loads.flatMap(o -> Flowable.timer(request.pollingInterval, TimeUnit.MILLISECONDS, schedulers.io())))
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onAssetUpdated);
    }

    public void stopPolling() {
        if (polling != null) {
            polling.dispose();
            polling = null;
        }
    }

    public boolean isPolling() {
        // True from start until stop, including the waits between loads.
        return polling != null;
    }

    public static class PollRequest {
        /** Milliseconds between loads. */
        final long pollingInterval;
        /** Milliseconds before a failed load is tried again. */
        final long ensurePollingInterval;
        final String assetId;

        public PollRequest(long pollingInterval, long ensurePollingInterval, String assetId) {
            this.pollingInterval = pollingInterval;
            this.ensurePollingInterval = ensurePollingInterval;
            this.assetId = assetId;
        }
    }
}
