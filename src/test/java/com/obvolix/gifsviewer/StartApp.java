package com.obvolix.gifsviewer;

import com.obvolix.gifsviewer.stubs.FeedServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * The start, not a test: runs the app under Robolectric against the feed stand-in on the sample
 * folder stubs/feed (or -Dgifsviewer.folder=...), whose listing points at port 8642. Started with
 * mvn test -Dtest=StartApp; prints the picture count, the visible picture and what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The fixed port must be 8642, since the sample listing's links name it.
        FeedServer feed = new FeedServer(new File(System.getProperty("gifsviewer.folder", "stubs/feed")), 8642);
        // Set before the activity is built.
        System.setProperty("gifsviewer.feed", feed.url("r/gifs.json?limit=200"));
        try {
            ActivityController<FunnyviewerActivity> controller = Robolectric.buildActivity(FunnyviewerActivity.class).setup();
            DiaryView dv = controller.get().dv;
            // The first draw shows the loader; the second, after the wait, the picture.
            ScreenCanvas.draw(dv);
            // Waits at most about five seconds, then prints whatever is cached.
            FeedFixture.awaitLoaded(dv.uPL, dv.currentPic);
            ShadowLegacyCanvas drawn = ScreenCanvas.draw(dv);
            System.out.println("pictures: " + dv.getNoPics());
            System.out.println("showing picture " + dv.currentPic + ": " + dv.uPL.returnText(dv.currentPic));
            System.out.println("drawn:\n" + drawn.getDescription());
            for (String text : ScreenCanvas.texts(drawn)) {
                System.out.println("Text \"" + text + "\"");
            }
            // Destroying the activity recycles the cached bitmaps.
            controller.pause().stop().destroy();
        } finally {
            // Stops the server even when the app throws.
            feed.stop();
        }
    }
}
