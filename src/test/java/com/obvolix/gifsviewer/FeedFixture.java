/*
 * A JUnit rule that sets up a local feed for each test. Before the test, it copies three sample
 * pictures into a fresh temporary folder, serves that folder with FeedServer on a free port, and
 * points the system property gifsviewer.feed at r/gifs.json there. After the test, it stops the
 * server. A test then calls write or writeTwoPictures to put the listing in place, start to seed
 * the "fvsettings" preferences and build the activity, and awaitLoaded to wait for the background
 * cache. The listing can only be written once before has run, because write needs the server's
 * port to build addresses.
 */
package com.obvolix.gifsviewer;

import android.content.Context;

import com.obvolix.gifsviewer.stubs.FeedServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A listing that a test writes, served with the sample pictures by the feed stand-in. */
class FeedFixture extends ExternalResource {

    /**
     * Package-visible so that tests can build picture addresses with server.url. It is null until
     * before has run.
     */
    FeedServer server;
    private Path folder;

    @Override
    protected void before() throws IOException {
        folder = Files.createTempDirectory("feed");
        for (String name : new String[] {"meadow.png", "brick.jpg", "blink.gif"}) {
            Files.copy(Paths.get("stubs/feed", name), folder.resolve(name));
        }
        // The listing lives at r/gifs.json, so this folder must exist before write puts a file in
        // it.
        Files.createDirectory(folder.resolve("r"));
        // Port 0 takes any free port, so the server's addresses are only known from this line on.
        server = new FeedServer(folder.toFile(), 0);
        System.setProperty("gifsviewer.feed", server.url("r/gifs.json?limit=200"));
    }

    static String post(String title, String file, String domain, boolean over18) {
        return "{\"data\": {\"title\": \"" + title + "\", \"url\": \"URL" + file + "\", \"domain\": \""
                + domain + "\", \"over_18\": " + over18 + "}}";
    }

    /**
     * The usual case: an i.imgur.com post that is not marked over_18.
     */
    static String post(String title, String file) {
        return post(title, file, "i.imgur.com", false);
    }

    void write(String... posts) throws IOException {
        String listing = "{\"data\": {\"children\": [" + String.join(",", posts) + "]}}";
        // Every "URL" in the whole listing is replaced, titles included. Each call overwrites the
        // previous listing.
        Files.write(folder.resolve("r/gifs.json"), listing.replace("URL", server.url("")).getBytes());
    }

    /** A picture and a GIF that count, and two posts that the app must skip. */
    void writeTwoPictures() throws IOException {
        write(post("meadow", "meadow.png"), post("adult", "brick.jpg", "i.imgur.com", true),
                post("blink", "blink.gif"), post("elsewhere", "brick.jpg", "example.org", false));
    }

    static ActivityController<FunnyviewerActivity> start(int lastPic, long lastUpdate, String lastUpdateString) {
        // commit stores the values synchronously, so they are in place before the activity is
        // built on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("fvsettings", Context.MODE_PRIVATE).edit()
                .putInt("lastPic", lastPic).putLong("lastUpdate", lastUpdate)
                .putString("lastUpdateString", lastUpdateString).commit();
        return Robolectric.buildActivity(FunnyviewerActivity.class).setup();
    }

    /** Waits for the background fetch of a picture or GIF to be cached, even as null. */
    static void awaitLoaded(updatePicLinks uPL, int picNo) throws InterruptedException {
        // Up to 200 tries of 25 ms each, about five seconds. An entry in either map ends the wait.
        // A timeout returns quietly, so it is the test's later assertions that fail.
        for (int tries = 0; tries < 200 && !uPL.LHMIntegerBitmap.containsKey(picNo) && !uPL.LHMIntegerMovie.containsKey(picNo); tries++) {
            Thread.sleep(25);
        }
    }

    @Override
    protected void after() {
        server.stop();
    }
}
