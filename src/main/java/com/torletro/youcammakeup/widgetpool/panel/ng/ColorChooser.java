/*
 * Drives a row of tappable swatches found by id under one root view, plus optional arrow markers
 * matched to the swatches by position. ChooserBuilder collects options and id lists. The
 * constructor then turns each chooser id into a ChooserItem and each arrow id into a view, and
 * hides every arrow. Selection is kept only in each item view's activated flag, which selectItem,
 * clearSelection and getSelectedIndex all read or write. A tap clears every selection and hides
 * the arrows before the listener runs, so re-marking the tapped item and showing its arrow are
 * left to the caller through selectItem and showArrow.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.common.collect.ImmutableList;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renvivel.beautycircle.R;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import w.RoundedColorView;
import w.StrokeTextView;

/**
 * A chooser component shows chooser items (five by default).
 * Each one can utilize a color or a texture resource.  
 */
public final class ColorChooser {
    
    /**
     * Collects options for one chooser, and each setter returns the builder so calls chain. build
     * may be called more than once; each call resolves the ids again into a new ColorChooser over
     * the same root view.
     */
    public static final class ChooserBuilder {
        private final View view;
        private OnChooserClickListener listener;
        private boolean showLabels;
        private Drawable unselectedDrawable;
        private Drawable selectedDrawable;
        /**
         * Default label fill and stroke colors as ARGB ints, applied only when labels are enabled.
         */
        private int textFillColor = Color.parseColor("#FF3A3A3A");
        private int textStrokeColor = Color.parseColor("#99FFFFFF");
        /**
         * Both start as the shared five-id lists. The setters replace them with immutable copies,
         * so later edits to the caller's collection have no effect, and a null element makes the
         * copy throw.
         */
        private List<Integer> chooserIds = ColorChooser.chooserIds;
        private List<Integer> arrowIds = ColorChooser.arrowIds;
        /**
         * Passed to each label's text-height ratio, and only when labels are enabled.
         */
        private float textHeight = 0.4f;

        public ChooserBuilder(@NonNull View view) {
            this.view = view;
        }

        public ChooserBuilder setListener(OnChooserClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ChooserBuilder enableLabels() {
            showLabels = true;
            return this;
        }

        public ChooserBuilder setUnselectedDrawable(Drawable unselectedDrawable) {
            this.unselectedDrawable = unselectedDrawable;
            return this;
        }

        public ChooserBuilder setSelectedDrawable(Drawable selectedDrawable) {
            this.selectedDrawable = selectedDrawable;
            return this;
        }

        public ChooserBuilder setChooserIds(@NonNull Collection<Integer> chooserIds) {
            this.chooserIds = ImmutableList.copyOf(chooserIds);
            return this;
        }

        public ChooserBuilder setArrowIds(@NonNull Collection<Integer> arrowIds) {
            this.arrowIds = ImmutableList.copyOf(arrowIds);
            return this;
        }

        public ChooserBuilder setTextHeight(float textHeight) {
            this.textHeight = textHeight;
            return this;
        }

        public ColorChooser build() {
            return new ColorChooser(this);
        }
    }

    /**
     * Item i uses the view whose id sits at position i, and its label reads i + 1, so this order
     * sets the label numbering.
     */
    public static final List<Integer> chooserIds = ImmutableList.of(
            R.id.colorChooser1,
            R.id.colorChooser2,
            R.id.colorChooser3,
            R.id.colorChooser4,
            R.id.colorChooser5);

    /**
     * Matched to chooserIds by position: showArrow(i) reveals the arrow at index i of this list.
     */
    public static final List<Integer> arrowIds = ImmutableList.of(
            R.id.colorArrow1,
            R.id.colorArrow2,
            R.id.colorArrow3,
            R.id.colorArrow4,
            R.id.colorArrow5);

    /**
     * index is the tapped item's position. clicked is true when that item was already activated
     * before the tap cleared it, so a repeat tap on the current selection can be told apart from a
     * new pick.
     */
    public interface OnChooserClickListener {
        void onItemClick(int index, boolean clicked);
    }

    private final View view;

    private final int textFillColor;
    private final int textStrokeColor;
    private final Drawable selectedDrawable;
    private final Drawable unselectedDrawable;
    private final List<ChooserItem> items;
    private final List<View> arrows;

    /**
     * The root view and label colors are stored before createItems runs, because createItem reads
     * this.view and the color fields. Arrows are hidden last, so none shows until showArrow is
     * called.
     */
    private ColorChooser(ChooserBuilder builder) {
        this.view = builder.view;

        this.textFillColor = builder.textFillColor;
        this.textStrokeColor = builder.textStrokeColor;
        this.unselectedDrawable = builder.unselectedDrawable;
        this.selectedDrawable = builder.selectedDrawable;
        this.items = createItems(builder);
        this.arrows = findArrows(builder.arrowIds);

        hideArrows();
    }

    /**
     * Resolves each chooser id under the root view in list order. Every id must resolve, because
     * ChooserItem calls findViewById on the found view. The returned list cannot be modified, so
     * the item count is fixed at construction.
     */
    @NonNull
    private List<ChooserItem> createItems(ChooserBuilder builder) {
        List<ChooserItem> result = new ArrayList<>();
        for (int i = 0; i < builder.chooserIds.size(); i++) {
            int id = builder.chooserIds.get(i);
            result.add(createItem(view.findViewById(id), i, builder));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * The view parameter shadows the root-view field. A click handler is wired only when a
     * listener was set. With labels on, item 0 gets the text "1", item 1 gets "2", and so on, plus
     * the stored colors and the builder's text height.
     */
    private ChooserItem createItem(View view, final int index, ChooserBuilder builder) {
        View.OnClickListener clickListener = null;
        if (builder.listener != null) {
            clickListener = createClickListener(index, builder.listener);
        }
        ChooserItem item = new ChooserItem(view, clickListener);
        if (builder.showLabels) {
            item.setTextFillColor(textFillColor);
            item.setTextStrokeColor(textStrokeColor);
            item.setLabel(String.valueOf(index + 1));
            item.setTextHeight(builder.textHeight);
        }
        return item;
    }

    /**
     * The tapped view's activated flag is read before clearSelection resets it; read afterwards it
     * would always be false. The listener runs last, so it sees no selection and no arrow.
     * Example: with item 2 active, tapping item 2 gives onItemClick(2, true) and tapping item 4
     * gives onItemClick(4, false).
     */
    private View.OnClickListener createClickListener(final int index, final OnChooserClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean alreadySelected = v.isActivated();
                // Clear current selection.
                clearSelection();
                hideArrows();
                listener.onItemClick(index, alreadySelected);
            }
        };
    }

    /**
     * Arrow ids are resolved in order under the root view. An empty id list yields no arrows,
     * which showArrow treats as a no-op.
     */
    @NonNull
    private List<View> findArrows(Iterable<Integer> arrowIds) {
        List<View> result = new ArrayList<>();
        for (int id : arrowIds) {
            result.add(view.findViewById(id));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Pairs item i with color i. Null or empty input leaves every item as it was. Items past the
     * end of the list become GONE, and colors past the item count are ignored. Example: three
     * colors and five items show items 0 to 2 with their colors and collapse items 3 and 4. The
     * texture is selectedDrawable when the color's isPro flag is set, otherwise
     * unselectedDrawable.
     */
    public void applyColorData(List<YMKPrimitiveData.ColorItem> hexColors) {
        if (hexColors == null || hexColors.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            ChooserItem item = items.get(i);
            if (i < hexColors.size()) {
                YMKPrimitiveData.ColorItem hexColor = hexColors.get(i);
                item.show();
                item.setColor(hexColor.getColor());
                item.setTexture(getBackground(hexColor.isPro()));
            } else {
                item.hide();
            }
        }
    }

    /**
     * Makes index the only activated item without calling the listener or touching arrows. index
     * must lie in 0 to items.size() - 1, or List.get throws IndexOutOfBoundsException.
     */
    public void selectItem(int index) {
        clearSelection();
        items.get(index).setSelected(true);
    }

    private Drawable getBackground(boolean pro) {
        return pro? selectedDrawable : unselectedDrawable;
    }

    /**
     * Hiding all arrows first keeps at most one visible. With no arrows nothing happens; otherwise
     * index must be within the arrow list.
     */
    public void showArrow(int index) {
        hideArrows();
        if (!arrows.isEmpty()) {
            arrows.get(index).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the selection and the arrows only; colors, textures and item visibility stay as they
     * are.
     */
    public void reset() {
        clearSelection();
        hideArrows();
    }

    public void clearSelection() {
        for (ChooserItem item : items) {
            item.setSelected(false);
        }
    }

    /**
     * INVISIBLE rather than GONE, so a hidden arrow keeps its layout space.
     */
    private void hideArrows() {
        for (View arrow : arrows) {
            arrow.setVisibility(View.INVISIBLE);
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Scans in order and returns the first activated item, or -1 when none is activated.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Wraps one swatch view and its color, texture and label children. The texture and label are
     * null-checked before use, so a layout may omit them. The color view is not checked, so
     * setColor needs R.id.colorView present.
     */
    private static final class ChooserItem {
        private final View view;
        private final RoundedColorView colorView;
        private final RoundedImageView textureView;
        private final StrokeTextView label;

        public ChooserItem(View view, View.OnClickListener listener) {
            this.view = view;

            if (listener != null) {
                this.view.setOnClickListener(listener);
            }

            this.colorView = (RoundedColorView) view.findViewById(R.id.colorView);
            this.textureView = (RoundedImageView) view.findViewById(R.id.textureImageView);
            this.label = (StrokeTextView) view.findViewById(R.id.strokeText);
        }

        /**
         * The activated flag is the selection state that the click handler and getSelectedIndex
         * read.
         */
        public void setSelected(boolean selected) {
            view.setActivated(selected);
        }

        public boolean isSelected() {
            return view.isActivated();
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }

        /**
         * GONE frees the item's layout space, unlike the INVISIBLE used for arrows.
         */
        public void hide() {
            view.setVisibility(View.GONE);
        }

        public void setColor(int argb) {
            colorView.setColor(argb);
        }

        public void setTexture(Drawable drawable) {
            if (textureView != null) {
                textureView.setImageDrawable(drawable);
            }
        }

        public void setTextHeight(float textHeight) {
            if (label != null) {
                label.setTextHeightRatio(textHeight);
            }
        }

        public void setTextFillColor(int textFillColor) {
            if (label != null) {
                label.setTextFillColor(textFillColor);
            }
        }

        public void setTextStrokeColor(int textStrokeColor) {
            if (label != null) {
                label.setTextStrokeColor(textStrokeColor);
            }
        }

        public void setLabel(String label) {
            if (this.label != null) {
                this.label.setText(label);
            }
        }
    }
}
