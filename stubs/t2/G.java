// Stand-in for ExoPlayer 2's TrackSelectionParameters, a listener parameter: empty, as the default listener
// methods ignore it.
package t2;

public final class G {
}
