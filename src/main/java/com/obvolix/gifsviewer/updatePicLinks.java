/*
 * Downloads a JSON listing from a feed URL, keeps the non-adult entries hosted on the i.imgur.com
 * domain as title/url pairs under shuffled integer indices, and loads each entry on demand on its
 * own thread into either a Bitmap cache or a Movie cache. doAnUpdate must run first, because
 * mallPics is filled only there and the getters look entries up by index. The fetch threads and
 * the getters share three synchronized maps keyed by index: decoded bitmaps, decoded movies, and a
 * loading flag that also steers eviction. The return methods give null until a fetch has stored
 * its result, so callers poll them together with isCurrentlyLoading.
 */
package com.obvolix.gifsviewer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class updatePicLinks {
	
	String [] returnArr;
	int currentPic = 0;
	/**
	 * Number of entries kept by the last doAnUpdate; valid indices run from 0 to noPics - 1.
	 */
	int noPics = 0;
	
	/**
	 * Insertion-ordered maps, so the first key is the earliest stored entry; each is wrapped so
	 * that single calls are synchronized, but iteration still needs a block on the map.
	 */
	Map<Integer, Bitmap> LHMIntegerBitmap = Collections.synchronizedMap(new LinkedHashMap<Integer, Bitmap>());
	Map<Integer, Movie> LHMIntegerMovie = Collections.synchronizedMap(new LinkedHashMap<Integer, Movie>());
	/**
	 * True while a fetch for that index runs or while eviction is removing it, false once a result
	 * is stored; a missing key reads as not loading.
	 */
	Map<Integer, Boolean> LHMIntegerBoolean = Collections.synchronizedMap(new LinkedHashMap<Integer, Boolean>());
	boolean [] doneLoading = new boolean [3];
	int [] needBeDisplayed = new int[3];
	
	char CROSS_PREFS_SEPARATOR = '}';
	String CROSS_PREFS_SEPARATOR_REGEXP = "\\}";
	char PREFS_SEPARATOR = '{';
	String PREFS_SEPARATOR_REGEXP = "\\{";
	
	/**
	 * Index to {title, url}; the keys are dense from 0 because the counter in doAnUpdate advances
	 * only on accepted entries.
	 */
	private Map<Integer, String []> mallPics = new TreeMap<Integer, String []>();
	positioning pos;
	public static final String updateURL = "http://www.reddit.com/r/gifs.json?limit=200";
	/**
	 * One day, 86,400,000 ms.
	 */
	private static final long UPDATE_INTERVAL = 1000 * 60 * 60 * 24; 
	Bitmap imgTooBig; 

	public updatePicLinks(float width, float height, Resources res) {
		pos = new positioning(width, height);
		imgTooBig = Bitmap.createBitmap(((BitmapDrawable)res.getDrawable(R.drawable.imgtoobig)).getBitmap());
	}
	
	// Returns the current time in seconds if an update is due, otherwise 0
	public long updateNecessary(long timeStamp) {
		long updateTime = 0;
		// Compared in seconds: with timeStamp 1000 and a current time of 87401 s, 86401 > 86400
		// returns 87401, while exactly 86400 s elapsed still returns 0.
		if ((System.currentTimeMillis() / 1000) - timeStamp > UPDATE_INTERVAL / 1000){
			updateTime = System.currentTimeMillis() / 1000;
		}
		return updateTime;
	}
	
	public void doAnUpdate() throws Exception {
		// A system property can replace the feed address; otherwise updateURL is used.
		String responseBody = executeHttpGet(System.getProperty("gifsviewer.feed", updateURL));
		
		// Expects {"data":{"children":[{"data":{...}}]}}; a missing key throws a JSONException out
		// of this method before mallPics is touched.
		JSONArray jArray = new JSONObject(responseBody).getJSONObject("data").getJSONArray("children");
		
		int j = 0;
		mallPics.clear();
		
		for (int i = 0; i < jArray.length(); i++){
			JSONObject oneThreadData = jArray.getJSONObject(i).getJSONObject("data");
			// Entries marked over_18 or hosted elsewhere are skipped without using an index.
			if (oneThreadData.getBoolean("over_18") == false && oneThreadData.getString("domain").compareTo("i.imgur.com") == 0){
				mallPics.put(j, new String [] {oneThreadData.getString("title"), oneThreadData.getString("url")});
				j++;
				Log.d("title", oneThreadData.getString("title"));
				Log.d("url", oneThreadData.getString("url"));
			}
		}
		
		shuffleMap(mallPics);
		noPics = mallPics.size();
	}
	
	/**
	 * Keeps the keys and reassigns the values in shuffled order through Entry.setValue, so the map
	 * is permuted in place; the value list has one item per entry, so the iterator never runs dry.
	 */
	public static <K, V> void shuffleMap(Map<K, V> m) {
		List<V> vals = new ArrayList<V>(m.values());
		Collections.shuffle(vals);
		Iterator<V> valIter = vals.iterator();
		for (Map.Entry<K, V> e : m.entrySet()) {
			e.setValue(valIter.next());
		}
	}
	
	public String returnText(int picNo) {
		// Throws NullPointerException for an index that mallPics lacks.
		return mallPics.get(picNo)[0];
	}
	
	public Bitmap returnBitmap(int picNo) {
		Bitmap b;
		if (LHMIntegerBitmap.containsKey(picNo)) {
			b = LHMIntegerBitmap.get(picNo);
		} else {
			b = null;
		}
		return b;
	}
	
	public Movie returnMovie(int movieNo) {
		Movie m;
		if (LHMIntegerMovie.containsKey(movieNo)) {
			m = LHMIntegerMovie.get(movieNo);
		} else {
			m = null;
		}
		return m;
	}
	
	public boolean isCurrentlyLoading(int picNo) {
		boolean b;
		// Unboxes the stored flag; an index never fetched reads as false.
		if (LHMIntegerBoolean.containsKey(picNo)) {
			b = LHMIntegerBoolean.get(picNo);
		} else {
			b = false;
		}
		return b;
	}
	
	public void loadImageOrMovie(int picNo) {
		// Skips an index that either cache already holds; movieCheck 0 (unknown index) starts no
		// thread.
		if (!LHMIntegerBitmap.containsKey(picNo) && !LHMIntegerMovie.containsKey(picNo)) {
			if (movieCheck(picNo) == 2) {
				fetchMovieThread fm = new fetchMovieThread(picNo);
				fm.start();
			} else if (movieCheck(picNo) == 1) {
				fetchPictureThread fp = new fetchPictureThread(picNo);
				fp.start();
			}
		}
	}
	
	public String returnCurrentText() {
		return mallPics.get(currentPic)[0];
	}
	
	public void cleanup() {
		// Iterating a synchronizedMap's key set must hold the map's lock; each non-null bitmap not
		// yet recycled is recycled before both caches are cleared, while loading flags are kept.
		synchronized(LHMIntegerBitmap) {
			for (int key : LHMIntegerBitmap.keySet()) {
				if (LHMIntegerBitmap.get(key) != null && !LHMIntegerBitmap.get(key).isRecycled()) 
					LHMIntegerBitmap.get(key).recycle();
			}
		}
		LHMIntegerBitmap.clear();
		LHMIntegerMovie.clear();
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	// 2 for a gif link, 1 for any other picture, 0 if the picture is unknown
	public int movieCheck(int picNo) {
		int i = 0;
		if (mallPics.containsKey(picNo)) {
			// Decides by the URL's last three characters, case-sensitive: ".../a.gif" gives 2,
			// ".../a.jpg" or ".../a.GIF" gives 1.
			if (mallPics.get(picNo)[1].substring(mallPics.get(picNo)[1].length()-3, mallPics.get(picNo)[1].length()).equals("gif")) {
				i = 2;
			} else {
				i = 1;
			}
		}
		return i;
	}
	
	private class fetchPictureThread extends Thread {
		int picNo = 0;
		
		public fetchPictureThread(int inputInt) {
			picNo = inputInt;
		}
	
    	public void run() {
    		// Set before eviction runs so this thread's own index is treated as loading and not
    		// dropped.
    		LHMIntegerBoolean.put(picNo, true);
    		try {
	    			ArrayList<Integer> evictedBitmaps = new ArrayList<Integer>();
	    			ArrayList<Integer> evictedMovies = new ArrayList<Integer>();
	    			// With more than four bitmaps cached, every entry whose flag is false is
	    			// dropped at once, not only the oldest.
	    			if (LHMIntegerBitmap.size() > 4) {
	    				try {
	    					synchronized(LHMIntegerBitmap){
		    					for (int key : LHMIntegerBitmap.keySet()) {
		    						// a picture that decoded to null is dropped like the others
		    						if (!LHMIntegerBoolean.get(key) && (LHMIntegerBitmap.get(key) == null || !LHMIntegerBitmap.get(key).isRecycled())) {
		    							// Flagged as loading while it is dropped, so other readers
		    							// do not treat it as ready.
		    							LHMIntegerBoolean.put(key, true);
		    							if (LHMIntegerBitmap.get(key) != null)
		        							LHMIntegerBitmap.get(key).recycle();
		        						evictedBitmaps.add(key);
		    						}
		    					}
		    					// Keys are removed after the loop; removing while iterating the
		    					// key set would throw ConcurrentModificationException.
		    					for (int key2 : evictedBitmaps) {
		    						LHMIntegerBitmap.remove(key2);
		    					}
	    					}
	    					// Movies are dropped by the same flag rule but need no recycling.
	    					synchronized(LHMIntegerMovie) {
	    						for (int key : LHMIntegerMovie.keySet()) {
	    							if (!LHMIntegerBoolean.get(key)) {
	    								LHMIntegerBoolean.put(key, true);
	    		    					evictedMovies.add(key);
	    							}
		    					}
	    						for (int key2 : evictedMovies) {
	    							LHMIntegerMovie.remove(key2);
	    						}
	    					}
	    					// Removing the flags makes evicted indices read as not loading, so
	    					// loadImageOrMovie can fetch them again.
	    					synchronized(LHMIntegerBoolean) {
	    						for (int key : evictedBitmaps) {
	    							LHMIntegerBoolean.remove(key);
	    						}
	    						for (int key2 : evictedMovies) {
	    							LHMIntegerBoolean.remove(key2);
	    						}
	    						evictedBitmaps.clear();
	    						evictedMovies.clear();
	    					}
	    				} catch(NullPointerException e ) {
	    					// an entry without loading state ends the clean-up early
	    				} finally {
	    					System.gc();
	    					Runtime.getRuntime().gc();
	    				}
	    			}
    			// local, so that fetch threads running at once store their own pictures
    			Bitmap prevBitmap;
    			try {
    				// On OutOfMemoryError the decode is retried once after a gc. If it fails
    				// again, a copy of the placeholder bitmap is stored instead, so that eviction,
    				// which recycles what it drops, leaves the placeholder itself intact.
    				prevBitmap = BitmapFactory.decodeStream((InputStream)new URL(mallPics.get(picNo)[1]).getContent());
    			} catch (OutOfMemoryError e) {
    				System.gc();
    				try{
    					prevBitmap = BitmapFactory.decodeStream((InputStream)new URL(mallPics.get(picNo)[1]).getContent());
    				} catch (OutOfMemoryError e2) {
    					prevBitmap = imgTooBig.copy(imgTooBig.getConfig(), false);
    				}
    			}
    			// decodeStream returns null for content it cannot decode, and that null is stored
    			// like a picture.
    			LHMIntegerBitmap.put(picNo,prevBitmap);
    			LHMIntegerBoolean.put(picNo, false);
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}	
	}
	
	private class fetchMovieThread extends Thread {
		int picNo = 0;
		
		public fetchMovieThread(int inputInt) {
			picNo = inputInt;
		}

    	public void run() {
    		LHMIntegerBoolean.put(picNo, true);
    		// With more than three movies cached, only the earliest stored one is dropped, and
    		// only if it is not loading.
    		if (LHMIntegerMovie.size() > 3) {
    			if (!LHMIntegerBoolean.get(LHMIntegerMovie.keySet().toArray()[0])) {
    				LHMIntegerMovie.remove(LHMIntegerMovie.keySet().toArray()[0]);
    			}
    		}
    		try {
    		    URL url = new URL(mallPics.get(picNo)[1]);
    		    URLConnection conn = url.openConnection();
    		    InputStream is = conn.getInputStream();
    		    BufferedInputStream bis = new BufferedInputStream(is);
    		    // BufferedInputStream supports mark/reset, and the mark spans the body length the
    		    // server reports, so the decoder can return to the start while reading.
    		    bis.mark(conn.getContentLength());
    		    LHMIntegerMovie.put(picNo, Movie.decodeStream(bis));
    		    LHMIntegerBoolean.put(picNo, false);
    		    bis.close();
    		} catch (MalformedURLException e) {
    		    e.printStackTrace();
    		} catch (IOException e) {
    		    e.printStackTrace();
    		}
    	}	
	}
	
	
	/**
	 * Reads the whole response body as text, joining lines without separators, which leaves JSON
	 * unchanged since newlines there are only whitespace.
	 */
	private static String executeHttpGet(String uri) throws Exception {
	    BufferedReader in = null;
	    try {
	        HttpClient client = new DefaultHttpClient();
	        HttpGet request = new HttpGet();
	        request.setURI(new URI(uri));
	        HttpResponse response = client.execute(request);
	        in = new BufferedReader(new InputStreamReader(response.getEntity()
	            .getContent()));
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        while ((line = in.readLine()) != null) {
	            sb.append(line);
	        }
	        // Closing here and again in finally is harmless; the finally block also closes the
	        // reader when reading throws.
	        in.close();
	        return sb.toString();
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}
}
