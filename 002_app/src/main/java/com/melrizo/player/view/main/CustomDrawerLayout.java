package com.melrizo.player.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A drawer layout that, while its drawer is locked closed, reports a swipe in from the left edge
 * to its listener instead of ignoring it.
 */
public class CustomDrawerLayout extends DrawerLayout {
    private Runnable onSwipeWhenLock;
    /**
     * -1 means no edge swipe is being tracked.
     */
    private float downX = -1;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeWhenLockListener(Runnable listener) {
        onSwipeWhenLock = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onSwipeWhenLock != null && getDrawerLockMode(GravityCompat.START) == LOCK_MODE_LOCKED_CLOSED) {
            // 20 dp in pixels serves as both the edge width and the swipe distance: at density 2
            // that is 40 px.
            float edge = 20 * getResources().getDisplayMetrics().density;
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX() <= edge ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX >= 0 && ev.getX() - downX > edge) {
                downX = -1;
                onSwipeWhenLock.run();
            }
        }
        // The event still reaches the drawer and its children either way.
        return super.dispatchTouchEvent(ev);
    }
}
