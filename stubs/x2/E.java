// Stand-in for ExoPlayer 2's VideoSize, a listener parameter: empty, as the default listener
// methods ignore it.
package x2;

public final class E {
}
