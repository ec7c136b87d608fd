package com.obvolix.gifsviewer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A canvas of a screen's size for Robolectric's recording canvas, which has no size or clip without a
 * bitmap (and a bitmap one fails on pictures partly off screen), so that TextViews draw their text.
 */
class ScreenCanvas extends Canvas {

    private final int width, height;

    ScreenCanvas(DiaryView dv) {
        width = dv.screenWidth;
        height = dv.screenHeight;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean getClipBounds(Rect bounds) {
        bounds.set(0, 0, width, height);
        return true;
    }
}
