/*
 * Animates an overscroll glow for one edge: a thin edge drawable and a wider glow drawable whose
 * alpha and width scale follow a small state machine. onPull, onRelease and onAbsorb set start
 * values, target values, a start time and a duration; every draw calls update, which eases from
 * start to target along a decelerating curve and moves to the next state when the time is up. The
 * path runs pull, then release, then pull decay, then idle, or absorb, then pull decay, then idle.
 * setSize and setOffset must be called by the owner, because draw uses the height and getBounds
 * uses the offsets and maxGlowWidth.
 */
package w;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.pf.common.res.R;

public class OverscrollGlowEffect {

    private final Drawable edgeDrawable;
    private final Drawable glowDrawable;

    /**
     * Drawables are stretched over at least this many pixels even when the view is shorter.
     */
    private final int heightThreshold;

    /**
     * The state values are only compared with each other, so their numbers have no order.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 4;
    private static final int STATE_ABSORB = 2;
    private static final int STATE_PULL_DECAY = 3;

    private int state = STATE_IDLE;

    private float glowScale;
    private float glowAlpha;

    private float edgeScale;
    private float edgeAlpha;
    /**
     * Sum of pull deltas since the last release; onRelease sets it back to zero.
     */
    private float distance;

    private final int edgeWidth;
    private final int glowWidth;
    private final int glowHeight;
    private final int maxGlowWidth;

    private float startGlowAlpha;
    private float targetGlowAlpha;
    private float startGlowScale;
    private float targetGlowScale;

    private float startEdgeAlpha;
    private float targetEdgeAlpha;
    private float startEdgeScale;
    private float targetEdgeScale;

    private int width;
    private int height;
    private int offsetX;
    private int offsetY;

    private long startTime;
    /**
     * Float so that update's division gives a fraction of the elapsed time.
     */
    private float duration;

    private final Interpolator interpolator;

    private final Rect bounds = new Rect();

    public OverscrollGlowEffect(Context context) {
        Resources res = context.getResources();
        edgeDrawable = res.getDrawable(R.drawable.overscroll_edge_h);
        glowDrawable = res.getDrawable(R.drawable.overscroll_glow_h);

        edgeWidth = edgeDrawable.getIntrinsicWidth();
        glowHeight = glowDrawable.getIntrinsicHeight();
        glowWidth = glowDrawable.getIntrinsicWidth();

        // The glow width at scale 4, the largest scale onPull allows, capped at four times the
        // intrinsic width; it is the same formula draw uses, so getBounds covers any glow drawn.
        float candidate1 = glowWidth * 4F * glowWidth / glowHeight * 0.6F;
        float candidate2 = glowWidth * 4F;
        maxGlowWidth = (int)(Math.min(candidate1, candidate2) + 0.5f);

        // Minimum height (300dp) over which the drawables are stretched
        this.heightThreshold = (int)(res.getDisplayMetrics().density * 300F + .5f);

        interpolator = new DecelerateInterpolator();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public boolean isFinished() {
        return state == STATE_IDLE;
    }

    public void finish() {
        state = STATE_IDLE;
    }

    public void onPull(float deltaDistance) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        // A pull that arrives while the release animation is still running is ignored until that
        // animation's duration has passed.
        if (state == STATE_RELEASE && (now - startTime) < duration) {
            return;
        }
        if (state != STATE_PULL) {
            // Restore the elasticity state and start from scratch!
            glowScale = 1F;
        }

        state = STATE_PULL;
        startTime = now;
        // Each pull keeps the values steady for 167 ms; if no further pull comes, update then
        // switches to release.
        duration = 167F;

        distance += deltaDistance;

        final float absDelta = Math.abs(distance);
        // Example: a total distance of 0.1 gives edge alpha max(0.6, 0.1) = 0.6 and edge scale
        // max(0.5, 0.7) = 0.7.
        startEdgeAlpha = Math.max(0.6F, Math.min(absDelta, 1F));
        edgeAlpha = startEdgeAlpha;
        startEdgeScale = Math.max(0.5F, Math.min(absDelta * 7F, 1F));
        edgeScale = startEdgeScale;
        startGlowAlpha = Math.min(1F, glowAlpha + Math.abs(deltaDistance) * 1.1F);
        glowAlpha = startGlowAlpha;

        float absDeltaDistance = Math.abs(deltaDistance);
        // Pulling back toward the edge after overshooting makes the delta negative, so the glow
        // shrinks rather than grows.
        if (deltaDistance > 0F && distance < 0F) {
            absDeltaDistance = -absDeltaDistance;
        }
        if (distance == 0F) {
            glowScale = 0F;
        }
        startGlowScale = Math.min(4F, Math.max(0F, glowScale + absDeltaDistance * 7F));
        glowScale = startGlowScale;

        // Targets equal to the current values hold the look unchanged until update ends the pull
        // phase.
        targetEdgeAlpha = edgeAlpha;
        targetEdgeScale = edgeScale;
        targetGlowAlpha = glowAlpha;
        targetGlowScale = glowScale;
    }

    public void onRelease() {
        // The distance is cleared even when nothing is animating, so the next pull starts from
        // zero.
        distance = 0F;

        if (state != STATE_PULL && state != STATE_RELEASE) {
            return;
        }

        state = STATE_PULL_DECAY;
        startEdgeAlpha = edgeAlpha;
        startEdgeScale = edgeScale;
        startGlowAlpha = glowAlpha;
        startGlowScale = glowScale;

        targetEdgeAlpha = 0F;
        targetEdgeScale = 0F;
        targetGlowAlpha = 0F;
        targetGlowScale = 0F;

        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = 1000F;
    }

    public void onAbsorb(int velocity) {
        state = STATE_ABSORB;
        // Speeds below 100 are raised to 100, so even a slow fling gives a visible glow.
        velocity = Math.max(100, Math.abs(velocity));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        // Example: speed 1000 gives 0.1 + 30 = 30.1 ms for the absorb phase.
        duration = 0.1F + velocity*0.03F;

        startEdgeAlpha = 0F;
        startEdgeScale = 0F;
        edgeScale = 0F;

        startGlowAlpha = 0.5F;
        startGlowScale = 0F;

        // Integer math: velocity is at least 100, so this is always 1.
        targetEdgeAlpha = Math.max(0, Math.min(velocity * 8, 1));
        targetEdgeScale = Math.max(0.5F, Math.min(velocity * 8, 1F));

        // velocity/100 is integer division; for 1000 this is 0.025 + 10 * 1000 * 0.00015 = 1.525,
        // under the 1.75 cap.
        targetGlowScale = Math.min(0.025F + ((velocity/100)*velocity)*0.00015F, 1.75F);
        // For 1000 this gives 0.16, so the 0.5 start value stays the target.
        targetGlowAlpha = Math.max(startGlowAlpha, Math.min(velocity * 16 * .00001F, 1F));
    }

    public boolean draw(Canvas canvas) {
        update();

        int weight = 255;

        // Alpha is clamped to 0..1 before scaling to 0..255, as eased values may leave that range.
        glowDrawable.setAlpha((int) (weight * Math.max(0F, Math.min(glowAlpha, 1F))));
        int scaledWidth = (int)Math.min(glowWidth * glowScale * glowWidth / glowHeight * 0.6F, glowWidth * 4F);

        if (height < heightThreshold) {
            // edgePadding is negative here, so the bounds extend past both ends and the drawable
            // spans heightThreshold pixels centred on the view.
            int edgePadding = (height - heightThreshold) / 2;
            glowDrawable.setBounds(0, edgePadding, scaledWidth, height - edgePadding);
        } else {
            glowDrawable.setBounds(0, 0, scaledWidth, height);
        }
        glowDrawable.draw(canvas);

        edgeDrawable.setAlpha((int) (weight * Math.max(0F, Math.min(edgeAlpha, 1F))));
        int edgeScaledWidth = (int) (edgeWidth * edgeScale);
        if (height < heightThreshold) {
            int edgePadding = (height - heightThreshold) / 2;
            edgeDrawable.setBounds(0, edgePadding, edgeScaledWidth, height - edgePadding);
        } else {
            edgeDrawable.setBounds(0, 0, edgeScaledWidth, height);
        }
        edgeDrawable.draw(canvas);

        // Drawing ends only once the decay has shrunk both drawables to zero width.
        if (state == STATE_PULL_DECAY && scaledWidth == 0 && edgeScaledWidth == 0) {
            state = STATE_IDLE;
        }

        // True means the effect still has frames to show.
        return state != STATE_IDLE;
    }

    public Rect getBounds(boolean left) {
        bounds.set(0, 0, maxGlowWidth, height);
        // With left set, the rectangle lies to the left of the offset point instead of to its
        // right.
        bounds.offset(offsetX - (left ? maxGlowWidth : 0),  offsetY);
        return bounds;
    }

    private void update() {
        // t is capped at 1, so once the duration has passed the values stay at their targets.
        final float t = Math.min((AnimationUtils.currentAnimationTimeMillis() - startTime) / duration, 1F);

        final float interp = interpolator.getInterpolation(t);
        edgeAlpha = startEdgeAlpha + (targetEdgeAlpha - startEdgeAlpha) * interp;
        edgeScale = startEdgeScale + (targetEdgeScale - startEdgeScale) * interp;
        glowAlpha = startGlowAlpha + (targetGlowAlpha - startGlowAlpha) * interp;
        glowScale = startGlowScale + (targetGlowScale - startGlowScale) * interp;

        // 0.999 is used rather than 1 so a frame that falls just short of the end still moves the
        // state on.
        if (t >= 0.999F) {
            switch (state) {
                // After an absorb the glow fades to zero over 1000 ms, starting from where the
                // absorb ended.
                case STATE_ABSORB:
                    state = STATE_PULL_DECAY;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = 1000F;
                    startEdgeAlpha = edgeAlpha;
                    startEdgeScale = edgeScale;
                    startGlowAlpha = glowAlpha;
                    startGlowScale = glowScale;

                    targetEdgeAlpha = 0F;
                    targetEdgeScale = 0F;
                    targetGlowAlpha = 0F;
                    targetGlowScale = 0F;
                    break;
                // After a pull with no new pull for its duration, everything fades to zero over
                // 1000 ms.
                case STATE_PULL:
                    state = STATE_RELEASE;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = 1000F;
                    startEdgeAlpha = edgeAlpha;
                    startEdgeScale = edgeScale;
                    startGlowAlpha = glowAlpha;
                    startGlowScale = glowScale;

                    targetEdgeAlpha = 0F;
                    targetEdgeScale = 0F;
                    targetGlowAlpha = 0F;
                    targetGlowScale = 0F;
                    break;
                case STATE_RELEASE:
                    // The edge scale is recomputed with a factor of one over the squared target
                    // glow scale, Float.MAX_VALUE when that target is zero.
                    float r2x = targetGlowScale != 0F ? (1/(targetGlowScale*targetGlowScale)) : Float.MAX_VALUE;
                    edgeScale = startEdgeScale + (targetEdgeScale - startEdgeScale) * interp * r2x;

                    // startTime is not reset, so t is already at its end and the next update moves
                    // pull decay to idle.
                    state = STATE_PULL_DECAY;
                    break;
                case STATE_PULL_DECAY:
                    state = STATE_IDLE;
                    break;
            }
        }
    }
}
