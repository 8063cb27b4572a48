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
import com.google.android.exoplayer2.Player;

import java.util.List;

public final class P {
    public static void a(Player.Listener l, com.google.android.exoplayer2.audio.AudioAttributes attributes) { }
    public static void A(Player.Listener l, boolean flag) { }
    public static void b(Player.Listener l, Player.Commands commands) { }
    public static void B(Player.Listener l, int width, int height) { }
    public static void c(Player.Listener l, j2.f cues) { }
    public static void C(Player.Listener l, I0 timeline, int reason) { }
    public static void d(Player.Listener l, List list) { }
    public static void D(Player.Listener l, t2.G parameters) { }
    public static void e(Player.Listener l, j deviceInfo) { }
    public static void E(Player.Listener l, J0 tracks) { }
    public static void f(Player.Listener l, int volume, boolean muted) { }
    public static void F(Player.Listener l, x2.E videoSize) { }
    public static void g(Player.Listener l, Player player, Player.Events events) { }
    public static void G(Player.Listener l, float volume) { }
    public static void h(Player.Listener l, boolean flag) { }
    public static void i(Player.Listener l, boolean flag) { }
    public static void j(Player.Listener l, boolean flag) { }
    public static void k(Player.Listener l, MediaItem mediaItem, int reason) { }
    public static void l(Player.Listener l, b0 mediaMetadata) { }
    public static void m(Player.Listener l, P1.a_2 metadata) { }
    public static void n(Player.Listener l, boolean flag, int value) { }
    public static void o(Player.Listener l, y0 parameters) { }
    public static void q(Player.Listener l, int value) { }
    public static void s(Player.Listener l, PlaybackException error) { }
    public static void t(Player.Listener l, boolean flag, int value) { }
    public static void u(Player.Listener l, int value) { }
    public static void v(Player.Listener l, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) { }
    public static void w(Player.Listener l) { }
    public static void x(Player.Listener l, int value) { }
    public static void y(Player.Listener l) { }
    public static void z(Player.Listener l, boolean flag) { }
}
