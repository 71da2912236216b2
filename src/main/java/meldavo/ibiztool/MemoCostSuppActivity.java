/*
 * Edits the memo, expense amount, date and paying account for one supplier held in the static
 * SUPPLIER, which the caller sets before this screen starts. onStart shows the supplier's name and
 * contact each time, but fills the editable fields, the call button and the account spinner only
 * once, preselecting the account found in the stored cost log. Saving writes the memo through
 * PurchaseDBStore, moves the balances of the old and new accounts in SettingsDBStore, and hands
 * the supplier back through SupplierActivity.SUPPLIER before the screen closes.
 */
package meldavo.ibiztool;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import meldavo.ibiztool.model.Cost;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;

public class MemoCostSuppActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Shared with the launching screen and read on every onStart, so it must be set before this
	 * activity starts; as a static field it is null again after the process is restarted.
	 */
	public static Supplier SUPPLIER = null;
	
	private EditText txtCost, txtMemo;
	private Spinner spiAccount;	
	private DatePicker datePicker;
	private TextView lblParent,lblContact;
	private ImageButton imgCall;
	/**
	 * Spinner position of the paying account, kept current by onItemSelected and used by
	 * persistData as the index into accounts4Search.
	 */
	private int selectedAcc;
	private boolean fieldsLoaded;
	/**
	 * Account and amount the expense was booked against when the screen opened; persistData adds
	 * oldCost back to oldAccount before charging the new amount.
	 */
	private String oldAccount;
	private double oldCost;
	Button butBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.memo_cost);
		
		this.getResources();		
		RelativeLayout rootLayout = (RelativeLayout) this
				.findViewById(R.id.rootLayout);

		butBack = (Button) this.findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MemoCostSuppActivity.this.finish();
			}
		} );
		butBack.setText(Localer.getInstance().strByKey("back"));
		
		Button butSave = (Button) this.findViewById(R.id.butSave);
		butSave.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Closes only when saving succeeded, so an unparseable cost keeps the screen open
				// with the user's text still in place.
				if (persistData()) {
					finish();
				}
			}
		} );
		butSave.setText(Localer.getInstance().strByKey("save"));
		
		TextView lblTitle = (TextView) this.findViewById(R.id.lblTitle);
		lblTitle.setText(Localer.getInstance().strByKey("memocost"));

		lblParent = (TextView) this.findViewById(R.id.lblParent);
		lblContact = (TextView) this.findViewById(R.id.lblContact);
		
		TextView lblCost = (TextView) this.findViewById(R.id.lblCost);
		lblCost.setText(Localer.getInstance().strByKey("expense"));
		
		TextView lblMemo = (TextView) this.findViewById(R.id.lblMemo);
		lblMemo.setText(Localer.getInstance().strByKey("memo"));
		
		spiAccount = (Spinner) this.findViewById(R.id.spiAccount);
		datePicker = (DatePicker) this.findViewById(R.id.datePicker);
		imgCall = (ImageButton) this.findViewById(R.id.imgCall);

		// Ad bar
		TextView txtGAd = (TextView) this.findViewById(R.id.txtGAd);
		txtGAd.setText(Localer.getInstance().strByKey("adbar"));
		RelativeLayout gAdView = (RelativeLayout) this.findViewById(R.id.gAd);
		super.attachAdView(gAdView, rootLayout, true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Brought back after its process was killed, the screen has no supplier and closes.
		if (SUPPLIER == null) {
			finish();
			return;
		}
		lblParent.setText(SUPPLIER.getName());
		if(SUPPLIER.getContactInfo().length() != 0) {
			lblContact.setText(SUPPLIER.getContactInfo());
		} else {
			lblContact.setText(Localer.getInstance().strByKey("nocontinfo"));
			lblContact.setTextColor(Color.LTGRAY);
		}
		// The fields below are filled on the first start only, so what was typed or picked before a
		// call or a switch to another app stays.
		if (fieldsLoaded) {
			return;
		}
		fieldsLoaded = true;
		
		txtCost = (EditText) this.findViewById(R.id.txtCost);
		// A zero cost shows as an empty field, and persistData saves an empty field back as 0.
		txtCost.setText(SUPPLIER.getCost() == 0.0 ? "" : FormatHelper.MONEY_4_CAL.format(SUPPLIER.getCost()));
		
		txtMemo = (EditText) this.findViewById(R.id.txtMemo);	
		txtMemo.setText(SUPPLIER.getMemo());
		
		// DatePicker months run from 0, hence the -1 on the month taken from the creation time.
		datePicker.updateDate(FormatHelper.getYear4Time(SUPPLIER.getCreated()),
				FormatHelper.getMonth4Time(SUPPLIER.getCreated()) - 1,
				FormatHelper.getDayOfMonth4Time(SUPPLIER.getCreated()));
		
		// Without a phone number the call button is hidden instead of being wired to makeCall.
		if (SUPPLIER.getPhoneNo() != null && SUPPLIER.getPhoneNo().length() > 0) {
			imgCall.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					makeCall();					
				}
			});
		} else {
			imgCall.setVisibility(View.GONE);
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.drawable.spinner, getAccounts());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spiAccount.setAdapter(adapter);
		spiAccount.setOnItemSelectedListener(this);

		oldCost = SUPPLIER.getCost();
		// The stored log entry for this supplier carries, in its memo, the name of the account
		// that paid.
		Cost cost = GlobalDBStore.getInstance(this.getApplicationContext()).retrieveLog(SUPPLIER.getId(),"4");
		if(cost != null) {
			// Locate index in accounts4Search.
			int i = 0;
			// Stops at the first account whose name matches the logged one, ignoring case.
			for(Item4Search acc : accounts4Search) {
				if(acc.getValue().equalsIgnoreCase(cost.getMemo())) {
					break;
				}
				i++;
			}
			// i is location of acc paid to supplier.
			spiAccount.setSelection(i);
			oldAccount = cost.getMemo();
		} else {
			// No logged payment: the first account is the default and no old account is refunded
			// on save.
			selectedAcc = 0;
			oldAccount = null;
		}
	}
	
	private boolean persistData() {
		int day = datePicker.getDayOfMonth();
		// Zero-based like the month given to updateDate in onStart, and passed to
		// FormatHelper.getTime as the picker reports it.
		int month = datePicker.getMonth();
		int year = datePicker.getYear();
		
		// AMT
		double amt = 0;
		// An empty cost is saved as 0. Other text that does not parse shows an alert and nothing is
		// saved.
		try {
			amt = Double.parseDouble(txtCost.getText().toString());
		} catch(Exception e) {
			if (txtCost.getText().toString().trim().length() > 0) {
				showNotice("entercost");
				return false;
			}
		}
		
		// Account
		Item4Search acc = accounts4Search.get(selectedAcc);		
		
		PurchaseDBStore.getInstance(this.getApplicationContext())
				.updateMemo(txtMemo.getText().toString(), amt, 
						FormatHelper.getTime(year, month, day), SUPPLIER, acc.getValue());

		// Update new balance of new (and old) accounts.
		if (oldAccount != null && oldCost != 0) {
			SettingsDBStore.getInstance(getApplicationContext()).updateAccBalance(oldAccount, oldCost);
		}
		if (amt != 0) {
			SettingsDBStore.getInstance(getApplicationContext()).updateAccBalance(acc.getValue(), -amt);
		}
		
		SupplierActivity.SUPPLIER = SUPPLIER;
		return true;
	}
	
	private void makeCall() {
		// ACTION_CALL places the call directly rather than opening the dialer.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + SUPPLIER.getPhoneNo()));
		this.startActivity(callIntent);
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
			int pos, long id) {
		// Runs when the user picks an account and also when setSelection changes the choice, so
		// selectedAcc follows the preselected account too.
		this.selectedAcc = pos;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {		
	}
}
