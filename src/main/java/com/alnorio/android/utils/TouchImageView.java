package com.alnorio.android.utils;

import android.content.Context;

import com.jsibbold.zoomage.ZoomageView;

/**
 * An image view the user can pinch to zoom.
 */
public class TouchImageView extends ZoomageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public void setMaxZoom(float maxZoom) {
        setScaleRange(1f, maxZoom);
    }
}
