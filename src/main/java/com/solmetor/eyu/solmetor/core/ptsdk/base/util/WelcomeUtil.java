/*
 * Shows a full-screen splash image over an activity for a given number of milliseconds and then
 * removes it. The image is chosen by the current orientation and added straight to the window's
 * decor view. A constant-opacity AlphaAnimation keeps it on screen, and its end callback removes
 * the image; nothing else times the removal.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class WelcomeUtil {

    public static void addViewToDocorView(final Activity activity , int welcomeTime){
        int resId = 0;

        Configuration cfg = activity.getResources().getConfiguration();
        if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){
            resId = activity.getResources().getIdentifier("eyuwelcomel","drawable",activity.getPackageName());
        }
        // For any orientation other than landscape or portrait, resId stays 0.
        if(cfg.orientation == Configuration.ORIENTATION_PORTRAIT){
            resId = activity.getResources().getIdentifier("eyuwelcomep","drawable",activity.getPackageName());
        }
        if ((cfg.orientation != Configuration.ORIENTATION_LANDSCAPE) ||(cfg.orientation != Configuration.ORIENTATION_PORTRAIT))
        {
            // Returns without adding anything whenever no drawable id was resolved, for example
            // when eyuwelcomep is missing from the app in portrait.
            if(resId==0) return ;
        }
        final ImageView contentView = new ImageView(activity.getApplicationContext());
        final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        contentView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentView.setBackgroundResource(resId);
        rootView.addView(contentView);
        //设置欢迎view停留时间
        AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 1F);
        alphaAnimation.setDuration(welcomeTime);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing contentView from the decor view ends the splash. The activity's own
                // content sat underneath it the whole time.
                rootView.clearAnimation();
                rootView.removeView(contentView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(alphaAnimation);
    }

}
