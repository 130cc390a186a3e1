package com.pf.common.view.particle;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

/**
 * A particle whose transformation matrix is calculated from a {@link ValueAnimator}
 * on each animation frame.
 *
 */
public abstract class MatrixParticle extends AbstractParticle {
    private final Matrix matrix = new Matrix();
    private final Matrix matrixCopy = new Matrix();
    /**
     * transform writes into scratchMatrix, which is then copied into matrix, so matrix only
     * changes by a whole copy. getMatrix hands out matrixCopy.
     */
    private final Matrix scratchMatrix = new Matrix();

    @UiThread
    protected final Matrix getMatrix() {
        // Returns the same object on every call, overwritten each time; copy it to keep a value.
        synchronized (matrix) {
            matrixCopy.set(matrix);
        }
        return matrixCopy;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // dest still holds the previous frame's values, so transform must set every entry it
        // relies on, for example by resetting first.
        transform(animation, scratchMatrix);
        synchronized (matrix) {
            matrix.set(scratchMatrix);
        }
    }

    /**
     * Called when to transform the matrix with this {@link ValueAnimator}.
     * This method is executed on the computation thread.
     *
     * @param valueAnimator value animator
     * @param dest where to store the transformation matrix
     */
    @WorkerThread
    protected abstract void transform(ValueAnimator valueAnimator, Matrix dest);
}
