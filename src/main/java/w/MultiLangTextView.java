/*
 * Rescales the text size by a ratio chosen for the device's current language, taken from the
 * muiScaleRatio attribute. The attribute holds entries separated by ";", each a comma-separated
 * list of language codes, then a ":" and a ratio, as in "ja,ko:0.9;de:0.8". parseScaleRatios turns
 * that string into a map, and applyScaleRatio multiplies the inflated text size by the matching
 * entry once, during construction.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.common.base.Splitter;
import com.pf.common.res.R;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>A {@link TextView} that supports localization customization.</p>
 */
public final class MultiLangTextView extends TextView {
    public MultiLangTextView(final Context context) {
        super(context);
    }

    public MultiLangTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Only the constructors that take attributes apply a ratio; the single-argument
        // constructor keeps the default size.
        this.applyScaleRatio(context, attrs);
    }

    public MultiLangTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyScaleRatio(context, attrs);
    }

    private void applyScaleRatio(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiLangTextView);
        final String ratiosInString = a.getString(R.styleable.MultiLangTextView_muiScaleRatio);
        a.recycle();

        if (TextUtils.isEmpty(ratiosInString)) {
            return;
        }

        //noinspection CatchGeneralClass
        try {
            final Map<String, Float> ratios = parseScaleRatios(ratiosInString);
            // Looked up exactly as Locale.getLanguage returns it, so the keys must match that
            // form.
            final String languageTag = Locale.getDefault().getLanguage();
            final Float ratio = ratios.get(languageTag);
            // A missing, zero or negative ratio leaves the size unchanged. With language "de", a
            // text size of 40 px and the entry "de:0.8", the size becomes 32 px. It is set in
            // pixels because getTextSize already returns pixels.
            if (ratio != null && ratio > 0.f) {
                final float textSize = this.getTextSize();
                final float newTextSize = textSize * ratio;
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            }
        } catch (Throwable t) {
            // Any failure while parsing or applying is logged, and the original size is kept.
            Log.debug("MultiLangTextView", ratiosInString, t);
        }
    }

    private static Map<String, Float> parseScaleRatios(final CharSequence multiLanguagesArg) {
        final Iterable<String> multiLanguages = Splitter.on(";").trimResults().omitEmptyStrings().split(multiLanguagesArg);

        final Map<String, Float> result = new HashMap<>();
        for (final String mul : multiLanguages) {
            final List<String> languageToRatio = Splitter.on(":").trimResults().omitEmptyStrings().splitToList(mul);

            //noinspection CatchGeneralClass
            try {
                // An entry with no part after ":" makes get(1) throw, and a ratio that is not a
                // number fails parseFloat; either way only that entry is logged and skipped. Parts
                // after a second ":" are ignored.
                final Iterable<String> languages = Splitter.on(",").trimResults().omitEmptyStrings().split(languageToRatio.get(0));
                final float ratio = Float.parseFloat(languageToRatio.get(1));

                for (final String language : languages) {
                    // A language listed in more than one entry takes the ratio of the last one.
                    result.put(language, ratio);
                }
            } catch (Throwable t) {
                Log.debug("MultiLangTextView", mul, t);
            }
        }
        return result;
    }
}
