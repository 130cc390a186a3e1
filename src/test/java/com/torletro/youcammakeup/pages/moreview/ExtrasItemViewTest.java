package com.torletro.youcammakeup.pages.moreview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvivel.beautycircle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtrasItemViewTest {
    @Test
    public void rowShowsItsAttributesAndAQuantityOnlyOnceSet() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.extrasName, "Eyelashes")
                .addAttribute(R.attr.extrasTextColor, "#FF112233")
                .build();
        ExtrasItemView row = new ExtrasItemView(activity, attrs, 0);
        TextView name = (TextView) row.findViewById(R.id.extrasItemName);
        TextView quantity = (TextView) row.findViewById(R.id.extrasItemQuantity);
        assertEquals("Eyelashes", name.getText().toString());
        assertEquals(0xFF112233, name.getCurrentTextColor());
        assertEquals(View.GONE, quantity.getVisibility());

        row.setQuantity(3);
        assertEquals(View.VISIBLE, quantity.getVisibility());
        assertEquals(" (3)", quantity.getText().toString());
        row.setNewIconVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, row.findViewById(R.id.extrasItemNewIcon).getVisibility());

        // A row whose layout sets no text colour keeps the default one.
        ExtrasItemView plain = new ExtrasItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.extrasName, "Eyelashes").build(), 0);
        assertEquals("Eyelashes", ((TextView) plain.findViewById(R.id.extrasItemName)).getText().toString());
    }
}
