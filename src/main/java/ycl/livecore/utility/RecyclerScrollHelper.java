/*
 * Smoothly scrolls a RecyclerView horizontally so a given child or adapter position sits centered,
 * posting the work to the main thread.
 */
package ycl.livecore.utility;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerScrollHelper {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void scrollToCenter(final RecyclerView recyclerView, View child) {
		final int parentW = recyclerView.getWidth();
		final int w = child.getWidth();
		final int l = child.getLeft();
		ViewGroup superParent = (ViewGroup) recyclerView.getParent();
		final double shift = (superParent != null) ? (superParent.getWidth() - parentW) * 0.5 : 0;
		// The distance is the child's offset from center plus half the extra width of the
		// recycler's parent; recycler 1000, parent 1200, child left 700 and width 200 give 100 +
		// 300 = 400.
		final int distance = (int) (shift + (l - (parentW - w) * 0.5));

		handler.post(new Runnable() {
			@Override
			public void run() {
				recyclerView.smoothScrollBy(distance, 0);
			}
		});
	}

	public static void scrollToPosition(final RecyclerView recyclerView, final int position) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// If the position has no laid-out view holder, nothing scrolls.
				RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
				if (holder != null) {
					View child = holder.itemView;
					scrollToCenter(recyclerView, child);
				}
			}
		});
	}
}
