// Stand-in for ExoPlayer 2's CueGroup, a listener parameter: empty, as the default listener
// methods ignore it.
package j2;

public final class f {
}
