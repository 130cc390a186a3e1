// Stand-in for the GPU filter module's lipstick filter (the module, a renderer, is not rebuilt):
// its blend modes and the lipstick profile handed to the kernel.
package com.torletro.clgpuimage;

public class CLMakeupLiveLipStickFilter extends GPUImageFilter {
    public enum BlendMode {
        BRIGHT
    }

    public static final class LipStickProfile {
        public final int red;
        public final int green;
        public final int blue;
        public final int gloss;
        public final int shimmer;
        public final int textureIntensity;
        public final int textureSize;

        public LipStickProfile(int red, int green, int blue, int gloss, int shimmer, int textureIntensity, int textureSize) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.gloss = gloss;
            this.shimmer = shimmer;
            this.textureIntensity = textureIntensity;
            this.textureSize = textureSize;
        }
    }
}
