// Stand-in for ExoPlayer 2's AudioAttributes and its Builder: usage and content type.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.C;

/**
 * Keeps only usage and content type, unlike the library's, which also has flags.
 */
public final class AudioAttributes {
    public final int usage;
    public final int contentType;

    private AudioAttributes(int usage, int contentType) {
        this.usage = usage;
        this.contentType = contentType;
    }

    public static final class Builder {
        private int usage = C.USAGE_MEDIA;
        private int contentType;

        public Builder setUsage(int usage) {
            this.usage = usage;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(usage, contentType);
        }
    }
}
