package com.melrizo.player.view.display;

import com.melrizo.player.view.base.PlayerFragment;

/**
 * The player fragment of a display device.
 */
public class DisplayFragment extends PlayerFragment {
}
