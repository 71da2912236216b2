/*
 * Lets the user keep up to five payment accounts with their balances: a fixed cash row 0 and four
 * optional rows. setAccounts loads the list from SettingsDBStore into the rows on every start and
 * after each save or delete, locking the names of rows that already hold an account and showing
 * their delete buttons. persistData rebuilds the account part of the settings config string from
 * the rows and saves it, keeping the section before the first '::'. Deleting goes through a
 * confirmation dialog and removes the account from both GlobalDBStore and SettingsDBStore.
 */
package meldavo.ibiztool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;

public class MoreActivity extends BaseActivity {
	private Button butBack;
	/**
	 * Row n of names and balances shows element n of the list returned by getAccounts; row 0 is
	 * the cash account.
	 */
	private EditText txtAccName0, txtAccName1, txtAccName2, txtAccName3,
			txtAccName4;
	private EditText txtAccBalance0, txtAccBalance1, txtAccBalance2,
			txtAccBalance3, txtAccBalance4;
	/**
	 * Delete buttons exist only for rows 1 to 4, so the cash row cannot be removed from this
	 * screen.
	 */
	private ImageButton imgDel1, imgDel2, imgDel3, imgDel4;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more);

		this.getResources();
		RelativeLayout rootLayout = (RelativeLayout) this
				.findViewById(R.id.rootLayout);

		butBack = (Button) this.findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreActivity.this.finish();
			}
		});
		butBack.setText(Localer.getInstance().strByKey("back"));

		Button butSave = (Button) this.findViewById(R.id.butSave);
		butSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving keeps the screen open; persistData reloads the rows, so newly added names
				// become locked.
				persistData();
			}
		});
		butSave.setText(Localer.getInstance().strByKey("save"));

		TextView lblTitle = (TextView) this.findViewById(R.id.lblTitle);
		lblTitle.setText(Localer.getInstance().strByKey("more"));

		TextView lblName = (TextView) this.findViewById(R.id.lblAccName);
		lblName.setText(Localer.getInstance().strByKey("businame"));

		TextView lblAccBalance = (TextView) this
				.findViewById(R.id.lblAccBalance);
		lblAccBalance.setText(Localer.getInstance().strByKey("surplus"));

		txtAccName0 = (EditText) this.findViewById(R.id.txtAccName0);
		txtAccBalance0 = (EditText) this.findViewById(R.id.txtAccBalance0);
		txtAccName1 = (EditText) this.findViewById(R.id.txtAccName1);
		txtAccBalance1 = (EditText) this.findViewById(R.id.txtAccBalance1);
		txtAccName2 = (EditText) this.findViewById(R.id.txtAccName2);
		txtAccBalance2 = (EditText) this.findViewById(R.id.txtAccBalance2);
		txtAccName3 = (EditText) this.findViewById(R.id.txtAccName3);
		txtAccBalance3 = (EditText) this.findViewById(R.id.txtAccBalance3);
		txtAccName4 = (EditText) this.findViewById(R.id.txtAccName4);
		txtAccBalance4 = (EditText) this.findViewById(R.id.txtAccBalance4);

		imgDel1 = (ImageButton) this.findViewById(R.id.imgDel1);
		imgDel2 = (ImageButton) this.findViewById(R.id.imgDel2);
		imgDel3 = (ImageButton) this.findViewById(R.id.imgDel3);
		imgDel4 = (ImageButton) this.findViewById(R.id.imgDel4);

		// Each delete button asks for confirmation with the row's name and passes its row number
		// on as the account index.
		imgDel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = Localer.getInstance().strByKey("delconfirm") + ": " + txtAccName1.getText().toString();
				showAlert(1, msg, 1);
			}
		});
		imgDel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = Localer.getInstance().strByKey("delconfirm") + ": " + txtAccName2.getText().toString();
				showAlert(1, msg, 2);
			}
		});
		imgDel3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = Localer.getInstance().strByKey("delconfirm") + ": " + txtAccName3.getText().toString();
				showAlert(1, msg, 3);
			}
		});
		imgDel4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = Localer.getInstance().strByKey("delconfirm") + ": " + txtAccName4.getText().toString();
				showAlert(1, msg, 4);
			}
		});

		// Ad bar
		TextView txtGAd = (TextView) this.findViewById(R.id.txtGAd);
		txtGAd.setText(Localer.getInstance().strByKey("adbar"));
		RelativeLayout gAdView = (RelativeLayout) this.findViewById(R.id.gAd);
		super.attachAdView(gAdView, rootLayout, false);
	}

	/**
	 * no is a row number used as an index into the current account list, which lines up with the
	 * rows because setAccounts fills row n from element n. The account is removed by name from
	 * both stores and the rows are reloaded.
	 */
	private void deleteAccount(int no) {
		// Accounts in configs
		ArrayList<Item4Search> accounts = SettingsDBStore.getInstance(
				this.getApplicationContext()).getAccounts();

		String account = accounts.get(no).getValue();

		GlobalDBStore.getInstance(getApplicationContext()).deleteAccount(
				account);

		SettingsDBStore.getInstance(this.getApplicationContext()).deleteAccount(
				account);

		this.setAccounts();
	}

	/**
	 * type 0 shows a plain notice with an OK button; type 1 asks for confirmation with Confirm and
	 * Cancel and deletes account no on Confirm. Only type 1 is used in this class.
	 */
	private void showAlert(final int type, String message, final int no) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("");
		alertDialog.setMessage(message);
		final int theType = type;
		final int theNo = no;
		alertDialog.setPositiveButton(type == 0 ? Localer.getInstance()
				.strByKey("ok") : Localer.getInstance().strByKey("confirm"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (theType == 0)
							return;
						else if (theType == 1) {
							MoreActivity.this.deleteAccount(theNo);
							MoreActivity.this.setAccounts();
						}
					}
				});
		if (type == 1) {
			alertDialog.setNegativeButton(
					Localer.getInstance().strByKey("cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing.
						}
					});
		}
		alertDialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.setAccounts();
	}

	private boolean persistData() {
		// Builds the account list as name=balance pairs joined by '~', cash first, for example
		// 'Cash=120.00~Bank=0.00'.
		StringBuffer accounts = new StringBuffer();
		// Mandatory account: Cash
		accounts.append(Localer.getInstance().strByKey("cash"));
		accounts.append("=");
		// The balance text is kept as typed when it parses as a number; empty or non-numeric text
		// is stored as 0.00. The cash row always uses the localized cash name, whatever its name
		// field shows.
		try {
			Double.parseDouble(txtAccBalance0.getText().toString().trim());
			accounts.append(txtAccBalance0.getText().toString().trim());
		} catch (Exception e) {
			accounts.append("0.00");
		}

		// Rows with a blank name are skipped, so a balance typed next to an empty name is dropped.
		if (txtAccName1.getText().toString().trim().length() != 0) {
			// Characters used as separators are replaced in the name: '~' splits accounts, '='
			// splits name from balance and '::' splits config sections. Example: 'A=B~C' is saved
			// as 'A#B-C'.
			String account = txtAccName1.getText().toString().trim()
					.replace("~", "-").replace("=", "#")
					.replace("::", ";;");
			accounts.append("~");
			accounts.append(account);
			accounts.append("=");
			try {
				Double.parseDouble(txtAccBalance1.getText().toString().trim());
				accounts.append(txtAccBalance1.getText().toString().trim());
			} catch (Exception e) {
				accounts.append("0.00");
			}
		}
		if (txtAccName2.getText().toString().trim().length() != 0) {
			String account = txtAccName2.getText().toString().trim()
					.replace("~", "-").replace("=", "#")
					.replace("::", ";;");
			accounts.append("~");
			accounts.append(account);
			accounts.append("=");
			try {
				Double.parseDouble(txtAccBalance2.getText().toString().trim());
				accounts.append(txtAccBalance2.getText().toString().trim());
			} catch (Exception e) {
				accounts.append("0.00");
			}
		}
		if (txtAccName3.getText().toString().trim().length() != 0) {
			String account = txtAccName3.getText().toString().trim()
					.replace("~", "-").replace("=", "#")
					.replace("::", ";;");
			accounts.append("~");
			accounts.append(account);
			accounts.append("=");
			try {
				Double.parseDouble(txtAccBalance3.getText().toString().trim());
				accounts.append(txtAccBalance3.getText().toString().trim());
			} catch (Exception e) {
				accounts.append("0.00");
			}
		}
		if (txtAccName4.getText().toString().trim().length() != 0) {
			String account = txtAccName4.getText().toString().trim()
					.replace("~", "-").replace("=", "#")
					.replace("::", ";;");
			accounts.append("~");
			accounts.append(account);
			accounts.append("=");
			try {
				Double.parseDouble(txtAccBalance4.getText().toString().trim());
				accounts.append(txtAccBalance4.getText().toString().trim());
			} catch (Exception e) {
				accounts.append("0.00");
			}
		}
		Settings settings = SettingsDBStore.getInstance(this.getApplicationContext()).getSettings();
		String config = settings.getConfig();
		// Only the section before the first '::' is kept ahead of the new account list. Example:
		// 'x::Cash=5' becomes 'x::Cash=9~Bank=0.00' after changing cash and adding Bank; an empty
		// config or a bare '::' gives '::Cash=...'.
		if (config == null || config.length() == 0 || config.equals("::")) {
			config = "::" + accounts;
		} else {
			String[] configs = config.split("::");
			config = configs[0] + "::" + accounts;
		}
				
		SettingsDBStore.getInstance(getApplicationContext()).saveConfig(config);
		
		setAccounts();
		accounts.setLength(0);
		return true;
	}

	/**
	 * Reads the saved accounts and refreshes all five rows, so it needs the fields that onCreate
	 * looked up.
	 */
	private void setAccounts() {
		// Accounts in configs
		ArrayList<Item4Search> accounts = SettingsDBStore.getInstance(
				this.getApplicationContext()).getAccounts();

		// Default cash label shown when no account is saved yet; the first saved account's name
		// replaces it.
		txtAccName0.setText(Localer.getInstance().strByKey("cash"));
		txtAccName0.setTextColor(Color.DKGRAY);

		if (accounts.size() > 0) {
			Item4Search acc = accounts.get(0);
			txtAccName0.setText(acc.getValue());
			// A zero balance shows as an empty field, which persistData stores as 0.00, so the
			// value survives a save.
			txtAccBalance0.setText(acc.getInStock() == 0 ? "" : FormatHelper.MONEY_4_CAL
					.format(acc.getInStock()));
		} else {
			// With no saved accounts the cash balance starts at 0.00.
			txtAccBalance0.setText("0.00");
		}

		if (accounts.size() > 1) {
			Item4Search acc = accounts.get(1);
			txtAccName1.setText(acc.getValue());
			txtAccBalance1.setText(acc.getInStock() == 0 ? "" : FormatHelper.MONEY_4_CAL
					.format(acc.getInStock()));
			// Already exist previously, non-editable
			txtAccName1.setFocusable(false);
			txtAccName1.setClickable(false);
			txtAccName1.setTextColor(Color.DKGRAY);
			// A row holding a saved account gets a delete button next to its locked name.
			imgDel1.setVisibility(View.VISIBLE);
		} else {
			txtAccName1.setText("");
			txtAccBalance1.setText("");
			// Newly added now, editable
			txtAccName1.setFocusable(true);
			txtAccName1.setClickable(true);
			txtAccName1.setTextColor(Color.BLACK);
			// INVISIBLE hides the delete button of an empty row but keeps its space in the layout.
			imgDel1.setVisibility(View.INVISIBLE);
		}

		// Rows 2 to 4 repeat row 1's handling for the next list index.
		if (accounts.size() > 2) {
			Item4Search acc = accounts.get(2);
			txtAccName2.setText(acc.getValue());
			txtAccBalance2.setText(acc.getInStock() == 0 ? "" : FormatHelper.MONEY_4_CAL
					.format(acc.getInStock()));
			// Already exist previously, non-editable
			txtAccName2.setFocusable(false);
			txtAccName2.setClickable(false);
			txtAccName2.setTextColor(Color.DKGRAY);
			imgDel2.setVisibility(View.VISIBLE);
		} else {
			txtAccName2.setText("");
			txtAccBalance2.setText("");
			// Newly added now, editable
			txtAccName2.setFocusable(true);
			txtAccName2.setClickable(true);
			txtAccName2.setTextColor(Color.BLACK);
			imgDel2.setVisibility(View.INVISIBLE);
		}

		if (accounts.size() > 3) {
			Item4Search acc = accounts.get(3);
			txtAccName3.setText(acc.getValue());
			txtAccBalance3.setText(acc.getInStock() == 0 ? "" : FormatHelper.MONEY_4_CAL
					.format(acc.getInStock()));
			// Already exist previously, non-editable
			txtAccName3.setFocusable(false);
			txtAccName3.setClickable(false);
			txtAccName3.setTextColor(Color.DKGRAY);
			imgDel3.setVisibility(View.VISIBLE);
		} else {
			txtAccName3.setText("");
			txtAccBalance3.setText("");
			// Newly added now, editable
			txtAccName3.setFocusable(true);
			txtAccName3.setClickable(true);
			txtAccName3.setTextColor(Color.BLACK);
			imgDel3.setVisibility(View.INVISIBLE);
		}

		if (accounts.size() > 4) {
			Item4Search acc = accounts.get(4);
			txtAccName4.setText(acc.getValue());
			txtAccBalance4.setText(acc.getInStock() == 0 ? "" : FormatHelper.MONEY_4_CAL
					.format(acc.getInStock()));
			// Already exist previously, non-editable
			txtAccName4.setFocusable(false);
			txtAccName4.setClickable(false);
			txtAccName4.setTextColor(Color.DKGRAY);
			imgDel4.setVisibility(View.VISIBLE);
		} else {
			txtAccName4.setText("");
			txtAccBalance4.setText("");
			// Newly added now, editable
			txtAccName4.setFocusable(true);
			txtAccName4.setClickable(true);
			txtAccName4.setTextColor(Color.BLACK);
			imgDel4.setVisibility(View.INVISIBLE);
		}
		
		// Hide SoftInput
		butBack.requestFocus();
	}
}
