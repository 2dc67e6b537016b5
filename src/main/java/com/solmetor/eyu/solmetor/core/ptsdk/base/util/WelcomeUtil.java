package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class WelcomeUtil {

    /**
     * Covers the whole window with a splash image for welcomeTime milliseconds, then removes it.
     */
    public static void addViewToDocorView(final Activity context , int welcomeTime){
        int welcomeIdL = 0;
        int welcomeIdP = 0;
        int resId = 0;

        Configuration cfg = context.getResources().getConfiguration();
        // Landscape uses drawable eyuwelcomel, portrait uses eyuwelcomep.
        if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){
            welcomeIdL = context.getResources().getIdentifier("eyuwelcomel","drawable",context.getPackageName());
            resId = welcomeIdL;
        }
        if(cfg.orientation == Configuration.ORIENTATION_PORTRAIT){
            welcomeIdP = context.getResources().getIdentifier("eyuwelcomep","drawable",context.getPackageName());
            resId = welcomeIdP;
        }
        if ((cfg.orientation != Configuration.ORIENTATION_LANDSCAPE) ||(cfg.orientation != Configuration.ORIENTATION_PORTRAIT))
        {
            // Shows nothing when no drawable was found for the current orientation, including
            // orientations other than landscape and portrait.
            if(resId==0) return ;
        }
        final ImageView contentView = new ImageView(context.getApplicationContext());
        final ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();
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
