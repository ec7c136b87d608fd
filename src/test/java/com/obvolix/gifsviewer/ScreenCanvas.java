package com.obvolix.gifsviewer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * A canvas of a screen's size for Robolectric's recording canvas, which has no size or clip without a
 * bitmap (and a bitmap one fails on pictures partly off screen), so that TextViews draw their text.
 */
class ScreenCanvas extends Canvas {

    private final int width, height;
    /** The zoom in force, which Robolectric's canvas does not keep. */
    float scale = 1;

    ScreenCanvas(DiaryView dv) {
        width = dv.screenWidth;
        height = dv.screenHeight;
    }

    /** Draws the view once and hands back Robolectric's record of what was drawn. */
    static ShadowLegacyCanvas draw(DiaryView dv) {
        ScreenCanvas canvas = new ScreenCanvas(dv);
        dv.draw(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    static List<String> texts(ShadowLegacyCanvas drawn) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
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
    public void scale(float sx, float sy) {
        // Only sx is kept, so the zoom is taken to be the same on both axes.
        scale *= sx;
        super.scale(sx, sy);
    }

    @Override
    public boolean getClipBounds(Rect bounds) {
        // Always the whole screen, whatever clip calls came before.
        bounds.set(0, 0, width, height);
        return true;
    }
}
