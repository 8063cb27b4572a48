/*
 * Builds the main screen's component from a MainModule and an AppComponent. Injecting a
 * MainActivity sets its fields: the view model comes from the module, given the app component, and
 * the rest are read from the app component's fields. Both builder setters must be called before
 * build, since inject uses both.
 */
package com.melrizo.player.view.main;

import com.melrizo.player.AppComponent;

import screen.MainComponent;
import screen.MainModule;

/**
 * The main screen's component, written by hand in the shape Dagger generates.
 */
public final class DaggerMainComponent implements MainComponent {
    private final MainModule mainModule;
    private final AppComponent appComponent;

    private DaggerMainComponent(Builder builder) {
        mainModule = builder.mainModule;
        appComponent = builder.appComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(MainActivity activity) {
        // provideViewModel is called once for each inject call.
        activity.viewModel = mainModule.provideViewModel(appComponent);
        activity.settings = appComponent.preferences;
        activity.updateService = appComponent.updateService;
        activity.scheduler = appComponent.schedulerProvider;
        activity.exitReporter = appComponent.exitTracker;
        activity.deviceInfoSource = appComponent.deviceInfoSource;
    }

    public static final class Builder {
        private MainModule mainModule;
        private AppComponent appComponent;

        public Builder mainModule(MainModule mainModule) {
            this.mainModule = mainModule;
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = appComponent;
            return this;
        }

        public MainComponent build() {
            return new DaggerMainComponent(this);
        }
    }
}
