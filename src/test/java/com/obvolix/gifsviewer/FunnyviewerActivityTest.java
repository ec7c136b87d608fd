/*
 * Activity-level tests run against the two-picture listing that is written before each test. Each
 * test starts FunnyviewerActivity through FeedFixture.start with chosen stored preferences, then
 * inspects the DiaryView or the activity. The checks cover the picture count and start position,
 * the text and bitmaps that ScreenCanvas records when the strip is drawn, what pause and stop
 * store and the next start reads, what destroy releases, and where the ad banner sits.
 */
package com.obvolix.gifsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class FunnyviewerActivityTest {

    @Rule
    public final FeedFixture feed = new FeedFixture();

    @Before
    public void listTwoPictures() throws Exception {
        // The rule's before has already run here, so the server exists for write.
        feed.writeTwoPictures();
    }

    @Test
    public void startCountsOnlyKeptPostsAndResumesAtTheStoredPicture() {
        DiaryView dv = FeedFixture.start(1, 0, "").get().dv;

        assertEquals(2, dv.getNoPics());
        assertEquals(1, dv.currentPic);
        // The strip moves one screen width per picture, so stored lastPic 1 puts left at
        // -screenWidth.
        assertEquals(-dv.screenWidth, dv.left, 0f);
    }

    @Test
    public void stripShowsTheLoaderThenBothPicturesWithTitlesAndCounters() throws Exception {
        DiaryView dv = FeedFixture.start(0, 0, "").get().dv;
        // Half a screen into the strip, so pictures 0 and 1 are each half in view.
        dv.left = -dv.screenWidth / 2f;

        // Drawn right after start, before either fetch has finished, so both slots show the loader
        // text.
        assertEquals(Arrays.asList("loading...", "loading..."), ScreenCanvas.texts(ScreenCanvas.draw(dv)));

        FeedFixture.awaitLoaded(dv.uPL, 0);
        FeedFixture.awaitLoaded(dv.uPL, 1);
        // Which position holds the GIF depends on the listing's order, so it is found by title.
        int gif = dv.uPL.returnText(0).equals("blink") ? 0 : 1;
        assertNotNull(dv.uPL.returnMovie(gif));
        assertNotNull(dv.uPL.returnBitmap(1 - gif));
        assertEquals(new HashSet<>(Arrays.asList("meadow", "blink")), new HashSet<>(Arrays.asList(dv.uPL.returnText(0), dv.uPL.returnText(1))));

        ShadowLegacyCanvas drawn = ScreenCanvas.draw(dv);
        // Each picture is drawn as its title followed by the counter "position/count", counting
        // from 0.
        assertEquals(Arrays.asList(dv.uPL.returnText(0), "0/2", dv.uPL.returnText(1), "1/2"), ScreenCanvas.texts(drawn));
        String description = drawn.getDescription();
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences: one tape image per picture.
        assertEquals(2, description.split("drawable/tesastripskewed", -1).length - 1);
        assertTrue(description.startsWith("Bitmap for resource:com.obvolix.gifsviewer:drawable/papertex9"));
        // the GIF's frame (80x80) and a shadow for each picture
        assertEquals(3, drawn.getRectPaintHistoryCount());

        // between the last picture and the wrap to the first
        dv.left = -1.5f * dv.screenWidth;
        // At -1.5 widths, picture 1 is drawn first and picture 0 follows it.
        assertEquals(Arrays.asList(dv.uPL.returnText(1), "1/2", dv.uPL.returnText(0), "0/2"), ScreenCanvas.texts(ScreenCanvas.draw(dv)));
    }

    @Test
    public void theLoaderShrunkOnASmallScreenLeavesTheZoomAsItWas() {
        // 180 pixels wide: pictures up to 120, so the 150 pixel loader is shrunk
        DiaryView dv = new DiaryView(RuntimeEnvironment.getApplication(), 180, 390, 0, 0, "");
        // Half of the 180-pixel width, so that, as at -screenWidth / 2 elsewhere, pictures 0 and 1
        // are each half in view.
        dv.left = -90;
        ScreenCanvas canvas = new ScreenCanvas(dv);

        dv.draw(canvas);

        // ScreenCanvas multiplies every scale call into scale, so a product of 1 means each shrink
        // for the loader was matched by its inverse.
        assertEquals(1f, canvas.scale, 0.0001f);
    }

    @Test
    public void stateKeepsTheStoredListingAndResumesAtTheChosenPicture() {
        // The stored listing contains the "}" separator. After stop, lastPic holds the picture
        // chosen with setPic, while the update time and listing come back unchanged.
        ActivityController<FunnyviewerActivity> controller = FeedFixture.start(0, 12345L, "kept}listing");
        controller.get().dv.setPic(1);
        controller.pause().stop();

        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("fvsettings", Context.MODE_PRIVATE);
        assertEquals(1, settings.getInt("lastPic", -1));
        assertEquals(12345L, settings.getLong("lastUpdate", -1));
        assertEquals("kept}listing", settings.getString("lastUpdateString", null));

        // A second activity reads the stored lastPic and opens at picture 1.
        DiaryView resumed = Robolectric.buildActivity(FunnyviewerActivity.class).setup().get().dv;
        assertEquals(1, resumed.currentPic);
    }

    @Test
    public void destroyUnbindsTheViewsAndRecyclesCachedBitmaps() throws Exception {
        ActivityController<FunnyviewerActivity> controller = FeedFixture.start(0, 0, "");
        DiaryView dv = controller.get().dv;
        // movieCheck gives 1 for the still picture, so this picks the position that caches a
        // Bitmap rather than a Movie.
        int picture = dv.uPL.movieCheck(0) == 1 ? 0 : 1;
        dv.uPL.loadImageOrMovie(picture);
        FeedFixture.awaitLoaded(dv.uPL, picture);
        Bitmap cached = dv.uPL.returnBitmap(picture);
        ViewGroup main = controller.get().findViewById(R.id.mainrel);

        // The saver thread is taken before destroy, because destroy must let it finish within the
        // second given to join below.
        Thread saver = controller.get().saver;

        controller.pause().stop().destroy();

        assertTrue(cached.isRecycled());
        assertEquals(0, main.getChildCount());
        saver.join(1000);
        assertFalse(saver.isAlive());
    }

    @Test
    public void bannerSitsInItsWrapperAtTheSizeThatFits() {
        FunnyviewerActivity activity = FeedFixture.start(0, 0, "").get();

        LinearLayout wrapper = activity.findViewById(R.id.adwrapper);
        MMAdView ad = (MMAdView) wrapper.getChildAt(0);
        assertEquals(MMSDK.getDefaultAdId(), ad.getId());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ad.getLayoutParams();
        // A weight of 1 with centre gravity lets the banner fill the wrapper and stay centred in
        // it.
        assertEquals(1f, params.weight, 0f);
        assertEquals(Gravity.CENTER, params.gravity);
        assertNotNull(ad.getBackground());
        // Robolectric's screen is 320 dp wide: the 320x50 banner fits, the wider ones do not
        assertTrue(activity.canFit(320));
        assertFalse(activity.canFit(480));
    }
}
