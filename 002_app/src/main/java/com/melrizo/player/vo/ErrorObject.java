package com.melrizo.player.vo;

/**
 * An error the screen shows: either an image or a message.
 */
public class ErrorObject {
    public int drawable;
    public String message;

    public ErrorObject(int drawableResId) {
        drawable = drawableResId;
    }

    public ErrorObject(String message) {
        this.message = message;
    }

    public boolean isImage() {
        // 0 is no resource id, so an error built from a message is never an image.
        return drawable != 0;
    }
}
