/*
 * Lets the user edit the app-wide business settings. onCreate wires the buttons and localized
 * labels, onStart loads the stored Settings record into the fields, and persistData validates the
 * e-mail address and writes every field back through SettingsDBStore. Save and Backup both call
 * persistData first, so a failed check keeps the user on this screen with an alert. Saving also
 * sets FormatHelper's static grouping flag from the chosen number format and calls resetGrouping.
 */
package meldavo.ibiztool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class SettingsActivity extends BaseActivity {
	private EditText txtName;
	private EditText txtPhoneNo;
	private EditText txtEmailAddr;
	private EditText txtAddress;
	private EditText txtAddress2;
	private EditText txtSTaxRate;
	private EditText txtPTaxRate;
	/**
	 * radFmt1 stands for stored numeric format 1 and radFmt2 for format 2, as persistData writes
	 * them.
	 */
	private RadioButton radFmt1;
	private RadioButton radFmt2;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		getResources();

		RelativeLayout rootLayout = (RelativeLayout) this
				.findViewById(R.id.rootLayout);

		Button butBack = (Button) this.findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingsActivity.this.finish();
			}
		});
		butBack.setText(Localer.getInstance().strByKey("menu"));
		Button butSave = (Button) this.findViewById(R.id.butSave);
		butSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The screen closes only after a successful save; on a validation failure the
				// alert stays over this screen.
				if (persistData()) {
					SettingsActivity.this.finish();
				}
			}
		});
		butSave.setText(Localer.getInstance().strByKey("save"));
		Button butBackup = (Button) this.findViewById(R.id.butBackup);
		butBackup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current edits are stored before BackupActivity opens, and nothing opens when
				// validation fails.
				if (persistData()) {
					Intent intent = new Intent(getApplicationContext(),
							BackupActivity.class);
					startActivity(intent);
				}
			}
		});
		butBackup.setText(Localer.getInstance().strByKey("backup"));

		TextView lblTitle = (TextView) this.findViewById(R.id.lblTitle);
		lblTitle.setText(Localer.getInstance().strByKey("settings"));
		TextView lblName = (TextView) this.findViewById(R.id.lblName);
		lblName.setText(Localer.getInstance().strByKey("businame"));
		TextView lblPhoneNo = (TextView) this.findViewById(R.id.lblPhoneNo);
		lblPhoneNo.setText(Localer.getInstance().strByKey("phoneno"));
		TextView lblEmailAddr = (TextView) this
				.findViewById(R.id.lblEmailAddr);
		lblEmailAddr.setText(Localer.getInstance().strByKey("emailaddr"));
		TextView lblAddress = (TextView) this.findViewById(R.id.lblAddress);
		lblAddress.setText(Localer.getInstance().strByKey("address"));
		TextView lblSTaxRate = (TextView) this.findViewById(R.id.lblSTaxRate);
		lblSTaxRate.setText(Localer.getInstance().strByKey("taxrates"));
		TextView lblPTaxRate = (TextView) this.findViewById(R.id.lblPTaxRate);
		lblPTaxRate.setText(Localer.getInstance().strByKey("taxratep"));
		TextView lblNFormat = (TextView) this.findViewById(R.id.lblNFormat);
		lblNFormat.setText(Localer.getInstance().strByKey("numfmt"));

		txtName = (EditText) this.findViewById(R.id.txtName);
		txtPhoneNo = (EditText) this.findViewById(R.id.txtPhoneNo);
		txtEmailAddr = (EditText) this.findViewById(R.id.txtEmailAddr);
		txtAddress = (EditText) this.findViewById(R.id.txtAddress);
		txtAddress2 = (EditText) this.findViewById(R.id.txtAddress2);
		txtSTaxRate = (EditText) this.findViewById(R.id.txtSTaxRate);
		txtPTaxRate = (EditText) this.findViewById(R.id.txtPTaxRate);
		radFmt1 = (RadioButton) this.findViewById(R.id.radFmt1);
		radFmt2 = (RadioButton) this.findViewById(R.id.radFmt2);

		TextView lblGAd = (TextView) this.findViewById(R.id.txtGAd);
		lblGAd.setText(Localer.getInstance().strByKey("adbar"));

		RelativeLayout gAd = (RelativeLayout) this.findViewById(R.id.gAd);
		this.attachAdView(gAd, rootLayout, false);
	}

	/**
	 * Type 0 labels the single button "ok" and any other type "confirm"; either way the button
	 * only dismisses the dialog.
	 */
	private void showAlert(int type, String content) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("");
		dialog.setMessage(content);
		final int theType = type;
		dialog.setPositiveButton((type == 0) ? Localer.getInstance().strByKey(
				"ok") : Localer.getInstance().strByKey("confirm"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog_w, int whichButton) {
					}
				});

		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This runs on every start, so returning from another screen reloads the stored values and
		// replaces any text typed but not saved.
		Settings settings = SettingsDBStore.getInstance(
				getApplicationContext()).getSettings();
		txtName.setText(settings.getBusinessName());
		txtEmailAddr.setText(settings.getEmailAddr());
		txtAddress.setText(settings.getAddrLine1());
		txtAddress2.setText(settings.getAddrLine2());
		// A zero rate shows as an empty field; persistData turns an empty field back into 0, so a
		// blank rate round-trips as 0.
		txtSTaxRate.setText((settings.getTaxRateS() == 0.0D) ? "" : FormatHelper.QUANTITY_4_CAL
				.format(settings.getTaxRateS()));
		txtPTaxRate.setText((settings.getTaxRateP() == 0.0D) ? "" : FormatHelper.QUANTITY_4_CAL
				.format(settings.getTaxRateP()));
		// Any value other than 1, including 0 on a record never saved, checks radFmt2.
		radFmt1.setChecked((settings.getNumericFomat() == 1));
		radFmt2.setChecked(!(settings.getNumericFomat() == 1));

		// The phone number is stored as the first "::"-separated config entry
		String config = settings.getConfig();
		// With no config the phone field keeps its current text; a config like "::x" splits to
		// ["", "x"] and shows an empty phone.
		if (config != null && config.length() > 0) {
			String[] configs = config.split("::");
			if (configs.length > 0) {
				txtPhoneNo.setText(configs[0]);
			}
		}
	}

	private boolean persistData() {
		boolean result = true;

		// The e-mail address is required here and checked against Android's pattern; neither
		// failure writes anything.
		if (txtEmailAddr.getText().toString().trim().length() == 0) {
			result = false;
			showAlert(0, Localer.getInstance().strByKey("plssetea"));
		} else if (!Patterns.EMAIL_ADDRESS.matcher(
				txtEmailAddr.getText().toString().trim()).matches()) {
			result = false;
			showAlert(0, Localer.getInstance().strByKey("plssetvalea"));
		} else {
			// The static flag is set before resetGrouping so the reset works from the new choice.
			FormatHelper.IS_GROUPING = radFmt1.isChecked();
			FormatHelper.resetGrouping();

			Settings settings = SettingsDBStore.getInstance(
					getApplicationContext()).getSettings();
			// Replace the first config entry with the phone number, keep the rest
			String config = settings.getConfig();
			if (config != null && config.length() > 0) {
				// Example: stored "555::A::B::" with phone 777 splits to ["555","A","B"], since
				// split drops trailing empties, and becomes "777::A::B::".
				String[] configs = config.split("::");
				config = txtPhoneNo.getText() + "::";
				for (int i = 1; i < configs.length; i++) {
					String element = configs[i];
					// The copy stops at the first empty entry, so "555::::B" keeps nothing after
					// the phone and becomes "777::".
					if (element == null || element.length() == 0) {
						break;
					} else {
						config += element + "::";
					}
				}
				settings.setConfig(config);
			} else {
				// With no prior config the result is just the phone followed by "::", such as
				// "777::".
				settings.setConfig(txtPhoneNo.getText() + "::");
			}
			settings.setNumericFomat(radFmt1.isChecked() ? 1 : 2);
			settings.setBusinessName(txtName.getText().toString());
			settings.setEmailAddr(txtEmailAddr.getText().toString());
			settings.setAddrLine1(txtAddress.getText().toString());
			settings.setAddrLine2(txtAddress2.getText().toString());
			// parseDouble throws on empty or non-numeric text such as "abc", and the catch stores
			// 0 for that rate.
			try {
				settings.setTaxRateS(Double.parseDouble(txtSTaxRate.getText()
						.toString()));
			} catch (Exception e) {
				settings.setTaxRateS(0);
			}
			try {
				settings.setTaxRateP(Double.parseDouble(txtPTaxRate.getText()
						.toString()));
			} catch (Exception e) {
				settings.setTaxRateP(0);
			}

			// The record is written once, after all setters have run; failed validation skips
			// this.
			SettingsDBStore.getInstance(getApplicationContext())
					.saveSettings(settings);
		}

		return result;
	}
}
