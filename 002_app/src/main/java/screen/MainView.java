/*
 * Callbacks the main view model uses to drive the screen: power saving, player setup, applying app
 * configuration, account and assignment states, exit and plain messages, input dialogs, update
 * notices, device updates and time zone changes.
 */
package screen;

import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;

/**
 * What the main view model asks of the screen.
 */
public interface MainView {
    void savePower(String password, boolean isEsperDevice, String expiredAt);

    void setupPlayer(boolean isPlayer, PlayerData playerData, PowerByMelriZo powerByMelriZo);

    void applyAppConfig(AppConfig appConfig);

    void resetFragment();

    void inactiveAccount();

    void noAssignment();

    void showExitMessage(String message, boolean hasOK);

    void dismissMessage();

    void onDeviceUpdated(Device device);

    void showNotice(String version);

    void hideNotice();

    void showMessage(String message);

    void showInputDialog(String message);

    void onTimeZoneChanged(String timeZoneId);
}
