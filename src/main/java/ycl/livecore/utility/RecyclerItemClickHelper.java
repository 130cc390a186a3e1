/*
 * Turns clicks on RecyclerView children into item callbacks carrying the adapter position: the
 * attach listener installs the shared click handlers on each child as it attaches, and those
 * handlers look up the child's holder when fired.
 */
package ycl.livecore.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerItemClickHelper {

	private final RecyclerView recyclerView;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != itemClickListener) {
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				// A negative adapter position, such as while the item is being removed, drops the
				// click.
				if (holder.getAdapterPosition() >= 0) {
					itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
				}
			}
		}
	};

	private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (null != itemLongClickListener) {
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				if (holder.getAdapterPosition() >= 0) {
					return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
				}
			}

			// Returning false leaves the long press unconsumed when no listener or position
			// applies.
			return false;
		}
	};

	private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
		@Override
		public void onChildViewAttachedToWindow(View view) {
			// Handlers are installed only if a listener was set when the child attached, so set
			// listeners before items appear; children attached earlier keep what they had.
			if (null != itemClickListener) {
				view.setOnClickListener(clickListener);
			}
			if (null != itemLongClickListener) {
				view.setOnLongClickListener(longClickListener);
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(View view) {

		}
	};
	
	public RecyclerItemClickHelper(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
	}

	public RecyclerItemClickHelper setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		return this;
	}

	public interface OnItemClickListener {
		void onItemClick(RecyclerView parent, int position, View view);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(RecyclerView parent, int position, View view);
	}
}
