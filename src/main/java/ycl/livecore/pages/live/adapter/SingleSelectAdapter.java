/*
 * RecyclerView adapter base that builds view holders from factories indexed by view type and
 * tracks selected positions. onCreateViewHolder goes through createItem, which picks the factory
 * at index viewType and hands the new holder the click and long-click actions stored for that same
 * index; holders then run those actions on clicks. onBindViewHolder goes through bindItem, which
 * marks a row activated when it sits at the first selected position. The selection methods call
 * notifyDataSetChanged only when the stored set actually changes. Actions are read when a holder
 * is created, so they need to be set before holders exist.
 */
package ycl.livecore.pages.live.adapter;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pf.common.collect.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class SingleSelectAdapter<VH extends SingleSelectAdapter.SelectableViewHolder>
        extends RecyclerView.Adapter {

    /**
     * Base ViewHolder that forwards clicks and long clicks to its selectors.
     */
    public static class SelectableViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shared by click and long click; events are ignored while the holder has no adapter
         * position (RecyclerView reports -1 then).
         */
        private class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {

            @Override
            public void onClick(View v) {
                if (getAdapterPosition() >= 0) {
                    handleClick();
                }
            }

            @Override
            public boolean onLongClick(View view) {
                // A long click with no position returns false, so the event is not consumed.
                return getAdapterPosition() < 0 ? false : handleLongClick();
            }
        }

        /**
         * Both start as NONE, which handles nothing; the setters turn null back into NONE, so
         * these fields are never null.
         */
        private ClickAction clickSelector = ClickAction.NONE;
        private ClickAction longClickSelector = ClickAction.NONE;
        private final ItemClickListener clickListener = new ItemClickListener();

        /**
         * @param attachClicks true to automatically attach click listeners to itemView,
         *                     false otherwise.
         */
        public SelectableViewHolder(View itemView, boolean attachClicks) {
            super(itemView);
            if (attachClicks) {
                // Id 0 makes setClickableView attach the listeners to itemView itself.
                setClickableView(0);
            }
        }

        public SelectableViewHolder(View itemView) {
            this(itemView, /* attachClicks */ true);
        }

        protected void setClickableView(@IdRes int clickableViewId) {
            // Any id of zero or below means the whole itemView; otherwise the child with that id
            // is used, and it has to exist because findViewById returns null for a missing id.
            View clicker = clickableViewId <= 0 ? itemView : findView(clickableViewId);
            clicker.setOnClickListener(clickListener);
            clicker.setOnLongClickListener(clickListener);
        }

        @SuppressWarnings("unchecked")
        protected final <V extends View> V findView(@IdRes int id) {
            // Unchecked cast; a wrong V fails with ClassCastException where the caller assigns the
            // result.
            return (V) itemView.findViewById(id);
        }

        public final void setClickSelector(@Nullable ClickAction clickSelector) {
            this.clickSelector = nonNullSelector(clickSelector);
        }

        public final void setLongClickSelector(@Nullable ClickAction longClickSelector) {
            this.longClickSelector = nonNullSelector(longClickSelector);
        }

        protected boolean handleClick() {
            return clickSelector.apply(this);
        }

        protected boolean handleLongClick() {
            return longClickSelector.apply(this);
        }
    }

    /**
     * You need to provide a way for ViewHolders to be created.
     *
     * @param <VH> ViewHolder class.
     */
    public interface ViewHolderFactory<VH> {

        VH create(LayoutInflater layoutInflater, ViewGroup parent);
    }

    public interface ClickAction {

        /**
         * @return whether the click was handled.
         */
        boolean apply(SelectableViewHolder item);

        /**
         * Shared no-op action; isDefaultSelector recognises it by identity.
         */
        ClickAction NONE = new ClickAction() {
            @Override
            public boolean apply(SelectableViewHolder item) {
                return false;
            }
        };
    }

    /**
     * Indexed by view type in createItem, so view types have to run from 0 to size minus one.
     */
    private final List<? extends ViewHolderFactory<VH>> factories;
    /**
     * Insertion-ordered, so getSelectedPosition's answer is the earliest added position still in
     * the set.
     */
    private final LinkedHashSet<Integer> selectedPositions = new LinkedHashSet<>();
    /**
     * Click actions keyed by view type index; a missing key reads as null, which the holder stores
     * as NONE.
     */
    private final SparseArray<ClickAction> selectors = new SparseArray<>();
    /**
     * Long-click actions keyed by view type index, read in createItem; a missing key becomes NONE
     * as well.
     */
    private final SparseArray<ClickAction> fallbackSelectors = new SparseArray<>();
    private final Activity activity;

    public SingleSelectAdapter(@NonNull Activity activity, @NonNull List<? extends ViewHolderFactory<VH>> factories) {
        this.activity = Preconditions.checkNotNull(activity);
        this.factories = Preconditions.checkNotNull(factories);
    }

    /**
     * The default implementation instantiate and setup an item ViewHolder and returns it.
     */
    public VH createItem(ViewGroup parent, int viewType) {
        // A viewType outside the factories list throws IndexOutOfBoundsException.
        VH vh = factories.get(viewType).create(LayoutInflater.from(parent.getContext()), parent);
        // Actions are copied at creation; later setSelector calls do not reach holders already
        // created.
        vh.setClickSelector(getSelector(viewType));
        vh.setLongClickSelector(getFallbackSelector(viewType));
        return vh;
    }

    /**
     * The default implementation marks the item activated when it is at the selected position.
     */
    @CallSuper
    public void bindItem(VH viewHolder, int position) {
        // Example: with selection {3}, row 3 is activated and all others are deactivated; with an
        // empty selection the position is -1 and no row is activated.
        viewHolder.itemView.setActivated(position == getSelectedPosition());
    }

    @Override
    @CallSuper
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast; holders come from createItem, so they are VH.
        bindItem((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    /**
     * Set a selector at position. This will overwrite previous settings.
     */
    public final void setSelector(int position, @Nullable ClickAction selector) {
        // Null and NONE both delete the entry; the resulting null lookup maps back to NONE in the
        // holder.
        if (isDefaultSelector(selector)) {
            selectors.remove(position);
        } else {
            selectors.put(position, selector);
        }
    }

    /**
     * Set a selector on all segments.
     * This will overwrite all previous segment selector settings.
     * Please be aware that it attach the SAME reference to all segments.
     */
    public final void setAllSelectors(@Nullable ClickAction selector) {
        // Runs over view type indexes 0 through factories.size() minus one.
        for (int i = 0; i < factories.size(); i++) {
            setSelector(i, selector);
        }
    }

    protected final ClickAction getSelector(int position) {
        return selectors.get(position);
    }

    protected final ClickAction getFallbackSelector(int position) {
        return fallbackSelectors.get(position);
    }

    public final int getSelectedPosition() {
        return selectedPositions.isEmpty() ? -1 : selectedPositions.iterator().next();
    }

    /**
     * Select the item at position, or clear the selection if position is -1.
     */
    public final boolean toggleSelection(int position) {
        // Selecting a position that is already the sole selection leaves it selected and returns
        // false.
        return position == -1 ? clearSelection() : setSelectedPositions(Collections.singleton(position));
    }

    /**
     * Select all positions in the collection.
     */
    public final boolean setSelectedPositions(@NonNull Collection<Integer> positions) {
        // Set equality: Collections.singleton matches an equal set, but a List never equals the
        // LinkedHashSet, so passing a list always rewrites the set and refreshes; duplicates in it
        // collapse.
        if (positions.equals(selectedPositions)) {
            return false;
        } else {
            selectedPositions.clear();
            selectedPositions.addAll(positions);
            // A full refresh rebinds both the rows that lose and the rows that gain activation.
            notifyDataSetChanged();
            return true;
        }
    }

    public final boolean clearSelection() {
        // No refresh when already empty; the return value tells whether anything changed.
        if (selectedPositions.isEmpty()) {
            return false;
        } else {
            selectedPositions.clear();
            notifyDataSetChanged();
            return true;
        }
    }

    public static ClickAction nonNullSelector(ClickAction selector) {
        return selector == null ? ClickAction.NONE : selector;
    }

    public static boolean isDefaultSelector(ClickAction selector) {
        return selector == null || selector == ClickAction.NONE;
    }
}
