package com.melrizo.player.view.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A screen's state and work; what it subscribes to ends with the screen.
 */
public abstract class BaseViewModel {
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /** Called when the screen is destroyed: stops every subscription still running. */
    public void clear() {
        // clear() rather than dispose(): the container stays usable, so later add calls still take
        // effect.
        disposables.clear();
    }
}
