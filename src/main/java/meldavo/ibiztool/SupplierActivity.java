/*
 * Edits one supplier or expense record held in the static SUPPLIER field, which must be set before
 * this screen starts; onStart closes the screen when it is null. onCreate builds the shared
 * "parent" layout, hides the receipt, invoice and memo boxes and loads an autocomplete list of
 * known suppliers. onStart fills the fields once and switches between a new-record layout, with a
 * date picker and no delete, and an existing-record layout showing created date, cost, memo and a
 * call button. persistData validates the name and e-mail, copies the fields into SUPPLIER and
 * saves it through PurchaseDBStore. A name starting with "501" marks the record as an expense
 * rather than a supplier.
 */
package meldavo.ibiztool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.utility.Cust4Search;
import meldavo.ibiztool.utility.FormatHelper;

public class SupplierActivity extends BaseActivity {

	/**
	 * Shared by reference: persistData edits it in place and editMemoCost hands the same object to
	 * MemoCostSuppActivity.
	 */
	public static Supplier SUPPLIER;

	Button butDelete;
	private TextView lblTitle;
	private TextView lblName;
	private TextView lblPhoneNo;
	private TextView lblEmailAddr;
	private TextView lblShipAddr;
	private TextView lblDate;
	private TextView lblExpense;
	private TextView lblDateVal;
	private TextView lblCostVal;
	private ImageButton imgCalendar;
	private ImageButton imgMemo;
	private ImageButton imgCall;
	private TextView lblMemoVal;
	private AutoCompleteTextView txtName;
	private EditText txtPhoneNo;
	private EditText txtEmailAddr;
	private EditText txtAddress;
	private DatePicker datePicker;
	/**
	 * Filled by getNames in onCreate; setOtherFlds searches it when a suggestion is picked.
	 */
	private ArrayList<Cust4Search> suppliers4Search;
	/**
	 * Starts false for each new instance of this screen.
	 */
	private boolean fieldsLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent);
		getResources();

		// The section is reset to -1 here and again before a delete.
		PurchaseDBStore.getInstance(getApplicationContext()).setCurrSection(-1);

		RelativeLayout rootLayout = (RelativeLayout) this
				.findViewById(R.id.rootLayout);

		Button butBack = (Button) this.findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SupplierActivity.this.finish();
			}
		});
		butBack.setText(Localer.getInstance().strByKey("back"));
		Button butSave = (Button) this.findViewById(R.id.butSave);
		butSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only this path passes true, so a new record takes its creation date from the
				// picker.
				if (persistData(true)) {
					SupplierActivity.this.finish();
				}
			}
		});
		butSave.setText(Localer.getInstance().strByKey("save"));
		butDelete = (Button) this.findViewById(R.id.butDelete);
		butDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A saved supplier with purchases can't be deleted
				if (SupplierActivity.SUPPLIER.getId() == 0l
						|| SupplierActivity.SUPPLIER.getPurchases().size() <= 0) {
					showAlert(1,
							Localer.getInstance().strByKey("delconfirm"));
				} else {
					showAlert(0,
							Localer.getInstance().strByKey("removeitems"));
				}
			}
		});
		butDelete.setText(Localer.getInstance().strByKey("delete"));

		lblTitle = (TextView) this.findViewById(R.id.lblTitle);
		lblName = (TextView) this.findViewById(R.id.lblName);
		lblPhoneNo = (TextView) this.findViewById(R.id.lblPhoneNo);
		lblPhoneNo.setText(Localer.getInstance().strByKey("phoneno"));
		lblEmailAddr = (TextView) this.findViewById(R.id.lblEmailAddr);
		lblEmailAddr.setText(Localer.getInstance().strByKey("emailaddr"));
		lblShipAddr = (TextView) this.findViewById(R.id.lblAddress);
		lblDate = (TextView) this.findViewById(R.id.lblDate);
		lblDate.setText(Localer.getInstance().strByKey("date"));
		lblExpense = (TextView) this.findViewById(R.id.lblCost);
		lblExpense.setText(Localer.getInstance().strByKey("expense"));
		lblDateVal = (TextView) this.findViewById(R.id.lblDateVal);
		lblCostVal = (TextView) this.findViewById(R.id.lblCostVal);
		imgCalendar = (ImageButton) this.findViewById(R.id.imgCalendar);
		imgMemo = (ImageButton) this.findViewById(R.id.imgMemo);
		lblMemoVal = (TextView) this.findViewById(R.id.lblMemoVal);
		imgCall = (ImageButton) this.findViewById(R.id.imgCall);

		txtName = (AutoCompleteTextView) findViewById(R.id.txtName);
		// A suggestion holds name plus phone; setOtherFlds swaps it for the bare name and fills
		// the other fields.
		txtName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				setOtherFlds();
			}
		});

		txtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The "anonymous" placeholder, compared ignoring case, is cleared on focus so the
				// user starts typing from an empty field.
				if (hasFocus) {
					String anym = Localer.getInstance().strByKey("anonymous");
					if (txtName.getText().toString().equalsIgnoreCase(anym)) {
						txtName.setText("");
					}
				}
			}
		});

		txtPhoneNo = (EditText) this.findViewById(R.id.txtPhoneNo);
		txtEmailAddr = (EditText) this.findViewById(R.id.txtEmailAddr);
		txtAddress = (EditText) this.findViewById(R.id.txtAddress);
		datePicker = (DatePicker) this.findViewById(R.id.datePicker);

		RelativeLayout boxReceipt = (RelativeLayout) this
				.findViewById(R.id.boxReceipt);
		RelativeLayout boxInvoice = (RelativeLayout) this
				.findViewById(R.id.boxInvoice);
		RelativeLayout boxIncMemo = (RelativeLayout) this
				.findViewById(R.id.boxIncMemo);
		// The shared layout also carries receipt, invoice and memo boxes that this screen never
		// uses.
		boxReceipt.setVisibility(View.GONE);
		boxInvoice.setVisibility(View.GONE);
		boxIncMemo.setVisibility(View.GONE);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, this.getNames());
		// Suggestions appear after the first typed character.
		txtName.setThreshold(1);
		txtName.setAdapter(adapter);

		TextView lblNote2 = (TextView) this.findViewById(R.id.lblNote2);
		lblNote2.setVisibility(View.VISIBLE);

		lblNote2.setText(Localer.getInstance().strByKey("suppinfo"));

		this.attachAdView(null, rootLayout, true);
	}

	/**
	 * Refreshes suppliers4Search as a side effect, so the adapter's strings and the list
	 * setOtherFlds searches come from one query in the same order.
	 */
	private String[] getNames() {
		suppliers4Search = GlobalDBStore.getInstance(getApplicationContext())
				.getSuppliers4Search();
		String[] names = new String[suppliers4Search.size()];
		int i = 0;
		for (Cust4Search supplier : suppliers4Search) {
			names[i++] = supplier.getNamePhoneNo();
		}
		return names;
	}

	// Fills the other fields from the supplier picked in the autocomplete list
	private void setOtherFlds() {
		// The trimmed text must equal a suggestion ignoring case; with no match the other fields
		// stay as they are.
		String namePhoneNo = txtName.getText().toString().trim();
		if (namePhoneNo.length() > 0) {
			if (suppliers4Search != null) {
				for (Cust4Search supplier : suppliers4Search) {
					if (namePhoneNo
							.equalsIgnoreCase(supplier.getNamePhoneNo())) {
						txtName.setText(supplier.getName());
						txtPhoneNo.setText(supplier.getPhoneNo());
						txtEmailAddr.setText(supplier.getEmailAddr());
						txtAddress.setText(supplier.getAddress());
						break;
					}
				}
			}
		}
	}

	/**
	 * Type 0 shows an info alert with "ok"; type 1 asks for confirmation and, on confirm, calls
	 * deleteLog with the supplier id and "4", resets the purchase section, removes SUPPLIER and
	 * closes the screen.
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
						switch (theType) {
						default:
							break;
						case 0:
							break;
						case 1:
							GlobalDBStore.getInstance(getApplicationContext())
									.deleteLog(SupplierActivity.SUPPLIER
											.getId(), "4");
							PurchaseDBStore.getInstance(
									getApplicationContext()).setCurrSection(-1);
							PurchaseDBStore.getInstance(
									getApplicationContext()).removeSupplier(
									SupplierActivity.SUPPLIER);
							SupplierActivity.this.finish();
							break;
						}
					}
				});

		// Only the delete confirmation gets a Cancel button, which just dismisses.
		if (theType == 1) {
			dialog.setNegativeButton(Localer.getInstance().strByKey("cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
		}

		dialog.show();
	}

	/**
	 * A case-sensitive prefix test on the given text, so "501 Rent" matches and " 501" does not.
	 */
	private boolean isCostName(String costName) {
		return costName.startsWith("501");
	}

	private boolean persistData(boolean setCreated) {
		boolean result = false;

		// The checks run in order and the first failure shows its alert and leaves result false,
		// so nothing is saved.
		if (txtName.getText().toString().trim().length() == 0) {
			showAlert(0, Localer.getInstance().strByKey("entersuppname"));
		} else if ((SUPPLIER.getId() != 0
					&& ! isCostName(SUPPLIER.getName())
					&& isCostName(txtName.getText().toString()))) {
			showAlert(0, Localer.getInstance().strByKey("cnameonly"));
		} else if (txtEmailAddr.getText().toString().trim().length() > 0
				&& !Patterns.EMAIL_ADDRESS.matcher(
						txtEmailAddr.getText().toString().trim()).matches()) {
			showAlert(0, Localer.getInstance().strByKey("plssetvalea"));
		} else {
			result = true;

			// The trimmed values go straight into the shared SUPPLIER before it is saved.
			SUPPLIER.setName(txtName.getText().toString().trim());
			SUPPLIER.setPhoneNo(txtPhoneNo.getText().toString().trim());
			SUPPLIER.setEmailAddr(txtEmailAddr.getText().toString().trim());
			SUPPLIER.setAddress(txtAddress.getText().toString().trim());
			// Only the Save button passes true, and only a new record shows the picker; the
			// memo/cost path keeps the stored creation time. DatePicker months are zero-based, so
			// March arrives as 2.
			if (setCreated && SUPPLIER.getId() == 0)
			SUPPLIER.setCreated(FormatHelper.getTime(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));

			PurchaseDBStore db = PurchaseDBStore
					.getInstance(getApplicationContext());
			db.saveSupplier(SUPPLIER);
		}

		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Brought back after its process was killed, the screen has no supplier and closes.
		if (SUPPLIER == null) {
			finish();
			return;
		}

		// The fields are filled on the first start only, so text typed before a call or a switch to
		// another app is kept.
		if (!fieldsLoaded) {
			txtName.setText(SUPPLIER.getName());
			txtPhoneNo.setText(SUPPLIER.getPhoneNo());
			txtEmailAddr.setText(SUPPLIER.getEmailAddr());
			txtAddress.setText(SUPPLIER.getAddress());
			fieldsLoaded = true;
		}

		// Id 0 means a new record, shown with both supplier and expense labels since its kind is
		// not fixed yet.
		if (SUPPLIER.getId() == 0l) {
			lblTitle.setText(Localer.getInstance().strByKey("supplier") + "/"
					+ Localer.getInstance().strByKey("expense"));
			lblName.setText(Localer.getInstance().strByKey("suppname") + "/"
					+ Localer.getInstance().strByKey("costname"));
			lblShipAddr.setText(Localer.getInstance().strByKey("pickingaddr")
					+ "/" + Localer.getInstance().strByKey("costaddr"));

			// INVISIBLE keeps the button's space in the layout, unlike GONE used for the fields
			// below.
			butDelete.setVisibility(View.INVISIBLE);

			lblExpense.setVisibility(View.GONE);
			lblDate.setVisibility(View.GONE);
			lblCostVal.setVisibility(View.GONE);
			lblDateVal.setVisibility(View.GONE);
			imgCalendar.setVisibility(View.GONE);
			imgMemo.setVisibility(View.GONE);
			imgCall.setVisibility(View.GONE);
			lblMemoVal.setVisibility(View.GONE);

			datePicker.setVisibility(View.VISIBLE);
		} else {
			// The created time is boxed as a Long so the formatter's format(Object) accepts it.
			lblDateVal.setText(FormatHelper.YY_M_D_HH_MM.format(Long.valueOf(SUPPLIER.getCreated())));
			// A zero cost shows as an empty label rather than a formatted zero.
			if (SUPPLIER.getCost() == 0d) {
				lblCostVal.setText("");
			} else {
				lblCostVal.setText(FormatHelper.MONEY_SIGN
						.format(SUPPLIER.getCost()));
			}

			imgCall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					makeCall();
				}
			});

			// The prefix decides whether the labels read as an expense or as a supplier.
			if (isCostName(SUPPLIER.getName())) {
				lblTitle.setText(Localer.getInstance().strByKey("expense"));
				lblName.setText(Localer.getInstance().strByKey("costname"));
				lblShipAddr.setText(Localer.getInstance().strByKey("costaddr"));
			} else {
				lblTitle.setText(Localer.getInstance().strByKey("supplier"));
				lblName.setText(Localer.getInstance().strByKey("suppname"));
				lblShipAddr
						.setText(Localer.getInstance().strByKey("pickingaddr"));
			}

			// An empty memo shows a grey prompt in its place; a set memo shows in black.
			if (SUPPLIER.getMemo() == null || SUPPLIER.getMemo().length() == 0) {
				lblMemoVal.setText(Localer.getInstance().strByKey("entermemo"));
				lblMemoVal.setTextColor(Color.rgb(128, 128, 128));
			} else {
				lblMemoVal.setText(SUPPLIER.getMemo());
				lblMemoVal.setTextColor(Color.rgb(0, 0, 0));
			}

			// The memo and calendar buttons both open the same memo/cost editor.
			imgMemo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editMemoCost();
				}
			});

			imgCalendar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editMemoCost();
				}
			});

			imgCalendar.setVisibility(View.GONE);

			datePicker.setVisibility(View.GONE);
		}
	}

	/**
	 * The record is saved with setCreated false first, so MemoCostSuppActivity gets the current
	 * edits; a validation failure opens nothing.
	 */
	private void editMemoCost() {
		if (persistData(false)) {
			Intent intent = new Intent(getApplicationContext(),
					MemoCostSuppActivity.class);
			MemoCostSuppActivity.SUPPLIER = SUPPLIER;
			startActivity(intent);
		}
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, which on Android needs
	 * the CALL_PHONE permission; an empty field does nothing and the text is used untrimmed.
	 */
	private void makeCall() {
		String phoneNo = txtPhoneNo.getText().toString();
		if (phoneNo.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phoneNo));
			startActivity(intent);
		}
	}
}
