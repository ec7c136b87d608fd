package com.obvolix.gifsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Rule
    public final FeedFixture feed = new FeedFixture();

    private static updatePicLinks links() {
        return new updatePicLinks(320, 390, RuntimeEnvironment.getApplication().getResources());
    }

    private static updatePicLinks fetched() throws Exception {
        updatePicLinks uPL = links();
        uPL.doAnUpdate();
        return uPL;
    }

    @Test
    public void movieCheckTellsGifsFromPicturesAndUnknownPositions() throws Exception {
        feed.write(FeedFixture.post("still", "brick.jpg"), FeedFixture.post("moving", "blink.gif"));
        updatePicLinks uPL = fetched();

        for (int i = 0; i < 2; i++) {
            assertEquals(uPL.returnText(i).equals("moving") ? 2 : 1, uPL.movieCheck(i));
        }
        assertEquals(0, uPL.movieCheck(2));
    }

    @Test
    public void updateIsDueOnlyAfterADay() throws Exception {
        updatePicLinks uPL = links();
        long now = System.currentTimeMillis() / 1000;

        assertTrue(uPL.updateNecessary(now - 24 * 3600 - 10) >= now);
        assertEquals(0, uPL.updateNecessary(now - 60));
    }

    @Test
    public void loadBitmapFetchesAPictureAndFailsOnAMissingOne() throws Exception {
        Bitmap bitmap = DiaryView.loadBitmap(feed.server.url("meadow.png"));
        assertEquals(120, bitmap.getWidth());
        assertEquals(90, bitmap.getHeight());

        try {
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
        feed.write(posts);
        updatePicLinks uPL = fetched();
        List<Bitmap> cached = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            uPL.loadImageOrMovie(i);
            FeedFixture.awaitLoaded(uPL, i);
            cached.add(uPL.returnBitmap(i));
        }

        uPL.loadImageOrMovie(5);
        FeedFixture.awaitLoaded(uPL, 5);

        for (int i = 0; i < 5; i++) {
            assertTrue(cached.get(i).isRecycled());
            assertNull(uPL.returnBitmap(i));
        }
        assertFalse(uPL.returnBitmap(5).isRecycled());
    }

    @Test
    public void theViewRetriesTheFeedUntilItCanBeRead() throws Exception {
        Thread publisher = new Thread(() -> {
            try {
                Thread.sleep(1500);
                feed.writeTwoPictures();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        publisher.start();

        DiaryView dv = new DiaryView(RuntimeEnvironment.getApplication(), 320, 390, 0, 0, "");

        assertEquals(2, dv.getNoPics());
    }
}
