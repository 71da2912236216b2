/*
 * Lets the user pick a from date and a to date and stores them in SearchHelper as a date-range
 * search. Each time the screen starts, both pickers are capped at the current time and the from
 * picker is reset. When the go button is pressed, playSearch stores the start of each picked day
 * and resets paging. It then resets the current section of the sell or purchase store, chosen by
 * the SearchFor extra. Finally it sets SearchActivity.FINISH and closes, so the search form behind
 * it also closes.
 */
package meldavo.ibiztool;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.SearchHelper;

public class SearchDatesActivity extends BaseActivity 
{  
	private DatePicker dateFromPicker;
	private DatePicker dateToPicker;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.search_dates);
		
		this.getResources();

		final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        Button butBack = (Button) findViewById(R.id.butBack);
        butBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish(); 				
			}
		});
        butBack.setText(Localer.getInstance().strByKey("back")); 
        TextView lblTitle = (TextView) findViewById(R.id.lblTitle);     
        lblTitle.setText(Localer.getInstance().strByKey("seldates"));       
        TextView lblFrom = (TextView) findViewById(R.id.lblFrom);
        lblFrom.setText(Localer.getInstance().strByKey("from"));
        TextView lblTo = (TextView) findViewById(R.id.lblTo);
        lblTo.setText(Localer.getInstance().strByKey("to"));

        dateFromPicker = (DatePicker) findViewById(R.id.dateFromPicker); 
	    dateToPicker = (DatePicker) findViewById(R.id.dateToPicker);
		
		ImageButton butGoDates = (ImageButton) findViewById(R.id.butGoDates);
	    butGoDates.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				playSearch(); 			
			}
		});  
       
		TextView txtGAd = (TextView) findViewById(R.id.txtGAd);        
	    txtGAd.setText(Localer.getInstance().strByKey("adbar")); 	
	    
	    RelativeLayout gAd = (RelativeLayout) findViewById(R.id.gAd);  
   		this.attachAdView(gAd, rootLayout, false);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// Capping both pickers at now keeps future days out. This runs in onStart so the cap moves
		// forward with the clock each time the screen comes back.
		dateFromPicker.setMaxDate(FormatHelper.getCurrentTime());
		dateToPicker.setMaxDate(FormatHelper.getCurrentTime());	
				
		// start the "from" picker at the first day of the current month
		dateFromPicker.updateDate(FormatHelper.getYear4Time(FormatHelper.getCurrentTime()), FormatHelper.getMonth4Time(FormatHelper.getCurrentTime()) - 1, 1);
	}
	
	private void playSearch()
	{
		// 4: search by dates
		SearchHelper.getInstance().setSearchBy(4); 
		
		// getMonth() is 0-based and is passed to getDayStart unchanged, so the range covers whole days.
		long from = FormatHelper.getDayStart(dateFromPicker.getYear(), dateFromPicker.getMonth(), dateFromPicker.getDayOfMonth()); 
		long to = FormatHelper.getDayStart(dateToPicker.getYear(), dateToPicker.getMonth(), dateToPicker.getDayOfMonth()); 
		// The dates are stored as picked, with the from date at index 0 and the to date at index
		// 1.
		long[] dates = {from, to};
		SearchHelper.getInstance().setDates(dates);
		
		// Like SearchActivity, each date search starts again from page 1.
		SearchHelper.getInstance().setPageNo(1);
		
		// The extra must be present, because type is dereferenced directly; SearchActivity.byDates
		// supplies it as the string form of SEARCH_TYPE.
		String type = (String) getIntent().getSerializableExtra("SearchFor"); 
		if(type.equals("1")){
			SellDBStore.getInstance(getApplicationContext()).setCurrSection(-1);  
		}else{
			PurchaseDBStore.getInstance(getApplicationContext()).setCurrSection(-1); 
		}
		
		// Set before finish so that SearchActivity's onStart sees it and closes, taking the user
		// past the search form.
		SearchActivity.FINISH = true;
		finish();
	}
}
