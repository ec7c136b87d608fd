/*
 * Drives DiaryView with synthetic MotionEvents under Robolectric, with the two-picture listing
 * written before each test and the activity started from stored preferences. The tests cover
 * single-finger drags that move the strip and settle after release, two-finger pinches and a
 * double tap that set scaleFactor, and the go-to dialog opened from the menu, which moves the
 * strip and stores the choice.
 */
package com.obvolix.gifsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TouchAndGoToTest {

    @Rule
    public final FeedFixture feed = new FeedFixture();

    @Before
    public void listTwoPictures() throws Exception {
        feed.writeTwoPictures();
    }

    private static void touch(DiaryView dv, long time, int action, float x) {
        // One pointer at y = 100, with the same time as both down time and event time.
        dv.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 100, 0));
    }

    /** Two fingers span apart around the middle of the screen. */
    private static void pinch(DiaryView dv, int action, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit at 160 ± span/2, half of the 320-pixel screen, so they are exactly
            // span apart.
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200;
        }
        long time = SystemClock.uptimeMillis();
        dv.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void dragPansByTheZoomThenSnapsBackNearTheBoundary() throws Exception {
        DiaryView dv = FeedFixture.start(0, 0, "").get().dv;
        dv.scaleFactor = 2f;
        long time = SystemClock.uptimeMillis();

        touch(dv, time, MotionEvent.ACTION_DOWN, 300);
        touch(dv, time + 10, MotionEvent.ACTION_MOVE, 200);
        // At zoom 2, a 100-pixel finger move shifts left by 50.
        assertEquals(-50f, dv.left, 0f);
        touch(dv, time + 20, MotionEvent.ACTION_MOVE, 0);
        touch(dv, time + 30, MotionEvent.ACTION_MOVE, -2);
        // In total the finger moved 302 pixels, which at zoom 2 gives 151.
        assertEquals(-151f, dv.left, 0f);
        // released more than a third of a screen (320) into the next picture
        touch(dv, time + 40, MotionEvent.ACTION_UP, -2);
        // Gives the strip time to move after release. The check below only needs it between the
        // release point and 0.
        Thread.sleep(1500);

        assertTrue("rests at " + dv.left, dv.left > -151f && dv.left < 0f);
    }

    @Test
    public void pinchZoomsButNeverBelowOneAndDoubleTapZoomsToOneAndAHalf() {
        DiaryView dv = FeedFixture.start(0, 0, "").get().dv;

        touch(dv, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 60);
        // The second finger goes down, with its index 1 shifted into the action.
        pinch(dv, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        pinch(dv, MotionEvent.ACTION_MOVE, 240);
        pinch(dv, MotionEvent.ACTION_MOVE, 300);
        // 1.25 is the ratio of the last two spans, 300 to 240.
        assertEquals(1.25f, dv.scaleFactor, 0.001f);
        assertEquals(0f, dv.left, 0f);
        pinch(dv, MotionEvent.ACTION_MOVE, 180);
        // A span of 180 would take the zoom below 1, and it stays at 1.
        assertEquals(1f, dv.scaleFactor, 0f);
        pinch(dv, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 180);

        // The taps start a second after the pinch, at the same spot. The second down comes 100 ms
        // after the first up and sets the zoom to 1.5.
        long time = SystemClock.uptimeMillis() + 1000;
        touch(dv, time, MotionEvent.ACTION_DOWN, 100);
        touch(dv, time + 50, MotionEvent.ACTION_UP, 100);
        touch(dv, time + 150, MotionEvent.ACTION_DOWN, 100);
        assertEquals(1.5f, dv.scaleFactor, 0f);
    }

    @Test
    public void goToDialogJumpsToTheChosenPictureAndSavesIt() {
        // Starts at picture 1, which the slider below must reflect.
        FunnyviewerActivity activity = FeedFixture.start(1, 0, "").get();
        DiaryView dv = activity.dv;

        shadowOf(activity).clickMenuItem(R.id.gotomenu);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar slider = dialog.findViewById(R.id.SeekBarGoTo);
        // The slider's maximum is the picture count and its progress the current picture.
        assertEquals(2, slider.getMax());
        assertEquals(1, slider.getProgress());
        slider.setProgress(0);
        dialog.findViewById(R.id.goToOk).performClick();

        assertFalse(dialog.isShowing());
        // Ok moved the strip to picture 0, closed the dialog and stored 0 as lastPic.
        assertEquals(0f, dv.left, 0f);
        assertEquals(0, activity.getSharedPreferences("fvsettings", Context.MODE_PRIVATE).getInt("lastPic", -1));

        // the slider's last position is the count itself, which is no picture
        shadowOf(activity).clickMenuItem(R.id.gotomenu);
        // The slider and Ok button are those of the first dialog. Choosing 2 leaves the strip at
        // picture 0.
        slider.setProgress(2);
        dialog.findViewById(R.id.goToOk).performClick();
        assertEquals(0f, dv.left, 0f);
    }
}
