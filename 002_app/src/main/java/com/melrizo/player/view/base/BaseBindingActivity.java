package com.melrizo.player.view.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.melrizo.player.App;

import databinding.MainBinding;

/**
 * An activity built from one layout whose views are reached through {@link #binding}. Its
 * component is created and injected before anything else in onCreate, so the fields are set when
 * the restored state and the subclass's onCreate need them.
 */
public abstract class BaseBindingActivity extends AppCompatActivity {
    protected Object binding;
    /** True when the app itself showed the system bars, so they are not hidden again. */
    protected boolean systemUiRequested;

    protected abstract Object createComponent();

    protected abstract void injectComponent(Object component);

    protected abstract BaseViewModel getBaseViewModel();

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because fragments restored there may already read the
        // injected fields.
        injectComponent(createComponent());
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Wraps the root view of the layout, which is the first child of the content frame.
        binding = new MainBinding(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
    }

    /** The app shows only while its screen is started; the background music is told of both. */
    @Override
    protected void onStart() {
        super.onStart();
        // Foreground is true from onStart to onStop, so the music also stops while another app
        // covers the screen.
        App.get(this).backgroundMusicController.onForegroundChanged(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.get(this).backgroundMusicController.onForegroundChanged(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the view model's subscriptions, so no late result reaches a destroyed screen.
        getBaseViewModel().clear();
    }

    /** Full screen: status and navigation bars hidden until the user swipes them in. */
    protected void hideSystemUi() {
        systemUiRequested = false;
        // IMMERSIVE_STICKY shows the bars only briefly after a swipe, then hides them again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void restoreSystemUi() {
        systemUiRequested = true;
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears the full-screen flags set in
        // hideSystemUi.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
