/*
 * Screen for adding, editing or deleting one sold item for the customer held in CUSTOMER, working
 * on the Sell held in SELL. onCreate fills the form from SELL. onStart loads category suggestions
 * and the commodity suggestions for the typed category. Picking a commodity fills hints for stock,
 * last purchase price and the last price to this customer. persistData checks the fields, copies
 * them into SELL and saves it through SellDBStore. Save then closes the screen, Save+ starts a new
 * Sell and keeps a running list of saved items, and Delete asks for confirmation before removing
 * the item.
 */
package meldavo.ibiztool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;
import meldavo.ibiztool.utility.MyAutoCompleteTextView;

public class SellActivity extends BaseActivity {

	/**
	 * Both statics must be set before this activity starts; onCreate and onStart dereference them
	 * with no null check, but for the closing of the screen when they were lost with the process.
	 */
	public static Sell SELL;
	public static Customer CUSTOMER;
	
	/**
	 * Suggestions for txtCommodity depend on the text in txtCategory, and are reloaded by
	 * getCommNames whenever txtCategory loses focus.
	 */
	private MyAutoCompleteTextView txtCategory, txtCommodity;
	private EditText txtPrice, txtQuantity, txtShippedQty, txtTaxRate;
	private TextView lblTitle, lblNote1, lblNote2, lblCategory, lblCommodity, lblInStock, lblLastPurc, lblLast2Cust, lblPrice, lblQuantity, lblTaxRate, lblShippedQty, lblItemList;
	private RelativeLayout boxItemList;
	Button butDelete, butBack;
	private ImageButton imgCall;
	
	/**
	 * categories4Search is refilled by getCategories on every onStart. commodities4Cat stays null
	 * until a non-empty category is looked up, and an empty category leaves it holding the list
	 * from the last non-empty one; setAssiFlds searches it.
	 */
	private ArrayList<Item4Search> categories4Search, commodities4Cat;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brought back after its process was killed, the screen has no bill and closes.
        if (CUSTOMER == null) {
            finish();
            return;
        }
        setContentView(R.layout.item);
        getResources();
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        butBack = (Button) findViewById(R.id.butBack);
        butBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {finish();}
		}); 
        butBack.setText(Localer.getInstance().strByKey("back"));
        Button butSave = (Button) findViewById(R.id.butSave);
        butSave.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The screen closes only when persistData returns true; a failed check leaves it
				// open behind the alert.
				if (persistData()) finish();}
		});
        butSave.setText(Localer.getInstance().strByKey("save"));
        Button butSavePlus = (Button) findViewById(R.id.butSavePlus);
        butSavePlus.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (persistData()) {
					// SELL is replaced after the save, so the next save works on a new object
					// rather than the one just stored.
					SELL = new Sell();
					StringBuffer sb = new StringBuffer();
					// The first Save+ hides both notes and shows the list; later ones keep the
					// existing list text and add to it.
					if (boxItemList.getVisibility() != View.VISIBLE) {
						lblNote1.setVisibility(View.GONE);
						lblNote2.setVisibility(View.GONE);
						boxItemList.setVisibility(View.VISIBLE);
					} else sb.append(lblItemList.getText().toString());
					// Each line is inserted at the front, so the newest item is on top: saving Tea
					// at 2.5 x 3 and then Rice at 1 x 2 gives "Rice 1 x 2" above "Tea 2.5 x 3".
					sb.insert(0, txtCommodity.getText()+" "+txtPrice.getText().toString()+" x "+txtQuantity.getText().toString()+"\n");  
					lblItemList.setText(sb.toString());
					// Category and tax rate are kept for the next item, while commodity, price and
					// quantity are cleared.
					resetForm(true);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					butBack.requestFocus();
				}
			}
		});
        butSavePlus.setText(Localer.getInstance().strByKey("save")+"+");
        butDelete = (Button) findViewById(R.id.butDelete);
        butDelete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {showAlert(1, Localer.getInstance().strByKey("delsellconfirm"));}
		});
        butDelete.setText(Localer.getInstance().strByKey("delete"));
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitle.setText(Localer.getInstance().strByKey("sellitem"));
        lblNote1 = (TextView) findViewById(R.id.lblNote1);
        lblNote1.setText(Localer.getInstance().strByKey("sellinfo1"));
        lblNote2 = (TextView) findViewById(R.id.lblNote2);
        lblNote2.setText(Localer.getInstance().strByKey("sellinfo2"));
        lblCategory = (TextView) findViewById(R.id.lblCategory);
        lblCategory.setText(Localer.getInstance().strByKey("category"));
        lblCommodity = (TextView) findViewById(R.id.lblCommodity);
        lblCommodity.setText(Localer.getInstance().strByKey("commodity"));
        lblPrice = (TextView) findViewById(R.id.lblPrice);
        lblPrice.setText(Localer.getInstance().strByKey("price"));
        lblQuantity = (TextView) findViewById(R.id.lblQuantity);
        lblQuantity.setText(Localer.getInstance().strByKey("quantity"));
        lblTaxRate = (TextView) findViewById(R.id.lblTaxRate);
        lblTaxRate.setText(Localer.getInstance().strByKey("taxrate"));
        lblShippedQty = (TextView) findViewById(R.id.lblShippedQty);
        lblShippedQty.setText(Localer.getInstance().strByKey("deliveredqty"));
        boxItemList = (RelativeLayout) findViewById(R.id.boxItemList);
        lblItemList = (TextView) findViewById(R.id.lblItemList);
        TextView lblParent = (TextView) findViewById(R.id.lblParent);
        lblParent.setText(CUSTOMER.getNamePhoneNo());
        lblInStock = (TextView) findViewById(R.id.lblInStock);
        lblLastPurc = (TextView) findViewById(R.id.lblLastPurc);
        lblLast2Cust = (TextView) findViewById(R.id.lblLast2Cust);
        // This runs before the text fields are looked up. With false it touches only the three
        // hint labels, so the still-null fields are never read.
        resetForm(false);
        txtCategory = (MyAutoCompleteTextView) findViewById(R.id.txtCategory);
        // Leaving the category field always clears the commodity and reloads its suggestions, even
        // when the category was not changed.
        txtCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					txtCommodity.setText("");
					getCommNames();
				}
			}
		});
        txtCommodity = (MyAutoCompleteTextView) findViewById(R.id.txtCommodity);
        // Only choosing an entry from the dropdown fills the hints; typing a full name by hand
        // does not.
        txtCommodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {setAssiFlds();}
		});
        txtPrice = (EditText) findViewById(R.id.txtPrice);
        txtQuantity = (EditText) findViewById(R.id.txtQuantity);
        txtShippedQty = (EditText) findViewById(R.id.txtShippedQty);
        txtTaxRate = (EditText) findViewById(R.id.txtTaxRate);
        
        // The watcher sets the shipped quantity from the quantity. If the customer's created time
        // is below FormatHelper.getTomorrowTime(), shipped mirrors the quantity; otherwise it is
        // "0".
        txtQuantity.addTextChangedListener(new TextWatcher(){
        	public void afterTextChanged(Editable s) {
        		if (CUSTOMER.getCreated() < FormatHelper.getTomorrowTime()) 
        			txtShippedQty.setText(txtQuantity.getText().toString());
            	else txtShippedQty.setText("0");
        	}
		    public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		    public void onTextChanged(CharSequence s, int start, int before, int count){}
		}); 
		
        txtCategory.setText(SELL.getCategory());
        txtCommodity.setText(SELL.getName());
        // Zero values are shown as an empty field, except shipped, which shows "0".
        txtPrice.setText((SELL.getPrice() == 0) ? "" : FormatHelper.MONEY_4_CAL.format(SELL.getPrice()));
        txtQuantity.setText((SELL.getQuantity() == 0) ? "" : FormatHelper.QUANTITY_4_CAL.format(SELL.getQuantity()));
        txtShippedQty.setText((SELL.getShipped() == 0) ? "0" : FormatHelper.QUANTITY_4_CAL.format(SELL.getShipped()));
        txtTaxRate.setText((SELL.getTaxRate() == 0) ? "" : FormatHelper.QUANTITY_4_CAL.format(SELL.getTaxRate()));
        // An id of 0 is treated as a new item. Any other id is an existing one, which loses Save+
        // and the hints and has category and commodity locked.
        if (SELL.getId()==0) {
        	butDelete.setVisibility(View.GONE);
        	// For a new item, the tax rate from settings replaces the value set from SELL a few
        	// lines above.
        	double taxRate = SettingsDBStore.getInstance(getApplicationContext()).getSettings().getTaxRateS();
        	txtTaxRate.setText((taxRate == 0) ? "" : FormatHelper.QUANTITY_4_CAL.format(taxRate));
        } else {
        	butSavePlus.setVisibility(View.GONE);
        	lblInStock.setVisibility(View.GONE);
        	lblLastPurc.setVisibility(View.GONE);
        	lblLast2Cust.setVisibility(View.GONE);
        	txtCategory.setEnabled(false);
        	txtCommodity.setEnabled(false);
        }
        // INVISIBLE keeps the list's space in the layout until the first Save+ shows it.
        boxItemList.setVisibility(View.INVISIBLE);
        imgCall = (ImageButton) findViewById(R.id.imgCall);
        ((TextView) findViewById(R.id.txtGAd)).setText(Localer.getInstance().strByKey("adbar"));
        RelativeLayout gAdLayout = (RelativeLayout) findViewById(R.id.gAd);
        attachAdView(gAdLayout, rootLayout, true);
    }
    
    /**
     * Restores the three hint labels to their bare captions. Clearing the quantity fires its
     * watcher, so shipped is set to "0" afterwards to leave it at "0" in every case.
     */
    private void resetForm(boolean clearAll) {
    	lblInStock.setText(Localer.getInstance().strByKey("instock"));
    	lblLastPurc.setText(Localer.getInstance().strByKey("pricelp"));
    	lblLast2Cust.setText(Localer.getInstance().strByKey("lp2cust"));
    	if (clearAll) {
    		txtCommodity.setText("");
    		txtPrice.setText("");
    		txtQuantity.setText("");
    		txtShippedQty.setText("0");
    	}
    }
    
	/**
	 * Reloads the categories from GlobalDBStore and returns their values in the same order; an
	 * empty result gives an empty array.
	 */
	private String[] getCategories() {
        categories4Search = GlobalDBStore.getInstance(getApplicationContext()).getCategories4Search(); 
        String[] names = new String[categories4Search.size()];
        int i = 0;
        for (Item4Search cate: categories4Search) names[i++] = cate.getValue();
        return names;
	}

	/**
	 * With an empty category the adapter is built from no names, so no commodity is suggested.
	 */
	private void getCommNames() {
		String category = txtCategory.getText().toString();
		String[] names = new String[]{};
		if (category.length()!=0) {
	        commodities4Cat = GlobalDBStore.getInstance(getApplicationContext()).getCommodities4Cate(category);
	        names = new String[commodities4Cat.size()];
	        int i = 0;
	        for (Item4Search cate: commodities4Cat) names[i++] = cate.getValue();
		}
        ArrayAdapter<String> adapter = 
        		new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, names);
        txtCommodity.setAdapter(adapter);
	}

	/**
	 * The labels are reset first so that hints from an earlier commodity do not linger. The first
	 * item whose value equals the trimmed name, ignoring case, supplies the hints, and each hint
	 * appears only when its value is not 0.
	 */
	private void setAssiFlds() {
		resetForm(false);
		String commName = txtCommodity.getText().toString().trim();
		if (commName.length() > 0 && commodities4Cat != null) {
			for (Item4Search item: commodities4Cat) {
				if (item.getValue().equalsIgnoreCase(commName)) {
					if (item.getInStock() != 0) lblInStock.setText(Localer.getInstance().strByKey("instock")+": "+FormatHelper.QUANTITY_4_CAL.format(item.getInStock()));
					if (item.getPprice() != 0) lblLastPurc.setText(Localer.getInstance().strByKey("pricelp")+": "+FormatHelper.MONEY_4_CAL.format(item.getPprice()));
					// The selling price is filled in only when the price field is blank, so a
					// price the user typed is kept.
					if ((txtPrice.getText().toString().trim().length() == 0) && (item.getSprice() != 0)) 
						txtPrice.setText(FormatHelper.MONEY_4_CAL.format(item.getSprice()));
					// The last price is looked up by customer name, phone number and the typed
					// commodity name.
					final double lp2Cust = SellDBStore.getInstance(getApplicationContext()).lastPrice2Cust(CUSTOMER.getName(), CUSTOMER.getPhoneNo(), commName);
					if (lp2Cust != 0) lblLast2Cust.setText(Localer.getInstance().strByKey("lp2cust")+": "+FormatHelper.MONEY_4_CAL.format(lp2Cust));
					break;
				}
			}
		}
	}
	
    /**
     * The adapters are rebuilt on every start, so coming back from another screen reloads the
     * lists from the store.
     */
    @Override
    protected void onStart() {
    	super.onStart();
        ArrayAdapter<String> adapter = 
        		new ArrayAdapter<String>(this, 
        				android.R.layout.simple_dropdown_item_1line, getCategories());
        txtCategory.setAdapter(adapter);
        getCommNames();
        // A click listener is set only when there is a phone number; otherwise the icon is swapped
        // and clicks do nothing.
        if (CUSTOMER.getPhoneNo()!=null && CUSTOMER.getPhoneNo().length()>0) {
       		imgCall.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {makeCall();}
			});
        } else imgCall.setImageResource(R.drawable.cust);
    }
    
	/**
	 * Checks run in this order: category, commodity, price, quantity, shipped. The first one that
	 * fails shows its alert and returns false.
	 */
	private boolean persistData() {
		boolean result = false;
		if (txtCategory.getText().toString().trim().length() == 0) {
			showAlert(0, Localer.getInstance().strByKey("entercate"));
		} else if (txtCommodity.getText().toString().trim().length() == 0) {
			showAlert(0, Localer.getInstance().strByKey("entercomm"));
		} else {
			// A blank price is written back into the field as "0" and accepted as a price of 0.
			if (txtPrice.getText().toString().trim().length() == 0) txtPrice.setText("0");
			// A price that is no number, such as a lone ".", gets the same alert as a negative one.
			double price = -1;
			try {price = Double.parseDouble(txtPrice.getText().toString().trim());}
			catch(NumberFormatException e) {}
			if (price < 0) {
				showAlert(0, Localer.getInstance().strByKey("enterprice"));
			} else if (txtQuantity.getText().toString().trim().length() == 0) {
				showAlert(0, Localer.getInstance().strByKey("enterqty"));
			} else if (txtShippedQty.getText().toString().trim().length() == 0) {
				showAlert(0, Localer.getInstance().strByKey("enterdqty"));
			} else {
				SELL.setCategory(txtCategory.getText().toString().trim());
				SELL.setName(txtCommodity.getText().toString().trim());
				// The price already parsed above, so this fallback to 0 is not reached in
				// practice.
				try {SELL.setPrice(Double.parseDouble(txtPrice.getText().toString().trim()));}
				catch(Exception e) {SELL.setPrice(0);}
				try {SELL.setQuantity(Double.parseDouble(txtQuantity.getText().toString().trim()));}
				catch(Exception e) {showAlert(0, Localer.getInstance().strByKey("enterqty")); return false;}
				// A blank or unparsable tax rate is saved as 0 without an alert.
				try {SELL.setTaxRate(Double.parseDouble(txtTaxRate.getText().toString().trim()));}
				catch(Exception e) {SELL.setTaxRate(0);}
				try {SELL.setShipped(Double.parseDouble(txtShippedQty.getText().toString().trim()));}
				catch(Exception e) {showAlert(0, Localer.getInstance().strByKey("enterdqty")); return false;}
				// The created time is set to now on every save, including edits to an existing
				// item.
				SELL.setCreated(FormatHelper.getCurrentTime());
				SellDBStore.getInstance(getApplicationContext()).saveSell(SELL, CUSTOMER);
				result = true;
			}
		}
		return result;
	}
	
	private void makeCall() {
		// ACTION_CALL dials at once instead of opening the dialer, and Android requires the
		// CALL_PHONE permission for it.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+CUSTOMER.getPhoneNo()));
        startActivity(callIntent);
	}
	
	/**
	 * Type 0 shows a message with an OK button that only closes the dialog. Type 1 adds Cancel,
	 * and its confirm button removes SELL for CUSTOMER and closes the screen.
	 */
	private void showAlert(final int type, String message) {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(SellActivity.this);
    	alertDialog.setTitle("");
    	alertDialog.setMessage(message);
    	final int theType = type;
    	alertDialog.setPositiveButton((type==0) ? Localer.getInstance().strByKey("ok") : Localer.getInstance().strByKey("confirm"), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			if (theType == 0) {
    				//do nothing
    			} else if (theType == 1) {
					SellDBStore.getInstance(getApplicationContext()).removeSell(SELL, CUSTOMER);
    				finish();
    			}
    		}
    	});
    	if (theType == 1) {
    		alertDialog.setNegativeButton(Localer.getInstance().strByKey("cancel"), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {}
    		});
    	}
    	alertDialog.show();
    }
    
}
