package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.R;

/**
 * The top bar of a BaseActivity: a back button and a title. Settings made before its view exists
 * are applied when it is created.
 */
public class TopBarFragment extends Fragment {

    public enum ButtonStyle {
        DEFAULT
    }

    /** The left buttons as bits; the top bit, Integer.MIN_VALUE, is the back button. */
    private int leftButtons;
    private int titleRes;
    private View backButton;
    private TextView titleText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bc_fragment_topbar, container, false);
        backButton = view.findViewById(R.id.top_bar_btn_back);
        titleText = (TextView) view.findViewById(R.id.top_bar_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).goBack();
            }
        });
        update();
        return view;
    }

    /**
     * Shows the buttons given as bits: left, center and right. Only the back button, the top bit
     * of the left ones, exists; DEFAULT is the only style.
     */
    public void setButtons(int leftButtons, ButtonStyle style, int centerButtons, int rightButtons) {
        this.leftButtons = leftButtons;
        update();
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
        update();
    }

    private void update() {
        if (titleText != null) {
            backButton.setVisibility((leftButtons & Integer.MIN_VALUE) != 0 ? View.VISIBLE : View.GONE);
            titleText.setText(titleRes != 0 ? getString(titleRes) : "");
        }
    }
}
