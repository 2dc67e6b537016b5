package com.eyugame.mysdk;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.unity3d.player.UnityPlayer;

/**
 * The maker's base for the game's launcher activity (missing from the tree, written from its
 * caller SDKAcivity): a FragmentActivity, so the SDK can register activity results, that holds
 * the game's UnityPlayer.
 */
public class MyActivity extends FragmentActivity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
    }
}
