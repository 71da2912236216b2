/*
 * Records a payment received from the customer in the static CUSTOMER field. onCreate wires the
 * localized labels and the buttons once. onStart works out the sales total from the customer's
 * sells and refreshes the balance each time the screen starts, but fills the payment field and the
 * account spinner only the first time. A text watcher previews the balance minus the typed payment
 * while the user types. Save calls persistData, which updates the customer's balance, then the
 * chosen account's balance, then the transaction log; the screen closes only if the input was
 * accepted.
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

import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;

/**
 * The activity is its own spinner listener, so the picked position is kept in selectedAcc for
 * saving.
 */
public class ReceivableActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * The caller must assign this before starting the activity; the handlers use it with no null
	 * check, and onStart closes the screen when it is null after the process was killed.
	 */
	public static Customer CUSTOMER;
	private TextView lblParent, lblContact, valAmount, valBalance,
			valNewBalance;
	private EditText txtPaying;
	private Spinner spiAccount;
	Button butBack;
	private ImageButton imgCall;
	/**
	 * Spinner position of the chosen account. persistData uses it as an index into
	 * accounts4Search, so that list must be in the same order as the entries returned by
	 * getAccounts.
	 */
	private int selectedAcc;
	/**
	 * False until onStart has filled the payment field and the spinner once; it stays true for the
	 * life of this instance.
	 */
	private boolean fieldsLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payment);
		getResources();
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		butBack = (Button) findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReceivableActivity.this.finish();
			}
		});
		butBack.setText(Localer.getInstance().strByKey("back"));

		Button butSave = (Button) findViewById(R.id.butSave);
		butSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (persistData()) {
					ReceivableActivity.this.finish();
				}
			}
		});
		butSave.setText(Localer.getInstance().strByKey("save"));

		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(Localer.getInstance().strByKey("recpayment"));

		lblParent = (TextView) findViewById(R.id.lblParent);
		lblContact = (TextView) findViewById(R.id.lblContact);
		valAmount = (TextView) findViewById(R.id.valAmount);
		valBalance = (TextView) findViewById(R.id.valBalance);
		valNewBalance = (TextView) findViewById(R.id.valNewBalance);
		spiAccount = (Spinner) findViewById(R.id.spiAccount);
		TextView lblNote2 = (TextView) findViewById(R.id.lblNote2);
		lblNote2.setText(Localer.getInstance().strByKey("refundnote"));
		TextView lblAmount = (TextView) findViewById(R.id.lblAmount);
		lblAmount.setText(Localer.getInstance().strByKey("amount"));
		TextView lblBalance = (TextView) findViewById(R.id.lblBalance);
		lblBalance.setText(Localer.getInstance().strByKey("balance"));
		TextView lblPaying = (TextView) findViewById(R.id.lblPaying);
		lblPaying.setText(Localer.getInstance().strByKey("nowreceive"));
		TextView lblNewBalance = (TextView) findViewById(R.id.lblNewBalance);
		lblNewBalance.setText(Localer.getInstance().strByKey("newbalance"));
		TextView lblAccount = (TextView) findViewById(R.id.lblAccount);
		lblAccount.setText(Localer.getInstance().strByKey("accname"));

		txtPaying = (EditText) findViewById(R.id.txtPaying);
		txtPaying.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Example: with a balance of 120.50, the text "20" previews 100.50. Empty text
				// counts as 0, so the preview shows the whole balance.
				String temp = txtPaying.getText().toString();
				if (temp.length() == 0) {
					temp = "0";
				}

				// A lone minus sign begins a negative amount, so it gets no preview and is not
				// parsed.
				if (!temp.equals("-")) {
					try {
						double newBalance = CUSTOMER.getBalance()
								- Double.parseDouble(temp);
						// Differences under a cent are set to zero, so leftovers such as 0.004 or
						// -0.003 show as 0.00 and not as a signed zero.
						if (Math.abs(newBalance) < 0.01) {
							newBalance = 0f;
						}
						valNewBalance.setText(FormatHelper.MONEY_4_CAL
								.format(newBalance));
					} catch (NumberFormatException e) {
						// incomplete number while typing, e.g. "."
					}
				}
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

		imgCall = (ImageButton) findViewById(R.id.imgCall);

		TextView txtGAd = (TextView) findViewById(R.id.txtGAd);
		txtGAd.setText(Localer.getInstance().strByKey("adbar"));

		// Create the adView
		RelativeLayout gAd = (RelativeLayout) findViewById(R.id.gAd);
		attachAdView(gAd, rootLayout, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Brought back after its process was killed, the screen has no customer and closes.
		if (CUSTOMER == null) {
			finish();
			return;
		}

		BigDecimal total = new BigDecimal("0"), subTotal;

		for (Sell sell : CUSTOMER.getSells()) {
			// The formatted strings are parsed back with new BigDecimal, so MONEY_4_CAL and
			// QUANTITY_4_CAL must produce plain decimal text with no grouping marks.
			String p = FormatHelper.MONEY_4_CAL.format(sell.getPrice());
			String q = FormatHelper.QUANTITY_4_CAL.format(sell.getQuantity());
			String tr = FormatHelper.QUANTITY_4_CAL.format(sell.getTaxRate());
			// The product is taken in exact decimals from the formatted text; setScale below rounds
			// it to 2 places.
			BigDecimal amount = new BigDecimal(p).multiply(new BigDecimal(q));
			amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
			// The tax rate is a percent, so movePointLeft(2) divides by 100. Example: price 9.99
			// times quantity 3 gives 29.97; a rate of 7.5 gives 2.24775, which rounds to 2.25, so
			// this sell adds 32.22 to the total.
			BigDecimal tax = new BigDecimal(tr).multiply(amount).movePointLeft(2);
			tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);
			amount = amount.add(tax);
			subTotal = amount;
			total = total.add(subTotal);
		}

		lblParent.setText(CUSTOMER.getName());
		if (CUSTOMER.getContactInfo().length() != 0) {
			lblContact.setText(CUSTOMER.getContactInfo());
		} else {
			lblContact.setText(Localer.getInstance().strByKey("nocontinfo"));
			lblContact.setTextColor(Color.LTGRAY);
		}
		double balance = CUSTOMER.getBalance();
		if (Math.abs(balance) < 0.01) {
			balance = 0f;
		}
		// The computed sales total is shown next to the stored balance; this code does not tie the
		// two together.
		valAmount.setText(FormatHelper.MONEY_4_CAL.format(total.doubleValue()));
		valBalance.setText(FormatHelper.MONEY_4_CAL.format(balance));
		// The payment and the account are set on the first start only, so what was picked or
		// typed before a call stays.
		if (!fieldsLoaded) {
			valNewBalance.setText("0.00");
			// The field starts at the full balance, so the watcher previews a new balance of 0.00,
			// which matches the text set just above.
			txtPaying.setText(FormatHelper.MONEY_4_CAL.format(balance));
		}

		// With no phone number the call button is hidden. With one, a tap sends a direct
		// ACTION_CALL, which needs the call permission.
		if (CUSTOMER.getPhoneNo() != null && CUSTOMER.getPhoneNo().length() > 0) {
			imgCall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					makeCall();
				}
			});
		} else {
			imgCall.setVisibility(View.GONE);
		}

		if (!fieldsLoaded) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					ReceivableActivity.this, R.drawable.spinner, getAccounts());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spiAccount.setAdapter(adapter);
			spiAccount.setOnItemSelectedListener(ReceivableActivity.this);
			// The first entry is the default account until the user picks another.
			selectedAcc = 0;
			fieldsLoaded = true;
		}
	}

	/**
	 * A blank field is stored as a payment of 0. Other text that does not parse shows an alert,
	 * writes nothing and returns false.
	 */
	private boolean persistData() {
		double payment;
		try {
			payment = Double.parseDouble(txtPaying.getText().toString());
		} catch (Exception e) {
			// Blank means a payment of 0; other text that is no number is not saved.
			if (txtPaying.getText().toString().trim().length() > 0) {
				showNotice("entercost");
				return false;
			}
			payment = 0;
		}
		// All three writes use the same payment amount, one after another. A blank field still
		// goes through all three as a payment of 0.
		SellDBStore.getInstance(getApplicationContext()).updateBalance(payment,
				CUSTOMER);
		Item4Search item = accounts4Search.get(selectedAcc);
		// The transaction type text is "1/" followed by the customer id, e.g. "1/42" for customer
		// 42.
		String type = "1" + "/" + CUSTOMER.getId();
		SettingsDBStore.getInstance(getApplicationContext()).updateAccBalance(
				item.getValue(), payment);
		GlobalDBStore.getInstance(getApplicationContext()).logTransaction(
				item.getValue(), type, CUSTOMER.getNamePhoneNo(), payment);
		return true;
	}

	private void makeCall() {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + CUSTOMER.getPhoneNo()));
		startActivity(callIntent);
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View v,
			int position, long id) {
		selectedAcc = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
