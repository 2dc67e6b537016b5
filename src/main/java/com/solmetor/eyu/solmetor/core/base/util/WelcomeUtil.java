/*
 * Shows a full-screen splash image over an activity's window for a set time. It picks a landscape
 * or portrait drawable, adds it to the decor view, and removes it when a do-nothing animation of
 * that length ends.
 */
package com.solmetor.eyu.solmetor.core.base.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class WelcomeUtil {

    public static void addViewToDocorView(final Activity activity, final int waitMillis) {
        Configuration con = activity.getResources().getConfiguration();
        // Any other orientation, or a drawable that does not exist, leaves the id at 0 so nothing
        // is shown.
        int drawableId = 0;
        if (con.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            drawableId = activity.getResources().getIdentifier("eyuwelcomel", "drawable", activity.getPackageName());
        }
        if (con.orientation == Configuration.ORIENTATION_PORTRAIT) {
            drawableId = activity.getResources().getIdentifier("eyuwelcomep", "drawable", activity.getPackageName());
        }
        if(drawableId==0){
            return;
        }
        // The view is created with the application context and stretched with FIT_XY to cover the
        // whole decor view.
        final ImageView imageView = new ImageView(activity.getApplicationContext());
        final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(drawableId);
        rootView.addView(imageView);

        // Alpha stays at 1 from start to end, so the animation works only as a timer. For example,
        // a waitMillis of 2000 keeps the image on screen for two seconds.
        AlphaAnimation animation = new AlphaAnimation(1, 1);
        animation.setDuration(waitMillis);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The image is removed from the decor view only when the animation finishes.
                rootView.clearAnimation();
                rootView.removeView(imageView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imageView.startAnimation(animation);
    }

}
