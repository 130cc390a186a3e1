package com.torletro.youcammakeup.core;

import com.pf.common.AppContext;

import java.io.File;

/**
 * Where the makeup kernel's model files are kept on the device.
 */
public final class ModelPaths {
    private ModelPaths() {
    }

    /** The folder of the models that come with the app, such as the default face occluder. */
    public static String getDefaultModelFolder() {
        return new File(AppContext.getContext().getFilesDir(), "model").getPath();
    }
}
