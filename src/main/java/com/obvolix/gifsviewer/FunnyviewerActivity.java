/*
 * Shows a picture viewer screen. On creation it restores the last picture, update time and update
 * string from a private settings file, builds a DiaryView from them, and places that view next to
 * a banner ad sized to the screen width. A menu item opens a seek bar dialog, and the position
 * chosen there is handed to the view when OK is pressed. The view's current state is written back
 * to the same three keys by a background thread every few seconds, by the OK button and by onStop.
 * onDestroy stops that thread and detaches the view tree.
 */
package com.obvolix.gifsviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

public class FunnyviewerActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    Float left = 0f;
    Float top = 0f;

    Float polaroidLeftOffset = 6f;
    Float polaroidTopOffset = 6f;
    private char CROSS_PREFS_SEPARATOR = '}'; // cross system character separator
    private String CROSS_PREFS_SEPARATOR_REGEXP = "\\}";
    Context lContext;
    DiaryView dv;
    private static final String PREFS_NAME = "fvsettings";
    /**
     * These restored values are read once in onCreate and only passed to the DiaryView
     * constructor.
     */
    int lastPic = 0;
    long lastUpdate = 0;
    String lastUpdateString;
    /**
     * Holds the last seek bar position reported by onProgressChanged, which is applied only in
     * onClick.
     */
    int newPic = 0;

    private final int goToDialog=1;

    private static final int BANNER_AD_WIDTH = 320;

    /*Banner sizes: 320x50, 480x60 and the IAB leaderboard (728x90)*/
    private static final int BANNER_AD_HEIGHT = 50;
    private static final int MED_BANNER_WIDTH = 480;
    private static final int MED_BANNER_HEIGHT = 60;
    private static final int IAB_LEADERBOARD_WIDTH = 728;
    private static final int IAB_LEADERBOARD_HEIGHT = 90;
    MMAdView adView;
    /**
     * Started at the end of onCreate and interrupted in onDestroy.
     */
    Thread saver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Display display = getWindowManager().getDefaultDisplay();

        lContext = getApplicationContext();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        lastPic = settings.getInt("lastPic", 0);
        lastUpdate = settings.getLong("lastUpdate", 0);
        lastUpdateString = settings.getString("lastUpdateString","");

        MMSDK.initialize(this);

        adView =new MMAdView(this);


        adView.setApid("YOUR_APID");
        adView.setId(MMSDK.getDefaultAdId());

        //determine the best size to use for the banner ad
        int bestWidth =BANNER_AD_WIDTH;
        int bestHeight = BANNER_AD_HEIGHT;
        // Tries the widest banner first, then 480, then keeps the 320x50 default. On a 600 dp wide
        // screen the leaderboard fails and 480x60 is chosen.
        if(canFit(IAB_LEADERBOARD_WIDTH)){

            bestWidth = IAB_LEADERBOARD_WIDTH;
            bestHeight = IAB_LEADERBOARD_HEIGHT;

        }else if(canFit(MED_BANNER_WIDTH)){

            bestWidth= MED_BANNER_WIDTH;
            bestHeight = MED_BANNER_HEIGHT;

        }
        adView.setWidth(bestWidth);
        adView.setHeight(bestHeight);

        //convert the ad size from dip to pixels
        int bestWidthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bestWidth, getResources().getDisplayMetrics());
        int bestHeightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bestHeight, getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(bestWidthInPixels, bestHeightInPixels);
        pm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(pm);

        // The height passed is the display height less 80 px. dv must exist before the saver
        // starts, because saveSettings reads its fields.
        dv = new DiaryView(lContext,display.getWidth(),display.getHeight()- 80,lastPic,lastUpdate,lastUpdateString);
        setContentView(R.layout.main);
        RelativeLayout rl = (RelativeLayout) findViewById((R.id.mainrel));
        LinearLayout arl = (LinearLayout) findViewById(R.id.adwrapper);
        rl.addView(dv);

        LinearLayout.LayoutParams paramsw = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsw.weight = 1;
        paramsw.gravity = Gravity.CENTER;
        arl.addView(adView,paramsw);

        adView.getAd();

        // Started last so that dv is already set when the first saveSettings runs on this thread.
        saver = new saveInIntervalls();
        saver.start();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = true;
        switch (item.getItemId()) {
            case R.id.gotomenu:

                // showDialog calls onCreateDialog only the first time for this id and reuses the
                // cached dialog afterwards. The seek bar range and start position therefore stay
                // as they were set then.
                showDialog(goToDialog);

                break;
            default:
                wasHandled = super.onOptionsItemSelected(item);
                break;
        }
        return wasHandled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case goToDialog:

                dialog = new Dialog(FunnyviewerActivity.this);

                dialog.setContentView(R.layout.gotodialog);
                dialog.setTitle("select a pic");
                SeekBar sb = (SeekBar) dialog.findViewById(R.id.SeekBarGoTo);
                // The bar's range is 0 to getNoPics() inclusive.
                sb.setMax(dv.getNoPics() );
                sb.setOnSeekBarChangeListener(this);
                // When setProgress moves the bar it also reports through onProgressChanged, so
                // newPic starts equal to currentPic.
                sb.setProgress(dv.currentPic);
                Button okButton = (Button) dialog.findViewById(R.id.goToOk);
                okButton.setOnClickListener(this);
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic changes count too. Nothing reaches the view until
        // OK is pressed.
        newPic = progress;

    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
            // v is not checked because the OK button is the only view registered with this
            // listener. Saving here stores the jump without waiting for the next interval, and
            // invalidate makes the view redraw with the new picture.
            dv.setPic(newPic);
            saveSettings();
            dismissDialog(goToDialog);

            dv.invalidate();
    }

    private class saveInIntervalls extends Thread{

        public saveInIntervalls(){
            super();
        }

        @Override
        public void run(){

            // Saves every 3000 ms until onDestroy interrupts it.
            while(true){
                saveSettings();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
            }

        }

    }

    /**
     * Writes the view's live state, not the values read at start, under the keys onCreate reads
     * back. commit blocks until the write finishes. This method is called from both the UI thread
     * and the saver thread.
     */
    private void saveSettings(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lastPic", dv.currentPic);
        editor.putLong("lastUpdate", dv.lastUpdate);
        editor.putString("lastUpdateString", dv.newPicsString);
        editor.commit();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        // Saves before the activity leaves the screen, covering any change made since the last
        // interval.
        saveSettings();
        super.onStop();
    }
    /**
     * Helper to figure out if the device has a large enough screen
     * to show the ad size you have chosen
     */
    protected boolean canFit(int adWidth) {
        int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Compares against the full screen width in pixels. At density 2, a 480 dp banner needs
        // 960 px.
        return metrics.widthPixels >= adWidthPx;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // If the interrupt arrives during saveSettings, the flag stays set, so the next sleep
        // throws at once and the thread returns.
        saver.interrupt();
        // Clears every background callback and child view below the root layout.
        unbindDrawables(findViewById(R.id.mainrel));
        dv.cleanup();
        System.gc();

    }

    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);

        }
        if (view instanceof ViewGroup) {
            // Recurses into children first. removeAllViews runs only after the loop, so the
            // indices stay valid while iterating.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
