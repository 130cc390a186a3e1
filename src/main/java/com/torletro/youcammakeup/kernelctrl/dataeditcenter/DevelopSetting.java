package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

/**
 * A photo's develop setting, named after its colour effect; the default has none.
 */
public final class DevelopSetting {
    private static final DevelopSetting DEFAULT = new DevelopSetting("Original");
    private final String name;

    private DevelopSetting(String name) {
        this.name = name;
    }

    public static DevelopSetting getDefault() {
        return DEFAULT;
    }

    public String getName() {
        return name;
    }

    /** The colour effects of the camera's filter. */
    public enum GPUImageFilterParamType {
        CLCandyColor,
        CLAestheticColor,
        CLGentleColor,
        CLCoolColor,
        CLRetroColor,
        CLForestColor,
        CLFreshColor,
        CLElegantColor,
        CLSoftlightColor,
        CLVintageColor,
        CLBlackWhiteColor,
        CLRedColor,
        CLWarmColor,
        CLLightColor
    }
}
