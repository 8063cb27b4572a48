// Stand-in for ExoPlayer 2's DeviceInfo, a listener parameter: empty, as the default listener
// methods ignore it.
package com.google.android.exoplayer2;

public final class j {
}
