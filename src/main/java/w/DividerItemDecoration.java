/*
 * Draws a drawable as a divider in front of every visible child of a RecyclerView except the
 * first, laid out by a LinearLayoutManager. getItemOffsets reserves room for the divider only in
 * horizontal lists, while onDrawOver paints it just above (vertical) or just left of (horizontal)
 * each child's margin edge. Both read the orientation through getOrientation2, which throws for
 * any other layout manager.
 */
package w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws dividers between the items of a RecyclerView that uses a LinearLayoutManager.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerItemDecoration(Context context, @DrawableRes int drawableId) {
        divider = context.getResources().getDrawable(drawableId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // No divider means no offsets, and the orientation check below is never reached.
        if (divider != null) {
            int position = parent.getChildLayoutPosition(view);
            // Position 0 gets no inset, so the first item sits flush at the start.
            if (position >= 1) {
                int orientation = getOrientation2(parent);
                // In vertical lists no space is reserved, so the divider is painted over the
                // bottom of the previous item instead.
                if (orientation != RecyclerView.VERTICAL) {
                    outRect.left = divider.getIntrinsicWidth();
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        int left = 0, right = 0, top = 0, bottom = 0, size;

        RecyclerView.ItemAnimator itemAnimator = parent.getItemAnimator();
        // While add, remove or move animations run nothing is drawn, because children are not at
        // their final places yet.
        if (itemAnimator != null && itemAnimator.isRunning()) {
            return;
        }

        final int orientation = getOrientation2(parent);
        final int childCount = parent.getChildCount();

        if (orientation == RecyclerView.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            // Starts at child index 1: these are indices among the attached views, not adapter
            // positions, so the first visible child never gets a divider above it.
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: a child with top 200 and topMargin 8 under a 2 px high divider gets
                // bounds from 190 to 192.
                bottom = child.getTop() - params.topMargin;
                top = bottom - size;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();

            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                right = child.getLeft() - params.leftMargin;
                left = right - size;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Called from both getItemOffsets and onDrawOver, so a list with a non-linear layout manager
     * fails on its first layout or draw.
     */
    private int getOrientation2(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
