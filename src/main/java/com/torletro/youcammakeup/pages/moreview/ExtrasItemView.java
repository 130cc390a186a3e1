/*
 * Compound RelativeLayout row for an extras item. The constructor reads the name, image drawable
 * and text colour from XML attributes, then inflates a layout with a name label, quantity label,
 * image and new-item icon, and fills them in. The quantity label starts hidden and appears only
 * once setQuantity is called. Callers control the new icon through setNewIconVisibility.
 */
package com.torletro.youcammakeup.pages.moreview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.beautycircle.R;

public class ExtrasItemView extends RelativeLayout {

    protected final Context context;
    protected String name;
    protected int count;
    protected Drawable imageDrawable;
    protected ColorStateList textColor;

    protected TextView nameView;
    protected TextView quantityView;
    protected ImageView imageView;
    protected ImageView newIconView;

    public ExtrasItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index: 0 is the drawable, 1 the name, 2 the count (defaulting to
        // 1) and 3 the text colour; an undefined name, drawable or colour comes back null.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.torletro.youcammakeup.AppResources.Styleable.ExtrasItemViewArgs);
        name = ta.getString(1);
        count = ta.getInteger(2, 1);
        imageDrawable = ta.getDrawable(0);
        textColor = ta.getColorStateList(3);
        this.context = context;
        // The context and attribute fields must be assigned before this call, because inflateViews
        // reads all of them.
        inflateViews();
        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // afterwards.
        ta.recycle();
    }

    protected void inflateViews() {
        final String service = Context.LAYOUT_INFLATER_SERVICE;
        final LayoutInflater li = (LayoutInflater) context.getSystemService(service);
        final View rootView = li.inflate(R.layout.view_item_extras, this);
        nameView = (TextView) rootView.findViewById(R.id.extrasItemName);
        quantityView = (TextView) rootView.findViewById(R.id.extrasItemQuantity);
        imageView = (ImageView) rootView.findViewById(R.id.extrasItemImage);
        newIconView = (ImageView) rootView.findViewById(R.id.extrasItemNewIcon);
        nameView.setText(name);
        // A null colour leaves the layout's own text colour in place.
        if (textColor != null) {
            nameView.setTextColor(textColor);
        }
        imageView.setImageDrawable(imageDrawable);
        quantityView.setVisibility(GONE);
        if (textColor != null) {
            quantityView.setTextColor(textColor);
        }
    }

    /**
     * Reveals the hidden label and formats the number in brackets with a leading space, so 3 shows
     * as " (3)".
     */
    public void setQuantity(int quantity) {
        quantityView.setVisibility(VISIBLE);
        quantityView.setText(" (" + quantity + ")");
    }

    public void setNewIconVisibility(int visibility) {
        newIconView.setVisibility(visibility);
    }

}
