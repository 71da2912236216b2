/*
 * Lets the user rename a commodity category. The static OLD_CATE_NAME must hold the current name
 * before onCreate runs; the screen shows it and pre-fills it in the edit box. Save passes the old
 * and new names to CommodityDBStore.updateCateName, sets the new name as the SearchHelper keyword
 * and closes the screen. An empty new name instead shows an alert and keeps the screen open.
 */
package meldavo.ibiztool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meldavo.ibiztool.store.CommodityDBStore;
import meldavo.ibiztool.utility.SearchHelper;

public class CateNameActivity extends BaseActivity {
	
	/**
	 * Shared by all instances, and read both in onCreate and when saving.
	 */
	public static String OLD_CATE_NAME;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cate_name);
        
        getResources();      
        
        RelativeLayout rootLayout = (RelativeLayout)this.findViewById(R.id.rootLayout);
        
        Button butBack = (Button)this.findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});	
		butBack.setText(Localer.getInstance().strByKey("back"));   
       
        Button butSave = (Button)this.findViewById(R.id.butSave);
		butSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish runs only when persistData returns true, so a rejected name leaves the
				// user's input in place.
				if(persistData())
					finish();
			}
		});	
		butSave.setText(Localer.getInstance().strByKey("save"));     
        
        TextView lblTitle = (TextView)this.findViewById(R.id.lblTitle);
        lblTitle.setText(Localer.getInstance().strByKey("modicatename"));
        
        TextView lblName = (TextView)this.findViewById(R.id.lblName);
        lblName.setText(Localer.getInstance().strByKey("oldcatename"));  
        
        TextView lblNameVal = (TextView)this.findViewById(R.id.lblNameVal);
        lblNameVal.setText(OLD_CATE_NAME);
        
        TextView lblNewName = (TextView)this.findViewById(R.id.lblNewName);
        lblNewName.setText(Localer.getInstance().strByKey("newcatename"));  
        
        txtNewName = (EditText)this.findViewById(R.id.txtNewName);
        txtNewName.setText(OLD_CATE_NAME);     
        
        TextView txtGAd = (TextView)this.findViewById(R.id.txtGAd);
        txtGAd.setText(Localer.getInstance().strByKey("adbar"));
      
        RelativeLayout gAd = (RelativeLayout)this.findViewById(R.id.gAd);
        // true hides the ad container, so no ad loads here; the root layout still gets keyboard
        // dismissal and the lace border.
        attachAdView(gAd, rootLayout, true);
        
	}
	
	/**
	 * The dialog only closes on tap; type 0 labels the button "ok" and any other type labels it
	 * "confirm".
	 */
	private void showAlert(int type, String message) {
		  AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		  
		  alertDialog.setTitle("");
		  alertDialog.setMessage(message);
		 		  
		  String s = type == 0 ? 
				  Localer.getInstance().strByKey("ok") :
					  Localer.getInstance().strByKey("confirm");
		  
		  alertDialog.setPositiveButton(s, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {		            	
		            	// 啥都不干
		            }
		        });		  
		  alertDialog.show();
	}
		
	/**
	 * Assigned in onCreate and read by persistData, which needs onCreate to have run first.
	 */
	private EditText txtNewName;
	
	@Override
	protected void onStart() {
        super.onStart();
        
	}
		
	/**
	 * The input is trimmed first, so "  " counts as empty and only shows the alert, while " Tools
	 * " is saved as "Tools". Returns true only after the rename has been passed to the store.
	 */
	private boolean persistData(){
		
		boolean ret = false;
		
		String newName = txtNewName.getText().toString().trim();
		if(newName.length() == 0){
			showAlert(0, Localer.getInstance().strByKey("entercate"));
		}else{
			// The rename is keyed on OLD_CATE_NAME as it was when Save was tapped.
			CommodityDBStore.getInstance(getApplicationContext()).updateCateName(OLD_CATE_NAME, newName);
			
			SearchHelper.getInstance().setKeyword(newName);
			
			ret = true;
		}
		
		return ret;
	}
}
