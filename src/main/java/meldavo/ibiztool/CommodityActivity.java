/*
 * Edits one commodity handed over in the static COMMODITY field, which the caller must set before
 * starting this screen. onCreate labels the widgets and copies the commodity's values into the
 * fields, and onStart reloads the category suggestions. Save runs persistData, which validates the
 * input, writes the commodity back and closes the screen only on success. Delete opens a
 * confirmation through showAlert, whose confirm button removes the record, reloads the global data
 * and closes.
 */
package meldavo.ibiztool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.store.CommodityDBStore;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;
import meldavo.ibiztool.utility.MyAutoCompleteTextView;
import meldavo.ibiztool.utility.SearchHelper;

public class CommodityActivity extends BaseActivity {

	/**
	 * Shared across screens rather than passed in the Intent; an id of 0 marks a commodity not yet
	 * saved.
	 */
	public static Commodity COMMODITY;
	Button butBack;
	Button butDelete; 
	private MyAutoCompleteTextView txtCategory;
	private EditText txtCommodity;
	private EditText txtInStock;
	private EditText txtLowLimit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Brought back after its process was killed, the screen has no commodity and closes.
		if (COMMODITY == null) {
			finish();
			return;
		}
		setContentView(R.layout.item_inv);
		
		RelativeLayout rootLayout=(RelativeLayout) findViewById(R.id.rootLayout);
		
		butBack=(Button) findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommodityActivity.this.finish();				
			}
		});
		butBack.setText(Localer.getInstance().strByKey("back"));
		
		Button butSave=(Button) findViewById(R.id.butSave);
		butSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (persistData())
				{
					CommodityActivity.this.finish();
				}
			}
		});
		butSave.setText(Localer.getInstance().strByKey("save"));
		
		butDelete=(Button) findViewById(R.id.butDelete);
		butDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAlert(1, Localer.getInstance().strByKey("delcommconfirm"));
			}
		});
		butDelete.setText(Localer.getInstance().strByKey("delete"));
		
		TextView lblTitle=(TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(Localer.getInstance().strByKey("updateinv"));
		
		TextView lblNote2=(TextView) findViewById(R.id.lblNote2);
		lblNote2.setText(Localer.getInstance().strByKey("sellinfo1"));
		
		TextView lblCategory=(TextView) findViewById(R.id.lblCategory);
		lblCategory.setText(Localer.getInstance().strByKey("category"));
		
		TextView lblCommodity=(TextView) findViewById(R.id.lblCommodity);
		lblCommodity.setText(Localer.getInstance().strByKey("commodity"));
		
		TextView lblInStock=(TextView) findViewById(R.id.lblInStock);
		lblInStock.setText(Localer.getInstance().strByKey("adjinstock"));
		
		TextView lblOldInStock=(TextView) findViewById(R.id.lblOldInStock);
		lblOldInStock.setText(Localer.getInstance().strByKey("instock"));
		
		TextView lblLowLimit=(TextView) findViewById(R.id.lblLowLimit);
		lblLowLimit.setText(Localer.getInstance().strByKey("lowerlimit"));
		
		TextView lblLastSold=(TextView) findViewById(R.id.lblLastSold);
		lblLastSold.setText(Localer.getInstance().strByKey("pricels"));
		
		TextView lblLastPurc=(TextView) findViewById(R.id.lblLastPurc);
		lblLastPurc.setText(Localer.getInstance().strByKey("pricelp"));
		
		txtCategory=(MyAutoCompleteTextView) findViewById(R.id.txtCategory);
		txtCommodity=(EditText) findViewById(R.id.txtCommodity);
		txtInStock=(EditText) findViewById(R.id.txtInStock);
		txtLowLimit=(EditText) findViewById(R.id.txtLowLimit);
		
		txtCategory.setText(COMMODITY.getCategory());
		txtCommodity.setText(COMMODITY.getName());
		// A zero amount is shown as an empty field, not "0"; on save the empty text fails to parse
		// and becomes 0 again, so 0 round-trips unchanged.
		txtInStock.setText(COMMODITY.getInventory()==0 ? Constants.BLANK : FormatHelper.QUANTITY_4_CAL.format(COMMODITY.getInventory()));
		txtLowLimit.setText(COMMODITY.getLowLimit()==0 ? Constants.BLANK : FormatHelper.QUANTITY_4_CAL.format(COMMODITY.getLowLimit()));
		
		TextView lblOldISVal=(TextView) findViewById(R.id.lblOldISVal);
		TextView lblLastSoldVal=(TextView) findViewById(R.id.lblLastSoldVal);
		TextView lblLastPurcVal=(TextView) findViewById(R.id.lblLastPurcVal);
		
		lblOldISVal.setText(COMMODITY.getInventory() == 0 ? Constants.BLANK : FormatHelper.QUANTITY_4_CAL.format(COMMODITY.getInventory()));
		lblLastSoldVal.setText(COMMODITY.getSprice() == 0 ? Constants.BLANK : FormatHelper.MONEY_4_CAL.format(COMMODITY.getSprice()));
		lblLastPurcVal.setText(COMMODITY.getPprice() == 0 ? Constants.BLANK : FormatHelper.MONEY_4_CAL.format(COMMODITY.getPprice()));
		
		// A new commodity (id 0) has nothing to delete and no old stock or last prices, so those
		// controls are hidden.
		if (COMMODITY.getId()==0)
		{
			butDelete.setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.boxOldInStock)).setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.boxLastSold)).setVisibility(View.GONE);
		}
		
		((TextView)findViewById(R.id.txtGAd)).setText(Localer.getInstance().strByKey("adbar"));
		attachAdView((RelativeLayout)findViewById(R.id.gAd), rootLayout, true);
	}

	/**
	 * Filled on each getCategories call; the adapter uses only the string array built from it.
	 */
	private ArrayList<Item4Search> categories4Search;
	/**
	 * Copies each category's value into an array in list order, e.g. three categories give a
	 * three-element array; an empty list gives an empty array and no suggestions.
	 */
	private String[] getCategories()
	{
		categories4Search = GlobalDBStore.getInstance(getApplicationContext()).getCategories4Search();
		String[] cts= new String[categories4Search.size()];
		int i=0;
		for (Item4Search cate : categories4Search)
		{
			cts[i++]=cate.getValue();
		}
		return cts;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, getCategories());
	    txtCategory.setAdapter(adapter);	    
	}
	
    /**
     * Returns true only when the commodity was written; checks run in order (category, name,
     * duplicate name) and the first failure shows its message and stops.
     */
    private boolean persistData() {
    	boolean success=false;
    	
		if (txtCategory.getText().toString().trim().length()==0){
			showAlert(0, Localer.getInstance().strByKey("entercate"));
		}else if (txtCommodity.getText().toString().trim().length()==0){
			showAlert(0, Localer.getInstance().strByKey("entercomm"));
		}else{
			String name=txtCommodity.getText().toString().trim();
			
			// An existing commodity whose name is unchanged, ignoring case, skips the lookup so it
			// is not reported as a duplicate of itself; e.g. renaming "Tea" to "TEA" passes here,
			// while a new "Tea" is checked against the store by its upper-cased name.
			if ((COMMODITY.getId()!=0 && COMMODITY.getName().equalsIgnoreCase(name)) 
					|| ! CommodityDBStore.getInstance(getApplicationContext()).isNameExisted(name.toUpperCase()))
			{
				COMMODITY.setCategory(txtCategory.getText().toString().trim());
				COMMODITY.setName(txtCommodity.getText().toString().trim());
				
				// Empty or non-numeric input is stored as 0 instead of blocking the save; e.g.
				// "abc" or "" gives inventory 0.
				try{
					COMMODITY.setInventory(Double.parseDouble(txtInStock.getText().toString().trim()));
				}catch(Exception e)
				{
					COMMODITY.setInventory(0);
				}
				
				try{
					COMMODITY.setLowLimit(Double.parseDouble(txtLowLimit.getText().toString().trim()));
				}catch(Exception e)
				{
					COMMODITY.setLowLimit(0);
				}
				
				CommodityDBStore.getInstance(getApplicationContext()).saveCommodity(COMMODITY);
				success=true;
				
				// Runs only after a successful save, setting the saved category as the search
				// keyword.
				SearchHelper.getInstance().setKeyword(COMMODITY.getCategory());
			}else{
				showAlert(0, Localer.getInstance().strByKey("commnamedup"));
			}		
		}
		
    	return success;
    }	
	
    /**
     * Type 0 shows a message with a single OK button that does nothing more; type 1 shows a
     * Confirm and a Cancel button, and only Confirm deletes.
     */
    private void showAlert(int type, String message)
    {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(CommodityActivity.this);
		alertDialog.setTitle("");  
		alertDialog.setMessage(message);  
		
		final int theType= type;
		
		alertDialog.setPositiveButton(type==0? Localer.getInstance().strByKey("ok") : Localer.getInstance().strByKey("confirm"), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				switch (theType)
				{
				case 1:
					// After removal the global data is reloaded before the screen closes, so the
					// lists returned to no longer hold the deleted commodity.
					CommodityDBStore.getInstance(getApplicationContext()).removeCommodity(COMMODITY);
					GlobalDBStore.getInstance(getApplicationContext()).loadAllData();
					CommodityActivity.this.finish();
					break;
				default:
					break;
				}
			}
		});  
		
		if (type == 1){
			alertDialog.setNegativeButton(Localer.getInstance().strByKey("cancel"), new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) { }  
			});
		}
		
		alertDialog.show();  
    }
	
}
