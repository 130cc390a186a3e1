package com.torletro.beautycircle.controller.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the beauty circle's fragments; its host is a BaseActivity.
 */
public class BaseFragment extends Fragment {
}
