package com.pf.makeupcam.camera;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.pf.common.collect.Preconditions;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.engine.ValueHolder;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

/**
 * Holds the current makeup selections: active beauty modes, per-mode names, colour lists and
 * intensities, named patterns and masks, raw per-mode data, and a few scalar settings. getInstance
 * returns a process-wide singleton. getCurrent looks up a state by currentKey in a cache, and the
 * NULL_KEY default maps to that same singleton. Only the active-mode set is guarded by a lock;
 * patterns and masks sit in concurrent maps, while the other maps and fields have no
 * synchronization. Static helpers compare incoming effects with the current state to decide
 * whether applying them would change anything.
 */
public final class MakeupState {
    private static final Object NULL_KEY = new Object();
    /**
     * NULL_KEY resolves to the singleton. Any other key gets a new MakeupState that is created
     * once and then cached for that key.
     */
    private static final LoadingCache<Object, MakeupState> instanceCache = CacheBuilder.newBuilder().build(new CacheLoader() {
        @Override
        public Object load(@NonNull Object key) throws Exception {
            return createState(key);
        }

        public MakeupState createState(@NonNull Object key) throws Exception {
            return key == NULL_KEY ? InstanceHolder.INSTANCE : new MakeupState();
        }
    });

    /**
     * Volatile, so getCurrent on any thread reads the latest key.
     */
    private static volatile Object currentKey = NULL_KEY;

    @Getter
    private final ValueHolder primaryEngine = new ValueHolder();

    @Getter
    private final ValueHolder secondaryEngine = new ValueHolder();

    @Getter
    private final ValueHolder tertiaryEngine = new ValueHolder();

    /**
     * Guarded by synchronizing on the set itself. Every method below that touches it does so
     * inside such a block.
     */
    private final Set<BeautyMode> activeModes = EnumSet.noneOf(BeautyMode.class);

    private final Map<BeautyMode, String> primaryNames = new EnumMap<>(BeautyMode.class);

    private final Map<BeautyMode, String> secondaryNames = new EnumMap<>(BeautyMode.class);

    private final Map<BeautyMode, List<YMKPrimitiveData.MakeupColor>> eyebrowColors = new EnumMap<>(BeautyMode.class);

    private final Map<BeautyMode, Integer> intensities = new EnumMap<>(BeautyMode.class);

    /**
     * Concurrent maps allow put and get without a lock, but they reject null keys and values.
     */
    private final Map<String, YMKPrimitiveData.Pattern> effectsByName = new ConcurrentHashMap<>();

    private final Map<String, List<YMKPrimitiveData.Mask>> masksByName = new ConcurrentHashMap<>();

    private final Map<BeautyMode, Object> rawData = new EnumMap<>(BeautyMode.class);

    private int primaryLevel;

    private int secondaryLevel;

    private YMKPrimitiveData.SourceType sourceType;

    public boolean enabled;

    private YMKPrimitiveData.MakeupMode mode = YMKPrimitiveData.MakeupMode.DEFAULT;

    private String label;

    private float strength;

    private boolean flag;

    private MakeupState() {}

    /**
     * The holder class is loaded on first use, which creates the singleton lazily and only once.
     */
    public static MakeupState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static MakeupState getCurrent() {
        return instanceCache.getUnchecked(currentKey);
    }

    private static class InstanceHolder {
        private static final MakeupState INSTANCE = new MakeupState();
    }

    /**
     * Intensities and the flag are left as they are. Strength is reset to -1, label to empty, and
     * sourceType to null.
     */
    public void reset() {
        synchronized (activeModes) {
            activeModes.clear();
        }
        primaryNames.clear();
        secondaryNames.clear();
        eyebrowColors.clear();
        effectsByName.clear();
        masksByName.clear();
        rawData.clear();
        setPrimaryLevel(0);
        setSecondaryLevel(0);
        setSourceType(null);
        setLabel("");
        setStrength(-1.0f);
        setMode(YMKPrimitiveData.MakeupMode.DEFAULT);
        setEnabled(false);
    }

    public void addMode(BeautyMode mode) {
        synchronized (activeModes) {
            activeModes.add(mode);
        }
    }

    public void removeMode(BeautyMode mode) {
        synchronized (activeModes) {
            activeModes.remove(mode);
        }
    }

    public boolean isModeActive(BeautyMode mode) {
        synchronized (activeModes) {
            return activeModes.contains(mode);
        }
    }

    public boolean hasActiveModes() {
        synchronized (activeModes) {
            return !activeModes.isEmpty();
        }
    }

    public Set<BeautyMode> getActiveModes() {
        synchronized (activeModes) {
            // Returns a copy, so callers can iterate without holding the lock. Since activeModes
            // is itself an EnumSet, copyOf also works when the set is empty.
            return EnumSet.copyOf(activeModes);
        }
    }

    public void setPrimaryName(BeautyMode mode, String name) {
        primaryNames.put(mode, name);
    }

    public String getPrimaryName(BeautyMode mode) {
        return primaryNames.get(mode);
    }

    public void setSecondaryName(BeautyMode mode, String name) {
        secondaryNames.put(mode, name);
    }

    public String getSecondaryName(BeautyMode mode) {
        return secondaryNames.get(mode);
    }

    public void setEyebrowColor(BeautyMode mode, YMKPrimitiveData.MakeupColor color) {
        // A null colour stores a null list rather than an empty one. getFirstEyebrowColor treats
        // both the same way.
        setEyebrowColors(mode, color != null ? ImmutableList.of(color) : null);
    }

    @Nullable
    public YMKPrimitiveData.MakeupColor getFirstEyebrowColor(BeautyMode mode) {
        List<YMKPrimitiveData.MakeupColor> list = getEyebrowColors(mode);
        // Null when the mode has no entry, has a null list, or has an empty list.
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public void setEyebrowColors(BeautyMode mode, List<YMKPrimitiveData.MakeupColor> colors) {
        eyebrowColors.put(mode, colors);
    }

    public List<YMKPrimitiveData.MakeupColor> getEyebrowColors(BeautyMode mode) {
        return eyebrowColors.get(mode);
    }

    public void putEffect(@NonNull String name, @NonNull YMKPrimitiveData.Pattern effect) {
        effectsByName.put(name, effect);
    }

    /** Null for an unknown name, and for no name at all. */
    public YMKPrimitiveData.Pattern getEffect(String name) {
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException for a
        // null key.
        return name == null ? null : effectsByName.get(name);
    }

    public void putMasks(@NonNull String name, @NonNull List<YMKPrimitiveData.Mask> masks) {
        masksByName.put(name, masks);
    }

    public List<YMKPrimitiveData.Mask> getMasks(String name) {
        return masksByName.get(name);
    }

    public void setRawData(@NonNull BeautyMode mode, Object data) {
        rawData.put(mode, data);
    }

    public Object getRawData(@NonNull BeautyMode mode) {
        return rawData.get(mode);
    }

    public int getPrimaryLevel() {
        return primaryLevel;
    }

    public void setPrimaryLevel(int primaryLevel) {
        this.primaryLevel = primaryLevel;
    }

    public int getSecondaryLevel() {
        return secondaryLevel;
    }

    public void setSecondaryLevel(int secondaryLevel) {
        this.secondaryLevel = secondaryLevel;
    }

    public int getIntensity(BeautyMode mode) {
        // -1000 marks a mode whose intensity was never set. The default from getDefaultIntensity
        // is not applied here.
        return intensities.containsKey(mode) ? intensities.get(mode) : -1000;
    }

    public void setIntensity(BeautyMode mode, int intensity) {
        intensities.put(mode, intensity);
    }

    public void setSourceType(YMKPrimitiveData.SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public float getStrength() {
        return strength;
    }

    @NonNull
    public YMKPrimitiveData.MakeupMode getMode() {
        return mode;
    }

    public void setMode(@NonNull YMKPrimitiveData.MakeupMode mode) {
        // Throws before assigning, so mode is never null.
        this.mode = Preconditions.checkNotNull(mode);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public static float getDefaultIntensity(BeautyMode mode) {
        // Each listed mode has its own default, and any unlisted mode gets 50.
        switch (mode) {
            case SKIN_TONER:
                return 20.0f;
            case EYE_BROW:
                return YMKPrimitiveData.EyebrowMode.ORIGINAL.getValue();
            case EYE_LASHES:
                return 75.0f;
            case EYE_CONTACT:
                return 40.0f;
            case BLUSH:
                return 35.0f;
            case FACE_RESHAPER:
            case EYE_ENLARGER:
                return 0.0f;
            default:
                return 50.0f;
        }
    }

    public static int getEyebrowColorValue(@NonNull YMKPrimitiveData.MakeupColor color) {
        Preconditions.checkNotNull(color, "eyebrow color is null");
        // A value of -1 falls back to the EyebrowMode.ORIGINAL value, in the same way EyebrowState
        // falls back when no colour is stored.
        return color.getValue() != -1 ? color.getValue() : YMKPrimitiveData.EyebrowMode.ORIGINAL.getValue();
    }

    public static boolean hasEffectChanges(Iterable<YMKPrimitiveData.Effect> effects) {
        // Walks every supported mode and reports a change as soon as one is found. A mode counts
        // as changed when an incoming effect differs from the current state, or when the mode has
        // no incoming effect but is active now (reshape modes excluded). The effects are iterated
        // once per mode, so the Iterable must be re-iterable.
        for (BeautyMode supportedMode : ApplyEffectCtrl.supportedModes) {
            YMKPrimitiveData.Effect effect = null;
            // When several effects share a mode, the last one wins.
            for (YMKPrimitiveData.Effect tmpEffect : effects) {
                if (supportedMode == tmpEffect.getBeautyMode()) {
                    effect = tmpEffect;
                }
            }
            if (effect != null) {
                BeautyMode effectMode = effect.getBeautyMode();
                // Pattern ids compare case-insensitively, so "a" matches a stored "A". A null
                // stored name never matches, which counts as a change, while a null pattern id
                // skips this test.
                if (effect.getPatternId() != null && !effect.getPatternId().equalsIgnoreCase(MakeupState.getCurrent().getPrimaryName(effectMode))) {
                    return true;
                } else if (effectMode == BeautyMode.EYE_SHADOW && isEyeShadowChanged(effect, effectMode)) {
                    return true;
                } else if (effectMode != BeautyMode.EYE_SHADOW &&
                        !CollectionUtils.isNullOrEmpty(effect.getColors()) &&
                        effect.getColors().get(0) != null && (
                            !effect.getColors().get(0).equals(MakeupState.getCurrent().getFirstEyebrowColor(effectMode)) ||
                            !MakeupState.getCurrent().isModeActive(effectMode)
                    )) {
                    // Reached when the first incoming colour differs from the stored first colour
                    // or the mode is inactive. A null or empty list, or a null first colour, never
                    // triggers this branch.
                    return true;
                }
            } else if (!ApplyEffectCtrl.reshapeModes.contains(supportedMode) &&
                    MakeupState.getCurrent().isModeActive(supportedMode)) {
                // The mode would be switched off, because it is active now and absent from the
                // incoming effects.
                return true;
            }
        }
        return false;
    }

    private static boolean isEyeShadowChanged(YMKPrimitiveData.Effect effect, BeautyMode effectMode) {
        // A palette change counts only when both the stored secondary name and the palette id are
        // non-null. Otherwise the decision falls to the colour-list comparison.
        if (MakeupState.getCurrent().getSecondaryName(effectMode) != null &&
                effect.getPaletteId() != null &&
                (!effect.getPaletteId().equalsIgnoreCase(MakeupState.getCurrent().getSecondaryName(effectMode)) ||
                        !MakeupState.getCurrent().isModeActive(effectMode))) {
            return true;
        }
        return isEffectListChanged(effect, effectMode);
    }

    private static boolean isEffectListChanged(YMKPrimitiveData.Effect effect, BeautyMode effectMode) {
        List<YMKPrimitiveData.MakeupColor> effectList = effect.getColors();
        List<YMKPrimitiveData.MakeupColor> rcpList = MakeupState.getCurrent().getEyebrowColors(effectMode);

        // A null list and an empty one count as equal. For example, null against [] gives false,
        // while [c] against null gives true.
        if (effectList == null && rcpList == null) {
            return false;
        }
        if (effectList == null) {
            return !rcpList.isEmpty();
        }
        if (rcpList == null) {
            return !effectList.isEmpty();
        }
        if (effectList.size() != rcpList.size()) {
            return true;
        }
        for (int i = 0, len = effectList.size(); i < len; ++i) {
            YMKPrimitiveData.MakeupColor color1 = effectList.get(i);
            YMKPrimitiveData.MakeupColor color2 = rcpList.get(i);
            if (color1 == null && color2 == null) {
                continue;
            }
            if (color1 == null || color2 == null) {
                return true;
            }
            // Only getColor() is compared position by position, so other fields of the colour do
            // not count.
            if (color1.getColor() != color2.getColor()) {
                return true;
            }
        }

        return false;
    }

    boolean isAnyModeEnabled() {
        // Uses this instance, not getCurrent, and returns true as soon as any eye-accessory mode
        // is active.
        for (BeautyMode mode : ApplyEffectCtrl.eyeAccessoryModes) {
            if (isModeActive(mode))
                return true;
        }
        return false;
    }
}
