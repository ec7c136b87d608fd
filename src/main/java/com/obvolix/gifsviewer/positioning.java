/*
 * Derives a fixed layout from the screen size: the constructor sets positions and size limits for
 * the picture, frame, strip and text as fractions of screen width and height. The return methods
 * scale a source size against those limits. drawPositionedFont renders text through an off-screen
 * TextView laid out on the given canvas.
 */
package com.obvolix.gifsviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class positioning {

private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
private Typeface mFace;

int polaroidWidth = 0;
int polaroidHeight = 0;

//screen
float screenWidth = 0;
float screenHeight = 0;

//image fields
float imageTopX = 0;
float imageTopY = 0;
float imageWidth = 0;
float imageHeight = 0;
float imageMaxW = 0;
float imageMaxH = 0;
float polaroidTopX = 0;
float polaroidTopY = 0;
float polaroidMaxW = 0;
float polaroidMaxH = 0;
float tesaStripTopX = 0;
float tesaStripTopY = 0;
float tesaStripWidth = 0;
float tesaStripHeight = 0;
float textTopX = 0;
float textTopY = 0;
float textMaxW = 0;
float textMaxH = 0;
float countTextTopY = 0;
float countTextTopX = 0;

/**
 * For a 480x800 screen, the image starts at (15.84, 28) with limits 320x720. The text column
 * starts at x 340 and is 160 wide, and the count text sits at (432, 560).
 */
public positioning(float screenx, float screeny){
	
	screenWidth = screenx;
	screenHeight = screeny;
	
	imageTopX = 0.033f * screenx;
	imageTopY = screeny * 3.5f/100f;
	
	imageWidth = screenx*2/3f - 0.1f - 2;
	imageHeight = screeny * 6/10f-2 ;
	
	imageMaxW = screenx*2/3f;
	imageMaxH = screeny * 9/10f;
	
	polaroidTopX = imageTopX *0.1f/100;
	polaroidTopY = imageTopY * 78/100f;
	
	polaroidMaxW = imageMaxW * 70/100f;
	polaroidMaxH = imageMaxH * 105/100f;
	
	//tesa strip
	tesaStripTopX = -2 * screenx /100f;
	tesaStripTopY = -5 * screeny /100f;
	
	tesaStripWidth = 20*screenx/100f;
	// The height is also taken from screen width, so the strip is square: 96x96 on a 480-wide
	// screen.
	tesaStripHeight = 20*screenx/100f;
	
	
	textTopX = 17f/24f * screenx;
	textTopY = 10f/100f * screeny;
	
	
	textMaxW = 8f/24f * screenx;
	textMaxH = 8f/10f * screeny;
	

	mPaint.setTextSize(34);
	mPaint.setColor(Color.BLACK);
	
	countTextTopX = 90f/100f * screenx;
	countTextTopY = 70f/100f * screeny;
}

public int[] returnNewDimensionsPolaroid(float oldw,float oldh){
	
		// Grows width by 10% and height by 20%, so 200x100 becomes 220x120.
		oldw = oldw * (110/100f);
		oldh = oldh * (120/100f);
	
	return new int[] { (int) oldw , (int) oldh };
	
}

public float returnMinimizeFactor(float oldw,float oldh){
	
	float minimizeFactor = 1f;
	//container bigger than image,normal case
	
	if(oldw > imageMaxW && oldh > imageMaxH){
		
		// one should be resized to smaller side
		
		float divByThis = (oldw/imageMaxW > oldh/imageMaxH)?oldw:oldh ;
		float multByThis = (oldw/imageMaxW > oldh/imageMaxH)?imageMaxW:imageMaxH;

		minimizeFactor = multByThis/divByThis;
		
	}else if(oldh > imageMaxH){
		//width smaller than maxW but height bigger -> height has to be resized
		
		minimizeFactor = imageMaxH / oldh;
		
	}else if(oldw > imageMaxW){
		
		minimizeFactor = imageMaxW / oldw;
		
	}
	
	return minimizeFactor;
}

/**
 * When both sides are too large the side that overflows more is clamped, so both fit; every result
 * is reduced by 5 px.
 */
public int[] returnNewDimensionsImage(float oldw,float oldh){
	
	float newWidth = 0;
	float newHeight = 0;
	
	float aspectRatio = oldw/oldh;
	
	if(oldw > imageMaxW && oldh > imageMaxH){
		
		// With the same limits, 640x1080 has aspect 0.593. The height is min(720, 540) = 540 and
		// the width 320, returned as 315x535 because the cast applies before 5 is subtracted.
		newHeight = Math.min(imageMaxH, imageMaxW / aspectRatio);
		newWidth = newHeight * aspectRatio;
		
	}else if(oldw > imageMaxW){
		
		newWidth = imageMaxW;
		newHeight = newWidth / aspectRatio;
		
	}else if(oldh > imageMaxH){
		
		newHeight = imageMaxH;
		newWidth = newHeight * aspectRatio;
		
	}else{
		
		newWidth = oldw;
		newHeight = oldh;
		
	}
	
	return new int[] { (int) newWidth-5 , (int) newHeight -5};
	
}

public void setNewDimensionsPolaroidFromMovie(float oldw,float oldh){
	
	polaroidWidth=(int) oldw;
	polaroidHeight=(int) oldh;
	
}

public int[] returnNewDimensionsText(int oldw,int oldh){

	float newWidth = 0;
	float newHeight = 0;
	
	float aspectRatio = (float)oldw/oldh;
	
	// Width is checked first, so only one side is clamped. A source inside both limits leaves both
	// values at 0 and returns [0, 0].
	if(oldw > textMaxW){
		
		newWidth = textMaxW;
		newHeight = newWidth / aspectRatio;
		
	}else if(oldh > textMaxH){
		
		newHeight = textMaxH;
		newWidth = newHeight * aspectRatio;
		
	}
	
	// The cast binds before the multiply. With textMaxW 160, a 320x100 source gives 160x50,
	// returned as 1600x500.
	return new int[] { (int) newWidth*10 , (int) newHeight*10};
	
}

public void drawPositionedFont(Canvas canvas,String path,float x,float y,int tSize,String text,int color,Context context,float minimizer){
	
	
	mPaint.setColor(color);
	mPaint.setTextSize(tSize);
	 // The typeface is loaded from assets on every call.
	 mFace = Typeface.createFromAsset(context.getAssets(), path);
	 
	 
	 
	 LinearLayout textLayout = new LinearLayout(context);
	
	float widthPerChar = 0.1f*tSize;
	
	int regardedTextChars = text.length();
	
	int possibleCharsPerLine = (int)(textMaxW / (regardedTextChars*widthPerChar) );
	
	 TextView textAbout = new TextView(context);
	 textAbout.setVisibility(View.VISIBLE);
	 textAbout.setTypeface(mFace);
	 textAbout.setText(text.replace("&quot;", "\""));
	 // TextView sizes are in scaled pixels, unlike the Paint size set above.
	 textAbout.setTextSize(tSize);
	 textAbout.setTextColor(color);
	 // The width grows as minimizer shrinks: textMaxW 160 with minimizer 0.5 gives 320 px.
	 textAbout.setWidth((int) (textMaxW/minimizer));

	 textLayout.addView(textAbout);

	 

	textLayout.measure(canvas.getWidth(), canvas.getHeight());
	textLayout.layout(0, 0, canvas.getWidth(), canvas.getHeight());


	// Because layout starts at (0, 0), the text is drawn at the canvas's current origin.
	textLayout.draw(canvas);
	
}

}
