/*
 * Checks positioning's size arithmetic for a 480x800 screen, with every expected value worked by
 * hand from the limits in the field comment.
 */
package com.obvolix.gifsviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositioningTest {

    // a 480x800 screen: pictures up to 320x720, text up to 160x640
    private final positioning pos = new positioning(480, 800);

    @Test
    public void minimizeFactorShrinksBySideThatOverflowsMost() {
        assertEquals(1f, pos.returnMinimizeFactor(100, 100), 0f);
        // 640 is twice the 320 limit, so the factor is 0.5.
        assertEquals(0.5f, pos.returnMinimizeFactor(640, 100), 0.0001f);
        assertEquals(0.5f, pos.returnMinimizeFactor(100, 1440), 0.0001f);
        // 1280/320 = 4 and 1440/720 = 2, so the larger overflow wins, giving 1/4.
        assertEquals(0.25f, pos.returnMinimizeFactor(1280, 1440), 0.0001f);
        // 640/320 = 2 and 2160/720 = 3, giving 1/3.
        assertEquals(1 / 3f, pos.returnMinimizeFactor(640, 2160), 0.0001f);
    }

    @Test
    public void newImageDimensionsKeepTheAspectLessFivePixels() {
        assertArrayEquals(new int[] {95, 45}, pos.returnNewDimensionsImage(100, 50));
        // 640x320 halves to 320x160, then 5 is taken from each side.
        assertArrayEquals(new int[] {315, 155}, pos.returnNewDimensionsImage(640, 320));
        assertArrayEquals(new int[] {45, 715}, pos.returnNewDimensionsImage(100, 1440));
        // both too large: the side that overflows more decides
        assertArrayEquals(new int[] {315, 355}, pos.returnNewDimensionsImage(1280, 1440));
    }

    @Test
    public void newTextAndPolaroidDimensions() {
        assertArrayEquals(new int[] {0, 0}, pos.returnNewDimensionsText(100, 100));
        // 160 / 3.3 = 48.48 is cut to 48 before it is multiplied by ten
        assertArrayEquals(new int[] {1600, 480}, pos.returnNewDimensionsText(330, 100));
        assertArrayEquals(new int[] {500, 6400}, pos.returnNewDimensionsText(100, 1280));
        // 200x100 gains 20 pixels on each side.
        assertArrayEquals(new int[] {220, 120}, pos.returnNewDimensionsPolaroid(200, 100));
    }
}
