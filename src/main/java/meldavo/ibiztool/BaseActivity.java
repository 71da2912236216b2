/*
 * Shared base for the app's screens. It attaches a banner ad, gives the root layout keyboard
 * dismissal and a lace border, caches the screen size, writes HTML files to private storage, shows
 * simple notices and builds account labels. A subclass such as CateNameActivity calls attachAdView
 * in its own onCreate after setContentView, because it passes views found in that layout. The
 * pause, resume and destroy overrides then forward the lifecycle to the ad view that attachAdView
 * always creates.
 */
package meldavo.ibiztool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;

@SuppressLint("NewApi") public class BaseActivity extends Activity {

	/**
	 * attachAdView creates it; until then it is null, which the lifecycle overrides check.
	 */
	private AdView adView;

	/**
	 * The manifest's FileProvider, which hands files of the app's files folder to the mail app.
	 */
	protected static final String FILES_AUTHORITY = "meldavo.ibiztool.files";
	
	/**
	 * 0 means not yet measured, and the getters fill both values on first use.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
		
	/**
	 * getAccounts sets this in the same order as the names it returns, so an index into those
	 * names picks the matching item here.
	 */
	protected ArrayList<Item4Search> accounts4Search;
	
	@Override    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * When gAd is given, it is hidden if the app is purchased or hidden is true, and otherwise it
	 * is filled with a banner ad. When gAd is null, no ad is shown, but adView is still created.
	 */
	protected void attachAdView(RelativeLayout gAd, RelativeLayout rootLayout, boolean hidden){
		adView = new AdView(this);
        
        if(gAd != null){	
			if(Constants.IS_PURCHASED || hidden){
				gAd.setVisibility(View.GONE);
				
			}else{
				gAd.setBackgroundColor(Color.DKGRAY);
				
				adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		        adView.setAdSize(AdSize.BANNER);
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		                RelativeLayout.LayoutParams.MATCH_PARENT,
		                RelativeLayout.LayoutParams.WRAP_CONTENT);
		        gAd.addView(adView, params);
		        
		        AdRequest adRequest = new AdRequest.Builder().build();		        
		        adView.loadAd(adRequest);
			}
		}
		
		if(rootLayout != null){
			// hide the soft keyboard when the background is touched
			rootLayout.setOnTouchListener(new View.OnTouchListener(){
		        public boolean onTouch(View v, MotionEvent event) {
		            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            // Returning false leaves the touch unconsumed, so other handlers still get it.
		            return false;
		        }
		    });
			
			// 蕾丝边
			ImageView laceImg = new ImageView(this);
			laceImg.setImageResource(R.drawable.lace);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.MATCH_PARENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			laceImg.setLayoutParams(rlp);			
			// Index 0 puts the lace image first among the children, so it is drawn beneath them,
			// pinned to the bottom edge.
			rootLayout.addView(laceImg, 0);
		}
	}
	
	/**
	 * Tries getRealSize first. Where the platform lacks that method, the NoSuchMethodError leads
	 * to the DisplayMetrics size.
	 */
	private void setScreenSize(){

		try {
    		Point size = new Point();
    		getWindowManager().getDefaultDisplay().getRealSize(size);
    		
    		screenWidth = size.x;
    		screenHeight = size.y;
        } catch (NoSuchMethodError e){
    	
	        // Get Metrics
    		DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);    		
    		screenWidth = metrics.widthPixels;
    		screenHeight = metrics.heightPixels;
    	}

    }
	
	public int getScreenWidth(){		
		// The size is measured lazily, and a stored 0 makes every call measure again.
		if(screenWidth == 0){
			setScreenSize();
		}
			
		return screenWidth;
	}

	public int getScreenHeight(){						
		if(screenHeight == 0){
			setScreenSize();
		}
			
		return screenHeight;
	}
	
	/**
	 * Writes to "<name>.html" in private app storage and replaces any earlier file. An IOException
	 * is ignored; the file is closed either way.
	 */
	protected void writeToFile(String data, String name) {
		try (OutputStreamWriter osw = new OutputStreamWriter(openFileOutput(name + ".html", Context.MODE_PRIVATE))) {
			osw.write(data);
		} catch (IOException e) {
		}
	}
	
	
	/**
	 * A notice of the text under key, with an OK button that only closes it.
	 */
	protected void showNotice(String key) {
		new AlertDialog.Builder(this).setMessage(Localer.getInstance().strByKey(key))
				.setPositiveButton(Localer.getInstance().strByKey("ok"), null).show();
	}
	
	protected String[] getAccounts(){

		accounts4Search = SettingsDBStore.getInstance(getApplicationContext()).getAccounts();
		String[] names = new String[accounts4Search.size()];
		int i = 0;
		for(Item4Search cate:accounts4Search){
			// Each label is the item's value plus its stock in MONEY_NO_SIGN format in brackets,
			// so a value "Cash" with a formatted stock of "120" gives "Cash [120]".
			names[i++] = cate.getValue() + " [" + FormatHelper.MONEY_NO_SIGN.format(cate.getInStock()) + "]";
		}
		
		return names;
	}
	
	/**
	 * super is always reached, also by a screen that closes before attachAdView has set adView.
	 */
	@Override
	 public void onPause() { 
	 // Only the ad view is checked for null.
	 if (adView != null) { 
	 adView.pause(); 
	 } 
	 super.onPause(); 
	}

	@Override 
	public void onResume() { 
	 super.onResume(); 
	 if (adView != null) { 
	 adView.resume(); 
	 } 
	}

	@Override 
	public void onDestroy() { 
	 if (adView != null) { 
	 adView.destroy(); 
	 } 
	 super.onDestroy(); 
	}
}
