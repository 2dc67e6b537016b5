/*
 * Login screen that inflates eyu_fragment_base, places a SelectLoginFragment in its contentFrame
 * container and forwards every activity result to SolmeTorApi.eyuOnActivityResult.
 */
package com.solmetor.eyu.solmetor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.login.SelectLoginFragment;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;

public class EyuAccountLoginActivity extends BaseSupportActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "eyu_fragment_base"));

        // Adds only on a fresh start: after recreation the FragmentManager restores the fragment
        // itself, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            SelectLoginFragment selectLoginFragment = new SelectLoginFragment();
            addFragmentToActivity(getSupportFragmentManager(), selectLoginFragment, ResourceUtil.getId(this, "contentFrame"));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SolmeTorApi.eyuOnActivityResult(EyuAccountLoginActivity.this, requestCode, resultCode, data);
    }
}
