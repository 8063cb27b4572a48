package app.audio.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRouter;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

/** Job 1: the output routes of the router that App starts. */
public class AudioRouterTest extends AudioTestBase {

    @Test
    public void buildsRoutesAppliesSavedKeyAndRebuildsAfterDeviceChanges() {
        AudioRouter router = app.audioRouter;
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        MediaRouter media = (MediaRouter) app.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        // An array, so the lambda can change the count.
        int[] changes = {0};
        router.addListener(() -> changes[0]++);
        assertEquals(1, router.getRoutes().size());
        assertTrue(router.getActiveRoute() instanceof DefaultRoute);
        assertEquals("DEFAULT_ROUTE_" + AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, router.getActiveRoute().getRouteKey());

        // A wired headset comes and a media route is offered: one rebuild, 2 s after the burst.
        shadowOf(media).addBluetoothRoute();
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        shadowOf(audio).addOutputDevice(headset, true);
        // At 1900 ms after the burst nothing has changed yet. At 2100 ms one rebuild has happened.
        advance(1900);
        assertEquals(0, changes[0]);
        advance(200);
        assertEquals(1, changes[0]);
        List<OutputRoute> routes = router.getRoutes();
        assertEquals(2, routes.size());
        assertTrue(routes.get(0) instanceof WiredHeadsetRoute);
        assertEquals("Phone", routes.get(0).getRouteName());    // no HDMI: the default route's name
        assertTrue(routes.get(1) instanceof MediaRouteOutput);
        assertSame(routes.get(1), router.getActiveRoute());      // the media route is selected

        // The user picks the headset: the key is saved, the route selected, listeners told.
        router.selectRoute(routes.get(0));
        assertEquals("DEFAULT_ROUTE_" + AudioDeviceInfo.TYPE_WIRED_HEADSET, app.preferences.getAudioRouteKey());
        // Choosing a non-media route puts MediaRouter back on its default route.
        assertSame(media.getDefaultRoute(), media.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // A user selection counts as one change too.
        assertEquals(2, changes[0]);

        // Rebuilt after another change, the saved key wins over the media route.
        shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_HDMI).build(), true);
        // Over 2 s, so the rebuild has run.
        advance(2100);
        assertEquals(3, changes[0]);
        assertTrue(router.getActiveRoute() instanceof WiredHeadsetRoute);

        // Unplugged: its key is not offered any more, so the default route plays.
        shadowOf(audio).removeOutputDevice(headset, true);
        advance(2100);
        assertTrue(router.getActiveRoute() instanceof DefaultRoute);
        // Two routes remain once the headset is gone.
        assertEquals(2, router.getRoutes().size());
    }
}
