// Stand-in for ExoPlayer 2's desugared Player.Listener default methods: each is empty, as the
// library's own defaults are.
package x1;

import com.google.android.exoplayer2.I0;
import com.google.android.exoplayer2.J0;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.b0;
import com.google.android.exoplayer2.j;
import com.google.android.exoplayer2.y0;
import com.google.android.exoplayer2.z0;

import java.util.List;

public final class P {
    public static void a(z0.d l, com.google.android.exoplayer2.audio.a_2 attributes) { }
    public static void A(z0.d l, boolean flag) { }
    public static void b(z0.d l, z0.b commands) { }
    public static void B(z0.d l, int width, int height) { }
    public static void c(z0.d l, j2.f cues) { }
    public static void C(z0.d l, I0 timeline, int reason) { }
    public static void d(z0.d l, List list) { }
    public static void D(z0.d l, t2.G parameters) { }
    public static void e(z0.d l, j deviceInfo) { }
    public static void E(z0.d l, J0 tracks) { }
    public static void f(z0.d l, int volume, boolean muted) { }
    public static void F(z0.d l, x2.E videoSize) { }
    public static void g(z0.d l, z0 player, z0.c events) { }
    public static void G(z0.d l, float volume) { }
    public static void h(z0.d l, boolean flag) { }
    public static void i(z0.d l, boolean flag) { }
    public static void j(z0.d l, boolean flag) { }
    public static void k(z0.d l, MediaItem mediaItem, int reason) { }
    public static void l(z0.d l, b0 mediaMetadata) { }
    public static void m(z0.d l, P1.a_2 metadata) { }
    public static void n(z0.d l, boolean flag, int value) { }
    public static void o(z0.d l, y0 parameters) { }
    public static void q(z0.d l, int value) { }
    public static void s(z0.d l, PlaybackException error) { }
    public static void t(z0.d l, boolean flag, int value) { }
    public static void u(z0.d l, int value) { }
    public static void v(z0.d l, z0.e oldPosition, z0.e newPosition, int reason) { }
    public static void w(z0.d l) { }
    public static void x(z0.d l, int value) { }
    public static void y(z0.d l) { }
    public static void z(z0.d l, boolean flag) { }
}
