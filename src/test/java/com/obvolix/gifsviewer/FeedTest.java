/*
 * Tests of updatePicLinks and DiaryView against the feed rule. Each test writes a listing and then
 * either builds an updatePicLinks for a 320x390 screen and has doAnUpdate read the listing, or
 * builds a DiaryView, whose constructor reads the listing itself. The tests cover telling picture
 * types apart, when an update is due, fetching one bitmap, evicting cached bitmaps, and retrying a
 * listing that is not there yet.
 */
package com.obvolix.gifsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Rule
    public final FeedFixture feed = new FeedFixture();

    private static updatePicLinks links() {
        return new updatePicLinks(320, 390, RuntimeEnvironment.getApplication().getResources());
    }

    /**
     * doAnUpdate reads whatever listing is in the feed folder at that moment, so a test must write
     * its listing before calling this.
     */
    private static updatePicLinks fetched() throws Exception {
        updatePicLinks uPL = links();
        uPL.doAnUpdate();
        return uPL;
    }

    @Test
    public void movieCheckTellsGifsFromPicturesAndUnknownPositions() throws Exception {
        feed.write(FeedFixture.post("still", "brick.jpg"), FeedFixture.post("moving", "blink.gif"));
        updatePicLinks uPL = fetched();

        // The tests do not assume the order of posts after fetching, so the expected kind is
        // chosen by title: 2 for the GIF and 1 for the still picture.
        for (int i = 0; i < 2; i++) {
            assertEquals(uPL.returnText(i).equals("moving") ? 2 : 1, uPL.movieCheck(i));
        }
        // Position 2 is past both posts, and movieCheck gives 0 for it.
        assertEquals(0, uPL.movieCheck(2));
    }

    @Test
    public void updateIsDueOnlyAfterADay() throws Exception {
        updatePicLinks uPL = links();
        long now = System.currentTimeMillis() / 1000;

        // A last update 86410 seconds ago, just over a day, gives a value no earlier than now. One
        // a minute ago gives 0.
        assertTrue(uPL.updateNecessary(now - 24 * 3600 - 10) >= now);
        assertEquals(0, uPL.updateNecessary(now - 60));
    }

    @Test
    public void loadBitmapFetchesAPictureAndFailsOnAMissingOne() throws Exception {
        Bitmap bitmap = DiaryView.loadBitmap(feed.server.url("meadow.png"));
        // The sample meadow.png is 120x90 pixels.
        assertEquals(120, bitmap.getWidth());
        assertEquals(90, bitmap.getHeight());

        try {
            // The server answers 404 for a file it lacks, and loadBitmap must surface that as
            // FileNotFoundException. The AssertionError thrown below is not caught by this catch.
            DiaryView.loadBitmap(feed.server.url("missing.png"));
            throw new AssertionError("a missing picture must fail");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void moreThanFourCachedBitmapsAreEvictedWhenTheNextOneIsFetched() throws Exception {
        String[] posts = new String[6];
        for (int i = 0; i < posts.length; i++) {
            posts[i] = FeedFixture.post("meadow " + i, "meadow.png");
        }
        // a link that is no picture decodes to null, as on a device, and is cached first
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The listing file itself, JSON rather than an image, serves as the broken picture link.
        posts[0] = FeedFixture.post("broken", "r/gifs.json");
        feed.write(posts);
        updatePicLinks uPL = fetched();
        int broken = 0;
        // Finds where the broken post ended up, since the order of posts is not assumed.
        while (!uPL.returnText(broken).equals("broken")) {
            broken++;
        }
        List<Bitmap> cached = new ArrayList<>();
        for (int n = 0; n < 5; n++) {
            // Walks five positions from the broken one, wrapping modulo 6. For example, broken at
            // 4 gives 4, 5, 0, 1, 2. Each fetch is awaited, so the cache fills in that order.
            int i = (broken + n) % 6;
            uPL.loadImageOrMovie(i);
            FeedFixture.awaitLoaded(uPL, i);
            cached.add(uPL.returnBitmap(i));
        }
        assertNull(cached.get(0));

        // The sixth position is fetched while five entries are cached, four of them real bitmaps.
        // Afterwards all five are gone from the map, and each real one is recycled; the null at n
        // = 0 is skipped.
        int last = (broken + 5) % 6;
        uPL.loadImageOrMovie(last);
        FeedFixture.awaitLoaded(uPL, last);

        for (int n = 0; n < 5; n++) {
            assertTrue(n == 0 || cached.get(n).isRecycled());
            assertFalse(uPL.LHMIntegerBitmap.containsKey((broken + n) % 6));
        }
        assertFalse(uPL.returnBitmap(last).isRecycled());
    }

    @Test
    public void theViewRetriesTheFeedUntilItCanBeRead() throws Exception {
        // The listing appears only after 3.5 seconds, so the DiaryView constructor first gets a
        // 404 and has to try again.
        Thread publisher = new Thread(() -> {
            try {
                Thread.sleep(3500);
                feed.writeTwoPictures();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        publisher.start();

        ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
        // The constructor blocks on this thread until the listing can be read, so this thread's
        // CPU time shows whether the retries spin.
        long cpuBefore = cpu.getCurrentThreadCpuTime();
        DiaryView dv = new DiaryView(RuntimeEnvironment.getApplication(), 320, 390, 0, 0, "");

        // Only the two kept posts of the four are counted.
        assertEquals(2, dv.getNoPics());
        // about four seconds of tries, but the wait between them sleeps and does not spin
        assertTrue(cpu.getCurrentThreadCpuTime() - cpuBefore < 2_000_000_000L);
    }
}
