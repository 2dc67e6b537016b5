/*
 * Caps a RecyclerView's height at the android:maxHeight from its layout by rewriting the height
 * measure spec before RecyclerView measures.
 */
package com.solmetor.eyu.solmetor.sdk.wight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView no taller than android:maxHeight from its layout; without it the height is not
 * capped.
 */
public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * In pixels; 0 means no cap.
     */
    public int maxHeight;

    /**
     * Built in code there are no attributes, so maxHeight stays 0.
     */
    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        // Converted to pixels; an absent attribute gives 0.
        maxHeight = array.getDimensionPixelSize(0, 0);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Only an unbounded spec, or one larger than the cap, becomes AT_MOST maxHeight. With a
        // 300 px cap, EXACTLY 500 becomes AT_MOST 300 and EXACTLY 200 is kept.
        if (maxHeight > 0 && (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(heightSpec) > maxHeight)) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
