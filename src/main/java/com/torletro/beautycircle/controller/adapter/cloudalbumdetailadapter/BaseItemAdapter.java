package com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter;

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

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Creates holders from a factory list indexed by view type, and gives each new holder the click
 * handlers registered for its type.
 */
public abstract class BaseItemAdapter<VH extends BaseItemAdapter.BaseViewHolder> extends RecyclerView.Adapter {

    // region Public classes
    /**
     * Defines an interface used to handle click related events.
     */
    public interface ClickHandler {
        /**
         * Handler that does nothing and does not consume the event.
         */
        ClickHandler NO_OP = new ClickHandler() {
            @Override
            public boolean handle(BaseViewHolder viewHolder) {
                return false;
            }
        };

        /**
         * Handles click related actions, such as single click and long click.
         * @param viewHolder View Holder
         * @return Whether the click event should be consumed and not propagate.
         */
        boolean handle(BaseViewHolder viewHolder);
    }

    /**
     * Defines an interface used to create view holders according to the type of items.
     */
    public interface ViewHolderFactory<VH> {
        VH createViewHolder(LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * Defines the framework for handling RecyclerView item click related listeners.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private final ItemClickListener clickListener = new ItemClickListener();
        private ClickHandler clickHandler = ClickHandler.NO_OP;
        private ClickHandler longClickHandler = ClickHandler.NO_OP;

        public BaseViewHolder(View itemView) {
            this(itemView, true);
        }

        public BaseViewHolder(View itemView, boolean initListener) {
            super(itemView);
            if (initListener) {
                // By default the whole item view takes clicks. Passing false lets a subclass call
                // attachListeners with a child id instead.
                attachListeners(0);
            }
        }

        /**
         * Attaches the click and long click listeners to the view with the given id,
         * or to the item view if the id is not positive.
         */
        protected void attachListeners(@IdRes int resId) {
            // An id of zero or below means the item view. A positive id missing from the layout
            // gives null, and the next line throws.
            View v = resId <= 0 ? itemView : findView(resId);
            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(clickListener);
        }

        protected final <V extends View> V findView(@IdRes int id) {
            return (V) itemView.findViewById(id);
        }

        public final void setClickHandler(@Nullable ClickHandler handler) {
            // Null becomes NO_OP, so handleClick never needs a null check.
            this.clickHandler = withDefault(handler);
        }

        public final void setLongClickHandler(@Nullable ClickHandler handler) {
            this.longClickHandler = withDefault(handler);
        }

        /**
         * Default method for handling a single click.
         * Directly override this method in case it is no necessary to create a dedicated class for the action.
         * @return Whether the click event should be consumed and not propagate.
         */
        protected boolean handleClick() {
            return clickHandler.handle(this);
        }

        protected boolean handleLongClick() {
            return longClickHandler.handle(this);
        }

        private class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {
            @Override
            public void onClick(View view) {
                // Ignore clicks on holders without a valid adapter position.
                if (getAdapterPosition() >= 0) {
                    handleClick();
                }
            }

            @Override
            public boolean onLongClick(View view) {
                // Ignore clicks on holders without a valid adapter position.
                if (getAdapterPosition() < 0) {
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
                return handleLongClick();
            }
        }
    }
    // endregion Public classes

    // region Public methods
    public BaseItemAdapter(@NonNull Activity activity, @NonNull List<? extends ViewHolderFactory<VH>> factories) {
        this.activity = Preconditions.checkNotNull(activity);
        this.factories = Preconditions.checkNotNull(factories);
    }

    /**
     * Handles ViewHolder creation, so that we can enable listeners for the a view holder at its creation phrase.
     * @param parent ViewGroup
     * @param viewType View Type
     * @return VH instance
     */
    public VH createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is used directly as a list index, so view types must lie in
        // 0..factories.size()-1.
        VH viewHolder = factories.get(viewType).createViewHolder(LayoutInflater.from(parent.getContext()), parent);
        // Handlers are read only once, at creation. A later setClickHandler call does not reach
        // holders that already exist. A type with no entry reads null, which the holder turns into
        // NO_OP.
        viewHolder.setClickHandler(getClickHandler(viewType));
        viewHolder.setLongClickHandler(getLongClickHandler(viewType));
        return viewHolder;
    }

    /**
     * Default method stub for handling ViewHolder binding, so that the instance is in activated state if its
     * position is the selected position.
     */
    @CallSuper
    public void bindViewHolder(VH holder, int position) {
        // Only the first selected position is shown as activated, even if more are selected.
        holder.itemView.setActivated(position == getSelectedPosition());
    }

    @CallSuper
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Links a click handler to a view type.
     * This setup method needs to be called before populating instances of <code>VH</code>.
     * @param viewType View Type
     * @param handler Click handler
     */
    public final void setClickHandler(int viewType, @Nullable ClickHandler handler) {
        if (isNoOp(handler)) {
            // A no-op handler is removed rather than stored. The lookup then returns null, which
            // holders map back to NO_OP.
            this.clickHandlers.remove(viewType);
        } else {
            this.clickHandlers.put(viewType, handler);
        }
    }

    /**
     * Gets the first selected position.
     * @return Index of the first selected item. Return -1 in case there is none.
     */
    public final int getSelectedPosition() {
        // LinkedHashSet keeps insertion order, so the first position is the earliest one added.
        return selectedPositions.isEmpty() ? -1 : selectedPositions.iterator().next();
    }

    protected final ClickHandler getClickHandler(int viewType) {
        return clickHandlers.get(viewType);
    }

    protected final ClickHandler getLongClickHandler(int viewType) {
        return longClickHandlers.get(viewType);
    }

    public static ClickHandler withDefault(ClickHandler handler) {
        return handler == null ? ClickHandler.NO_OP : handler;
    }

    public static boolean isNoOp(ClickHandler handler) {
        // This compares identity with the shared NO_OP. Any other handler that also returns false
        // still counts as a real handler.
        return handler == null || handler == ClickHandler.NO_OP;
    }
    // endregion Public methods

    private final LinkedHashSet<Integer> selectedPositions = new LinkedHashSet<>();
    private final SparseArray<ClickHandler> clickHandlers = new SparseArray<>();
    private final SparseArray<ClickHandler> longClickHandlers = new SparseArray<>();

    private final Activity activity;

    private final List<? extends ViewHolderFactory<VH>> factories;
}
