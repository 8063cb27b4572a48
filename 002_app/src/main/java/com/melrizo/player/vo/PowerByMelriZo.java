package com.melrizo.player.vo;

/**
 * The "powered by" line shown under the player.
 */
public class PowerByMelriZo {
    /**
     * A null text hides the line; MainBinding.PoweredBy.show checks for it.
     */
    public String text;
}
