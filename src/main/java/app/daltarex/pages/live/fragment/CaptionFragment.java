/*
 * Shows a radio list of caption languages for a live stream and reports the choice to the
 * CaptionListener given through setListener. onActivityCreated parses the ARG_SPEECH_CAPTION JSON
 * argument into Live.SpeechCaption and builds one button per language plus a leading no-caption
 * entry. It then checks the default button and applies the default once. When another button is
 * checked, its id is mapped back to its language and onLangChanged or onNoCaptionSelected is
 * called. The close button calls onCloseRequested.
 */
package app.daltarex.pages.live.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvivel.model.Model;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.LanguageUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ToastUtils;

import java.util.List;

import app.daltarex.R;
import ycl.livecore.model.Live;

public class CaptionFragment extends Fragment {

    private CaptionListener listener;

    public interface CaptionListener {
        void onCloseRequested();
        void onLangChanged(String lang);
        void onNoCaptionSelected();
    }

    /**
     * Sentinel language value for the no-caption entry. It is compared against both the default
     * language and the selected one.
     */
    private final String noCaptionValue = "NO_CAPTION";
    private Live.SpeechCaption.Lang lang;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daltarex_fragment_caption, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View root = getView();
        if (root == null)
            return;

        Bundle arg = getArguments();
        if (arg != null) {
            loadCaptions(arg, root);
        }

        root.findViewById(R.id.caption_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCloseRequested();
                }
            }
        });
    }

    private void loadCaptions(Bundle bundle, View root) {
        String caption = bundle.getString("ARG_SPEECH_CAPTION");
        if (!TextUtils.isEmpty(caption)) {
            Live.SpeechCaption speechCaption = Model.parse(Live.SpeechCaption.class, caption);
            // Keeps only the lang part. An unparsable caption sets lang to null, while an empty
            // argument leaves any earlier value in place.
            lang = speechCaption == null ? null :
                    speechCaption.lang == null ? null :
                            speechCaption.lang;
        }

        final RadioGroup list = (RadioGroup) root.findViewById(R.id.caption_list);

        if (list == null) {
            return;
        }

        List<String> langList = lang == null ? null :
                    lang.langs == null ? null :
                            lang.langs;
        final String defaultLang = lang == null ? noCaptionValue :
                lang.def == null ? noCaptionValue :
                        lang.def;

        // With no languages, the method returns before adding buttons or the change listener and
        // before applyLang, so no caption callback fires.
        if (CollectionUtils.isNullOrEmpty(langList))
            return;

        // Inserting the sentinel at index 0 shifts every language by one, so langs.get(i) matches
        // buttons[i]. For example, ["en","fr"] becomes [NO_CAPTION, en, fr] with three buttons,
        // and a default of "fr" checks the third.
        langList.add(0, noCaptionValue);

        final RadioButton[] buttons = new RadioButton[langList.size()];
        final List<String> langs = langList;

        for (int i = 0; i < langs.size(); i++) {
            final String langValue = langs.get(i);
            buttons[i] = (RadioButton) getLayoutInflater().inflate(R.layout.daltarex_radio_btn_pink, null);
            if (i == 0) {
                buttons[i].setText(ResourceUtils.getString2(R.string.daltarex_no_captions));
            } else {
                buttons[i].setText(LanguageUtils.getDisplayName(langValue));
            }
            list.addView(buttons[i]);
            if (langValue.equals(defaultLang)) {
                // The default is checked before the change listener is set, so this does not reach
                // applyLang. The explicit call after the loop applies it instead.
                list.check(buttons[i].getId());
            }
        }

        list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // If the checked id matches no button, the default language is applied.
                String selectedLang = defaultLang;
                for (int i = 0; i < langs.size(); i++) {
                    final String langValue = langs.get(i);

                    if (id == buttons[i].getId()) {
                        selectedLang = langValue;
                        ToastUtils.show("click lang: " + selectedLang);
                        break;
                    }
                }

                applyLang(selectedLang);
            }
        });
        applyLang(defaultLang);
    }

    /**
     * Sends the sentinel to onNoCaptionSelected and any other non-null value to onLangChanged. The
     * listener must be set before a caption list with languages loads.
     */
    private void applyLang(String value) {
        if (value == null)
            return;

        if (noCaptionValue.equals(value)) {
            listener.onNoCaptionSelected();
        } else {
            listener.onLangChanged(value);
        }
    }

    public void setListener(CaptionListener listener) {
        this.listener = listener;
    }
}
