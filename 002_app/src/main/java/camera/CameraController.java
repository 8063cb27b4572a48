package camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melrizo.player.util.AppLog;

import core.R;
import events.PlayerListener;
import preferences.AppPreferences;

/**
 * The camera preview over the player, with the framework camera. State 0: disabled or running, so
 * a tap turns it on or off; 1: enabled, waiting for the permission or start().
 */
public class CameraController {
    private boolean enabled;
    private Activity activity;
    private View preview;
    private PlayerListener listener;
    private Camera camera;

    public CameraController(AppPreferences settings) {
        // Read once, at construction.
        enabled = settings.isCameraEnabled();
    }

    /** Starts at once when enabled and the permission is held. */
    public void attach(Activity activity, View preview, PlayerListener listener) {
        this.activity = activity;
        this.preview = preview;
        this.listener = listener;
        start();
    }

    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED;
    }

    public int getState() {
        // A start that failed leaves the state at 1 as well, since the camera is then null.
        return enabled && camera == null ? 1 : 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling closes the camera and hides the preview.
        if (!enabled) release();
    }

    /** Opens the camera and shows its preview; a camera that can't be opened shows a banner. */
    public void start() {
        // Before attach the activity is null, and an already open camera makes a repeat call a
        // no-op.
        if (!enabled || camera != null || activity == null || !hasPermission(activity)) return;
        try {
            camera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera.
            if (camera == null) throw new RuntimeException("no camera");
            if (preview instanceof SurfaceView) {
                // A preview that is not a SurfaceView gets no display, but the preview still
                // starts.
                camera.setPreviewDisplay(((SurfaceView) preview).getHolder());
            }
            camera.startPreview();
            preview.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLog.log("CameraController::start " + e);
            release();
            // The activity is set, so attach has run and listener is set too.
            listener.showBanner(activity.getString(R.string.camera_unavailable), "#b00020", "bottom");
        }
    }

    public void release() {
        if (camera != null) {
            // The preview is stopped before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (preview != null) preview.setVisibility(View.GONE);
    }
}
