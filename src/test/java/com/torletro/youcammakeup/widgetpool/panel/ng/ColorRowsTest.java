package com.torletro.youcammakeup.widgetpool.panel.ng;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pf.ymk.model.YMKPrimitiveData.ColorItem;
import com.renvivel.beautycircle.R;
import com.torletro.youcammakeup.widgetpool.panel.ng.picker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorRowsTest {
    private static final List<ColorItem> COLORS = Arrays.asList(
            new ColorItem(Color.RED, false), new ColorItem(0xFF00FF80, true), new ColorItem(Color.BLUE, false));

    @Test
    public void chooserShowsTheColoursAndReportsEachTapWithItsPriorSelection() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View row = LayoutInflater.from(activity).inflate(R.layout.color_chooser_row, null);
        final List<String> taps = new ArrayList<>();
        ColorChooser chooser = new ColorChooser.ChooserBuilder(row).enableLabels()
                .setListener((index, wasSelected) -> taps.add(index + ":" + wasSelected)).build();
        assertEquals(View.INVISIBLE, row.findViewById(R.id.colorArrow1).getVisibility());

        chooser.applyColorData(COLORS);
        assertEquals(View.VISIBLE, row.findViewById(R.id.colorChooser3).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.colorChooser4).getVisibility());
        assertEquals("2", ((TextView) row.findViewById(R.id.colorChooser2).findViewById(R.id.strokeText)).getText());

        chooser.selectItem(1);
        chooser.showArrow(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.colorArrow2).getVisibility());
        row.findViewById(R.id.colorChooser2).performClick();
        row.findViewById(R.id.colorChooser3).performClick();
        assertEquals(Arrays.asList("1:true", "2:false"), taps);
        assertEquals(-1, chooser.getSelectedIndex());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.colorArrow2).getVisibility());
    }

    @Test
    public void pickerLabelsColoursWithTheirHexAndSelectsWithOrWithoutTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View row = LayoutInflater.from(activity).inflate(R.layout.color_picker_row, null);
        final List<Integer> taps = new ArrayList<>();
        ColorPicker picker = new ColorPicker.PickerBuilder(row).enableLabels()
                .setListener((index, wasSelected) -> taps.add(index)).build();

        picker.applyHexData(COLORS);
        assertEquals("#00FF80", ((TextView) row.findViewById(R.id.colorPicker2).findViewById(R.id.strokeText)).getText());
        assertEquals(View.GONE, row.findViewById(R.id.colorPicker5).getVisibility());
        picker.selectItem(2);
        picker.selectItem(7);
        assertEquals(Arrays.asList(2), taps);
        picker.selectItemExclusive(0);
        assertEquals(0, picker.getSelectedIndex());
        assertEquals(Arrays.asList(2), taps);
    }
}
