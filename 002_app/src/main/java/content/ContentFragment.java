package content;

import com.melrizo.player.view.base.PlayerFragment;

/**
 * The player fragment of a player device.
 */
public class ContentFragment extends PlayerFragment {
}
