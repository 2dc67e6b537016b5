package com.solmetor.eyu.solmetor.core.ptsdk.base;

import androidx.fragment.app.Fragment;

/**
 * Base for SDK fragments shown in a BaseSupportActivity.
 */
public abstract class BaseFragment extends Fragment {
}
