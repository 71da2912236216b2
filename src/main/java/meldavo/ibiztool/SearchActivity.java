/*
 * Collects search criteria for either sales or purchases and hands them to the shared SearchHelper
 * before closing, so the activity that opened this one can use them. The static SEARCH_TYPE must
 * be set before this activity opens: 1 picks sell wording and SellDBStore, and any other value
 * picks purchase wording and PurchaseDBStore. Each search button calls playSearch with a mode
 * number, while the dates button opens SearchDatesActivity. The static FINISH flag lets the dates
 * screen, once it has stored a search, make this activity close too when it returns to the front.
 */
package meldavo.ibiztool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.utility.SearchHelper;

public class SearchActivity extends BaseActivity 
{	
	/**
	 * Read in onCreate, playSearch and byDates; every value other than 1 is handled as purchases.
	 */
	public static int SEARCH_TYPE;
	/**
	 * SearchDatesActivity sets this to true after it stores a date search; this class only ever
	 * clears it.
	 */
	public static boolean FINISH;

	private EditText txtName;
	private EditText txtCommodity;
	private EditText txtPhoneEmail;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		// Cleared so that a true left over from an earlier date search does not close this new
		// instance in onStart.
		FINISH = false;		
		setContentView(R.layout.search);
		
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
        TextView lblName = (TextView) findViewById(R.id.lblName);
    	TextView lblCommName = (TextView) findViewById(R.id.lblCommodity);
    	lblCommName.setText(Localer.getInstance().strByKey("commodity"));
	    TextView lblPhoneEmail = (TextView) findViewById(R.id.lblPhoneEmail);
	    lblPhoneEmail.setText(Localer.getInstance().strByKey("pnoeaddr"));
	    
	    txtName = (EditText) findViewById(R.id.txtName); 		
	    txtCommodity = (EditText) findViewById(R.id.txtCommodity); 		 
	    txtPhoneEmail = (EditText) findViewById(R.id.txtPhoneEmail); 
		
		// search modes: 1 name, 2 phone/e-mail, 5 not fully paid, 6 commodity, 7 not fully delivered
		ImageButton butGoName = (ImageButton) findViewById(R.id.butGoName);
	    butGoName.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				playSearch(1); 			
			}
		});   
	    ImageButton butGoComm = (ImageButton) findViewById(R.id.butGoComm);
	    butGoComm.setOnClickListener(new View.OnClickListener() {			
	    	@Override
	    	public void onClick(View v) {
	    		playSearch(6); 			
	    	}
	    });   
		ImageButton butGoPhone = (ImageButton) findViewById(R.id.butGoPhone);
		butGoPhone.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				playSearch(2); 			
			}
		});   
		Button butUnpaid = (Button) findViewById(R.id.butUnpaid);
		butUnpaid.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				playSearch(5); 			
			}
		});   
		Button butUndlvd = (Button) findViewById(R.id.butUndlvd);
		butUndlvd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				playSearch(7); 			
			}
		});  
	    Button butByDates = (Button) findViewById(R.id.butByDates);
		butByDates.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				byDates(); 			
			}
		});  
		butByDates.setText(Localer.getInstance().strByKey("bydates")); 

		// Only the label texts depend on the type; the listeners above are the same for sales and
		// purchases.
		if(SEARCH_TYPE == 1) {
			lblTitle.setText(Localer.getInstance().strByKey("searsell")); 
			lblName.setText(Localer.getInstance().strByKey("custname")); 
			
			butUnpaid.setText(Localer.getInstance().strByKey("notfullpaid")); 
			butUndlvd.setText(Localer.getInstance().strByKey("notalldelvd")); 
		} 
		else {
			lblTitle.setText(Localer.getInstance().strByKey("searpurchase")); 
			lblName.setText(Localer.getInstance().strByKey("suppname")); 
		
			butUnpaid.setText(Localer.getInstance().strByKey("notfullpaid2")); 
			butUndlvd.setText(Localer.getInstance().strByKey("notallrecd"));
		}
       
		TextView txtGAd = (TextView) findViewById(R.id.txtGAd);        
	    txtGAd.setText(Localer.getInstance().strByKey("adbar")); 	
	    
	    RelativeLayout gAd = (RelativeLayout) findViewById(R.id.gAd);  
   		this.attachAdView(gAd, rootLayout, false);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// onStart runs again when SearchDatesActivity closes; if that screen stored a search, this
		// form closes as well instead of staying on top.
		if(FINISH)
			finish();
	}
	
	private void playSearch(int searchBy)
	{
		FINISH = false;
		
		SearchHelper.getInstance().setSearchBy(searchBy); 
		
		// Modes 5 and 7 read no text field, so their keyword stays null.
		String keyword = null; 
		if(searchBy == 1){ 
			keyword = txtName.getText().toString(); 
		}else if(searchBy == 2){
			keyword = txtPhoneEmail.getText().toString();
		}else if(searchBy == 6){
			keyword = txtCommodity.getText().toString();
		} 
		
		SearchHelper.getInstance().setKeyword(keyword);
		// Every new search starts at page 1, and the chosen store's current section is set to -1
		// rather than keeping the previous value.
		SearchHelper.getInstance().setPageNo(1);
		if(SEARCH_TYPE == 1)
			SellDBStore.getInstance(getApplicationContext()).setCurrSection(-1); 
		else
			PurchaseDBStore.getInstance(getApplicationContext()).setCurrSection(-1);
		// No results are shown here; closing returns control to the opening activity, with the
		// criteria left in SearchHelper.
		finish(); 
	}
	
	private void byDates()
	{
		// Cleared before the dates screen opens, so backing out of it without searching leaves
		// this form open.
		FINISH = false; 
			
		Intent intent = new Intent(getApplicationContext(), SearchDatesActivity.class); 
		// Sent as a string; SearchDatesActivity compares it with "1" to pick the store, matching
		// the SEARCH_TYPE check in playSearch.
		intent.putExtra("SearchFor", String.valueOf(SEARCH_TYPE));
		startActivity(intent);
	}
}
