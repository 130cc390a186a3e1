/*
 * Turns makeup looks and single beauty modes into Effect objects that push prepared data into the
 * live camera filter and the native makeup kernel, and record each applied mode in the shared
 * MakeupState. A ConfigurationBuilder collects per-face Settings. Its build() makes either a
 * LookConfiguration, which splits a look into one builder per mode and prepares them in parallel
 * on a shared thread pool, or a single FeatureConfiguration that is prepared at once. Preparing
 * validates each face, queues MakeupState updates and loads assets. apply() then configures the
 * filter or kernel, runs the queued updates and switches filter features on or off per face.
 */
package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.youcammakeup.core.KernelManager;
import com.torletro.youcammakeup.core.MakeupKernel;
import com.torletro.youcammakeup.core.ModelPaths;
import com.google.common.base.Function;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.pf.common.AppContext;
import com.pf.common.collect.Preconditions;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.debug.Profiler;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.BitmapUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.AssetUtils;
import com.pf.ymk.engine.ValueHolder;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One instance is tied to one LiveMakeupCtrl and a fixed face count; every per-face array in the
 * nested configurations is sized by that count when the configuration is created.
 */
public final class ApplyEffectCtrl {

    /**
     * Reshape modes take part in supportedModes but are removed from the pending set in
     * generateConfigurations, so a look that omits them never gets a default configuration that
     * would switch them off.
     */
    public static final Set<BeautyMode> reshapeModes = ImmutableSet.of(BeautyMode.FACE_RESHAPER, BeautyMode.EYE_ENLARGER);

    /**
     * At most one effect from this set survives filterEffects for a look, chosen by accessoryOrder
     * and by whether its first mask names a model file.
     */
    static final Set<BeautyMode> eyeAccessoryModes =
            ImmutableSet.of(BeautyMode.EYE_WEAR, BeautyMode.HAIR_BAND, BeautyMode.NECKLACE, BeautyMode.EARRINGS, BeautyMode.HAT);

    /**
     * buildConfiguration rejects any mode outside this set, and generateConfigurations seeds its
     * pending set from it. EYE_BROW and TEETH_WHITENER have configuration classes but are absent
     * here, so build() on a single mode throws for them and only buildForMode can create them.
     */
    public static final Set<BeautyMode> supportedModes =
            ImmutableSet.<BeautyMode>builder().add(BeautyMode.EYE_SHADOW, BeautyMode.EYE_LINES, BeautyMode.EYE_LASHES, BeautyMode.LIP_STICK,
                                BeautyMode.BLUSH, BeautyMode.EYE_CONTACT, BeautyMode.SKIN_TONER, BeautyMode.FACE_ART, BeautyMode.FACE_ART_LAYER_2, BeautyMode.HAIR_DYE)
                                .addAll(reshapeModes).addAll(eyeAccessoryModes)
                              .build();

    /**
     * Explicit sort order for filterEffects. UNDEFINED is last and acts as the bucket for every
     * mode not listed, because sortEffects maps unknown modes to it and Ordering.explicit throws
     * on values it was not given. Example: [LIP_STICK, HAT, EYE_WEAR] sorts to [EYE_WEAR, HAT,
     * LIP_STICK].
     */
    private static final List<BeautyMode> accessoryOrder = ImmutableList.of(BeautyMode.EYE_WEAR, BeautyMode.HAIR_BAND, BeautyMode.HAT, BeautyMode.NECKLACE, BeautyMode.EARRINGS, BeautyMode.UNDEFINED);

    /**
     * Pool sized to one thread fewer than the processor count, but never below one: 8 processors
     * give 7 threads, 1 or 2 processors give 1. It is static, so every ApplyEffectCtrl instance
     * shares it.
     */
    private static final Executor prepareExecutor =
            Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1), NamedThreadFactory.withPrefix("LOOK_EFFECT_PREPARE_EXECUTOR"));
    /**
     * Wraps the pool so the per-mode builds in generateConfigurations run on it through
     * subscribeOn.
     */
    private static final io.reactivex.Scheduler prepareScheduler = io.reactivex.schedulers.Schedulers.from(prepareExecutor);

    /**
     * The kernel is fetched once per controller and shared by all its configurations; the lipstick
     * and eyebrow configure steps lock on this object before calling it.
     */
    private final MakeupKernel kernel = KernelManager.getKernel();
    private final CLMakeupLiveFilter liveFilter;
    /**
     * All-zero buffers that configure steps pass for faces that failed to prepare, so those faces
     * receive empty data instead of leftovers.
     */
    private final SharedBuffers sharedBuffers = new SharedBuffers();
    private final LiveMakeupCtrl liveMakeupCtrl;
    /**
     * Upper bound for face indexes: Setting lookups outside 0..faceCount-1 throw, and per-face
     * arrays have exactly this length.
     */
    private final int faceCount;

    /**
     * The live filter is read from the controller here, once; later changes to the controller's
     * filter are not seen by this instance.
     */
    public ApplyEffectCtrl(LiveMakeupCtrl liveMakeupCtrl, int faceCount) {
        this.liveMakeupCtrl = liveMakeupCtrl;
        this.faceCount = faceCount;
        this.liveFilter = liveMakeupCtrl.getLiveFilter();
    }

    /**
     * Builds every child effect of a look. Each look's effects are expanded and filtered, then
     * written into one lazily created builder per beauty mode, keyed in a cache. Those builders
     * are built in parallel on the prepare pool, and every supported, non-reshape mode that
     * produced no effect gets an unprepared default configuration, so applying the look switches
     * that mode off.
     */
    private Collection<Effect> generateConfigurations(final ConfigurationBuilder builder) {
        final boolean sharedLook = builder.sharedLook;
        final boolean enabled = builder.enabled;
        // Each new per-mode builder copies the parent's sharedLook and enabled flags, so the child
        // configurations follow the look's face layout and its skip-preparation setting.
        final LoadingCache<BeautyMode, ConfigurationBuilder> cache = CacheBuilder.newBuilder().build(new CacheLoader<BeautyMode, ConfigurationBuilder>() {
            @Override
            public ConfigurationBuilder load(@NonNull BeautyMode mode) throws Exception {
                return ApplyEffectCtrl.this.fromMode(mode, sharedLook).setEnabled(enabled);
            }
        });
        // Look i is written to face i. A look list longer than faceCount makes the Setting
        // loader's index check throw, which getUnchecked surfaces as an unchecked exception out of
        // this method.
        int faceIndex = 0;

        // Only LookConfiguration reaches this method, and it exists only when looks is non-null.
        assert builder.looks != null;
        // When every look has the same id, only the first look is read, and it is stored as face
        // 0. FeatureConfiguration later reuses face 0's result for the other faces.
        if (builder.sharedLook) {
            YMKPrimitiveData.Look look = builder.looks.get(0);
            // Expansion runs before filtering so that face art is already reduced and relabelled
            // to FACE_ART or FACE_ART_LAYER_2 when accessories are sorted and trimmed.
            Iterable<YMKPrimitiveData.Effect> effects = filterEffects(expandEffects((Iterable<YMKPrimitiveData.Effect>) look.getEffects()));
            populateBuilders(cache, effects, look.getIntensity(), 0);
        } else {
            for (YMKPrimitiveData.Look look : builder.looks) {
                Iterable<YMKPrimitiveData.Effect> effects = filterEffects(expandEffects((Iterable<YMKPrimitiveData.Effect>) look.getEffects()));
                populateBuilders(cache, effects, look.getIntensity(), faceIndex);

                faceIndex++;
            }
        }

        // Thread-safe collections because the build callbacks below add and remove from several
        // pool threads at once.
        final Collection<Effect> results = new LinkedBlockingQueue<>();
        // Starts with every supported mode; each mode whose builder builds without throwing is
        // removed, and whatever is left afterwards gets a default configuration.
        final Collection<BeautyMode> pending = new LinkedBlockingQueue<>(supportedModes);

        // Each cache entry becomes its own Observable scheduled on the pool, so builds run in
        // parallel; toList completes only after all of them finish, and getUnchecked blocks the
        // calling thread until then.
        FutureUtils.getUnchecked(
            io.reactivex.Observable.fromIterable(cache.asMap().entrySet())
                    .flatMap(new io.reactivex.functions.Function<Map.Entry<BeautyMode, ConfigurationBuilder>, io.reactivex.ObservableSource<Map.Entry<BeautyMode, ConfigurationBuilder>>>() {
                        @Override
                        public io.reactivex.ObservableSource<Map.Entry<BeautyMode, ConfigurationBuilder>> apply(final Map.Entry<BeautyMode, ConfigurationBuilder> entry) throws Exception {
                            return io.reactivex.Observable.fromCallable((Callable<Map.Entry<BeautyMode, ConfigurationBuilder>>) new Callable<Map.Entry<BeautyMode, ConfigurationBuilder>>() {
                                @Override
                                public Map.Entry<BeautyMode, ConfigurationBuilder> call() throws Exception {
                                    try {
                                        // These builders have no looks, so build() goes through
                                        // buildConfiguration, which checks supportedModes and runs
                                        // prepare on this pool thread. prepare catches its own
                                        // errors, so a failing preparation still yields a
                                        // configuration that is added here and removed from
                                        // pending.
                                        results.add(entry.getValue().build());
                                        pending.remove(entry.getKey());
                                    } catch (Throwable t) {
                                        Log.debug("ApplyEffectCtrl", "generateConfigurations", t);
                                    }

                                    return entry;
                                }
                            }).subscribeOn(prepareScheduler);
                        }
                    })
                    .toList().toFuture()
        );
        // Reshape modes missing from the look are left untouched rather than switched off.
        pending.removeAll(reshapeModes);
        // Default configurations come from buildForMode, which never prepares, so their apply()
        // takes the unprepared path that removes the mode and disables its filter features.
        results.addAll(createConfigurations(pending, enabled));

        return results;
    }

    /**
     * Passes every non-face-art effect through unchanged. A FACE_ART effect is kept only when its
     * pattern exists and is 3D. A second-layer pattern is re-emitted as FACE_ART_LAYER_2, carrying
     * the pattern id, colors and the three guid fields. Any other 3D pattern stays FACE_ART.
     */
    private static List<YMKPrimitiveData.Effect> expandEffects(Iterable<YMKPrimitiveData.Effect> effects) {
        final List<YMKPrimitiveData.Effect> ret = new ArrayList<>();
        // Only the first effect of each layer is kept. Example: [art A (second layer), art B
        // (second layer), art C (3D, first layer)] becomes [LAYER_2 from A, FACE_ART C].
        boolean faceArtLayer2Added = false;
        boolean faceArtAdded = false;
        for (YMKPrimitiveData.Effect effect : effects) {
            switch (effect.getBeautyMode()) {
                case FACE_ART:
                    // Only 3D face art is kept; a second-layer one becomes FACE_ART_LAYER_2, each layer at most once.
                    YMKPrimitiveData.Pattern pattern = MakeupState.getCurrent().getEffect(effect.getPatternId());
                    if (pattern != null && pattern.getFaceArtType().is3D()) {
                        switch (pattern.getSecondLayer()) {
                            case YES:
                                if (!faceArtLayer2Added) {
                                    ret.add(new YMKPrimitiveData.Effect(BeautyMode.FACE_ART_LAYER_2,
                                            effect.getPatternId(), effect.getColors(), effect.getSkuGuid(), effect.getItemGuid(), effect.getSetGuid()));
                                    faceArtLayer2Added = true;
                                }
                                break;
                            default:
                                if (!faceArtAdded) {
                                    ret.add(effect);
                                    faceArtAdded = true;
                                }
                                break;
                        }
                    }
                    break;
                default:
                    ret.add(effect);
                    break;
            }
        }
        return ret;
    }

    /**
     * Stable sort by position in order; effects whose mode is not in order, and null effects, rank
     * as UNDEFINED. Because sortedCopy is stable, effects of the same rank keep their input order.
     */
    private static List<YMKPrimitiveData.Effect> sortEffects(final List<BeautyMode> order, final Iterable<YMKPrimitiveData.Effect> effects) {
        return Ordering.explicit(order).onResultOf(new Function<YMKPrimitiveData.Effect, BeautyMode>() {
            @Override
            public BeautyMode apply(@Nullable YMKPrimitiveData.Effect effect) {
                return effect != null && order.contains(effect.getBeautyMode()) ? effect.getBeautyMode() : BeautyMode.UNDEFINED;
            }
        }).sortedCopy(effects);
    }

    /**
     * Keeps every non-accessory effect, and among the accessory modes only the first one, in
     * accessoryOrder, whose first mask has a non-empty model path. Example: valid EYE_WEAR and HAT
     * leave only EYE_WEAR; if EYE_WEAR's mask has no model path it is skipped and HAT is kept
     * instead.
     */
    private static List<YMKPrimitiveData.Effect> filterEffects(Iterable<YMKPrimitiveData.Effect> models) {
        boolean occupiedEyeAccessoryPosition = false;
        List<YMKPrimitiveData.Effect> results = new ArrayList<>();
        for (YMKPrimitiveData.Effect effect : sortEffects(accessoryOrder, models)) {
            if (eyeAccessoryModes.contains(effect.getBeautyMode())) {
                if (occupiedEyeAccessoryPosition) {
                    continue;
                }

                List<YMKPrimitiveData.Mask> masks = MakeupState.getCurrent().getMasks(effect.getPatternId());
                if (CollectionUtils.isNullOrEmpty(masks) || TextUtils.isEmpty(masks.get(0).getModelPath())) {
                    continue;
                } else {
                    occupiedEyeAccessoryPosition = true;
                }
            }

            results.add(effect);
        }
        return results;
    }

    /**
     * Writes one look's effects into the per-mode builders at faceIndex, creating a builder on
     * first use. The look's own intensity is stored in the lookVersion slot of every effect. Two
     * effects of the same mode in one look write the same slot, so the later one wins.
     */
    private static void populateBuilders(LoadingCache<BeautyMode, ConfigurationBuilder> cache, Iterable<YMKPrimitiveData.Effect> effects, float effectIntensity, int faceIndex) {
        for (YMKPrimitiveData.Effect effect : effects) {
            cache.getUnchecked(effect.getBeautyMode())
                 .setPatternId(faceIndex, effect.getPatternId())
                 .setPaletteId(faceIndex, effect.getPaletteId())
                 .setColors(faceIndex, effect.getColors())
                 .setLookVersion(faceIndex, effectIntensity)
                 .setHiddenIntensity(faceIndex, effect.getHiddenIntensity())
                 .setSizeIntensity(faceIndex, effect.getSizeIntensity());
        }
    }

    /**
     * Each result is created without preparation, so it is unprepared and applying it switches its
     * mode off.
     */
    private Collection<Effect> createConfigurations(Iterable<BeautyMode> modes, boolean enabled) {
        Collection<Effect> ret = new ArrayList<>();
        for (BeautyMode mode : modes) {
            ret.add(new ConfigurationBuilder(mode).setEnabled(enabled).buildForMode());
        }
        return ret;
    }

    /**
     * A single look always has one distinct id, so the resulting builder is in shared-look mode.
     */
    public ConfigurationBuilder fromLook(@NonNull YMKPrimitiveData.Look look) {
        return new ConfigurationBuilder(Collections.singletonList(look), 1);
    }

    /**
     * The one-argument constructor defaults to shared-look mode.
     */
    public ConfigurationBuilder fromMode(@NonNull BeautyMode mode) {
        return new ConfigurationBuilder(mode);
    }

    public ConfigurationBuilder fromMode(@NonNull BeautyMode mode, boolean sharedLook) {
        return new ConfigurationBuilder(mode, sharedLook);
    }

    /**
     * True only when exactly one distinct id exists. An empty list gives 0 ids and so false; a
     * list whose ids are all null counts as one id, since HashSet accepts null.
     */
    private static boolean allSameLook(@NonNull Collection<YMKPrimitiveData.Look> looks) {
        return new HashSet<>(Collections2.transform(looks, new Function<YMKPrimitiveData.Look, String>() {
            @Nullable
            @Override
            public String apply(YMKPrimitiveData.Look look) {
                return look.getId();
            }
        })).size() == 1;
    }

    /**
     * Uses the process-wide current MakeupState as the source.
     */
    public Effect createLook(Iterable<BeautyMode> modes) {
        return createLook(modes, MakeupState.getCurrent());
    }

    /**
     * Rebuilds an effect for each mode the state marks active, copying that mode's names, colors
     * and levels into every face. Each child is built, and so prepared, on the calling thread. The
     * returned group counts as prepared when any child is.
     */
    public Effect createLook(Iterable<BeautyMode> modes, MakeupState state) {
        List<Effect> ret = new ArrayList<>();
        for (BeautyMode mode : modes) {
            if (state.isModeActive(mode)) {
                // The all-face setters are used, so every face gets the same values; reshape
                // intensity is read per mode while the other levels come from state-wide getters.
                ret.add(fromMode(mode)
                        .setPatternId(state.getPrimaryName(mode))
                        .setPaletteId(state.getSecondaryName(mode))
                        .setColors(state.getEyebrowColors(mode))
                        .setLookVersion(state.getStrength())
                        .setHiddenIntensity(state.getPrimaryLevel())
                        .setSizeIntensity(state.getSecondaryLevel())
                        .setReshapeIntensity(state.getIntensity(mode))
                        .build());
            }
        }
        return new EffectGroup(ret);
    }

    private static Profiler profiler(String title) {
        Profiler ret = Profiler.create(false, "Profiler");

        return ret;
    }

    /**
     * Loads each mask's alpha channel. LEFT masks go to the left list, RIGHT masks to the right
     * list, and masks with any other side to both. Any side-specific mask sets hasSideMasks. Masks
     * whose bitmap fails to load are skipped. Example: masks [none, LEFT] give left [m0, m1],
     * right [m0], hasSideMasks true.
     */
    private static EyeShadowModel loadEyeShadowModel(String name) {
        EyeShadowModel types = new EyeShadowModel();

        List<YMKPrimitiveData.Mask> masks = MakeupState.getCurrent().getMasks(name);
        List<byte[]> leftPatterns = new ArrayList<>();
        List<byte[]> rightPatterns = new ArrayList<>();

        for (int i = 0; i < masks.size(); ++i) {
            YMKPrimitiveData.Mask mask = masks.get(i);

            Bitmap bitmap = EyeModel.loadMaskBitmap(AppContext.getContext(), mask);
            if (bitmap != null) {
                // extractAlpha returns a new alpha-only bitmap, so the source can be recycled at
                // once; only the alpha bytes are kept.
                Bitmap aBitmap = bitmap.extractAlpha();

                BitmapUtils.recycle(bitmap);

                byte[] alpha = EyeModel.bitmapToBytes(aBitmap);
                YMKPrimitiveData.Mask.EyeShadowSide side = mask.getEyeShadowSide();

                if (side == YMKPrimitiveData.Mask.EyeShadowSide.LEFT) {
                    leftPatterns.add(alpha);
                    types.hasSideMasks = true;
                } else if (side == YMKPrimitiveData.Mask.EyeShadowSide.RIGHT) {
                    rightPatterns.add(alpha);
                    types.hasSideMasks = true;
                } else {
                    leftPatterns.add(alpha);
                    rightPatterns.add(alpha);
                }
            }
        }
        // The lists are copied into arrays because the model exposes plain byte[][] fields.
        types.leftMasks = new byte[leftPatterns.size()][];
        for (int i = 0; i < leftPatterns.size(); ++i) {
            types.leftMasks[i] = leftPatterns.get(i);
        }

        types.rightMasks = new byte[rightPatterns.size()][];
        for (int i = 0; i < rightPatterns.size(); ++i) {
            types.rightMasks[i] = rightPatterns.get(i);
        }

        return types;
    }

    /**
     * Slot 0 receives a LEFT mask and slot 1 a RIGHT mask. Slots with no matching mask, or whose
     * asset fails to decode, stay null, and a later mask with the same position overwrites an
     * earlier one. BlushConfiguration rejects any null slot.
     */
    private static Bitmap[] loadBlushBitmaps(String name) {
        Bitmap[] bitmaps = new Bitmap[2];
        List<YMKPrimitiveData.Mask> masks = MakeupState.getCurrent().getMasks(name);
        for (int i = 0; i < masks.size(); ++i) {
            YMKPrimitiveData.Mask mask = masks.get(i);
            Bitmap b = AssetUtils.decodeAssetBitmap(AppContext.getContext().getAssets(), mask.getImagePath());
            if (b != null) {
                if (masks.get(i).getPosition() == YMKPrimitiveData.Mask.Position.LEFT) {
                    bitmaps[0] = b;
                }
                if (masks.get(i).getPosition() == YMKPrimitiveData.Mask.Position.RIGHT) {
                    bitmaps[1] = b;
                }
            }
        }
        return bitmaps;
    }

    /**
     * Only the first mask's eyebrow image is used; returns null when the pattern has no masks.
     */
    private static Bitmap loadEyebrowImage(String name) {
        List<YMKPrimitiveData.Mask> masks = MakeupState.getCurrent().getMasks(name);
        return masks.isEmpty() ? null : AssetUtils.decodeAssetBitmap(AppContext.getContext().getAssets(), masks.get(0).getEyebrowImagePath());
    }

    /**
     * Always returns nine non-null points. They stay at (0, 0) when the pattern has no masks;
     * otherwise they copy the first mask's nine eyebrow points in order.
     */
    private static PointF[] loadEyebrowPoints(String name) {
        PointF[] points = new PointF[9];
        for (int i = 0; i < points.length; ++i) {
            points[i] = new PointF();
        }

        List<YMKPrimitiveData.Mask> masks = MakeupState.getCurrent().getMasks(name);
        if (!masks.isEmpty()) {
            YMKPrimitiveData.Mask mask = masks.get(0);

            points[0].x = mask.getFirstEyebrowPoint().x;
            points[0].y = mask.getFirstEyebrowPoint().y;
            points[1].x = mask.getSecondEyebrowPoint().x;
            points[1].y = mask.getSecondEyebrowPoint().y;
            points[2].x = mask.getThirdEyebrowPoint().x;
            points[2].y = mask.getThirdEyebrowPoint().y;
            points[3].x = mask.getFourthEyebrowPoint().x;
            points[3].y = mask.getFourthEyebrowPoint().y;
            points[4].x = mask.getFifthEyebrowPoint().x;
            points[4].y = mask.getFifthEyebrowPoint().y;
            points[5].x = mask.getSixthEyebrowPoint().x;
            points[5].y = mask.getSixthEyebrowPoint().y;
            points[6].x = mask.getSeventhEyebrowPoint().x;
            points[6].y = mask.getSeventhEyebrowPoint().y;
            points[7].x = mask.getEighthEyebrowPoint().x;
            points[7].y = mask.getEighthEyebrowPoint().y;
            points[8].x = mask.getNinthEyebrowPoint().x;
            points[8].y = mask.getNinthEyebrowPoint().y;
        }

        return points;
    }

    /**
     * Returns an empty array when the pattern has no masks; otherwise the first mask's layer image
     * converted to bytes.
     */
    private static byte[] loadPatternBytes(String name) {
        byte[] bytes;
        List<YMKPrimitiveData.Mask> masks = MakeupState.getCurrent().getMasks(name);
        if (masks.isEmpty()) {
            bytes = new byte[0];
        } else {
            Bitmap bitmap = AssetUtils.decodeAssetBitmap(AppContext.getContext().getAssets(), masks.get(0).getLayerImagePath());
            bytes = LiveMakeupCtrl.bitmapToBytes(bitmap);
        }
        return bytes;
    }

    /**
     * One alpha byte array per mask, in mask order. Decoding uses EyeModel's shared options, and
     * the decoded bitmap is recycled once its alpha has been extracted.
     */
    private static byte[][] loadEyeContactModels(String name) {
        List<YMKPrimitiveData.Mask> masks = MakeupState.getCurrent().getMasks(name);

        byte[][] eyeContactModels = new byte[masks.size()][];
        for (int i = 0; i < masks.size(); ++i) {
            YMKPrimitiveData.Mask mask = masks.get(i);
            Bitmap b = AssetUtils.decodeAssetBitmapWithOptions(AppContext.getContext().getAssets(), mask.getImagePath(), EyeModel.DECODE_OPTIONS);
            Bitmap aBitmap = b.extractAlpha();

            BitmapUtils.recycle(b);

            eyeContactModels[i] = EyeModel.bitmapToBytes(aBitmap);
        }

        return eyeContactModels;
    }

    /**
     * One entry per mask, filled with the color value of the matching list entry, or 0 past the
     * end of the list. Example: 3 masks and 2 colors give [color0, color1, 0].
     */
    private static int[] buildColorIndexes(String name, List<YMKPrimitiveData.MakeupColor> colors) {
        final int size = ApplyEffectCtrl.countMasks(name);
        int[] indexes = new int[size];
        for (int i = 0; i < size; ++i) {
            indexes[i] = colors.size() > i ? colors.get(i).getColor() : 0;
        }
        return indexes;
    }

    /**
     * Looks up the pattern's masks again on every call, so the count reflects the state at call
     * time.
     */
    private static int countMasks(String name) {
        return MakeupState.getCurrent().getMasks(name).size();
    }

    /**
     * Common contract for single-mode configurations and composites: apply pushes the effect into
     * the filter and state, getLook is non-null only for a whole look, and isPrepared reports
     * whether preparation succeeded.
     */
    public interface Effect {
       void apply();

       @Nullable
       YMKPrimitiveData.Look getLook();

       boolean isPrepared();
   }

    /**
     * Holds an immutable copy of its children and applies them in the order they were given.
     */
    private static abstract class CompositeEffect implements Effect {
        final List<Effect> effects;

        CompositeEffect(Collection<Effect> effects) {
            this.effects = ImmutableList.copyOf(effects);
        }

        @Override
        public void apply() {
           for (Effect e : this.effects) {
               e.apply();
           }
       }
    }

    /**
     * Lifecycle of one beauty mode: prepare runs once, per face validating, queueing MakeupState
     * tasks and, unless enabled is set, loading and preprocessing assets. apply later configures
     * the filter with the prepared data and switches the mode's filter features per face.
     * Subclasses fill in prepareFace, configure and the optional preprocess, releaseFace and
     * onUnprepared hooks.
     */
    private abstract static class FeatureConfiguration implements Effect {
        /**
         * After prepareFaces, each face index from 0 to faceCount-1 sits in exactly one of these
         * two lists.
         */
        private final List<Integer> preparedFaces = new ArrayList<>();
        private final List<Integer> failedFaces = new ArrayList<>();
        private final ApplyEffectCtrl.SettingHandler handler;
        private final CLMakeupLiveFilter filter;
        private final List<CLMakeupLiveFilter.MakeupLiveFeatures> features;
        /**
         * Makes prepare one-shot; LookConfiguration.isPrepared also reads it to skip children that
         * never prepared.
         */
        private boolean prepareStarted;
        /**
         * Set only when at least one face prepared, so a configuration with every face failed
         * reports unprepared.
         */
        private boolean prepared;
        /**
         * When true, the asset work in tryPrepareFace and the configure and onUnprepared calls in
         * apply are skipped; only validation, the queued MakeupState tasks and feature switching
         * still happen.
         */
        private final boolean enabled;
        final boolean sharedLook;
        final BeautyMode mode;
        private final int faceCount;

        /**
         * Shared by all steps and overwritten on each use, so they hold only the latest timing.
         */
        Profiler.Timer timer;
        Profiler.Timer stepTimer;

        /**
         * Configurations that pass no features, such as reshapers and 3D objects, get an empty
         * list, so apply switches no filter feature for them.
         */
        FeatureConfiguration(ApplyEffectCtrl parent, BeautyMode mode, ApplyEffectCtrl.SettingHandler handler,
                             ConfigurationBuilder builder, CLMakeupLiveFilter.MakeupLiveFeatures... features) {
            this.filter = parent.liveFilter;
            this.faceCount = parent.faceCount;
            this.mode = mode;
            this.handler = handler;
            this.sharedLook = builder.sharedLook;
            this.enabled = builder.enabled;
            this.features = CollectionUtils.isNullOrEmpty(features) ? Collections.<CLMakeupLiveFilter.MakeupLiveFeatures>emptyList() : ImmutableList.copyOf(features);
        }

        /**
         * Runs right after prepareFace for the same face, for subclasses that turn loaded assets
         * into kernel output.
         */
        void preprocess(int faceIndex) throws Exception {

        }

        /**
         * Runs after preprocess so subclasses can drop inputs that configure no longer needs.
         */
        void releaseFace(int faceIndex) throws Exception {

        }

        /**
         * Loads this mode's data for one face into the subclass's fields; throwing marks the face
         * as failed.
         */
        abstract void prepareFace(ConfigurationBuilder b, int faceIndex) throws Exception;

        /**
         * Called from apply with read-only views of the face lists; pushes the prepared data into
         * the filter or kernel.
         */
        abstract void configure(List<Integer> prepared, List<Integer> failed);

        /**
         * Errors never leave this method: a mode mismatch or any other throwable is logged and the
         * configuration stays unprepared.
         */
        final void prepare(ConfigurationBuilder b) {
            if (!prepareStarted) {
                prepareStarted = true;

                try {
                    // Rejects a builder made for another mode before any face is touched, so
                    // neither face list is filled.
                    checkMode(this.mode, b.mode);
                    prepareFaces(b);

                    if (!preparedFaces.isEmpty()) {
                        prepared = true;
                    }
                } catch (UnsupportedBeautyModeException e) {
                    Log.error("FeatureConfiguration", "doPrepare UnsupportedBeautyModeException::" + e.getMessage() );
                } catch (Throwable t) {
                    Log.error("FeatureConfiguration", "doPrepare", t);
                }
            }
        }

        /**
         * With sharedLook only face 0 is really prepared. The other faces up to faceCount are copied
         * into whichever list face 0 landed in, so they succeed or fail together. For example, with
         * 3 faces, if face 0 fails validation, failedFaces becomes [0, 1, 2].
         */
        private void prepareFaces(ConfigurationBuilder builder) throws Exception {
            if (this.sharedLook) {
                // Face 0 decides the list, and faces 1 and up are appended to it without running
                // any handler or asset step of their own.
                List<Integer> faceList = tryPrepareFace(builder, 0) ? preparedFaces : failedFaces;

                for (int faceIndex = 1; faceIndex < faceCount; ++faceIndex) {
                    faceList.add(faceIndex);
                }
            } else {
                for (int faceIndex = 0; faceIndex < faceCount; ++faceIndex) {
                    tryPrepareFace(builder, faceIndex);
                }
            }
        }

        /**
         * Order per face is validate, queue, then, unless enabled, prepareFace, preprocess and
         * releaseFace. A task queued here stays queued even if a later step throws, and it runs in
         * runTasks whenever some other face prepared. Returns whether the face reached
         * preparedFaces.
         */
        private boolean tryPrepareFace(ConfigurationBuilder builder, int faceIndex) {
            boolean ret = false;

            try {
                handler.validate(builder, faceIndex);
                handler.queue(builder, faceIndex);
                if (!this.enabled) {
                    prepareFace(builder, faceIndex);
                    preprocess(faceIndex);
                    releaseFace(faceIndex);
                }

                preparedFaces.add(faceIndex);
                ret = true;

            } catch (Throwable t) {
                Log.debug("FeatureConfiguration", "prepare faceIndex = " + faceIndex, t);

                failedFaces.add(faceIndex);
            }

            return ret;
        }

        /**
         * Reflects only the outcome of prepare; a configuration that never prepared reports false.
         */
        @Override
        public final boolean isPrepared() {
            return this.prepared;
        }

        /**
         * A single-mode configuration never represents a whole look.
         */
        @Nullable
        @Override
        public YMKPrimitiveData.Look getLook() {
            return null;
        }

        /**
         * Prepared path: configure, then the queued MakeupState tasks, then feature switching.
         * Unprepared path: the onUnprepared hook, then the mode is removed and its features
         * disabled. The tasks are not cleared after running, so calling apply twice runs them
         * twice.
         */
        @Override
        public final void apply() {
            if (isPrepared()) {
                if (!this.enabled) {
                    // Read-only views keep subclasses from changing the face lists that
                    // applyPrepared reads afterwards.
                    configure(Collections.unmodifiableList(preparedFaces), Collections.unmodifiableList(failedFaces));
                }
                handler.runTasks();
                applyPrepared();
            } else {
                if (!this.enabled) {
                    onUnprepared();
                }
                applyUnprepared();
            }
        }

        void onUnprepared() {

        }

        /**
         * Removes the mode from the current state, disables each feature both globally and with
         * the -1 face index used by the shared-look setters in this file, and resets the state's
         * look to EMPTY.
         */
        private void applyUnprepared() {
            // no preparedEffect
            MakeupState.getCurrent().removeMode(this.mode);

            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : features) {
                filter.setFeatureEnabled(feature, false);
                filter.setFeatureEnabled(feature, -1, false);
            }

            MakeupState.getCurrent().setMode(YMKPrimitiveData.Look.EMPTY);

            // Only modes that report they belong in a look raise the state's flag.
            if (mode.shouldBeSavedToLook()) {
                MakeupState.getCurrent().setFlag(true);
            }
        }

        /**
         * Enables each feature globally, then per face: on for prepared faces, off for failed
         * ones, so a failed face does not keep an earlier effect.
         */
        private void applyPrepared() {
            MakeupState.getCurrent().addMode(this.mode);

            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : features) {
                filter.setFeatureEnabled(feature, true);

                for (int faceIndex : preparedFaces) {
                    filter.setFeatureEnabled(feature, faceIndex, true);
                }

                for (int faceIndex : failedFaces) {
                    filter.setFeatureEnabled(feature, faceIndex, false);
                }
            }

            // Resetting to EMPTY here is overridden when the configuration runs inside a
            // LookConfiguration, which sets its own look after all children apply.
            MakeupState.getCurrent().setMode(YMKPrimitiveData.Look.EMPTY);

            if (mode.shouldBeSavedToLook()) {
                MakeupState.getCurrent().setFlag(true);
            }
        }

        /**
         * Any failure in the builder's null checks is rethrown as IllegalArgumentException
         * carrying the mode and that face's Setting text.
         */
        static void validateFace(ConfigurationBuilder builder, int index) {
            try {
                builder.validate(index);
            } catch (Throwable t) {
                throwInvalid(builder, index, t);
            }
        }

        /**
         * Always throws. Reading getSetting for the message creates the face's Setting if it did
         * not exist yet.
         */
        static void throwInvalid(@NonNull ConfigurationBuilder builder, int index, @Nullable Throwable t) {
            throw new IllegalArgumentException("Invalid ConfigurationBuilder. BeautyMode=" + builder.mode + ", " + builder.getSetting(index), t);
        }

        /**
         * Identity comparison is enough because BeautyMode values are enum constants.
         */
        private static void checkMode(BeautyMode supporedMode, BeautyMode givenMode) {
            if (supporedMode != givenMode) {
                throw new UnsupportedBeautyModeException(supporedMode, givenMode);
            }
        }

        /**
         * A separate type so prepare can log a mode mismatch apart from other failures.
         */
        private static final class UnsupportedBeautyModeException extends IllegalArgumentException {

            UnsupportedBeautyModeException(BeautyMode supporedMode, BeautyMode givenMode) {
                super("Supported BeautyMode=" + supporedMode + ", Given BeautyMode=" + givenMode);
            }
        }
    }

    /**
     * Hair dye works on the whole frame from face 0's setting: prepareFace reads setting 0
     * whatever faceIndex is and calls the kernel right away, so the kernel work happens during
     * preparation instead of in configure.
     */
    private final class HairDyeConfiguration extends FeatureConfiguration {

        public HairDyeConfiguration(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.HAIR_DYE, new HairDyeSettingHandler(), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.HAIR_DYE);
        }

        @Override
        public void prepareFace(ConfigurationBuilder b, int faceIndex) {
            timer = profiler("----- HAIR DYE prepare spend time:: ").start();

            YMKPrimitiveData.MakeupColor c = b.getSetting(0).colors.get(0);
            // Passes the first color's channels, its intensity and hair dye mode, and face 0's
            // hiddenIntensity, which the HairDyeSettingHandler already required to be zero or
            // more.
            kernel.prepareHairDye(c.getRed(), c.getGreen(), c.getBlue(),
                    c.getIntensity(), b.getSetting(0).hiddenIntensity, c.getHairDyeMode().getValue());

            timer.stop();
        }

        /**
         * Only timed; the kernel already received the hair dye data in prepareFace.
         */
        @Override
        void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- HAIR DYE configure spend time:: ").start();

            timer.stop();
        }
    }

    /**
     * Each accessory class differs from Object3dConfiguration only in its mode; none passes a
     * filter feature, so their apply only records state while configure hands the models to the
     * filter.
     */
    private final class HatConfiguration extends Object3dConfiguration {
        HatConfiguration(ConfigurationBuilder builder) {
            super(BeautyMode.HAT, builder);
        }
    }

    private final class EarringsConfiguration extends Object3dConfiguration {
        EarringsConfiguration(ConfigurationBuilder builder) {
            super(BeautyMode.EARRINGS, builder);
        }
    }

    private final class NecklaceConfiguration extends Object3dConfiguration {
        NecklaceConfiguration(ConfigurationBuilder builder) {
            super(BeautyMode.NECKLACE, builder);
        }
    }

    private final class HairBandConfiguration extends Object3dConfiguration {
        HairBandConfiguration(ConfigurationBuilder builder) {
            super(BeautyMode.HAIR_BAND, builder);
        }
    }

    private final class EyeWearConfiguration extends Object3dConfiguration {
        EyeWearConfiguration(ConfigurationBuilder builder) {
            super(BeautyMode.EYE_WEAR, builder);
        }
    }

    /**
     * Loads a 3D model, its textures and an occluder model through the kernel, then hands them to
     * the filter in one call. The model list, textures and mask are shared across faces, so with
     * several faces each prepareFace call appends to the same lists.
     */
    private abstract class Object3dConfiguration extends FeatureConfiguration {
        private final boolean textureEnabled = true;
        private final boolean occluderEnabled = true;
        private final boolean environmentEnabled = true;
        /**
         * First mask of the most recently prepared face; occluderIntensity reads it.
         */
        private YMKPrimitiveData.Mask mask;
        private final ArrayList<CLMakeupLiveFilter.LiveObject3DModel> models = new ArrayList<>();
        private final ArrayList<CLMakeupLiveFilter.LiveObject3DModel> occluderModels = new ArrayList<>();
        /**
         * Keyed by texture file name, so a texture used by several materials or models is decoded
         * once.
         */
        private final Map<String, Bitmap> textures = new HashMap<>();
        /**
         * Filled by the kernel when the main model loads; its value selects how occluderIntensity
         * is computed.
         */
        private final ValueHolder modelType = new ValueHolder();
        /**
         * Used when the model type asks for an occluder but the mask gives a negative value or no
         * mask is set.
         */
        private final int defaultOccluderValue = 70;

        Object3dConfiguration(BeautyMode mode, ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, mode, new Object3dSettingChecker(mode), builder);
        }

        @Override
        void prepareFace(ConfigurationBuilder b, int faceIndex) throws Exception {
            // Object3dSettingChecker has already required this pattern to have masks and a
            // non-empty model path for the face, so get(0) is expected to succeed.
            final List<YMKPrimitiveData.Mask> masks = MakeupState.getCurrent().getMasks(b.getSetting(faceIndex).patternId);
            mask = masks.get(0);

                timer = profiler("----- OBJECT_3D prepare spend time:: ").start();

                // The do-while(false) lets each break skip the remaining steps: a missing model
                // file loads nothing, and an empty model list skips textures and occluder, while
                // the timer is still stopped below.
                do {
                    File file = new File(mask.getModelPath());
                    if (!file.exists()) {
                        break;
                    }

                    // Base name is the text before the first dot; for example "crown.v2.obj" gives
                    // "crown".
                    final String name = file.getName().split("\\.")[0];
                    loadModel(file.getParent(), name, this.models, false, true, this.modelType);

                    if (models.isEmpty()) {
                        break;
                    }

                    stepTimer = profiler("----- OBJECT_3D loadTextureBitmaps spend time:: ").start();
                    loadTextures(file.getParent(), this.models);
                    stepTimer.stop();

                    stepTimer = profiler("----- OBJECT_3D loadOccluder spend time:: ").start();
                    loadOccluder(masks);
                    stepTimer.stop();
                } while (false);


            timer.stop();
        }

        @Override
        void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- OBJECT_3D configure spend time:: ").start();

            // Sends models, textures, occluders, the kernel-reported model type and the computed
            // occluder intensity in a single call.
            liveFilter.setObject3DModels(models, textures, occluderModels, modelType.value, occluderIntensity());

            timer.stop();
        }

        /**
         * For model type 2 it returns the mask's occluder intensity when a mask is set and that
         * value is zero or more, else 70; every other type gives 0. Examples: type 2 with mask
         * value 40 gives 40, with -1 gives 70; type 1 gives 0.
         */
        private int occluderIntensity() {
            int intensity = this.defaultOccluderValue;

            if (modelType.value == 2) {
                intensity = mask != null && mask.getOccluderIntensity() >= 0 ? this.mask.getOccluderIntensity() : this.defaultOccluderValue;
            } else {
                intensity = 0;
            }
            return intensity;
        }

        /**
         * Uses the first mask's occluder file when it exists; an empty path or a missing file
         * falls back to the default occluder. The model type the kernel reports for an occluder is
         * written to a throwaway holder and ignored.
         */
        private void loadOccluder(List<YMKPrimitiveData.Mask> masks) {
            if (!CollectionUtils.isNullOrEmpty(masks)) {
                String occluderPath = masks.get(0).getOccluderPath();
                if (TextUtils.isEmpty(occluderPath)) {
                    useDefaultOccluder();
                } else {
                    File occluderFile = new File(occluderPath);
                    if (occluderFile.exists()) {
                        String occluderName = occluderFile.getName().split("\\.")[0];
                        loadModel(occluderFile.getParent(), occluderName, this.occluderModels, true, true, new ValueHolder());
                    } else {
                        useDefaultOccluder();
                    }
                }
            }
        }

        private void useDefaultOccluder() {
            // Loads the default occluder model by its fixed name from the kernel's default model
            // folder.
            loadModel(ModelPaths.getDefaultModelFolder(), "mean_face_occluder", this.occluderModels, true, true, new ValueHolder());
        }

        /**
         * Thin timed wrapper; the kernel appends what it loads to the given list and writes the
         * model type into holder.
         */
        private void loadModel(String modelFolder, String subFolder, List<CLMakeupLiveFilter.LiveObject3DModel> models, boolean isOccluder, boolean update, ValueHolder holder) {
            final Profiler.Timer timer = profiler("----- OBJECT_3D kernel.LoadObject3DModel spend time:: ").start();
            kernel.loadObject3DModel(modelFolder, subFolder, models, isOccluder, update, holder);
            timer.stop();
        }

        /**
         * Each model has four material slots, and each slot's texture is loaded the same way.
         */
        private void loadTextures(String modelFolder, List<CLMakeupLiveFilter.LiveObject3DModel> models) {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;

            for (int i = 0; i < models.size(); ++i) {
                CLMakeupLiveFilter.LiveObject3DModel model = models.get(i);
                loadTexture(modelFolder, model.ambient_data);
                loadTexture(modelFolder, model.diffuse_data);
                loadTexture(modelFolder, model.specular_data);
                loadTexture(modelFolder, model.environment_data);
            }
        }

        /**
         * Skips materials with no texture name and names already decoded. A failed decode clears
         * the name on that material. Afterwards every non-empty texture name on a loaded material
         * has a bitmap in textures; a later material with the same failing name tries again and is
         * cleared too.
         */
        private void loadTexture(String modelFolder, CLMakeupLiveFilter.LiveObject3DMaterialData materialData) {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;

            if (!materialData.texture_image.isEmpty()) {
                String texturePath = modelFolder + "/" + materialData.texture_image;
                if (textures.get(materialData.texture_image) == null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(texturePath, opts);
                    if (bitmap != null) {
                        textures.put(materialData.texture_image, bitmap);
                    } else {
                        materialData.texture_image = "";
                    }
                }
            }
        }
    }

    /**
     * Shared base for both face art layers. The template is a single field, so with several faces
     * the last prepared face's template is the one configure sends, and configure passes no face
     * index.
     */
    private abstract class FaceArtBaseConfiguration extends FeatureConfiguration {
        CLMakeupLiveFilter.LiveFaceArtTemplate template;

        FaceArtBaseConfiguration(ConfigurationBuilder builder, BeautyMode mode, CLMakeupLiveFilter.MakeupLiveFeatures feature) {
            super(ApplyEffectCtrl.this, mode, new FaceArtSettingChecker(mode), builder, feature);
        }

        @Override
        void prepareFace(ConfigurationBuilder b, int faceIndex) throws Exception {
            timer = profiler("----- FACE_ART prepare spend time:: ").start();

                stepTimer = profiler("----- FACE_ART setupFaceArtTattooProfile spend time:: ").start();
                // Null when the pattern has no masks, which buildTemplate turns into an empty
                // template.
                FaceArtBuffer[] stickers = loadBuffers(b.getSetting(faceIndex).patternId);
                stepTimer.stop();

                stepTimer = profiler("----- FACE_ART setupLiveFaceArtTemplate spend time:: ").start();
                this.template = buildTemplate(stickers);
                stepTimer.stop();

            timer.stop();
        }

        /**
         * One RGBA buffer per mask, each with intensity 100 and a stride of four bytes per pixel,
         * so a 256-pixel-wide image gives a stride of 1024. The mask's face art ROI origin is
         * copied as well. A bitmap that fails to decode makes this throw, and the face fails.
         */
        @Nullable
        @SuppressWarnings("deprecation")
        private FaceArtBuffer[] loadBuffers(String patternId) {
            FaceArtBuffer[] buffers;
            List<YMKPrimitiveData.Mask> masks = new ArrayList<>();
            masks.addAll(MakeupState.getCurrent().getMasks(patternId));

            if (masks.isEmpty()) {
                buffers = null;
            } else {
                buffers = new FaceArtBuffer[masks.size()];
                for (int i = 0; i < masks.size(); ++i) {
                    buffers[i] = new FaceArtBuffer();
                }

                for (int i = 0; i < masks.size(); ++i) {
                    Bitmap bitmap = AssetUtils.decodeAssetBitmap(AppContext.getContext().getAssets(), masks.get(i).getImagePath());
                    buffers[i].intensity = 100;
                    buffers[i].width = bitmap.getWidth();
                    buffers[i].height = bitmap.getHeight();
                    buffers[i].stride = buffers[i].width * 4;
                    buffers[i].data = LiveMakeupCtrl.bitmapToBytes(bitmap);
                    buffers[i].face_art_roi.x = masks.get(i).getFaceArtRoi().x;
                    buffers[i].face_art_roi.y = masks.get(i).getFaceArtRoi().y;
                }
            }

            return buffers;
        }

        /**
         * Returns an empty template when there are no buffers. Otherwise the kernel fills nine
         * output buffers from the stickers, and the template is built from template_alpha alone;
         * the argument order of the outputs must match what the kernel expects.
         */
        private CLMakeupLiveFilter.LiveFaceArtTemplate buildTemplate(FaceArtBuffer[] buffers) {
            final CLMakeupLiveFilter.LiveFaceArtTemplate template = new CLMakeupLiveFilter.LiveFaceArtTemplate();

            if (buffers == null || buffers.length == 0) {
                return template;
            }

            final FaceArtBuffer template_alpha = new FaceArtBuffer();
            final FaceArtBuffer tattoo1 = new FaceArtBuffer();
            final FaceArtBuffer tattoo2 = new FaceArtBuffer();
            final FaceArtBuffer tattoo3 = new FaceArtBuffer();
            final FaceArtBuffer tattoo4 = new FaceArtBuffer();
            final FaceArtBuffer tattoo5 = new FaceArtBuffer();
            final FaceArtBuffer tattoo6 = new FaceArtBuffer();
            final FaceArtBuffer tattoo7 = new FaceArtBuffer();
            final FaceArtBuffer tattoo8 = new FaceArtBuffer();

            final Profiler.Timer timer = profiler("applyEffect FACE_ART kernel.UpdateFaceArtAndTattooTexture time:: ").start();
            kernel.updateFaceArtAndTattooTexture(buffers,
                    tattoo5, tattoo6, tattoo1, tattoo2, tattoo3, tattoo4, tattoo7, tattoo8, template_alpha);
            timer.stop();

            if (template_alpha.data != null) {
                ByteBuffer buf = ByteBuffer.wrap(template_alpha.data);
                // copyPixelsFromBuffer needs at least width × height × 4 bytes for an ARGB_8888
                // bitmap, so the kernel's data must match the width and height it reports.
                template.faceart_template = Bitmap.createBitmap(template_alpha.width, template_alpha.height, Bitmap.Config.ARGB_8888);
                template.faceart_template.copyPixelsFromBuffer(buf);
                template.texture_width = template_alpha.width;
                template.texture_height = template_alpha.height;
            }

            return template;
        }
    }

    /**
     * Second face art layer; its template goes to the filter's layer-2 slot and the FACEART_LAYER2
     * feature is toggled.
     */
    private final class FaceArtLayer2Configuration extends FaceArtBaseConfiguration {
        FaceArtLayer2Configuration(ConfigurationBuilder builder) {
            super(builder, BeautyMode.FACE_ART_LAYER_2, CLMakeupLiveFilter.MakeupLiveFeatures.FACEART_LAYER2);
        }

        @Override
        void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- FACE_ART_LAYER_2 configure spend time:: ").start();

            liveFilter.setFaceArtLayer2Template(this.template);

            timer.stop();
        }
    }

    /**
     * First face art layer; its template goes to the filter's main face art slot and the FACEART
     * feature is toggled.
     */
    private final class FaceArtConfiguration extends FaceArtBaseConfiguration {
        FaceArtConfiguration(ConfigurationBuilder builder) {
            super(builder, BeautyMode.FACE_ART, CLMakeupLiveFilter.MakeupLiveFeatures.FACEART);
        }

        @Override
        void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- FACE_ART configure spend time:: ").start();

            liveFilter.setFaceArtTemplate(this.template);

            timer.stop();
        }
    }

    /**
     * Reshapers load nothing and configure nothing: all their effect comes from the handler task
     * that writes reshape intensity into MakeupState. They pass no filter feature either.
     */
    private abstract class ReshaperBaseConfiguration extends FeatureConfiguration {
        ReshaperBaseConfiguration(BeautyMode mode, ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, mode, new ReshaperSettingChecker(mode), builder);
        }

        @Override
        void prepareFace(ConfigurationBuilder b, int faceIndex) throws Exception {

        }

        @Override
        void configure(List<Integer> prepared, List<Integer> failed) {

        }
    }

    /**
     * Same behavior as FaceReshaperConfiguration apart from the mode.
     */
    private final class EyeEnlargerConfiguration extends ReshaperBaseConfiguration {
        EyeEnlargerConfiguration(ConfigurationBuilder builder) {
            super(BeautyMode.EYE_ENLARGER, builder);
        }
    }

    /**
     * Foundation color and intensity are single values, not per face; they come from face 0 and
     * configure applies them globally.
     */
    private final class SkinTonerConfiguration extends FeatureConfiguration {
        private final int[] colors = new int[3];
        private int intensity;

        SkinTonerConfiguration(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.SKIN_TONER, new PaletteOnlySettingHandler(BeautyMode.SKIN_TONER), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.FOUNDATION);
        }

        @Override
        public void prepareFace(ConfigurationBuilder b, int faceIndex) {
            timer = profiler("----- FOUNDATION prepare spend time:: ").start();

            // PaletteOnlySettingHandler has already required face 0's colors to be non-null and
            // non-empty, so get(0) is expected to succeed.
            YMKPrimitiveData.MakeupColor c = b.getSetting(0).colors.get(0);

            colors[0] = c.getRed();
            colors[1] = c.getGreen();
            colors[2] = c.getBlue();
            intensity = c.getIntensity();

            timer.stop();
        }

        @Override
        public void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- FOUNDATION configure spend time:: ").start();

            liveFilter.setFoundationColor(colors);
            liveFilter.setFoundationIntensity((float) intensity);
            // Shine is always sent as 0.
            liveFilter.setFoundationShine(0.0f);

            timer.stop();
        }
    }

    /**
     * prepareFace always throws, so with enabled false every face fails and apply switches the
     * feature off. With enabled true prepareFace is skipped, so faces that pass validation count
     * as prepared. Only buildForMode creates it, since the mode is not in supportedModes.
     */
    private final class TeethWhitenerConfiguration extends FeatureConfiguration {
        TeethWhitenerConfiguration(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.TEETH_WHITENER, new SettingHandler(BeautyMode.TEETH_WHITENER), builder,
                        CLMakeupLiveFilter.MakeupLiveFeatures.TEETH_WHITEN);
        }

        @Override
        public void prepareFace(ConfigurationBuilder b, int faceIndex) {
            throw new UnsupportedOperationException("TeethWhitenConfiguration");
        }

        @Override
        public void configure(List<Integer> prepared, List<Integer> failed) {

        }
    }

    /**
     * Per-face eye contact data, turned by the kernel into an intermediate buffer per face that
     * configure hands to the filter. The two engine values are read from MakeupState on each
     * prepareFace call and are shared by all faces.
     */
    private final class EyeContactConfiguration extends FeatureConfiguration {
        private final int[][] intBuffers = new int[faceCount][];
        private final int[] intensities = new int[faceCount];
        private final byte[][] patternBytes = new byte[faceCount][];
        private final byte[][][] eyeContactModels = new byte[faceCount][][];
        private final int[][] colorIndexes = new int[faceCount][];
        private final int[] maskCounts = new int[faceCount];

        private int primaryEngine;
        private int secondaryEngine;

        EyeContactConfiguration(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_CONTACT, new EyeContactSettingHandler(BeautyMode.EYE_CONTACT), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYECONTACTS);
        }

        @Override
        public void prepareFace(ConfigurationBuilder b, int faceIndex) {
            timer = profiler("----- EYE_CONTACT prepare spend time:: ").start();

                String patternId = b.getSetting(faceIndex).patternId;
                List<YMKPrimitiveData.MakeupColor> colors = b.getSetting(faceIndex).colors;

                stepTimer = profiler("applyEffect EYE_CONTACT get layer model(s) time:: ").start();
                // The layer bytes come from the first mask only, while one model array is built
                // for each mask.
                byte[] bytes = loadPatternBytes(patternId);
                byte[][] models = loadEyeContactModels(patternId);
                stepTimer.stop();

                int[] indexes = buildColorIndexes(patternId, colors);
                int maskCount = ApplyEffectCtrl.countMasks(patternId);

                // Makes sure the kernel is ready before the engine values are read and before
                // preprocess calls into the kernel.
                liveMakeupCtrl.ensureKernelReady();

                primaryEngine = MakeupState.getCurrent().getPrimaryEngine().value;
                secondaryEngine = MakeupState.getCurrent().getSecondaryEngine().value;

                int tertiaryEngine = MakeupState.getCurrent().getTertiaryEngine().value;

                // The output buffer's length comes from the tertiary engine value; preprocess
                // writes this face's result into it.
                this.intBuffers[faceIndex] = new int[tertiaryEngine];
                this.patternBytes[faceIndex] = bytes;
                this.eyeContactModels[faceIndex] = models;
                this.colorIndexes[faceIndex] = indexes;
                this.maskCounts[faceIndex] = maskCount;

                // Uses the first color's intensity, or the mode's default intensity when no colors
                // were given.
                final int intensity;
                if (colors != null && !colors.isEmpty()) {
                    intensity = colors.get(0).getIntensity();
                } else {
                    intensity = (int) MakeupState.getDefaultIntensity(this.mode);
                }
                this.intensities[faceIndex] = intensity;

            timer.stop();
        }

        @Override
        public void preprocess(int faceIndex) throws Exception {

            stepTimer = profiler("applyEffect EYE_CONTACT kernel.PreprocessEyeContactModel time:: ").start();
            // Consumes the inputs stored for this face and writes into intBuffers[faceIndex]; the
            // two 200 arguments are fixed for every call.
            kernel.preprocessEyeContactModel(this.intBuffers[faceIndex], this.patternBytes[faceIndex], this.eyeContactModels[faceIndex], this.colorIndexes[faceIndex], this.maskCounts[faceIndex], this.intensities[faceIndex], 200, 200,
                    primaryEngine, secondaryEngine);
            stepTimer.stop();
        }

        /**
         * Keeps intBuffers and intensities, which configure reads, and drops the inputs only
         * preprocess needed.
         */
        @Override
        void releaseFace(int faceIndex) throws Exception {
            this.patternBytes[faceIndex] = null;
            this.eyeContactModels[faceIndex] = null;
            this.colorIndexes[faceIndex] = null;
        }

        @Override
        public void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- EYE_CONTACT configure spend time:: ").start();

                stepTimer = profiler("applyEffect EYE_CONTACT makeupLiveFilter.SetEyeContactIntermediate time:: ").start();
                // In shared-look mode face 0's result is sent once with the -1 face index;
                // otherwise each prepared face gets its own. Failed faces get no call here and are
                // switched off by applyPrepared.
                if (sharedLook) {
                    liveFilter.setEyeContactIntermediate(this.intBuffers[0], this.primaryEngine, this.secondaryEngine, this.intensities[0], -1);
                } else {
                    for (int faceIndex : prepared) {
                        liveFilter.setEyeContactIntermediate(this.intBuffers[faceIndex], this.primaryEngine, this.secondaryEngine, this.intensities[faceIndex], faceIndex);
                    }
                }
                stepTimer.stop();

            timer.stop();
        }
    }

    /**
     * Eyebrow data is held once, not per face, so the last prepared face's image, points and color
     * are the ones configured. Both EYEBROW and EYEBROW_TRIMMING features are toggled together.
     */
    private final class EyeBrowConfiguration extends FeatureConfiguration {
        private Bitmap modelImage;
        private PointF[] modelPoints;
        private int eyebrowColor;

        EyeBrowConfiguration(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_BROW, new EyeBrowSettingHandler(BeautyMode.EYE_BROW), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYEBROW,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYEBROW_TRIMMING);
        }

        @Override
        public void prepareFace(ConfigurationBuilder b, int faceIndex) {
                timer = profiler("----- EYE_BROW prepare spend time:: ").start();

                String patternId = b.getSetting(faceIndex).patternId;
                List<YMKPrimitiveData.MakeupColor> colors = b.getSetting(faceIndex).colors;
                // Copies the first color, or starts from a zero color when the list is empty.
                final YMKPrimitiveData.MakeupColor c = !colors.isEmpty() ? new YMKPrimitiveData.MakeupColor(colors.get(0)) : new YMKPrimitiveData.MakeupColor(0);

                stepTimer = profiler("applyEffect EYE_BROW getEyebrowModelImage time:: ").start();
                // A pattern without masks yields a null image, which throws here and marks the
                // face as failed.
                this.modelImage = Preconditions.checkNotNull(loadEyebrowImage(patternId), "EyebrowModelImage is null!!!");
                stepTimer.stop();

                stepTimer = profiler("applyEffect EYE_BROW getEyebrowModelPoints time:: ").start();
                this.modelPoints = loadEyebrowPoints(patternId);
                stepTimer.stop();

                this.eyebrowColor = c.getColor();

            timer.stop();
        }

        @Override
        public void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- EYE_BROW configure spend time:: ").start();

            // Locked because the same kernel object is used by other configurations, including the
            // lipstick configure and onUnprepared, which lock on it as well.
            synchronized (kernel) {
                stepTimer = profiler("applyEffect EYE_BROW kernel.SetEyebrowModel time:: ").start();
                kernel.setEyebrowModel(this.modelPoints);
                stepTimer.stop();
            }

            stepTimer = profiler("applyEffect EYE_BROW makeupLiveFilter.SetEyebrowModel time:: ").start();
            liveFilter.setEyebrowModel(this.modelImage);
            stepTimer.stop();

            stepTimer = profiler("applyEffect EYE_BROW makeupLiveFilter.SetEyebrowModelTop time:: ").start();
            // The second of the nine points is sent as the model's top point.
            liveFilter.setEyebrowModelTop(this.modelPoints[1]);
            stepTimer.stop();

            stepTimer = profiler("applyEffect EYE_BROW makeupLiveFilter.SetEyebrowColor time:: ").start();
            liveFilter.setEyebrowColor(this.eyebrowColor);
            stepTimer.stop();

            timer.stop();
        }
    }

    /**
     * Per-face left and right blush images, intensity and color, sent per face or once with -1 in
     * shared-look mode.
     */
    private final class BlushConfiguration extends FeatureConfiguration {
        private final Bitmap[][] bitmaps = new Bitmap[faceCount][];
        private final float[] intensities = new float[faceCount];
        private final int[] alphas = new int[faceCount];

        BlushConfiguration(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.BLUSH, new BlushSettingHandler(BeautyMode.BLUSH), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH);
        }

        @Override
        public void prepareFace(ConfigurationBuilder b, int faceIndex) {
            timer = profiler("----- BLUSH prepare spend time:: ").start();

            String patternId = b.getSetting(faceIndex).patternId;
            List<YMKPrimitiveData.MakeupColor> colors = b.getSetting(faceIndex).colors;

            stepTimer = profiler("applyEffect BLUSH getBlushModelImages time:: ").start();
            Bitmap[] blushModelImages = loadBlushBitmaps(patternId);
            stepTimer.stop();

            // Both slots must be filled, so a pattern lacking either a LEFT or a RIGHT mask fails
            // this face.
            for (Bitmap bitmap : blushModelImages) {
                Preconditions.checkNotNull(bitmap, "bitmap == null");
            }

            // An empty color list gives intensity 0 and color 0.
            YMKPrimitiveData.MakeupColor c = colors.isEmpty() ? null : colors.get(0);
            final float intensity = c != null ? (float) c.getIntensity() : 0f;
            final int alpha = c != null ? c.getColor() : 0;

            this.bitmaps[faceIndex] = blushModelImages;
            this.intensities[faceIndex] = intensity;
            this.alphas[faceIndex] = alpha;

            timer.stop();
        }

        @Override
        public void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- BLUSH configure spend time:: ").start();

                stepTimer = profiler("applyEffect BLUSH makeupLiveFilter.SetBlushXXX time:: ").start();
                if (sharedLook) {
                    liveFilter.setBlushModelImages(this.bitmaps[0], -1);
                    liveFilter.setBlushIntensity(this.intensities[0], -1);
                    liveFilter.setBlushColor(this.alphas[0], -1);
                } else {
                    for (int faceIndex : prepared) {
                        liveFilter.setBlushModelImages(this.bitmaps[faceIndex], faceIndex);
                        liveFilter.setBlushIntensity(this.intensities[faceIndex], faceIndex);
                        liveFilter.setBlushColor(this.alphas[faceIndex], faceIndex);
                    }

                    // Failed faces get intensity 0 in the filter; their images and color are left
                    // as they were.
                    for (int faceIndex : failed) {
                        liveFilter.setBlushIntensity(0f, faceIndex);
                    }
                }
                stepTimer.stop();

            timer.stop();
        }
    }

    /**
     * Profiles are per face, but blend mode, gloss flag and color count are single fields, so the
     * last prepared face sets them for every face.
     */
    private final class LipStickConfiguration extends FeatureConfiguration {
        private CLMakeupLiveLipStickFilter.BlendMode blendMode;
        private boolean glossEnabled;
        private final CLMakeupLiveLipStickFilter.LipStickProfile[][] profiles = new CLMakeupLiveLipStickFilter.LipStickProfile[faceCount][];
        private final int[] intensities = new int[faceCount];
        private int colorCount;

        LipStickConfiguration(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.LIP_STICK, new SettingHandler(BeautyMode.LIP_STICK), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.LIPSTICK);
        }

        @Override
        public void prepareFace(ConfigurationBuilder b, int faceIndex) {
            // The mode's raw data must be a LipstickStyle; otherwise the face fails before any
            // timing starts.
            Object rawData = MakeupState.getCurrent().getRawData(BeautyMode.LIP_STICK);
            if (!(rawData instanceof YMKPrimitiveData.LipstickStyle)) {
                throw new IllegalArgumentException("LipStick\'s payload is not valid!");
            }

            timer = profiler("----- LIP_STICK prepare spend time:: ").start();

            String patternId = b.getSetting(faceIndex).patternId;
            List<YMKPrimitiveData.MakeupColor> colors = b.getSetting(faceIndex).colors;

            colorCount = colors.size();
            // The pattern id is parsed as a lipstick type, and the blend mode comes from that
            // type.
            final YMKPrimitiveData.LipstickType type = YMKPrimitiveData.LipstickType.fromString(patternId);
            blendMode = type.getBlendMode();
            CLMakeupLiveLipStickFilter.LipStickProfile[] profile = new CLMakeupLiveLipStickFilter.LipStickProfile[colorCount];

            final YMKPrimitiveData.LipstickStyle style = (YMKPrimitiveData.LipstickStyle) rawData;
            glossEnabled = style.getGlossType().hasGloss();

            for (int i = 0; i < colorCount; ++i) {
                YMKPrimitiveData.MakeupColor c;
                if (colors.isEmpty() || colors.size() <= i)
                {
                    c = new YMKPrimitiveData.MakeupColor(0);
                }
                else
                {
                    c = colors.get(i);
                }

                // Each profile splits the packed color into channels, e.g. 0xFFCC3344 gives red
                // 204, green 51 and blue 68, and adds the color's gloss and shimmer and the
                // style's texture intensity and size.
                profile[i] = new CLMakeupLiveLipStickFilter.LipStickProfile(Color.red(c.getColor()), Color.green(c.getColor()), Color.blue(c.getColor()), c.getGloss(), c.getShimmer(), style.getTextureIntensity(), style.getTextureSize());
            }

            this.profiles[faceIndex] = profile;

            // Uses the first color's intensity, or the mode's default intensity when there is no
            // usable first color.
            intensities[faceIndex] = !colors.isEmpty() && colors.get(0) != null ? colors.get(0).getIntensity() : (int) MakeupState.getDefaultIntensity(mode);

            timer.stop();
        }

        @Override
        public void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- LIP_STICK configure spend time:: ").start();

            // In shared-look mode the prepared list already holds every face, so each face is set
            // individually with face 0's profile and intensity; failed faces get intensity 0. The
            // second intensity argument is always 50.
            synchronized (kernel) {
                for (int faceIndex : prepared) {
                    stepTimer = profiler("applyEffect LIPSTICK kernel.SetLipstickProfile time:: ").start();
                    kernel.setLipstickProfile(blendMode, colorCount, sharedLook ? profiles[0] : profiles[faceIndex], glossEnabled, faceIndex);
                    stepTimer.stop();

                    stepTimer = profiler("applyEffect LIPSTICK kernel.SetLipstickIntensity time:: ").start();
                    kernel.setLipstickIntensity(sharedLook ? intensities[0] : intensities[faceIndex], 50, faceIndex);
                    stepTimer.stop();
                }

                for (int faceIndex : failed) {
                    stepTimer = profiler("applyEffect LIPSTICK kernel.SetLipstickIntensity time:: ").start();
                    kernel.setLipstickIntensity(0, 50, faceIndex);
                    stepTimer.stop();
                }
            }

            timer.stop();
        }

        /**
         * Writes a single all-zero profile to every face, so no earlier lipstick profile
         * stays in the kernel.
         */
        @Override
        void onUnprepared() {
            CLMakeupLiveLipStickFilter.LipStickProfile[] nullProfile = { new CLMakeupLiveLipStickFilter.LipStickProfile(0, 0, 0, 0, 0, 0, 0) };

            synchronized (kernel) {
                for (int faceIndex = 0; faceIndex < faceCount; ++faceIndex) {
                    kernel.setLipstickProfile(CLMakeupLiveLipStickFilter.BlendMode.BRIGHT, 1, nullProfile, false, faceIndex);
                }
            }
        }
    }

    /**
     * Per-face eyelash data: prepareFace loads masks, preprocess has the kernel fill a fixed-size
     * buffer, and configure sends that buffer with a color. The color value is stored in
     * intensities and the color's intensity in sizes.
     */
    private final class EyeLashesConfiguration extends FeatureConfiguration {
        private final byte[][] buffers = new byte[faceCount][];
        private final int[] intensities = new int[faceCount];
        private final byte[][][] masks = new byte[faceCount][][];
        private final int[] sizes = new int[faceCount];
        private final int[] lengths = new int[faceCount];

        EyeLashesConfiguration(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_LASHES, new BlushSettingHandler(BeautyMode.EYE_LASHES), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYELASH);
        }


        @Override
        public void prepareFace(ConfigurationBuilder b, int faceIndex) {
            timer = profiler("----- EYE_LASHES prepare spend time:: ").start();

            String patternId = b.getSetting(faceIndex).patternId;
            List<YMKPrimitiveData.MakeupColor> colors = b.getSetting(faceIndex).colors;

            stepTimer = profiler("applyEffect EYE_LASHES getEyelashesModel time:: ").start();
            EyeModel eyelashesModel = new EyeModel(patternId);
            stepTimer.stop();

            byte[][] eyelashesMasks = eyelashesModel.masks;
            final int eyelashesLength = eyelashesMasks.length;
            // Output buffer for preprocess, the same length as the shared zero buffer sent for
            // failed faces.
            final byte[] eyelashesBuf = new byte[135000];

            YMKPrimitiveData.MakeupColor c = colors.isEmpty() ? null : colors.get(0);
            int eyelashesColor = 0;
            int eyelashesSize = 0;

            // Empty colors leave color 0 and size 0.
            if (c != null) {
                eyelashesColor = colors.get(0).getColor();
                eyelashesSize = colors.get(0).getIntensity();
            }

            this.buffers[faceIndex] = eyelashesBuf;
            this.masks[faceIndex] = eyelashesMasks;
            this.sizes[faceIndex] = eyelashesSize;
            this.lengths[faceIndex] = eyelashesLength;
            this.intensities[faceIndex] = eyelashesColor;

            timer.stop();
        }

        @Override
        public void preprocess(int faceIndex) throws Exception {
            timer = profiler("----- EYE_LASHES preprocess spend time:: ").start();

            // The kernel must be ready before preprocess calls into it.
            liveMakeupCtrl.ensureKernelReady();

            stepTimer = profiler("applyEffect EYE_LASHES kernel.PreprocessEyelashModel time:: ").start();
            // Writes this face's result into buffers[faceIndex]; the 450 and 300 arguments are
            // fixed for every call.
            kernel.preprocessEyelashModel(this.buffers[faceIndex], this.masks[faceIndex], this.sizes[faceIndex], this.lengths[faceIndex], 450, 300);
            stepTimer.stop();

            timer.stop();
        }

        /**
         * Only the masks are dropped; the buffer and color are still needed by configure.
         */
        @Override
        void releaseFace(int faceIndex) throws Exception {
            this.masks[faceIndex] = null;
        }

        @Override
        public void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- EYE_LASHES configure spend time:: ").start();

            // The same data is sent twice, once with the flag true and once with false.
            // Shared-look mode sends face 0's buffer with the -1 index; otherwise prepared faces
            // get their own buffer, and failed faces get the shared zero buffer with color 0.
            stepTimer = profiler("applyEffect EYE_LASHES makeupLiveFilter.SetEyelashModelIntermediateAndColor(true) time:: ").start();
            if (sharedLook) {
                liveFilter.setEyelashModelIntermediateAndColor(true, this.buffers[0], this.intensities[0], -1);
            } else {
                for (int faceIndex : prepared) {
                    liveFilter.setEyelashModelIntermediateAndColor(true, this.buffers[faceIndex], this.intensities[faceIndex], faceIndex);
                }

                for (int faceIndex : failed) {
                    liveFilter.setEyelashModelIntermediateAndColor(true, sharedBuffers.byteBuffer, 0, faceIndex);
                }
            }
            stepTimer.stop();

            stepTimer = profiler("applyEffect EYE_LASHES makeupLiveFilter.SetEyelashModelIntermediateAndColor(false) time:: ").start();
            if (sharedLook) {
                liveFilter.setEyelashModelIntermediateAndColor(false, this.buffers[0], this.intensities[0], -1);
            } else {
                for (int faceIndex : prepared) {
                    liveFilter.setEyelashModelIntermediateAndColor(false, this.buffers[faceIndex], this.intensities[faceIndex], faceIndex);
                }

                for (int faceIndex : failed) {
                    liveFilter.setEyelashModelIntermediateAndColor(false, sharedBuffers.byteBuffer, 0, faceIndex);
                }
            }
            stepTimer.stop();

            timer.stop();
        }
    }

    /**
     * Same flow as EyeLashesConfiguration but with the eyeliner kernel and filter calls: masks are
     * loaded, preprocessed into a fixed buffer, then sent with a color. The color value is stored
     * in intensities and its intensity in sizes.
     */
    private final class EyeLinerConfiguration extends FeatureConfiguration {
        private final byte[][] buffers = new byte[faceCount][];
        private final int[] intensities = new int[faceCount];
        private final byte[][][] masks = new byte[faceCount][][];
        private final int[] sizes = new int[faceCount];
        private final int[] lengths = new int[faceCount];

        EyeLinerConfiguration(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_LINES, new BlushSettingHandler(BeautyMode.EYE_LINES), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYELINER);
        }

        @Override
        public void prepareFace(ConfigurationBuilder b, int faceIndex) {
            timer = profiler("----- EYE_LINES prepare spend time:: ").start();

            String patternId = b.getSetting(faceIndex).patternId;
            List<YMKPrimitiveData.MakeupColor> colors = b.getSetting(faceIndex).colors;

            stepTimer = profiler("applyEffect EYE_LINES getEyeLinerModel time:: ").start();
            EyeModel eyeLinerModel = new EyeModel(patternId);
            stepTimer.stop();

            byte[][] eyeLinerMasks = eyeLinerModel.masks;
            final int eyeLinerLength = eyeLinerMasks.length;
            // Output buffer for preprocess, the same length as the shared zero buffer used for
            // failed faces.
            final byte[] eyeLinerBuf = new byte[135000];

            YMKPrimitiveData.MakeupColor c = colors.isEmpty() ? null : colors.get(0);
            int eyeLinerColor = 0;
            int eyeLinerSize = 0;

            if (c != null) {
                eyeLinerColor = colors.get(0).getColor();
                eyeLinerSize = colors.get(0).getIntensity();
            }

            this.buffers[faceIndex] = eyeLinerBuf;
            this.masks[faceIndex] = eyeLinerMasks;
            this.sizes[faceIndex] = eyeLinerSize;
            this.lengths[faceIndex] = eyeLinerLength;
            this.intensities[faceIndex] = eyeLinerColor;

            timer.stop();
        }

        @Override
        public void preprocess(int faceIndex) throws Exception {
            timer = profiler("----- EYE_LINES preprocess spend time:: ").start();

            // The kernel must be ready before the eyeliner preprocess call.
            liveMakeupCtrl.ensureKernelReady();

            stepTimer = profiler("applyEffect EYE_LINES kernel.PreprocessEyelinerModel time:: ").start();
            // Fills buffers[faceIndex]; the 450 and 300 arguments are fixed, as for eyelashes.
            kernel.preprocessEyelinerModel(this.buffers[faceIndex], this.masks[faceIndex], this.sizes[faceIndex], this.lengths[faceIndex], 450, 300);
            stepTimer.stop();

            timer.stop();
        }

        @Override
        void releaseFace(int faceIndex) throws Exception {
            this.masks[faceIndex] = null;
        }

        @Override
        public void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- EYE_LINES configure spend time:: ").start();

                // Sent once with true and once with false, each time following the same shared,
                // prepared and failed-face split as the eyelash configuration.
                stepTimer = profiler("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(true) time:: ").start();
                if (sharedLook) {
                    liveFilter.setEyelinerModelIntermediateAndColor(true, this.buffers[0], this.intensities[0], -1);
                } else {
                    for (int faceIndex : prepared) {
                        liveFilter.setEyelinerModelIntermediateAndColor(true, this.buffers[faceIndex], this.intensities[faceIndex], faceIndex);
                    }

                    for (int faceIndex : failed) {
                        liveFilter.setEyelinerModelIntermediateAndColor(true, sharedBuffers.byteBuffer, 0, faceIndex);
                    }
                }
                stepTimer.stop();

                stepTimer = profiler("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(false) time:: ").start();
                if (sharedLook) {
                    liveFilter.setEyelinerModelIntermediateAndColor(false, this.buffers[0], this.intensities[0], -1);
                } else {
                    for (int faceIndex : prepared) {
                        liveFilter.setEyelinerModelIntermediateAndColor(false, this.buffers[faceIndex], this.intensities[faceIndex], faceIndex);
                    }

                    for (int faceIndex : failed) {
                        liveFilter.setEyelinerModelIntermediateAndColor(false, sharedBuffers.byteBuffer, 0, faceIndex);
                    }
                }
                stepTimer.stop();

            timer.stop();
        }
    }

    /**
     * Per-face eye shadow data for a left side and an optional right side. Each side has an int
     * output buffer, two byte work buffers and mask, color, intensity and index inputs. The byte
     * buffer size depends on the camera preview size, read once at construction.
     */
    private final class EyeShadowConfiguration extends FeatureConfiguration {
        private final int[][] leftBuffer = new int[faceCount][];
        private final byte[][] leftBufferA = new byte[faceCount][];
        private final byte[][] leftBufferB = new byte[faceCount][];
        private final int[][] rightBuffer = new int[faceCount][];
        private final byte[][] rightBufferA = new byte[faceCount][];
        private final byte[][] rightBufferB = new byte[faceCount][];
        private final byte[][][] leftMasks = new byte[faceCount][][];
        private final int[][] leftColors = new int[faceCount][];
        private final int[][] leftIntensities = new int[faceCount][];
        private final int[] leftLengths = new int[faceCount];
        private final int[][] leftIndexes = new int[faceCount][];
        private final byte[][][] rightMasks = new byte[faceCount][][];
        private final int[][] rightColors = new int[faceCount][];
        private final int[][] rightIntensities = new int[faceCount][];
        private final int[] rightLengths = new int[faceCount];
        private final int[][] rightIndexes = new int[faceCount][];
        private boolean hasSideMasks;
        private final int width;
        private final int height;
        private final int bufferSize;

        EyeShadowConfiguration(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_SHADOW, new SettingHandler(BeautyMode.EYE_SHADOW), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYESHADOW);

            Camera.Size previewSize = liveMakeupCtrl.getPreviewSize();

            // Uses the shorter preview side, or 1280 with no preview size. Width is half of it and
            // height two-thirds of the width. bufferSize sums two levels, each halving both sides.
            // Example: 1280×720 gives width 360, height 240, 86400 + 21600 = 108000 bytes; the
            // 1280 fallback gives 640×426, 272640 + 68160 = 340800.
            int size = previewSize != null ? Math.min(previewSize.height, previewSize.width) : 1280;
            this.width = size / 2;
            this.height = this.width * 2 / 3;
            int bufferSize = 0;
            for (int level = 0; level < 2; ++level) {
                bufferSize += (width >> level) * (height >> level);
            }

            this.bufferSize = bufferSize;
        }

        @Override
        public void prepareFace(ConfigurationBuilder b, int faceIndex) {
            timer = profiler("----- EYE_SHADOW prepare spend time:: ").start();

                String patternId = b.getSetting(faceIndex).patternId;
                List<YMKPrimitiveData.MakeupColor> colors = b.getSetting(faceIndex).colors;

                // The color count is taken before fillUnset runs, so the mismatch checks below use
                // the caller's count.
                final int colorCount = colors.size();
                TemplateConsts.PrimitiveListUtils.fillUnset(colors, 0);

                stepTimer = profiler("applyEffect EYE_SHADOW getEyeShadowModel time:: ").start();
                EyeShadowModel eyeshadowModel = loadEyeShadowModel(patternId);
                stepTimer.stop();

                byte[][] eyeShadowMasks = eyeshadowModel.leftMasks;
                final int eyeShadowLength = eyeShadowMasks.length;
                // Fewer colors than masks is only logged; the missing entries stay 0 in the arrays
                // below.
                if (colorCount < eyeShadowLength) {
                    Log.debug("ApplyEffectCtrl", "[Eye Shadow left] Color count is less than pattern count. color=" + colorCount + ", pattern=" + eyeShadowLength);
                }

                int[] eyeShadowColor = new int[eyeShadowLength];
                int[] eyeShadowIntensity = new int[eyeShadowLength];
                // Arrays have one slot per left mask. Example: 2 colors and 3 masks give colors
                // [c0, c1, 0], intensities [i0, i1, 0] and indexes [x0, x1, 0].
                for (int i = 0; i < Math.min(colorCount, eyeShadowLength); ++i) {
                    eyeShadowColor[i] = colors.get(i).getColor();
                    eyeShadowIntensity[i] = colors.get(i).getIntensity();
                }

                int[] eyeShadowIndices = new int[eyeShadowLength];
                for (int i = 0; i < Math.min(colorCount, eyeShadowLength); ++i) {
                    eyeShadowIndices[i] = colors.get(i).getIndex();
                }

                // A single field, so the last prepared face decides for all faces whether
                // right-side data is preprocessed and sent.
                hasSideMasks = eyeshadowModel.hasSideMasks;

                this.leftBufferA[faceIndex] = new byte[bufferSize];
                this.leftBufferB[faceIndex] = new byte[bufferSize];
                this.leftBuffer[faceIndex] = new int[135000];
                this.leftMasks[faceIndex] = eyeShadowMasks;
                this.leftColors[faceIndex] = eyeShadowColor;
                this.leftIntensities[faceIndex] = eyeShadowIntensity;
                this.leftLengths[faceIndex] = eyeShadowLength;
                this.leftIndexes[faceIndex] = eyeShadowIndices;

                // The right side reuses the color, intensity and index arrays sized by the left
                // mask count, together with the right masks and their own count.
                if (hasSideMasks) {
                    eyeShadowMasks = eyeshadowModel.rightMasks;
                    final int rEs = eyeShadowMasks.length;
                    if (colorCount < rEs) {
                        Log.debug("ApplyEffectCtrl", "[Eye Shadow right] Color count is less than pattern count. color=" + colorCount + ", pattern=" + rEs);
                    }
                    this.rightBufferA[faceIndex] = new byte[bufferSize];
                    this.rightBufferB[faceIndex] = new byte[bufferSize];
                    this.rightBuffer[faceIndex] = new int[135000];
                    this.rightMasks[faceIndex] = eyeShadowMasks;
                    this.rightColors[faceIndex] = eyeShadowColor;
                    this.rightIntensities[faceIndex] = eyeShadowIntensity;
                    this.rightLengths[faceIndex] = rEs;
                    this.rightIndexes[faceIndex] = eyeShadowIndices;
                }

            timer.stop();
        }

        @Override
        void preprocess(int faceIndex) throws Exception {
            timer = profiler("----- EYE_SHADOW preprocess spend time:: ").start();

                // The kernel must be ready before either preprocess call.
                liveMakeupCtrl.ensureKernelReady();

                stepTimer = profiler("applyEffect EYE_SHADOW kernel.PreprocessEyeshadowModel time:: ").start();
                kernel.preprocessEyeshadowModel(this.leftBuffer[faceIndex], this.leftMasks[faceIndex], this.leftColors[faceIndex], this.leftIntensities[faceIndex], this.leftLengths[faceIndex], 450, 300, width, height,
                        this.leftIndexes[faceIndex], 2, this.leftBufferA[faceIndex], this.leftBufferB[faceIndex]);
                stepTimer.stop();

                // The right side is preprocessed only when the pattern has side-specific masks;
                // otherwise configure reuses the left result for both calls.
                if (hasSideMasks) {
                    kernel.preprocessEyeshadowModel(this.rightBuffer[faceIndex], this.rightMasks[faceIndex], this.rightColors[faceIndex], this.rightIntensities[faceIndex], this.rightLengths[faceIndex], 450, 300, width, height,
                                this.rightIndexes[faceIndex], 2, this.rightBufferA[faceIndex], this.rightBufferB[faceIndex]);
                }

            timer.stop();
        }

        @Override
        void releaseFace(int faceIndex) throws Exception {
            // Clears the inputs but keeps the int and byte buffers, which configure sends to the
            // filter.
            this.leftMasks[faceIndex] = null;
            this.leftColors[faceIndex] = null;
            this.leftIntensities[faceIndex] = null;
            this.leftIndexes[faceIndex] = null;
            this.rightMasks[faceIndex] = null;
            this.rightColors[faceIndex] = null;
            this.rightIntensities[faceIndex] = null;
            this.rightIndexes[faceIndex] = null;
        }

        @Override
        public void configure(List<Integer> prepared, List<Integer> failed) {
            timer = profiler("----- EYE_SHADOW configure spend time:: ").start();

                // The true call always carries the left-side buffers: face 0's with -1 in
                // shared-look mode, or each prepared face's own.
                stepTimer = profiler("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(true) time:: ").start();
                if (sharedLook) {
                    liveFilter.setEyeshadowIntermediate(true, this.leftBuffer[0], this.leftBufferA[0], this.leftBufferB[0], this.width, this.height, 2, -1);
                } else {
                    for (int faceIndex : prepared) {
                        liveFilter.setEyeshadowIntermediate(true, this.leftBuffer[faceIndex], this.leftBufferA[faceIndex], this.leftBufferB[faceIndex], this.width, this.height, 2, faceIndex);
                    }
                }

                stepTimer.stop();

                stepTimer = profiler("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(false) time:: ").start();
                // The false call carries the right-side buffers when side masks exist, or repeats
                // the left-side buffers when they do not.
                if (hasSideMasks) {
                    if (sharedLook) {
                        liveFilter.setEyeshadowIntermediate(false, this.rightBuffer[0], this.rightBufferA[0], this.rightBufferB[0], this.width, this.height, 2, -1);
                    } else {
                        for (int faceIndex : prepared) {
                            liveFilter.setEyeshadowIntermediate(false, this.rightBuffer[faceIndex], this.rightBufferA[faceIndex], this.rightBufferB[faceIndex], this.width, this.height, 2, faceIndex);
                        }
                    }
                } else if (sharedLook) {
                    liveFilter.setEyeshadowIntermediate(false, this.leftBuffer[0], this.leftBufferA[0], this.leftBufferB[0], this.width, this.height, 2, -1);
                } else {
                    for (int faceIndex : prepared) {
                        liveFilter.setEyeshadowIntermediate(false, this.leftBuffer[faceIndex], this.leftBufferA[faceIndex], this.leftBufferB[faceIndex], this.width, this.height, 2, faceIndex);
                    }
                }

                stepTimer.stop();

                // Failed faces receive the shared zero int buffer and fresh zero byte buffers
                // sized like the first prepared face's. configure runs only for a prepared
                // configuration, so prepared is non-empty here.
                if (!sharedLook && !failed.isEmpty()) {
                    byte[] bufferA = new byte[this.leftBufferA[prepared.get(0)].length];
                    byte[] bufferB = new byte[this.leftBufferB[prepared.get(0)].length];
                    for (int faceIndex : failed) {
                        liveFilter.setEyeshadowIntermediate(true, sharedBuffers.intBuffer, bufferA, bufferB, this.width, this.height, 2, faceIndex);
                        liveFilter.setEyeshadowIntermediate(false, sharedBuffers.intBuffer, bufferA, bufferB, this.width, this.height, 2, faceIndex);
                    }
                }

            timer.stop();
        }
    }

    /**
     * Result of loadEyeShadowModel: alpha masks per side and whether any mask was side-specific.
     */
    public static final class EyeShadowModel {
        public byte[][] leftMasks;
        public byte[][] rightMasks;
        public boolean hasSideMasks;
    }

    /**
     * A whole look: the constructor builds every child through generateConfigurations, blocking
     * until the parallel preparation ends, and keeps the first look for state updates and getLook.
     */
    private final class LookConfiguration extends CompositeEffect {
        private final YMKPrimitiveData.Look look;

        LookConfiguration(ConfigurationBuilder builder) {
            super(generateConfigurations(builder));

            this.look = builder.looks.get(0);
        }

        /**
         * True only when at least one child went through prepare and every such child is
         * prepared. Default children that never call prepare are skipped. A look with no such
         * child counts as unprepared.
         */
        @Override
        public boolean isPrepared() {
            boolean ret = false;

            for (Effect effect : effects) {
                if (effect instanceof FeatureConfiguration && !((FeatureConfiguration) effect).prepareStarted) {
                    continue;
                }
                if (!effect.isPrepared()) {
                   ret = false;
                   return ret;
                }
                ret = true;
            }

            return ret;
        }

        @Override
        public void apply() {
            // State is set before the children run, so handler tasks that also write strength or
            // primary level, such as the eyebrow and hair dye tasks, override these values.
            MakeupState.getCurrent().setStrength(this.look.getStrength());
            MakeupState.getCurrent().setLabel(this.look.getId());
            MakeupState.getCurrent().setPrimaryLevel(this.look.getIntensity());

            super.apply();

            // Runs after the children so the look replaces the EMPTY look each child sets, and the
            // flag is cleared after any child raised it.
            MakeupState.getCurrent().setMode(this.look);
            MakeupState.getCurrent().setFlag(false);
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Look getLook() {
            return this.look;
        }
    }

    /**
     * Prepared when any child is prepared; an empty group reports false.
     */
    public static class EffectGroup extends CompositeEffect {

        public EffectGroup(Collection<Effect> effects) {
            super(effects);
        }

        @Override
        public boolean isPrepared() {
            boolean ret = false;

            for (Effect effect : effects) {
                if (effect.isPrepared()) {
                    ret = true;
                    return ret;
                }
            }

            return ret;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Look getLook() {
            return null;
        }
    }

    /**
     * Per-face settings. Several defaults act as markers that handlers reject: lookVersion -1 and
     * hiddenIntensity -1 fail eyebrow validation, hiddenIntensity -1 also fails hair dye, and
     * reshapeIntensity -1000 fails reshaper validation.
     */
    public static final class Setting {

        public String patternId;
        public String paletteId;
        public List<YMKPrimitiveData.MakeupColor> colors;
        public float lookVersion = -1.0F;
        public int hiddenIntensity = -1;
        public int sizeIntensity = 0;
        public int reshapeIntensity = -1000;

        @Override
        public String toString() {
            return "Setting [patternId='" + patternId + "', paletteId='" + paletteId + "', colors=" + colors
                    + ", lookVersion=" + lookVersion + ", hiddenIntensity=" + hiddenIntensity + ", sizeIntensity="
                    + sizeIntensity + ", reshapeIntensity=" + reshapeIntensity + "]";
        }
    }

    /**
     * Collects settings for either one beauty mode or a list of looks; exactly one of mode and
     * looks is non-null, and build() picks the path from that.
     */
    public final class ConfigurationBuilder {
        private final boolean sharedLook;
        private final int origin;
        @Nullable
        private final List<YMKPrimitiveData.Look> looks;
        @Nullable
        private final BeautyMode mode;
        private boolean enabled;
        /**
         * A Setting is created on first access for each face. An index outside 0..faceCount-1
         * fails the loader's check, and getUnchecked rethrows it as an unchecked exception.
         */
        private final LoadingCache<Integer, ApplyEffectCtrl.Setting> settings =
                CacheBuilder.newBuilder().build(new CacheLoader<Integer, Setting>() {
                    @Override
                    public Setting load(@NonNull Integer index) throws Exception {
                        com.pf.common.collect.Preconditions.checkElementIndex(index, ApplyEffectCtrl.this.faceCount);
                        return new Setting();
                    }
                });

        public ConfigurationBuilder(@NonNull BeautyMode mode) {
            this(mode, true);
        }

        /**
         * Single-mode form; shared-look mode makes preparation run only for face 0 and copy the
         * outcome to the other faces.
         */
        public ConfigurationBuilder(@NonNull BeautyMode mode, boolean sharedLook) {
            this.looks = null;
            this.mode = Preconditions.checkNotNull(mode);
            this.sharedLook = sharedLook;
            this.origin = 0;
        }

        /**
         * Look form; shared-look mode is chosen when every look has the same id.
         */
        public ConfigurationBuilder(@NonNull List<YMKPrimitiveData.Look> looks, int origin) {
            this.looks = Preconditions.checkNotNull(looks);
            this.mode = null;
            this.sharedLook = allSameLook(looks);
            this.origin = origin;
        }

        public ApplyEffectCtrl.Setting getSetting(int faceIndex) {
            return settings.getUnchecked(faceIndex);
        }

        /**
         * The all-face setters write the same value into every face from 0 to faceCount-1,
         * creating each Setting as they go.
         */
        public ConfigurationBuilder setPatternId(String id) {
            for (int i = 0; i < faceCount; ++i) {
                this.setPatternId(i, id);
            }

            return this;
        }

        public ConfigurationBuilder setPaletteId(String id) {
            for (int i = 0; i < faceCount; ++i) {
                this.setPaletteId(i, id);
            }

            return this;
        }


        public ConfigurationBuilder setColors(Collection<YMKPrimitiveData.MakeupColor> colors) {
            for (int i = 0; i < faceCount; ++i) {
                this.setColors(i, colors);
            }

            return this;
        }

        @Deprecated
        public ConfigurationBuilder setLookVersion(float version) {
            for (int i = 0; i < faceCount; ++i) {
                this.setLookVersion(i, version);
            }

            return this;
        }

        @Deprecated
        public ConfigurationBuilder setHiddenIntensity(int intensity) {
            for (int i = 0; i < faceCount; ++i) {
                this.setHiddenIntensity(i, intensity);
            }

            return this;
        }

        @Deprecated
        public ConfigurationBuilder setSizeIntensity(int intensity) {
            for (int i = 0; i < faceCount; ++i) {
                this.setSizeIntensity(i, intensity);
            }

            return this;
        }

        @Deprecated
        public ConfigurationBuilder setReshapeIntensity(int intensity) {
            for (int i = 0; i < faceCount; ++i) {
                this.setReshapeIntensity(i, intensity);
            }

            return this;
        }

        public ConfigurationBuilder setPatternId(int faceIndex, String id) {
            getSetting(faceIndex).patternId = id;
            return this;
        }

        public ConfigurationBuilder setPaletteId(int faceIndex, String id) {
            getSetting(faceIndex).paletteId = id;
            return this;
        }

        public ConfigurationBuilder setColors(int faceIndex, Collection<YMKPrimitiveData.MakeupColor> colors) {
            // The list is copied into an immutable list, which fails on null elements; a null list
            // stays null and later fails validate.
            getSetting(faceIndex).colors = colors == null ? null : ImmutableList.copyOf(colors);
            return this;
        }

        @Deprecated
        public ConfigurationBuilder setLookVersion(int faceIndex, float version) {
            getSetting(faceIndex).lookVersion = version;
            return this;
        }

        @Deprecated
        public ConfigurationBuilder setHiddenIntensity(int faceIndex, int intensity) {
            getSetting(faceIndex).hiddenIntensity = intensity;
            return this;
        }

        @Deprecated
        public ConfigurationBuilder setSizeIntensity(int faceIndex, int intensity) {
            getSetting(faceIndex).sizeIntensity = intensity;
            return this;
        }

        @Deprecated
        public ConfigurationBuilder setReshapeIntensity(int faceIndex, int intensity) {
            getSetting(faceIndex).reshapeIntensity = intensity;
            return this;
        }

        public ConfigurationBuilder setEnabled(boolean e) {
            this.enabled = e;
            return this;
        }

        /**
         * Looks always become a LookConfiguration; a single mode is built and prepared
         * immediately.
         */
        public Effect build() {
            return looks != null ? new LookConfiguration(this) : buildConfiguration();
        }

        /**
         * Creates the configuration without preparing it, so it stays unprepared; a null mode maps
         * to UNDEFINED, which createConfiguration rejects.
         */
        public Effect buildForMode() {
            return createConfiguration(mode != null ? mode : BeautyMode.UNDEFINED);
        }

        /**
         * Preparation runs on the calling thread; in generateConfigurations that is a pool thread.
         * The cast holds because every case of createConfiguration returns a FeatureConfiguration
         * subclass.
         */
        private Effect buildConfiguration() {
            if (!supportedModes.contains(mode)) {
                throw new IllegalArgumentException("UnsupportedEffect=" + mode);
            }

            FeatureConfiguration configuration = (FeatureConfiguration) buildForMode();
            configuration.prepare(this);

            return configuration;
        }

        /**
         * Maps each mode to its configuration class; any mode without a case, UNDEFINED included,
         * falls through to the exception.
         */
        private Effect createConfiguration(BeautyMode mode) {
            switch (mode != null ? mode : BeautyMode.UNDEFINED) {
                case FACE_ART: return new FaceArtConfiguration(this);
                case EYE_SHADOW: return new EyeShadowConfiguration(this);
                case EYE_LINES: return new EyeLinerConfiguration(this);
                case EYE_LASHES: return new EyeLashesConfiguration(this);
                case LIP_STICK: return new LipStickConfiguration(this);
                case BLUSH: return new BlushConfiguration(this);
                case EYE_BROW: return new EyeBrowConfiguration(this);
                case EYE_CONTACT: return new EyeContactConfiguration(this);
                case TEETH_WHITENER: return new TeethWhitenerConfiguration(this);
                case SKIN_TONER: return new SkinTonerConfiguration(this);
                case FACE_RESHAPER: return new FaceReshaperConfiguration(this);
                case EYE_ENLARGER: return new EyeEnlargerConfiguration(this);
                case FACE_ART_LAYER_2: return new FaceArtLayer2Configuration(this);
                case EYE_WEAR: return new EyeWearConfiguration(this);
                case HAIR_BAND: return new HairBandConfiguration(this);
                case NECKLACE: return new NecklaceConfiguration(this);
                case EARRINGS: return new EarringsConfiguration(this);
                case HAT: return new HatConfiguration(this);
                case HAIR_DYE: return new HairDyeConfiguration(this);
            }

            throw new IllegalArgumentException("UnsupportedEffect=" + mode);
        }

        /**
         * Only null checks: empty strings and empty color lists pass here and are left to the
         * specific handlers.
         */
        void validate(int faceIndex) {
            Preconditions.checkNotNull(this.mode, "beautyMode == null");
            Preconditions.checkNotNull(this.getSetting(faceIndex).patternId, "patternId == null");
            Preconditions.checkNotNull(this.getSetting(faceIndex).paletteId, "paletteId == null");
            Preconditions.checkNotNull(this.getSetting(faceIndex).colors, "colors == null");
        }
    }

    private final class FaceReshaperConfiguration extends ReshaperBaseConfiguration {

        FaceReshaperConfiguration(ConfigurationBuilder builder) {
            super(BeautyMode.FACE_RESHAPER, builder);
        }
    }

    /**
     * Queue of MakeupState writes for one mode. Tasks accumulate and are never removed; runAll
     * runs them in the order they were added.
     */
    private static final class SettingApplier {
        private final BeautyMode mode;
        private final Collection<Runnable> tasks = new ArrayList<>();

        private SettingApplier(BeautyMode mode) {
            this.mode = mode;
        }

        void addTask(Runnable task) {
            this.tasks.add(task);
        }

        void runAll() {
            for (Runnable task : tasks) {
                task.run();
            }
        }

        /**
         * Records the pattern and palette names and the face's full color list for the mode.
         */
        void apply(ConfigurationBuilder setting, int faceIndex) {
            applyBase(setting, faceIndex);
            MakeupState.getCurrent().setEyebrowColors(this.mode, setting.getSetting(faceIndex).colors);
        }

        /**
         * Records the names and a single color, which may be null when BlushSettingHandler found
         * no colors.
         */
        void apply(ConfigurationBuilder setting, int faceIndex, YMKPrimitiveData.MakeupColor color) {
            applyBase(setting, faceIndex);
            MakeupState.getCurrent().setEyebrowColor(this.mode, color);
        }

        private void applyBase(ConfigurationBuilder setting, int faceIndex) {
            MakeupState.getCurrent().setPrimaryName(this.mode, setting.getSetting(faceIndex).patternId);
            MakeupState.getCurrent().setSecondaryName(this.mode, setting.getSetting(faceIndex).paletteId);
        }
    }

    /**
     * Validates and queues MakeupState writes for one face. The queued tasks read the builder's
     * Setting when they run, not when they are queued, so changes made to the builder in between
     * end up in the state.
     */
    private static class SettingHandler {
        final SettingApplier applier;

        SettingHandler(BeautyMode mode) {
            this.applier = new SettingApplier(mode);
        }

        void validate(ConfigurationBuilder setting, int faceIndex) {
            ApplyEffectCtrl.FeatureConfiguration.validateFace(setting, faceIndex);
        }

        void queue(ConfigurationBuilder setting, int faceIndex) {
            queueSetting(setting, faceIndex);
        }

        final void queueSetting(final ConfigurationBuilder setting, final int faceIndex) {
            applier.addTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            applier.apply(setting, faceIndex);
                        }
                    }
            );
        }

        final void queueSetting(final ConfigurationBuilder setting, final int faceIndex, final YMKPrimitiveData.MakeupColor color) {
            applier.addTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            applier.apply(setting, faceIndex, color);
                        }
                    }
            );
        }

        final void runTasks() {
            applier.runAll();
        }
    }

    /**
     * Checks and queues only face 0's palette and colors, whatever faceIndex is; faceIndex still
     * selects which face's pattern and palette names are written. Example: face 0 with palette set
     * but an empty color list fails every face.
     */
    private static class PaletteOnlySettingHandler extends SettingHandler {
        PaletteOnlySettingHandler(BeautyMode mode) {
            super(mode);
        }

        @Override
        void validate(ConfigurationBuilder setting, int faceIndex) {
            if (setting.getSetting(0).paletteId == null || setting.getSetting(0).colors == null || setting.getSetting(0).colors.isEmpty()) {
                throw new IllegalArgumentException("PaletteOnlySetting");
            }
        }

        @Override
        void queue(ConfigurationBuilder setting, int faceIndex) {
            queueSetting(setting, faceIndex, setting.getSetting(0).colors.get(0));
        }
    }

    /**
     * Adds a non-negative hiddenIntensity requirement on the face being checked, so the default -1
     * fails; the queued task also writes that value as the state's primary level.
     */
    private static final class HairDyeSettingHandler extends PaletteOnlySettingHandler {
        HairDyeSettingHandler() {
            super(BeautyMode.HAIR_DYE);
        }

        @Override
        void validate(ConfigurationBuilder setting, int faceIndex) {
            super.validate(setting, faceIndex);
            if (setting.getSetting(faceIndex).hiddenIntensity < 0) {
                throw new IllegalArgumentException("HairDyeConfiguration has invalid contrast");
            }
        }

        @Override
        void queue(final ConfigurationBuilder setting, final int faceIndex) {
            this.applier.addTask(
                        new Runnable() {
                            @Override
                            public void run() {
                                applier.apply(setting, faceIndex);
                                MakeupState.getCurrent().setPrimaryLevel(setting.getSetting(faceIndex).hiddenIntensity);
                            }
                        }
            );
        }
    }

    /**
     * Rejects the default lookVersion and hiddenIntensity, so both must be set before building.
     * Unlike the base handler, the first color and the look version are captured when the task is
     * queued.
     */
    private static final class EyeBrowSettingHandler extends SettingHandler {
        EyeBrowSettingHandler(BeautyMode mode) {
            super(mode);
        }

        @Override
        void validate(ConfigurationBuilder setting, int faceIndex) {
            super.validate(setting, faceIndex);
            if (setting.getSetting(faceIndex).lookVersion < 0.0F || setting.getSetting(faceIndex).hiddenIntensity < 0) {
                ApplyEffectCtrl.FeatureConfiguration.throwInvalid(setting, faceIndex, null);
            }
        }

        @Override
        void queue(final ConfigurationBuilder setting, final int faceIndex) {
            List<YMKPrimitiveData.MakeupColor> colors = setting.getSetting(faceIndex).colors;

            // validate has already rejected a null color list, so isEmpty is safe here; an empty
            // list yields a zero color.
            final YMKPrimitiveData.MakeupColor color = !colors.isEmpty() ? new YMKPrimitiveData.MakeupColor(colors.get(0)) : new YMKPrimitiveData.MakeupColor(0);
            final float version = setting.getSetting(faceIndex).lookVersion;

            applier.addTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            applier.apply(setting, faceIndex, color);
                            MakeupState.getCurrent().setStrength(version);
                            MakeupState.getCurrent().setPrimaryLevel(setting.getSetting(faceIndex).hiddenIntensity);
                        }
                    }
            );
        }
    }

    /**
     * Queues the first color, or null when the list is empty.
     */
    private static final class BlushSettingHandler extends SettingHandler {
        BlushSettingHandler(BeautyMode mode) {
            super(mode);
        }

        @Override
        void queue(ConfigurationBuilder setting, int faceIndex) {
            List<YMKPrimitiveData.MakeupColor> colors = setting.getSetting(faceIndex).colors;
            queueSetting(setting, faceIndex, !colors.isEmpty() ? colors.get(0) : null);
        }
    }

    /**
     * Besides the names and colors, each run resets the state's secondary level for the mode to 0.
     */
    private static final class EyeContactSettingHandler extends SettingHandler {
        EyeContactSettingHandler(BeautyMode mode) {
            super(mode);
        }

        @Override
        void queue(final ConfigurationBuilder setting, final int faceIndex) {
            applier.addTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            applier.apply(setting, faceIndex);
                            MakeupState.getCurrent().setSecondaryLevel(0);
                        }
                    }
            );
        }
    }

    /**
     * Only face 0 matters: an intensity of -1000 or below, or exactly 0, fails, so the default
     * -1000 fails while 25 or -50 pass. The intensity is captured at queue time, and the task
     * always writes face 0's names.
     */
    private static final class ReshaperSettingChecker extends SettingHandler {
        private final BeautyMode mode;

        private ReshaperSettingChecker(BeautyMode mode) {
            super(mode);
            this.mode = mode;
        }

        @Override
        void validate(ConfigurationBuilder setting, int faceIndex) {
            if (setting.getSetting(0).reshapeIntensity <= -1000 || setting.getSetting(0).reshapeIntensity == 0) {
                throw new IllegalArgumentException("ReshaperConfiguration:" + this.mode);
            }
        }

        @Override
        void queue(final ConfigurationBuilder setting, int faceIndex) {
            final int intensity = setting.getSetting(0).reshapeIntensity;

            applier.addTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            applier.apply(setting, 0);
                            MakeupState.getCurrent().setIntensity(mode, intensity);
                        }
                    }
            );
        }
    }

    /**
     * Requires a non-empty pattern whose first mask names a model file, the same rule
     * filterEffects uses for accessories, so a filtered look passes this check.
     */
    private static final class Object3dSettingChecker extends SettingHandler {
        Object3dSettingChecker(BeautyMode mode) {
            super(mode);
        }

        @Override
        void validate(ConfigurationBuilder setting, int faceIndex) {
            if (TextUtils.isEmpty(setting.getSetting(faceIndex).patternId)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }

            List<YMKPrimitiveData.Mask> masks = MakeupState.getCurrent().getMasks(setting.getSetting(faceIndex).patternId);
            if (CollectionUtils.isNullOrEmpty(masks) || TextUtils.isEmpty(masks.get(0).getModelPath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }
    }

    /**
     * Requires a non-empty pattern that resolves to a 3D face art pattern. A pattern id with no
     * pattern in the state makes the type lookup throw, which tryPrepareFace records as a failed
     * face.
     */
    private static final class FaceArtSettingChecker extends SettingHandler {
        FaceArtSettingChecker(BeautyMode mode) {
            super(mode);
        }

        @Override
        void validate(ConfigurationBuilder setting, int faceIndex) {

            final String patternId = setting.getSetting(faceIndex).patternId;
            if (TextUtils.isEmpty(patternId)) {
                throw new IllegalArgumentException("FaceArtConfiguration pattern is empty");
            }

            final YMKPrimitiveData.Pattern pattern = MakeupState.getCurrent().getEffect(patternId);
            if (!pattern.getFaceArtType().is3D()) {
                throw new IllegalArgumentException("FaceArtConfiguration pattern is 2D. Skip it.");
            }
        }
    }

    /**
     * Zero-filled buffers, as Java allocates them, shared by all configurations of this
     * controller; this file only passes them to the filter for faces that failed to prepare.
     */
    private static final class SharedBuffers {
        final int[] intBuffer = new int[135000];
        final byte[] byteBuffer = new byte[135000];
    }
}
