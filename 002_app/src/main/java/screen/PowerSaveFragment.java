/*
 * Shows a power-save screen until a given instant, then calls the host activity's reloadContent.
 * newInstance stores the Esper flag and the end time as arguments; onCreateView shows that time,
 * sets window brightness to zero unless the flag is set, and schedules the end on the main looper.
 * onDestroyView cancels the pending end and hands brightness back to the system setting.
 */
package screen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.R;
import events.PlayerListener;

import java.time.Instant;

/**
 * The power-save screen: says until when power is saved and, except on Esper devices (whose SDK
 * handles the screen), dims the screen while it shows. At its end the host reloads its content.
 */
public class PowerSaveFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The host activity must implement PlayerListener, or the cast fails when the timer fires.
     */
    private final Runnable expired = () -> ((PlayerListener) requireActivity()).reloadContent();
    public static PowerSaveFragment newInstance(String password, boolean isEsperDevice, String expiredAt) {
        Bundle args = new Bundle();
        args.putBoolean("esper", isEsperDevice);
        args.putString("expired_at", expiredAt);
        PowerSaveFragment fragment = new PowerSaveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_power_save, container, false);
        TextView text = root.findViewById(R.id.power_save_text);
        text.setText(getString(R.string.power_save_message, requireArguments().getString("expired_at")));
        if (!requireArguments().getBoolean("esper")) setBrightness(0f);
        // expired_at must be text Instant.parse accepts, an ISO-8601 instant in UTC; anything else
        // throws while the view is created.
        long until = Instant.parse(requireArguments().getString("expired_at")).toEpochMilli();
        // A time already past gives a delay of 0, so the reload is posted at once; an end 90 s
        // ahead gives 90000 ms.
        handler.postDelayed(expired, Math.max(0, until - System.currentTimeMillis()));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the reload could fire after the view is gone.
        handler.removeCallbacks(expired);
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams params = requireActivity().getWindow().getAttributes();
        params.screenBrightness = brightness;
        requireActivity().getWindow().setAttributes(params);
    }
}
