package com.melrizo.player.vo;

import java.io.File;

/**
 * An app update on offer: how to apply it (type 0 asks first, 1 shows the download's progress,
 * any other applies directly), its version and where its package is.
 */
public class AutoUpdate {
    /**
     * When type is left unset it is 0, so the user is asked first.
     */
    public int type;
    public String version;
    public String url;
    /** The downloaded package, once UpdateService.download has completed. */
    public transient File file;
}
