/*
 * Drives a row of tappable swatches looked up by id under one root view, with no arrows or
 * textures. PickerBuilder sets only the listener and whether items get numeric labels, and the
 * constructor resolves each id to a PickerItem. Selection is each item view's activated flag. A
 * tap clears every selection, then reports the index and the item's prior activated state to the
 * listener. selectItem replays that tap path from code, while selectItemExclusive marks an item
 * without notifying anyone.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.picker;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.common.collect.ImmutableList;
import com.renvivel.beautycircle.R;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import w.RoundedColorView;
import w.StrokeTextView;

public final class ColorPicker {
    /**
     * Item i uses the view whose id sits at position i, and its label, when enabled, reads i + 1.
     */
    static final List<Integer> pickerIds = ImmutableList.of(
            R.id.colorPicker1,
            R.id.colorPicker2,
            R.id.colorPicker3,
            R.id.colorPicker4,
            R.id.colorPicker5);
    /**
     * Returned by getSelectedIndex when no item is activated.
     */
    public static int noSelection = -1;

    /**
     * Only the listener and the label switch can be set here, so every other field keeps its
     * initial value. The setters chain.
     */
    public static final class PickerBuilder {
        private final View view;
        private OnPickerClickListener listener;
        private boolean showLabels;
        private Drawable unselectedDrawable;
        private Drawable selectedDrawable;
        private int textFillColor = Color.parseColor("#FF3A3A3A");
        private int textStrokeColor = Color.parseColor("#99FFFFFF");
        private List<Integer> pickerIds = ColorPicker.pickerIds;

        public PickerBuilder(@NonNull View view) {
            this.view = view;
        }

        public PickerBuilder setListener(OnPickerClickListener listener) {
            this.listener = listener;
            return this;
        }

        public PickerBuilder enableLabels() {
            showLabels = true;
            return this;
        }

        public ColorPicker build() {
            return new ColorPicker(this);
        }
    }

    public interface OnPickerClickListener {
        void onItemClick(int index, boolean clicked);
    }

    private final View view;

    private final int textFillColor;
    private final int textStrokeColor;
    private final Drawable selectedDrawable;
    private final Drawable unselectedDrawable;
    private final List<PickerItem> items;

    /**
     * Label colors are stored before createItems runs, because createItem reads those fields.
     */
    private ColorPicker(PickerBuilder builder) {
        this.view = builder.view;

        this.textFillColor = builder.textFillColor;
        this.textStrokeColor = builder.textStrokeColor;
        this.unselectedDrawable = builder.unselectedDrawable;
        this.selectedDrawable = builder.selectedDrawable;
        this.items = createItems(builder);
    }

    /**
     * Resolves ids in list order under the root view. Each id must resolve, because PickerItem
     * looks up children on the found view. The list is unmodifiable, which fixes the item count.
     */
    @NonNull
    private List<PickerItem> createItems(PickerBuilder builder) {
        List<PickerItem> result = new ArrayList<>();
        for (int i = 0; i < builder.pickerIds.size(); i++) {
            int id = builder.pickerIds.get(i);
            result.add(createItem(view.findViewById(id), i, builder));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * The view parameter shadows the root-view field. With labels on, an item gets the stored
     * colors and the text index + 1; no text-height ratio is set here.
     */
    private PickerItem createItem(View view, final int index, PickerBuilder builder) {
        View.OnClickListener clickListener = null;
        if (builder.listener != null) {
            clickListener = createClickListener(index, builder.listener);
        }
        PickerItem item = new PickerItem(view, clickListener);
        if (builder.showLabels) {
            item.setTextFillColor(textFillColor);
            item.setTextStrokeColor(textStrokeColor);
            item.setLabel(String.valueOf(index + 1));
        }
        return item;
    }

    /**
     * The activated flag is read before clearSelection resets it, so the listener learns whether
     * the tapped item was already selected. The tapped item is left unactivated for the listener
     * to mark, for example with selectItemExclusive.
     */
    private View.OnClickListener createClickListener(final int index, final OnPickerClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean alreadySelected = v.isActivated();
                // Clear current selection.
                clearSelection();
                listener.onItemClick(index, alreadySelected);
            }
        };
    }

    /**
     * An index outside 0 to items.size() - 1 returns silently, which covers every index when the
     * list is empty. Otherwise callOnClick runs the item's handler as a tap would, clearing the
     * selection and calling the listener with the prior state. With no listener set, this class
     * attaches no handler for callOnClick to run.
     */
    public void selectItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        if (items.isEmpty()) {
            return;
        }
        items.get(index).view.callOnClick();
    }

    /**
     * Pairs item i with color i. Null or empty input leaves items unchanged, items past the list
     * become GONE, and surplus colors are ignored. Example: two colors and five items show items 0
     * and 1 and collapse items 2 to 4.
     */
    public void applyColorData(List<YMKPrimitiveData.ColorItem> hexColors) {
        if (hexColors == null || hexColors.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            PickerItem item = items.get(i);
            if (i < hexColors.size()) {
                YMKPrimitiveData.ColorItem hexColor = hexColors.get(i);
                item.show();
                item.setColor(hexColor.getColor());
            } else {
                item.hide();
            }
        }
    }

    /**
     * Uses the same pairing and hiding as applyColorData, but writes "#" plus the color's hex
     * string into each label instead of setting a color. The text write is skipped for items whose
     * layout has no label view.
     */
    public void applyHexData(List<YMKPrimitiveData.ColorItem> hexes) {
        if (hexes == null || hexes.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            PickerItem item = items.get(i);
            if (i < hexes.size()) {
                YMKPrimitiveData.ColorItem hexColor = hexes.get(i);
                item.show();
                item.setLabel("#" + hexColor.getHexString());
            } else {
                item.hide();
            }
        }
    }

    /**
     * Marks index as the only activated item without calling the listener. index must be in range,
     * or List.get throws IndexOutOfBoundsException.
     */
    public void selectItemExclusive(int index) {
        clearSelection();
        items.get(index).setSelected(true);
    }

    /**
     * Returns the first activated item in order, or noSelection when none is activated.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                return i;
            }
        }

        return noSelection;
    }

    private void clearSelection() {
        for (PickerItem item : items) {
            item.setSelected(false);
        }
    }

    /**
     * Wraps one swatch view with its color and label children. The label is null-checked, so a
     * layout may omit it. The color view is not checked, so setColor needs R.id.colorView present.
     */
    private static final class PickerItem {
        private final View view;
        private final RoundedColorView colorView;
        private final StrokeTextView label;

        public PickerItem(View view, View.OnClickListener listener) {
            this.view = view;

            if (listener != null) {
                this.view.setOnClickListener(listener);
            }

            this.colorView = (RoundedColorView) view.findViewById(R.id.colorView);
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

        public void hide() {
            view.setVisibility(View.GONE);
        }

        public void setColor(int argb) {
            colorView.setColor(argb);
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
