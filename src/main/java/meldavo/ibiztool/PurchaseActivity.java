/*
 * An Android screen for entering or editing one purchase line from the supplier in SUPPLIER,
 * working directly on the shared static PURCHASE. onCreate localizes the labels, wires the buttons
 * and fills the fields from PURCHASE, and onStart loads category suggestions and the commodity
 * names for the typed category. Leaving the category field reloads the commodity names, and
 * picking a commodity fills stock and price hints for it. persistData checks the fields, copies
 * them into PURCHASE and saves through PurchaseDBStore. Save+ then starts a fresh Purchase and
 * keeps a running list of saved lines, while delete goes through a confirm dialog.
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

import meldavo.ibiztool.model.Purchase;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;
import meldavo.ibiztool.utility.MyAutoCompleteTextView;

/**
 * 进货.
 *
 */
public class PurchaseActivity extends BaseActivity {

	/**
	 * Both must be set before this activity starts, since onCreate and onStart read them directly;
	 * onCreate only closes the screen when they were lost with the process.
	 * A Purchase with id 0 is treated as new.
	 */
	public static Purchase PURCHASE;
	public static Supplier SUPPLIER;
	
	Button butBack;
	Button butDelete;
	private TextView lblNote1;
	private TextView lblNote2;
	private TextView lblTitle;
	private MyAutoCompleteTextView txtCategory;
	private MyAutoCompleteTextView txtCommodity;
	private EditText txtPrice;
	private EditText txtQuantity;
	private EditText txtShippedQty;
	private EditText txtTaxRate;
	private RelativeLayout boxItemList;
	private TextView lblItemList;
	private TextView lblInStock;
	private TextView lblLastPurc;
	private TextView lblLast2Cust;
	/**
	 * Filled by getCategories on each onStart; the category adapter shows its values in the same
	 * order.
	 */
	private ArrayList<Item4Search> categories4Search;
	/**
	 * Entries of the last non-empty category loaded by getCommNames; null until then, and kept
	 * unchanged when the category is empty. setAssiFlds searches it.
	 */
	private ArrayList<Item4Search> commodities4Cat;
	private ImageButton imgCall;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Brought back after its process was killed, the screen has no supplier and closes.
		if (SUPPLIER == null) {
			finish();
			return;
		}
		setContentView(R.layout.item);

		getResources();

		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		butBack = (Button) findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		butBack.setText(Localer.getInstance().strByKey("back"));

		Button butSave = (Button) findViewById(R.id.butSave);
		butSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Validation failures show an alert and make persistData return false, so the
				// screen stays open with the input intact.
				if (persistData()) {
					finish();
				}
			}
		});
		butSave.setText(Localer.getInstance().strByKey("save"));

		Button butSavePlus = (Button) findViewById(R.id.butSavePlus);
		butSavePlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (persistData()) {
					// After the save the next entry gets its own new Purchase object instead of
					// reusing the one just saved.
					PURCHASE = new Purchase();
					StringBuffer sbItemList = new StringBuffer();
					// The first save+ swaps the two notes for the list box; later ones keep the
					// current list text.
					if (boxItemList.getVisibility() != View.VISIBLE) {
						lblNote1.setVisibility(View.GONE);
						lblNote2.setVisibility(View.GONE);
						boxItemList.setVisibility(View.VISIBLE);
					} else {
						sbItemList.append(lblItemList.getText().toString());
					}
					// Newest line goes on top, e.g. "Rice 2.5 x 4" followed by the earlier lines.
					sbItemList.insert(0, txtCommodity.getText() + " "
							+ txtPrice.getText().toString() + " x "
							+ txtQuantity.getText().toString() + "\n");
					lblItemList.setText(sbItemList.toString());
					// Clears commodity, price, quantity and received but keeps category and tax
					// rate for the next item.
					resetForm(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					butBack.requestFocus();
				}
			}
		});
		butSavePlus.setText(Localer.getInstance().strByKey("save") + "+");

		butDelete = (Button) findViewById(R.id.butDelete);
		butDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is deleted here; removal happens only in the confirm button of the type
				// 1 dialog.
				showAlert(1, Localer.getInstance().strByKey("delpurcconfirm"));
			}
		});
		butDelete.setText(Localer.getInstance().strByKey("delete"));

		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(Localer.getInstance().strByKey("purchaseitem"));

		lblNote1 = (TextView) findViewById(R.id.lblNote1);
		lblNote1.setText(Localer.getInstance().strByKey("sellinfo1"));
		lblNote2 = (TextView) findViewById(R.id.lblNote2);
		lblNote2.setText(Localer.getInstance().strByKey("sellinfo2"));

		TextView lblCategory = (TextView) findViewById(R.id.lblCategory);
		lblCategory.setText(Localer.getInstance().strByKey("category"));
		TextView lblCommodity = (TextView) findViewById(R.id.lblCommodity);
		lblCommodity.setText(Localer.getInstance().strByKey("commodity"));
		TextView lblPrice = (TextView) findViewById(R.id.lblPrice);
		lblPrice.setText(Localer.getInstance().strByKey("price"));
		TextView lblQuantity = (TextView) findViewById(R.id.lblQuantity);
		lblQuantity.setText(Localer.getInstance().strByKey("quantity"));
        TextView lblTaxRate = (TextView) findViewById(R.id.lblTaxRate);
        lblTaxRate.setText(Localer.getInstance().strByKey("taxrate"));
		TextView lblShippedQty = (TextView) findViewById(R.id.lblShippedQty);
		lblShippedQty.setText(Localer.getInstance().strByKey("receivedqty"));
		
		boxItemList = (RelativeLayout) findViewById(R.id.boxItemList);
		lblItemList = (TextView) findViewById(R.id.lblItemList);
		
		TextView lblParent = (TextView) findViewById(R.id.lblParent);
		lblParent.setText(PurchaseActivity.SUPPLIER.getNamePhoneNo());
		
		lblInStock = (TextView) findViewById(R.id.lblInStock);
		lblLastPurc = (TextView) findViewById(R.id.lblLastPurc);
		lblLast2Cust = (TextView) findViewById(R.id.lblLast2Cust);
		// clearAll must stay false here because the text fields are not looked up yet and are
		// still null; only the three hint labels are reset.
		resetForm(false);
		
		txtCategory = (MyAutoCompleteTextView) findViewById(R.id.txtCategory);	
		txtCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {				
				// Clearing the commodity and reloading names keeps the commodity dropdown in line
				// with the category that was just typed.
				if (!hasFocus) {
					txtCommodity.setText("");
					getCommNames();
				}
			}
		});
		
		txtCommodity = (MyAutoCompleteTextView) findViewById(R.id.txtCommodity);	
		txtCommodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {				
					// Runs only when a suggestion is picked; typing a commodity name by hand fills
					// no hints.
					setAssiFlds();
			}
		});
		
		txtPrice = (EditText) findViewById(R.id.txtPrice);

		txtQuantity = (EditText) findViewById(R.id.txtQuantity);		
		txtShippedQty = (EditText) findViewById(R.id.txtShippedQty);
        txtTaxRate = (EditText) findViewById(R.id.txtTaxRate);
		txtQuantity.addTextChangedListener(new TextWatcher() {
		     public void afterTextChanged(Editable s) {	
			     // When the supplier's created value is below FormatHelper.getTomorrowTime(),
			     // received mirrors each quantity change; otherwise every change resets received
			     // to 0.
			     if (SUPPLIER.getCreated() < FormatHelper.getTomorrowTime()) {
			    	 txtShippedQty.setText(txtQuantity.getText().toString());
			     } else {
			    	 txtShippedQty.setText("0");
			     }
		     }
		     public void beforeTextChanged(CharSequence s, int start, 
		    	int count, int after) {} 
		     public void onTextChanged(CharSequence s, int start, 
		    	int before, int count) {}
		}); 
		
		// Setting text from code does not fire the focus listener, so the commodity list is loaded
		// later in onStart.
		txtCategory.setText(PURCHASE.getCategory());
		txtCommodity.setText(PURCHASE.getName());

		// A zero price, quantity or tax rate is shown as an empty field, while received is shown
		// as "0".
		txtPrice.setText(PURCHASE.getPrice() == 0 ? "" : FormatHelper.MONEY_4_CAL
				.format(PURCHASE.getPrice()));

		txtQuantity.setText(PURCHASE.getQuantity() == 0 ? "" : FormatHelper.QUANTITY_4_CAL
				.format(PURCHASE.getQuantity()));				
		// Must follow the quantity setText above, because the watcher registered above has just
		// overwritten the received field. This restores the stored received value.
		txtShippedQty.setText(PURCHASE.getReceived() == 0 ? "0" : FormatHelper.QUANTITY_4_CAL
				.format(PURCHASE.getReceived()));
        txtTaxRate.setText(PURCHASE.getTaxRate() == 0 ? "" : FormatHelper.QUANTITY_4_CAL
                .format(PURCHASE.getTaxRate()));
        
		
		// Id 0 means a new record. The settings tax rate replaces the stored rate set above.
		// Existing records cannot change category or commodity, and cannot use save+.
		if (PURCHASE.getId() == 0) {
			butDelete.setVisibility(View.GONE);

			//default tax rate for new records
	    	double tr = SettingsDBStore.getInstance(getApplicationContext()).getSettings().getTaxRateP();
	    	// A zero rate leaves the field empty, which persistData later stores as 0 because the
	    	// empty text fails to parse.
	    	txtTaxRate.setText(tr==0? "" : FormatHelper.QUANTITY_4_CAL.format(tr));
	    	
	    } else {
			butSavePlus.setVisibility(View.GONE);
			
			lblInStock.setVisibility(View.GONE);
			lblLastPurc.setVisibility(View.GONE);
			lblLast2Cust.setVisibility(View.GONE);
			
			txtCategory.setEnabled(false);
			txtCommodity.setEnabled(false);
		}
		
		// INVISIBLE keeps the box's space in the layout; save+ turns it visible.
		boxItemList.setVisibility(View.INVISIBLE);
		
		//call button
		imgCall = (ImageButton) findViewById(R.id.imgCall);
				
		//ad bar
		TextView txtGAd = (TextView) findViewById(R.id.txtGAd);
		txtGAd.setText(Localer.getInstance().strByKey("adbar"));

		RelativeLayout gAd = (RelativeLayout) findViewById(R.id.gAd);
		attachAdView(gAd, rootLayout, true);
	}
	
	/**
	 * With clearAll false only the hint labels return to their bare captions; with true it also
	 * empties the entry fields. Clearing quantity first fires the watcher, so received is set to
	 * "0" last to win over it.
	 */
	private void resetForm(boolean clearAll) {
		lblInStock.setText(Localer.getInstance().strByKey("instock"));
		lblLastPurc.setText(Localer.getInstance().strByKey("pricels"));
		lblLast2Cust.setText(Localer.getInstance().strByKey("lp2supp"));
		
		if (clearAll) {
			txtCommodity.setText("");
			txtPrice.setText("");
			txtQuantity.setText("");
			txtShippedQty.setText("0");
		}
	}
	
	/**
	 * Reloads categories from GlobalDBStore, keeps the list in categories4Search and returns only
	 * the display values.
	 */
	private String[] getCategories() {
		categories4Search = GlobalDBStore.getInstance(getApplicationContext())
				.getCategories4Search();
		
		String catNames[] = new String[categories4Search.size()];
		int idx = 0;
		for (Item4Search cate : categories4Search) {
			catNames[idx++] = cate.getValue();
		}
		return catNames;
	}
	
	/**
	 * An empty category gives an empty adapter, so no commodity is suggested until a category is
	 * typed.
	 */
	private void getCommNames() {
		String lastCat = txtCategory.getText().toString();
		String[] commNames = {};
		if (lastCat.length() != 0) {
			commodities4Cat = GlobalDBStore.getInstance(getApplicationContext())
				.getCommodities4Cate(lastCat);
			
			commNames = new String[commodities4Cat.size()];
			int idx = 0;
			for (Item4Search cate : commodities4Cat) {
				commNames[idx++] = cate.getValue();
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, commNames);
		txtCommodity.setAdapter(adapter);
	}

	/**
	 * Looks up the trimmed commodity case-insensitively in commodities4Cat and uses the first
	 * match. Each hint is shown only when its value is non-zero, and the price field is filled
	 * only when still empty, so a typed price is never overwritten. The last price to this
	 * supplier comes from PurchaseDBStore by supplier name, phone and commodity.
	 */
	private void setAssiFlds() {
		resetForm(false);
		
		String lastComm = txtCommodity.getText().toString().trim();
		if (lastComm.length() > 0 && commodities4Cat != null) {
			for (Item4Search comm : commodities4Cat) {
				if (comm.getValue().equalsIgnoreCase(lastComm)) {					
					if (comm.getInStock() != 0) {
						lblInStock.setText(Localer.getInstance().strByKey(
								"instock")
								+ ": "
								+ FormatHelper.QUANTITY_4_CAL.format(comm
										.getInStock()));
					}
					if (comm.getSprice() != 0) {
						lblLastPurc.setText(Localer.getInstance().strByKey(
								"pricels")
								+ ": "
								+ FormatHelper.MONEY_4_CAL.format(comm
										.getSprice()));	
					}
					if (txtPrice.getText().toString().trim().length() == 0 &&
							comm.getPprice() != 0) {
						txtPrice.setText(FormatHelper.MONEY_4_CAL.format(comm.getPprice()));
					}
					
					double latest = PurchaseDBStore.getInstance(getApplicationContext())
						.lastPrice2Supp(SUPPLIER.getName(), SUPPLIER.getPhoneNo(), lastComm);
					if (latest != 0) {
						lblLast2Cust.setText(Localer.getInstance().strByKey(
								"lp2supp")
								+ ": "
								+ FormatHelper.MONEY_4_CAL.format(latest));							
					}
					
					break;
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, getCategories());
		txtCategory.setAdapter(adapter);
		
		getCommNames();
		
		// With no phone number the icon is swapped and no click listener is set, so tapping does
		// nothing.
		if (SUPPLIER.getPhoneNo() != null && SUPPLIER.getPhoneNo().length() > 0) {
			imgCall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					makeCall();
				}
			});
		} else {
			imgCall.setImageResource(R.drawable.cust);
		}
	}
	
	/**
	 * Checks run in order category, commodity, price, quantity, received, each stopping at its
	 * first alert. Returns true only after savePurchase is called. An empty price is written back
	 * into the field as "0" and passes, e.g. "" becomes 0 while "-3" gets the price alert.
	 */
	private boolean persistData() {
		boolean savedSuccess = false;
		if (txtCategory.getText().toString().trim().length() == 0) {
			showAlert(0, Localer.getInstance().strByKey("entercate"));
		} else if (txtCommodity.getText().toString().trim().length() == 0) {
			showAlert(0, Localer.getInstance().strByKey("entercomm"));
		} else {
			if (txtPrice.getText().toString().trim().length() == 0) {
				txtPrice.setText("0");
			}
			
			// A price that is no number, such as a lone ".", gets the same alert as a negative one.
			double price = -1;
			try {
				price = Double.parseDouble(txtPrice.getText().toString().trim());
			} catch (NumberFormatException e) {
			}
			if (price < 0) {
				showAlert(0, Localer.getInstance().strByKey("enterprice"));
			} else if (txtQuantity.getText().toString().trim().length() == 0) {
				showAlert(0, Localer.getInstance().strByKey("enterqty"));
			} else if (txtShippedQty.getText().toString().trim().length() == 0) {
				showAlert(0, Localer.getInstance().strByKey("enterrqty"));
			} else {
				PURCHASE.setCategory(txtCategory.getText().toString().trim());
				PURCHASE.setName(txtCommodity.getText().toString().trim());
				// A price or tax rate that fails to parse is stored as 0; a quantity gets its alert.
				try {
					PURCHASE.setPrice(Double.parseDouble(txtPrice.getText().toString().trim()));
				} catch (Exception e) {
					PURCHASE.setPrice(0);
				}
				try {
					PURCHASE.setQuantity(Double.parseDouble(txtQuantity.getText().toString().trim()));
				} catch (Exception e) {
					showAlert(0, Localer.getInstance().strByKey("enterqty"));
					return false;
				}
				try {
					PURCHASE.setTaxRate(Double.parseDouble(txtTaxRate.getText().toString().trim()));
				} catch (Exception e) {
					PURCHASE.setTaxRate(0);
				}
				try {
					PURCHASE.setReceived(Double.parseDouble(txtShippedQty.getText().toString().trim()));
				} catch (Exception e) {
					showAlert(0, Localer.getInstance().strByKey("enterrqty"));
					return false;
				}
				// Created is set to the current time on every save, edits included.
				PURCHASE.setCreated(FormatHelper.getCurrentTime());
				
				PurchaseDBStore.getInstance(getApplicationContext()).savePurchase(PURCHASE, SUPPLIER);

				savedSuccess = true;				
			}
		}
		
		return savedSuccess;		
	}
	
	private void makeCall() {
		// ACTION_CALL dials at once rather than opening the dialer, and Android requires the
		// CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + SUPPLIER.getPhoneNo()));
        startActivity(intent);
	}
	
	/**
	 * Type 0 is a plain message whose OK button does nothing. Type 1 adds cancel, and its confirm
	 * button removes PURCHASE for SUPPLIER and closes the screen. Any other type shows a confirm
	 * button that does nothing.
	 */
	private void showAlert(int type, String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("");
		alertDialog.setMessage(message);
		
		final int theType = type;
		alertDialog.setPositiveButton(type == 0 ? Localer.getInstance()
				.strByKey("ok") : Localer.getInstance().strByKey("confirm"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (theType !=0) {
							if (theType ==1) {
								PurchaseDBStore.getInstance(getApplicationContext())
									.removePurchase(PURCHASE, SUPPLIER);
								finish();
							}
						}
					}
				});

		if (type == 1) {
			alertDialog.setNegativeButton(Localer.getInstance().strByKey("cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//donothing
						}
					});
		}

		alertDialog.show();
	}
	
}
