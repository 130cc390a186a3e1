// Stand-in for ExoPlayer 2.8's FrameworkMediaCrypto (not served): only a type (see DrmSessionManager).
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
