package com.melrizo.player.util.synctime.client;

/** The device that sync play follows, by its network address. */
public class Host {
    /**
     * Saved as the sync host setting by MainViewModel.setSyncHost.
     */
    public final String address;

    public Host(String address) {
        this.address = address;
    }
}
