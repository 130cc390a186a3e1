// Stand-in for the GPU filter module's rotation (the module, a renderer, is not rebuilt).
package com.torletro.clgpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
