package com.raldara.tytw.controller.view.coverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Horizontal cover flow: a Gallery whose selected item is drawn in front at full size, while its
 * neighbours shrink with their distance from the centre, down to UNSELECTED_SCALE one item away.
 */
public class FancyCoverFlow extends Gallery {

    private static final float UNSELECTED_SCALE = 0.8f;

    public FancyCoverFlow(Context context) {
        super(context);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Gallery already draws the selected child last, so it stands in front of the others.
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int childWidth = child.getWidth();
        if (childWidth == 0) {
            return false;
        }
        int coverFlowCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int childCenter = child.getLeft() + childWidth / 2;
        // 0 at the centre, 1 at one item width away or more.
        float distance = Math.min(1f, Math.abs(childCenter - coverFlowCenter) / (float) childWidth);
        float scale = 1f - (1f - UNSELECTED_SCALE) * distance;

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        matrix.setScale(scale, scale, childWidth / 2f, child.getHeight() / 2f);
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
