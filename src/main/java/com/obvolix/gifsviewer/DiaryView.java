/*
 * Shows a horizontal strip of pictures and GIF animations, each drawn as a taped polaroid with a
 * caption and counter over a tiled paper background. The constructor blocks until
 * updatePicLinks.doAnUpdate succeeds, and only then wires up touch handling. Touch input drives
 * the shared left/top offsets: one-finger moves pan, pinch and double tap change scaleFactor, and
 * lifting the finger may start background threads that keep changing left. onDraw scales the
 * canvas, tiles the background from left, and maps left to the two visible picture indexes. For
 * each index it asks updatePicLinks for a bitmap or movie, or starts a load and shows a looping
 * loader GIF.
 */
package com.obvolix.gifsviewer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DiaryView extends View implements
		View.OnTouchListener {
	String newPicsString;
	int x;
	Bitmap polaroidDraw;
	/**
	 * Of these, only screen-independent layout comes from pos; drawing below takes its coordinates
	 * from positioning rather than from these margins.
	 */
	int imageHeight = 0, imageWidth = 0 , marginWidth = 40, marginHeight = 20;

	/**
	 * left is the strip's horizontal offset in unscaled pixels, about -index * screenWidth for a
	 * settled picture; top is the vertical offset, which panBy keeps between (1 - scaleFactor) *
	 * screenHeight and 0.
	 */
	float top = 0.0f,
			left, 
			initLeft = 0.0f, initTop = 0.0f,
			deltaPanX = 0.0f, deltaPanY = 0.0f;
	boolean currentlyScaling = false;			// set while pinching, so that panning is suspended
	float polaroidLeftOffset = 6.0f, polaroidTopOffset = 6.0f,
			imageLeftOffset = 12.0f, imageTopOffset = 12.0f,
			textLeftOffset = 650.0f, textTopOffset = 64.0f;
	/**
	 * One start time is shared by every movie and set on the first movie frame drawn, so all
	 * animations and the loader run on the same clock.
	 */
	private long mMovieStart;
	Resources res;

	long lsTimer = System.currentTimeMillis();

    int currentPic = 0;
    long lastUpdate = 0;

	boolean itsAMovie = false;
	boolean[] bMovieOrPicArray = new boolean[3];
	int thresholdSwitch = 0;

	/**
	 * Guard for the constructor's retry loop; it is cleared only after doAnUpdate returns without
	 * throwing.
	 */
	private boolean updateUnsuccessfull = true;

	int screenWidth, screenHeight;
	Context lcontext;

	private ScaleGestureDetector detector;			// pinch to zoom - the according implementation
	private GestureDetector GD;
	int noFrames;

	positioning pos;

    /**
     * Source of picture count, captions, bitmaps, movies and load state; every draw and bounds
     * check goes through it.
     */
    updatePicLinks uPL;
    Movie loaderMovie;

	/**
	 * Must run on a thread that can show Toasts, and it does not return until an update has
	 * succeeded, so a device that never connects keeps it looping.
	 */
	public DiaryView(Context context, int scrWidth, int scrHeight, int lastPic, long lastUpdateTime, String lastPicsString) {
		super(context);
		
		screenWidth = scrWidth;
		screenHeight = scrHeight;
		lcontext = context;

		detector = new ScaleGestureDetector(getContext(), new ScaleListener());

		pos = new positioning(screenWidth, screenHeight);

		res = context.getResources();

		// Scaled once to exactly one screen, which is what lets drawEndlessBackground tile it with
		// a step of screenWidth.
		backgroundImage = Bitmap.createScaledBitmap(((BitmapDrawable)res.getDrawable(R.drawable.papertex9)).getBitmap(), screenWidth, screenHeight, false);
		tesaStrip = Bitmap.createScaledBitmap(((BitmapDrawable)res.getDrawable(R.drawable.tesastripskewed)).getBitmap(), (int)pos.tesaStripWidth, (int)pos.tesaStripHeight, false);
		
		this.setFocusable(true);				// important - otherwise there won't be any events the widget receives
        this.setFocusableInTouchMode(true);		// important - otherwise there won't be any events the widget receives

		this.setOnTouchListener(this);		// register current class as touch-handler


        currentPic = lastPic;
		// Picture n sits one screen width further left per index; for picture 3 on a 720-pixel
		// screen, left starts at -2160.
		left = -currentPic * screenWidth;
		lastUpdate = lastUpdateTime;
		newPicsString = lastPicsString;

        uPL = new updatePicLinks(screenWidth, screenHeight, res);
		
		long wait = System.currentTimeMillis();

		// retry the update once per second until it succeeds, sleeping between the checks
		while (updateUnsuccessfull == true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Checked every 100 ms, so the first attempt happens only after slightly more than a
			// second has passed.
			if ((System.currentTimeMillis() - wait) > 1000) {
				wait = System.currentTimeMillis();
				try {
					uPL.doAnUpdate();
					updateUnsuccessfull = false;
					Toast.makeText(context, "done", Toast.LENGTH_SHORT).show();			// successfully loaded a string from the server
				} catch (Exception loadException) {											// - maybe we don't have an internet connection
					Toast.makeText(context, "loading...", Toast.LENGTH_SHORT).show();
					loadException.printStackTrace();
				}
			}
		}
		
		InputStream gifLoader = null;
        try {
            gifLoader = context.getAssets().open("riesenradloader150x150.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the asset could not be opened, gifLoader is still null at this point.
        loaderMovie = Movie.decodeStream(gifLoader);


		scaleFactor = 1.0f;
		GD = new GestureDetector(context, new GestureListener());
	}


	/* --------------- GestureListener class  --------------- */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
	    /**
	     * Reports the down event as handled so the detector goes on to recognise the double tap.
	     */
	    @Override
	    public boolean onDown(MotionEvent e) {
	        return true;
	    }
	    // event when double tap occurs
	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	        float x = e.getX();
	        float y = e.getY();

	        Log.d("Double Tap", "Tapped at: (" + x + "," + y + ")");
	        // Sets an absolute zoom rather than multiplying the current one; the tap position is
	        // only logged.
	        scaleFactor = 1.5f;
	        invalidate();
	        
	        return true;
	    }
	}

    /**
     * Indexes outside 0 to noPics - 1 are ignored, leaving both currentPic and left unchanged.
     */
    public void setPic(int lPic) {
        if((lPic >= 0) && (lPic < uPL.noPics)) {
            currentPic = lPic;
    		left = -currentPic * screenWidth;
        } 
    }

    public int getNoPics() {
        return uPL.noPics;
    }

	/**
	 * postInvalidate lets this be called from any thread.
	 */
	private void transformXY(float xPosition, float yPosition) {
		left = xPosition;
		top = yPosition;

		this.postInvalidate();
	}

	/**
	 * Deltas are divided by the zoom so a finger move covers the same on-screen distance; at scale
	 * 2, a 100-pixel drag moves left by 50.
	 */
	public void panBy(float dX, float dY, float scaleFactor) {
		float dx = dX/scaleFactor;			// compensate for the current zoom
		float dy = dY/scaleFactor;

		// While left is zero or positive, only moves that decrease left are applied, so the strip
		// cannot be dragged further right past its start.
		if (left >= 0) {				// if we're going to the right there's not to much to say about zero
			if (dx > 0) {
				left = left + (-dx);
			}
		} else {
			left	= left + (-dx);
		}

		top	 = top	+ (-dy);

		// oberer rand allso nicht rausschieben, untere 
		top = (top > 0) ? 0 : top;
		// At scale 1 the bound is 0, so top is pinned; at 1.5 with a 1280-pixel screen, top may
		// range from -640 to 0.
		top = (top < (1-this.scaleFactor)*screenHeight) ? (1-this.scaleFactor)*screenHeight : top;

		this.postInvalidate();
	}
	
	/**
	 * For a positive offset the index counts down from noPics; for a negative one it is the number
	 * of whole screens passed, each plus x.
	 */
	private int whichPicComesHere(float currX) {
		int pictureCounter = 0;
		
		if (currX >= 0) {
			float percentage = ((float) screenWidth*uPL.noPics - currX) / screenWidth;
			pictureCounter = (int)Math.floor(percentage) + x;
		} else {
			float percentage = Math.abs(currX) / screenWidth;
			pictureCounter = (int)Math.floor(percentage + x);
		}
		return pictureCounter;
	}

	/**
	 * The sign of currX is ignored, so positive and negative offsets of the same size give the
	 * same pair.
	 */
	private int[] whichTwoPicsAreShowing(float currX) {
		int picArray[] = new int[2];
		// Maps the offset to a fractional picture index wrapped by noPics; example: left -1080 on
		// a 720 screen gives 1.5, so pictures 1 and 2 are visible, and on an exact boundary both
		// entries are equal; past the last picture the second wraps to picture 0.
		float percentage = ((Math.abs(currX) / screenWidth) % uPL.noPics) ;
		
		picArray[0] = (int) Math.floor(percentage);
		picArray[1]	= (int) (Math.ceil(percentage) % uPL.noPics);
		return picArray;
	}

	/**
	 * Both detectors see every event before the pan logic, so a pinch can set currentlyScaling
	 * before a move in the same gesture would pan.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		GD.onTouchEvent(event);

	 	if (event.getAction() == MotionEvent.ACTION_DOWN) {
			currentlyScaling = false;
			initLeft = event.getX();
			initTop = event.getY();
		} else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (currentlyScaling == false)) {
			// Deltas are relative to the previous event, not to the touch-down point, because the
			// anchor is moved on after each move.
			deltaPanX	=	initLeft	-	event.getX();
			deltaPanY	=	initTop		-	event.getY();

			initLeft = event.getX();
			initTop = event.getY();

			this.panBy(deltaPanX, deltaPanY, scaleFactor);
		} else if ((event.getAction() == MotionEvent.ACTION_UP) && (currentlyScaling == false)) {
			// The last move delta becomes the starting speed of a decaying glide; deltaY is always
			// 0 here, so the glide is horizontal only.
			if (((left + (-deltaPanX)) < 0)) {
				slideOutAnimation sou = new slideOutAnimation(deltaPanX, 0.0f);
				sou.start();
			}
			// Snaps once the offset inside the current screen reaches a third of the width; on 720
			// pixels that threshold is 240.
			if ((Math.abs(left) % screenWidth >= screenWidth/3.0f)) {
				// Java's remainder keeps the sign of left; for left -1000 on a 720 screen, the
				// remainder is -280 and the snap pushes left back toward -720.
				float panBy = left % screenWidth;
				panOver snap = new panOver(panBy);
				snap.start();
			}	
		}

		return true;
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		// Scaling the whole canvas here is why every later coordinate is in unscaled units.
		canvas.scale(scaleFactor, scaleFactor);
		drawEndlessBackground(canvas, left, top);
		drawEndlessPictures(canvas, left, top);
	}


    /**
     * Used for the loader animation: the movie is drawn at native size and only the caption is
     * scaled by minimizeFactor.
     */
    private void drawAMovieWithPolaroid(Canvas canvasToDraw, Movie animationToDraw, float leftOffsetLocal, String currentText) {	// leftOffseLocal - the offset of canvas.translate

		float minimizeFactor = pos.returnMinimizeFactor(animationToDraw.width(), animationToDraw.height());

		long now = SystemClock.uptimeMillis();

		// A value of 0 means no movie frame has been drawn yet.
		if (mMovieStart == 0) { // first time
			mMovieStart = now;
		}

		if (animationToDraw != null) {

			int dur = animationToDraw.duration();
			// A duration of 0 is replaced by 1000 ms so the modulo below never divides by zero.
			if (dur == 0) {
				dur = 1000;
			}

			// Elapsed time wrapped into the movie's length; 2500 ms elapsed on a 1000 ms GIF shows
			// the frame at 500 ms.
			int relTime = (int)((now - mMovieStart) % dur);

			animationToDraw.setTime(relTime);
			animationToDraw.draw(canvasToDraw, pos.imageTopX + leftOffsetLocal, top + pos.imageTopY);
		}

		canvasToDraw.scale(minimizeFactor, minimizeFactor);
		canvasToDraw.save();
		canvasToDraw.translate(leftOffsetLocal/minimizeFactor + (pos.textTopX/minimizeFactor), top/minimizeFactor + (pos.textTopY/minimizeFactor));
		pos.drawPositionedFont(canvasToDraw, "fonts/sfzimmerman.ttf", leftOffsetLocal, top, 24, currentText, Color.BLACK, lcontext, minimizeFactor);
		canvasToDraw.restore();
		// The scale is undone by its inverse rather than restore, because save was called after
		// scaling.
		canvasToDraw.scale(1.0f/minimizeFactor, 1.0f/minimizeFactor);

		// Each movie draw schedules the next frame, which keeps animations and the loader running
		// and keeps onDraw re-checking load state.
		this.postInvalidate();
	}

	/**
	 * Draws inside a canvas scaled by minimizeFactor; positions are divided by it so they land at
	 * the positioning coordinates on screen, while the movie's native size shrinks with the scale.
	 */
	private void drawAMovieWithPolaroid(Canvas canvasToDraw, Movie animationToDraw, float leftOffsetLocal, int animNumber) {	// leftOffseLocal - the offset of canvas.translate

		float minimizeFactor = pos.returnMinimizeFactor(animationToDraw.width(), animationToDraw.height());

		Paint mShadow = new Paint();

		canvasToDraw.scale(minimizeFactor, minimizeFactor);
		// The blur is divided by minimizeFactor so it keeps about 7 screen pixels after scaling,
		// and the shadowed rectangle gives the frame behind the movie.
		mShadow.setShadowLayer(7.0f/minimizeFactor, 5.0f, 5.0f, Color.BLACK);
		canvasToDraw.drawRect(pos.imageTopX/minimizeFactor + leftOffsetLocal/minimizeFactor, top/minimizeFactor + (pos.imageTopY/minimizeFactor), leftOffsetLocal/minimizeFactor + pos.imageTopX/minimizeFactor + animationToDraw.width(), top/minimizeFactor + pos.imageTopY/minimizeFactor + animationToDraw.height(), mShadow);

		long now = SystemClock.uptimeMillis();

		if (mMovieStart == 0) { // first time
			mMovieStart = now;
		}

		if (animationToDraw != null) {

			int dur = animationToDraw.duration();
			if (dur == 0) {
				dur = 1000;
			}

			int relTime = (int)((now - mMovieStart) % dur);

			animationToDraw.setTime(relTime);
			animationToDraw.draw(canvasToDraw, leftOffsetLocal/minimizeFactor + (pos.imageTopX/minimizeFactor), top/minimizeFactor + pos.imageTopY/minimizeFactor);
		}

		canvasToDraw.save();
		canvasToDraw.translate(leftOffsetLocal/minimizeFactor + (pos.textTopX/minimizeFactor), top/minimizeFactor + (pos.textTopY/minimizeFactor));
		// Text size 24 is divided by the factor so it ends up near 24 on screen regardless of
		// image size.
		pos.drawPositionedFont(canvasToDraw, "fonts/sfzimmerman.ttf", 0, 0, (int)(24.0f / minimizeFactor), uPL.returnText(animNumber), Color.BLACK, lcontext, minimizeFactor);
		// The counter sits countTextTopY below the caption; it shows the zero-based index, so the
		// first of five reads 0/5.
		canvasToDraw.translate(0.0f, pos.countTextTopY/minimizeFactor);
		pos.drawPositionedFont(canvasToDraw, "fonts/sfzimmerman.ttf", 0, 0, (int)(24.0f / minimizeFactor), animNumber + "/" + uPL.noPics, Color.BLACK, lcontext, minimizeFactor);
		canvasToDraw.restore();

		// Drawn after the image so the tape overlaps its top edge.
		canvasToDraw.drawBitmap(tesaStrip, leftOffsetLocal/minimizeFactor + pos.tesaStripTopX/minimizeFactor, top/minimizeFactor + pos.tesaStripTopY/minimizeFactor, null);
		canvasToDraw.scale(1.0f/minimizeFactor, 1.0f/minimizeFactor);

		this.postInvalidate();
	}
	
	/**
	 * Same layout as the movie version, but text is drawn before the image, and there is no
	 * postInvalidate because a still picture needs no further frames.
	 */
	private void drawAPicWithPolaroid(Canvas canvasToDraw, Bitmap imageToDraw, float leftOffsetLocal, int imageMark) {	// leftOffsetLocal - is the offset caused by canvas.translate
		
		float minimizeFactor = pos.returnMinimizeFactor(imageToDraw.getWidth(), imageToDraw.getHeight());

		canvasToDraw.scale(minimizeFactor,minimizeFactor);
		canvasToDraw.save();
		canvasToDraw.translate(leftOffsetLocal/minimizeFactor + (pos.textTopX/minimizeFactor), top/minimizeFactor + (pos.textTopY/minimizeFactor));
		pos.drawPositionedFont(canvasToDraw, "fonts/sfzimmerman.ttf", 0, 0, (int)(24.0f / minimizeFactor), uPL.returnText(imageMark), Color.BLACK, lcontext, minimizeFactor);
		canvasToDraw.translate(0.0f, pos.countTextTopY/minimizeFactor);
		pos.drawPositionedFont(canvasToDraw, "fonts/sfzimmerman.ttf", 0, 0, (int)(24.0f / minimizeFactor), imageMark + "/" + uPL.noPics, Color.BLACK, lcontext, minimizeFactor);
		canvasToDraw.restore();

		Paint mShadow = new Paint();
		// The shadow is cast by a rectangle the size of the bitmap, drawn before the bitmap so
		// only the shadow shows around it.
		mShadow.setShadowLayer(7.0f/minimizeFactor, 5.0f, 5.0f, Color.BLACK);
		canvasToDraw.drawRect(pos.imageTopX/minimizeFactor + leftOffsetLocal/minimizeFactor, top/minimizeFactor + (pos.imageTopY/minimizeFactor), leftOffsetLocal/minimizeFactor + pos.imageTopX/minimizeFactor + imageToDraw.getWidth(), top/minimizeFactor + pos.imageTopY/minimizeFactor + imageToDraw.getHeight(), mShadow);

		canvasToDraw.drawBitmap(imageToDraw, leftOffsetLocal/minimizeFactor + pos.imageTopX/minimizeFactor, top/minimizeFactor + pos.imageTopY/minimizeFactor, null);
		canvasToDraw.drawBitmap(tesaStrip, leftOffsetLocal/minimizeFactor + pos.tesaStripTopX/minimizeFactor, top/minimizeFactor + pos.tesaStripTopY/minimizeFactor, null);
		canvasToDraw.scale(1.0f/minimizeFactor, 1.0f/minimizeFactor);
	}


	/**
	 * Shows picture 2 at the current offset, or, when it is absent and not already loading, starts
	 * its load and draws the loader once.
	 */
	private void drawEndlessPictures2(Canvas canvas, float left, float top) {
		float leftLocal = (left % screenWidth);

		
		if (uPL.returnBitmap(2) != null) {
			drawAPicWithPolaroid(canvas, uPL.returnBitmap(2), leftLocal, 2);
		} else if (uPL.isCurrentlyLoading(2) == false) {
			uPL.loadImageOrMovie(2);
            drawAMovieWithPolaroid(canvas, loaderMovie, leftLocal, "loading...");
		}
	}

	
	private void drawEndlessPictures(Canvas canvas, float left, float top) {
		int[] twoPics = whichTwoPicsAreShowing(left);
		// The remainder lies strictly between -screenWidth and screenWidth and is where the first
		// visible picture starts.
		float leftLocal = (left % screenWidth);
		
		// first picture
        int pictureCounter = twoPics[0];
        // Updated on every draw as a side effect, so currentPic always follows the first visible
        // picture rather than setPic alone.
        currentPic = pictureCounter;
        
		// movieCheck returns 2 for a movie and 1 for a bitmap; any other value draws nothing for
		// this slot.
		if (uPL.movieCheck(pictureCounter) == 2) {		// is a Movie // = gif
            Movie animationToDraw = uPL.returnMovie(pictureCounter);
            if (animationToDraw != null) {
            	drawAMovieWithPolaroid(canvas, animationToDraw, leftLocal, pictureCounter);
            } else {
            	// The loading check keeps each frame from starting another load for the same index
            	// while one is running.
            	if (uPL.isCurrentlyLoading(pictureCounter) == false) {
            		uPL.loadImageOrMovie(pictureCounter);
            	}
                // The loader's own postInvalidate keeps frames coming, so this branch is
                // re-checked until the content arrives.
                drawAMovieWithPolaroid(canvas, loaderMovie, leftLocal, "loading...");
            }
		} else if (uPL.movieCheck(pictureCounter) == 1) {				// is a Bitmap
            Bitmap imageToDraw = uPL.returnBitmap(pictureCounter);
    		if ((imageToDraw != null) && (!imageToDraw.isRecycled())) {
    			drawAPicWithPolaroid(canvas, imageToDraw, leftLocal, pictureCounter);
    		} else {
    	        if (uPL.isCurrentlyLoading(pictureCounter) == false) {
    	        	uPL.loadImageOrMovie(pictureCounter);
    	        }
                drawAMovieWithPolaroid(canvas, loaderMovie, leftLocal, "loading...");
    		}
		} 
 
		// The second picture is drawn one screen to the right of the first.
		leftLocal += screenWidth;
		
		// second picture
        pictureCounter = twoPics[1];
        
		if (uPL.movieCheck(pictureCounter) == 2) {				// is a Movie // = gif
            Movie animationToDraw = uPL.returnMovie(pictureCounter);
            if (animationToDraw != null) {
            	drawAMovieWithPolaroid(canvas, animationToDraw, leftLocal, pictureCounter);
            } else {
            	if (uPL.isCurrentlyLoading(pictureCounter) == false) {
            		uPL.loadImageOrMovie(pictureCounter);
            	}
                drawAMovieWithPolaroid(canvas, loaderMovie, leftLocal, "loading...");
            }
		} else if (uPL.movieCheck(pictureCounter) == 1) {				// is a Bitmap
            Bitmap imageToDraw = uPL.returnBitmap(pictureCounter);
    		if ((imageToDraw != null) && (!imageToDraw.isRecycled())) {
    			drawAPicWithPolaroid(canvas, imageToDraw, leftLocal, pictureCounter);
    		} else {
    	        if (uPL.isCurrentlyLoading(pictureCounter) == false) {
    	        	uPL.loadImageOrMovie(pictureCounter);
    	        }
                drawAMovieWithPolaroid(canvas, loaderMovie, leftLocal, "loading...");
    		}
		}
	}

   /**
    * Applied to the whole canvas in onDraw; pinch keeps it at 1.0 or above, and a double tap sets
    * it to 1.5.
    */
   float scaleFactor;
   Bitmap backgroundImage, tesaStrip;
	
	private void drawEndlessBackground(Canvas canvas, float left, float top) {
		// For left -1000 on a 720 screen, leftLocal is -280, so the copies land at -280 and 440
		// and cover the whole screen.
		float leftLocal = (left % screenWidth);
		canvas.drawBitmap(backgroundImage, leftLocal, top, null);					// this gets us a continous tape layer


		// A negative remainder leaves a gap on the right and a positive one a gap on the left, so
		// the second copy goes on the matching side.
		if (left < 0) {
			canvas.drawBitmap(backgroundImage, leftLocal + screenWidth, top, null);	// this gets us a continous tape layer
		} else {
			canvas.drawBitmap(backgroundImage, leftLocal - screenWidth, top, null);	// this gets us a continous tape layer
		}
		
	}
	

	/* ----------------------- Loading BitMaps from the web ----------------- */
	public static Bitmap loadBitmap(String url) throws MalformedURLException, IOException {
		// Performs blocking network I/O on the calling thread.
		return BitmapFactory.decodeStream((InputStream)new URL(url).getContent());
	}

	/**
	 * Snap animation on its own thread: it moves left by a decaying step until the step falls
	 * below about one pixel, then runs a second, reversed pass to take back the overshoot.
	 */
	private class panOver extends Thread {
		/**
		 * panningSpeed is the per-step decay ratio and percOverShoot the fraction added past the
		 * target.
		 */
		double deltaX = 10.0, panningSpeed = 0.8, stepNo = 0.0, startSpeed = 0.0, overshoot = 0.0, percOverShoot = 0.2;
	
		public panOver(float lDeltaX) {
			this.constructor(lDeltaX);
		}
		
		private void constructor(double lDeltaX) {
			// The target is overshot by 20%; a snap of -280 becomes a travel of -336.
			overshoot = percOverShoot * lDeltaX;
			deltaX = overshoot + lDeltaX;
			// One step per 5 pixels of travel; for 336 pixels that gives 67.2.
			stepNo = Math.abs(deltaX) / 5.0;
			// This is the first term of a geometric series with ratio panningSpeed whose stepNo
			// terms sum to deltaX; for -336 it is about -67.2.
			startSpeed = deltaX * (1-panningSpeed) / (1-(Math.pow(panningSpeed, stepNo)));
		}
		
		@Override
	public void run() {
			// Each step decays the speed before applying it, and postInvalidate is used because
			// run executes off the UI thread.
			while (Math.abs(startSpeed) >= 0.99) {
				startSpeed = startSpeed * panningSpeed;
				left	= (float)(left	+ (-startSpeed));
				postInvalidate();
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Restarts with the overshoot reversed so the second loop moves left back by about
			// that amount.
			this.constructor(-overshoot);
			while (Math.abs(startSpeed) >= 0.99) {
				startSpeed = startSpeed * panningSpeed;
				left	= (float)(left	+ (-startSpeed));
				postInvalidate();
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Glide after a lifted finger: each step shrinks the deltas by 0.85, so the strip travels
	 * about 5.7 times the starting delta before stopping.
	 */
	private class slideOutAnimation extends Thread {
		float deltaX = 10.0f, deltaY = 10.0f;
				
		public slideOutAnimation(float deltaXStart, float deltaYStart) {
			deltaX = deltaXStart;
			deltaY = deltaYStart;
		}
		
		@Override
		public void run() {
			float decreasingProduct = 0.85f;
			// Stops once both deltas are below about one pixel; a 20-pixel start needs roughly 20
			// steps, or 300 ms.
			while ((Math.abs(deltaX) >= 0.99) || (Math.abs(deltaY) >= 0.99)) {
				deltaX = deltaX * decreasingProduct;
				deltaY = deltaY * decreasingProduct;
				left	= left	+ (-deltaX);
				top	= top	+ (-deltaY);
				postInvalidate();
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
// ---------------------------------------- Scale Gesture Detector - detects pinch to zoom ---------------------- 

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Don't let the object get too small or too large.
			
			
			currentlyScaling = true;
			// The per-event factor is clamped to 0.1 to 5, and changes within 0.5% of 1 are
			// ignored, so small jitter does not redraw.
			float preScaleFactor = Math.max(0.1f, Math.min(detector.getScaleFactor(), 5.0f));
			if (Math.abs(preScaleFactor - 1.0f) > 0.005) {
				// Zoom never goes below 1; for example, at 1.2 a pinch factor of 0.8 gives 0.96,
				// which is raised to 1.0, and there is no upper bound.
				scaleFactor = Math.max(1.0f, scaleFactor*preScaleFactor);
				invalidate();
			}
			return true;
		}
	}
	
	/**
	 * Delegates to updatePicLinks, which holds the loaded content.
	 */
	public void cleanup() {
		uPL.cleanup();
	}

}
