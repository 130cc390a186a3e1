package com.torletro.youcammakeup.kernelctrl.networkmanager;

import com.pf.common.AppContext;

import java.io.File;

public final class DownloadFolderHelper {
    private DownloadFolderHelper() {
    }

    /** The folder of downloaded templates, ending in a separator so that names append to it. */
    public static String getDownloadPath() {
        return new File(AppContext.getContext().getFilesDir(), "download").getPath() + File.separator;
    }
}
