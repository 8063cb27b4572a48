// Stand-in for ExoPlayer 2's Metadata, a listener parameter: empty, as the default listener
// methods ignore it.
package P1;

public final class a_2 {
}
