// Stand-in for ExoPlayer 2's AudioAttributes and its Builder (e): usage (f) and content type (c).
package com.google.android.exoplayer2.audio;

public final class a_2 {
    public final int usage;
    public final int contentType;

    private a_2(int usage, int contentType) {
        this.usage = usage;
        this.contentType = contentType;
    }

    public static final class e {
        private int usage = 1;
        private int contentType;

        public e f(int usage) {
            this.usage = usage;
            return this;
        }

        public e c(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public a_2 a() {
            return new a_2(usage, contentType);
        }
    }
}
