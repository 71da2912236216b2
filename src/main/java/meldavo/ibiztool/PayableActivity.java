/*
 * Records a payment to one supplier and charges it to a chosen account. The caller sets the static
 * SUPPLIER before the screen opens. onCreate wires the labels, buttons and a text watcher. onStart
 * totals the supplier's purchases, shows the balance, and on its first run fills in the payment
 * and the account spinner. As the payment is typed, the watcher shows the balance left over. Save
 * calls persistData, which writes the supplier balance, the account balance and a transaction log
 * entry, in that order, and the screen closes only when that returns true.
 */
package meldavo.ibiztool;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Iterator;

import meldavo.ibiztool.model.Purchase;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;

public class PayableActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * Must be set before this activity starts, because the text watcher reads it without a null
	 * check; onStart closes the screen when it is null after the process was killed.
	 */
	public static Supplier 		SUPPLIER;
	
	Button 						butBack;
	
	private TextView    		lblParent;
	private TextView			lblContact;
	private TextView			valAmount;
	private TextView			valBalance;
	private EditText			txtPaying;
	private TextView			valNewBalance;
	private ImageButton         imgCall;
	private Spinner        		spiAccount;
	/**
	 * Spinner position of the chosen account, reset to 0 when the adapter is first set and used by
	 * persistData as the index into accounts4Search, so the spinner list and that list must share
	 * the same order.
	 */
	private int					selectedAcc;
	/**
	 * False until the first onStart finishes; it keeps later starts from resetting the typed
	 * payment or rebuilding the spinner adapter.
	 */
	private boolean				fieldsLoaded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
         
        this.getResources();
        
        RelativeLayout rootLayout = (RelativeLayout) this.findViewById(R.id.rootLayout);
		
		butBack = (Button) findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayableActivity.this.finish();
			}
		});
		butBack.setText(Localer.getInstance().strByKey("back"));
		
		Button butSave = (Button) findViewById(R.id.butSave);
		butSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// persistData returns false on unparseable input, so the screen stays open for the
				// user to correct it.
				if (persistData()) {
					PayableActivity.this.finish();
				}
			}
		});
		butSave.setText(Localer.getInstance().strByKey("save"));
		
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(Localer.getInstance().strByKey("paypayment"));
		
        lblParent = (TextView) this.findViewById(R.id.lblParent);
        lblContact = (TextView) this.findViewById(R.id.lblContact);
        valAmount = (TextView) this.findViewById(R.id.valAmount);
        valBalance = (TextView) this.findViewById(R.id.valBalance);
        valNewBalance = (TextView) this.findViewById(R.id.valNewBalance);
        spiAccount = (Spinner) this.findViewById(R.id.spiAccount);
		
        TextView lblNote2 = (TextView) this.findViewById(R.id.lblNote2);
        lblNote2.setText(Localer.getInstance().strByKey("refundnote"));
		TextView lblAmount = (TextView) this.findViewById(R.id.lblAmount);
		lblAmount.setText(Localer.getInstance().strByKey("amount"));
		TextView lblBalance = (TextView) this.findViewById(R.id.lblBalance);
		lblBalance.setText(Localer.getInstance().strByKey("balance"));
		TextView lblAccount = (TextView) this.findViewById(R.id.lblAccount);
		lblAccount.setText(Localer.getInstance().strByKey("accname"));
		TextView lblPaying = (TextView) this.findViewById(R.id.lblPaying);
		lblPaying.setText(Localer.getInstance().strByKey("nowpay"));
		TextView lblNewBalance = (TextView) this.findViewById(R.id.lblNewBalance);
		lblNewBalance.setText(Localer.getInstance().strByKey("newbalance2"));
		
		txtPaying = (EditText) this.findViewById(R.id.txtPaying);
		txtPaying.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String temp = txtPaying.getText().toString();
				// An empty field counts as paying nothing, so the new balance equals the full
				// balance; with a balance of 120.50, typing 20 shows 100.50.
				if (temp.length() == 0)    temp = "0";
				// A lone minus sign is the start of a negative amount, so the last shown value is
				// kept until a digit follows.
				if (temp.equals("-"))      return;
				double paying;
				try {
					paying = Double.parseDouble(temp);
				} catch (NumberFormatException e) {
					// incomplete input such as "." is not a number yet
					return;
				}
				double newBalance = PayableActivity.SUPPLIER.getBalance() -
							        paying;
				// Values within a cent of zero are shown as zero, so floating-point leftovers from
				// the subtraction do not appear as a stray cent or a signed zero.
				if (Math.abs(newBalance) < 0.01)    newBalance = 0.0;
				valNewBalance.setText(FormatHelper.MONEY_4_CAL.format(newBalance));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
		
		imgCall = (ImageButton) this.findViewById(R.id.imgCall);
		TextView txtGAd = (TextView) this.findViewById(R.id.txtGAd);
		txtGAd.setText(Localer.getInstance().strByKey("adbar"));
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.gAd);
		this.attachAdView(rl,rootLayout, true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Brought back after its process was killed, the screen has no supplier and closes.
		if (SUPPLIER == null) {
			finish();
			return;
		}
		
		// With no purchases the loop never runs and the amount shows 0.
		BigDecimal total = new BigDecimal("0");
		// onStart runs every time the screen returns to view, so the totals are rebuilt each time;
		// the payment and the account are set on the first start only, so typed ones stay.
		Iterator<Purchase> it = PayableActivity.SUPPLIER.getPurchases().iterator();
		while (it.hasNext()) {
			Purchase sell = it.next();
			// Each value goes through its formatter into a string before becoming a BigDecimal, so
			// the sum works on the shown digits rather than on the binary double.
			String p = FormatHelper.MONEY_4_CAL.format(sell.getPrice());
			String q = FormatHelper.QUANTITY_4_CAL.format(sell.getQuantity());
			String tr = FormatHelper.QUANTITY_4_CAL.format(sell.getTaxRate());
			BigDecimal amount = new BigDecimal(p).multiply(new BigDecimal(q));
			// Each line is rounded to cents before tax and again after, and tax is a percentage:
			// price 9.99, quantity 3 and rate 7.5 give 29.97, tax 2.24775 rounded to 2.25, line
			// total 32.22.
			amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
			BigDecimal tax =
				new BigDecimal(tr).multiply(amount).movePointLeft(2);
			tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);
			amount = amount.add(tax);
			total = total.add(amount);
		}
		
		lblParent.setText(PayableActivity.SUPPLIER.getName());
		if (PayableActivity.SUPPLIER.getContactInfo().length() != 0) {
			lblContact.setText(PayableActivity.SUPPLIER.getContactInfo());
		} else {
			lblContact.setText(Localer.getInstance().strByKey("nocontinfo"));
			lblContact.setTextColor(Color.LTGRAY);
		}
		
		double balance = PayableActivity.SUPPLIER.getBalance();
		if (Math.abs(balance) < 0.01)    balance = 0;
		valAmount.setText(FormatHelper.MONEY_4_CAL.format(total.doubleValue()));
		valBalance.setText(FormatHelper.MONEY_4_CAL.format(balance));
		if (!fieldsLoaded) {
			valNewBalance.setText("0.00");
			// Setting the text fires the watcher, which replaces the placeholder above with
			// balance minus payment; because the payment equals the balance, that comes out as 0.
			txtPaying.setText(FormatHelper.MONEY_4_CAL.format(balance));
		}

		if (PayableActivity.SUPPLIER.getPhoneNo() != null && 
				PayableActivity.SUPPLIER.getPhoneNo().length() > 0) {
	        imgCall.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		makeCall();
	    		}
	        });
		} else {
			// With no phone number the call button is hidden, so makeCall is reached only when a
			// number exists.
			imgCall.setVisibility(View.GONE);
		}
		
		if (!fieldsLoaded) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			             R.drawable.spinner, getAccounts());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spiAccount.setAdapter(adapter);
			spiAccount.setOnItemSelectedListener(this);
			selectedAcc = 0;
			fieldsLoaded = true;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
			                   int pos, long id) {
		// Only the position is kept; persistData turns it into an account later.
		selectedAcc = pos;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	private boolean persistData() {
		// A blank field is saved as a payment of 0. Text that does not parse, such as "-" or ".",
		// shows an alert and writes nothing.
		double payment = 0;
		try {
			// Parsing happens before any write, so a rejected entry leaves the supplier, the
			// account and the log untouched.
			payment = Double.parseDouble(txtPaying.getText().toString());
		} catch (Exception e) {
			if (txtPaying.getText().toString().trim().length() > 0) {
				showNotice("entercost");
				return false;
			}
		}
		PurchaseDBStore.getInstance(getApplicationContext()).updateBalance(payment, SUPPLIER);
		Item4Search item = accounts4Search.get(selectedAcc);
		// "2" marks a supplier transaction
		String type = "2/"+SUPPLIER.getId();
		SettingsDBStore.getInstance(getApplicationContext()).
							 updateAccBalance(item.getValue(), -payment);
		GlobalDBStore.getInstance(getApplicationContext()).
		                  logTransaction(item.getValue(), type, 
		                		  SUPPLIER.getNamePhoneNo(), payment);
		return true;
	}
	
	private void makeCall() {
	    // ACTION_CALL dials at once rather than opening the dialer, which on Android requires the
	    // CALL_PHONE permission.
	    Intent callIntent = new Intent(Intent.ACTION_CALL);
	    callIntent.setData(Uri.parse("tel:"+SUPPLIER.getPhoneNo()));
	    startActivity(callIntent);
	}

}
