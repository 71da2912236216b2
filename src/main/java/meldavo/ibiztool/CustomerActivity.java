/*
 * Shows one customer, read from the static CUSTOMER field, as an editable form and saves it
 * through SellDBStore. onCreate wires the views, localized labels and listeners once. On first
 * start onStart fills the fields; on every start it picks which controls show, based on whether
 * the customer is new (id 0) and whether it has sales. Save, report and memo actions all go
 * through persistData, and each continues only when it returns true. Receipts and invoices are
 * built as HTML and then either shown in ReportViewActivity or attached to an email through a
 * chooser.
 */
package meldavo.ibiztool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.report.Invoice;
import meldavo.ibiztool.report.Receipt;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.Cust4Search;
import meldavo.ibiztool.utility.FormatHelper;

public class CustomerActivity extends BaseActivity {
	
	/**
	 * The customer being edited, shared as a static field. Every method reads and writes this one
	 * object; persistData changes it in place before saving it, and editMemoCost passes the same
	 * object on.
	 */
	public static Customer CUSTOMER;

	private TextView  lblTitle;
	private TextView  lblName;
	private TextView  lblPhoneNo;
	private TextView  lblEmailAddr;
	private TextView  lblShipAddr;
	private TextView  lblDate;
	private TextView  lblExpense;
	private TextView  lblDateVal;
	private TextView  lblCostVal;
	private TextView  lblMemoVal;
	private ImageButton imgCall;
	private ImageButton imgMemo;
	private ImageButton imgCalendar;
	private AutoCompleteTextView txtName;
	private EditText  txtPhoneNo;
	private EditText  txtEmailAddr;
	private EditText  txtAddress;
	private DatePicker datePicker;	
	private Button butPrtRec;
	private Button butPrtInv;
	private Button butEmailRec;
	private Button butEmailInv;
	private CheckBox   chkInclMemo;
	Button     butDelete;
	RelativeLayout  boxReceipt;
	RelativeLayout  boxInvoice;
	RelativeLayout  boxIncMemo;
	/**
	 * Filled by getNames for the autocomplete list; setOtherFlds searches it when a suggestion is
	 * picked.
	 */
	private ArrayList<Cust4Search> customers4Search;
	private boolean inclMemo;
	/**
	 * Set after the first fill in onStart, so later starts leave the user's typed text alone.
	 */
	private boolean fieldsLoaded;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.parent);
	    
	    getResources();
	    
	    // Resets the store's current section to -1 on entry; the confirmed delete in showAlert
	    // does the same before removing the customer.
	    SellDBStore.getInstance(getApplicationContext()).setCurrSection(-1);
	    inclMemo = false;
	    
	    RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);
	    
		Button butBack = (Button)findViewById(R.id.butBack);
		butBack.setOnClickListener(new OnClickListener() {				 
			public void onClick(View v) {
				// Closes without saving the form, though a report or memo action may already have
				// saved it through persistData.
				CustomerActivity.this.finish();
			}
		});
		butBack.setText(Localer.getInstance().strByKey("back"));
		
		Button butSave = (Button)findViewById(R.id.butSave);
		butSave.setOnClickListener(new OnClickListener() {				 
			public void onClick(View v) {
				// Passing true lets a new customer's creation date come from the picker. When
				// validation fails, persistData has shown an alert and the screen stays open.
				if (persistData(true)) {
					finish();
				}
			}
		});
		butSave.setText(Localer.getInstance().strByKey("save"));
		
		butDelete = (Button)findViewById(R.id.butDelete);
		butDelete.setOnClickListener(new OnClickListener() {				 
			public void onClick(View v) {
				// A new customer, or one without sales, gets the type 1 dialog, which deletes on
				// confirm. Otherwise type 0 only shows a message asking for the items to be
				// removed, and nothing is deleted.
				if (CUSTOMER.getId() == 0 || CUSTOMER.getSells().size() == 0) {
					showAlert(1, Localer.getInstance().strByKey("delconfirm"));
				}else{
					showAlert(0, Localer.getInstance().strByKey("removeitems"));
				}
			}
		});
		butDelete.setText(Localer.getInstance().strByKey("delete"));		
		
	    lblTitle  = (TextView)findViewById(R.id.lblTitle);
	    lblTitle.setText(Localer.getInstance().strByKey("customer"));
	    
	    lblName  = (TextView)findViewById(R.id.lblName);
	    lblName.setText(Localer.getInstance().strByKey("custname"));
	    
	    lblPhoneNo  = (TextView)findViewById(R.id.lblPhoneNo);
	    lblPhoneNo.setText(Localer.getInstance().strByKey("phoneno"));
	    
	    lblEmailAddr  = (TextView)findViewById(R.id.lblEmailAddr);
	    lblEmailAddr.setText(Localer.getInstance().strByKey("emailaddr"));
	    
	    lblShipAddr  = (TextView)findViewById(R.id.lblAddress);
	    lblShipAddr.setText(Localer.getInstance().strByKey("shippingaddr"));
	    
	    lblDate  = (TextView)findViewById(R.id.lblDate);
	    lblDate.setText(Localer.getInstance().strByKey("date"));
	    
	    lblExpense  = (TextView)findViewById(R.id.lblCost);
	    lblExpense.setText(Localer.getInstance().strByKey("expense"));
	    
	    lblDateVal  = (TextView)findViewById(R.id.lblDateVal);
	    lblCostVal  = (TextView)findViewById(R.id.lblCostVal);
	    
	    imgCalendar  = (ImageButton)findViewById(R.id.imgCalendar);
	    imgMemo  = (ImageButton)findViewById(R.id.imgMemo);
	    lblMemoVal  = (TextView)findViewById(R.id.lblMemoVal);
	    imgCall  = (ImageButton)findViewById(R.id.imgCall);
	    
	    txtName  = (AutoCompleteTextView)findViewById(R.id.txtName);
	    txtName.setOnItemClickListener(new OnItemClickListener(){

	    	@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// Replaces the picked combined text with the stored name and fills the other
	    		// fields.
	    		setOtherFlds();
	        }});
	    txtName.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View view, boolean isFocused) {
			    // Clears the field on focus when it equals the localized anonymous text, ignoring
			    // case, so a name can be typed without first erasing the placeholder.
			    if(isFocused){
			    	String anonymous = Localer.getInstance().strByKey("anonymous");
			    	if (txtName.getText().toString().equalsIgnoreCase(anonymous)) {
				    	txtName.setText("");
			    	}
			    }
			}		    	
	    });
	    txtPhoneNo  = (EditText)findViewById(R.id.txtPhoneNo);
	    txtEmailAddr  = (EditText)findViewById(R.id.txtEmailAddr);
	    txtAddress  = (EditText)findViewById(R.id.txtAddress);
	    datePicker = (DatePicker)findViewById(R.id.datePicker);
	    butPrtRec  = (Button)findViewById(R.id.butPrtRec);
	    butPrtInv  = (Button)findViewById(R.id.butPrtInv);
	    butEmailRec = (Button)findViewById(R.id.butEmailRec);
	    butEmailInv = (Button)findViewById(R.id.butEmailInv);
	    
	    butPrtRec.setText(Localer.getInstance().strByKey("printreceipt"));
		// Each report button passes scenario 1 to show the report on screen, or 2 to email it as
		// an attachment.
		butPrtRec.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				generateRec(1);
			}
		});
		butPrtInv.setText(Localer.getInstance().strByKey("printinvoice"));
		butPrtInv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				generateInv(1);
			}
		});
		butEmailRec.setText(Localer.getInstance().strByKey("sendreceipt"));
		butEmailRec.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				generateRec(2);
			}
		});
		butEmailInv.setText(Localer.getInstance().strByKey("sendinvoice"));
		butEmailInv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				generateInv(2);
			}
		});
		
	    chkInclMemo  = (CheckBox)findViewById(R.id.chkInclMemo);
	    chkInclMemo.setText(Localer.getInstance().strByKey("inclmemo"));
		
	    boxReceipt  = (RelativeLayout)findViewById(R.id.boxReceipt);
	    boxInvoice  = (RelativeLayout)findViewById(R.id.boxInvoice);
	    boxIncMemo  = (RelativeLayout)findViewById(R.id.boxIncMemo);
	    
	    // Suggestions are built once, here, from getNames. A threshold of 1 makes them appear
	    // after the first typed character.
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getNames());
	    txtName.setThreshold(1);
	    txtName.setAdapter(adapter);
	    
	    attachAdView(null, rootLayout, true);
	}
	
	@Override
    protected void onStart() {
		
		// Runs again when returning from the memo, report or call screens, so the labels reload
		// from CUSTOMER. The fields are filled on the first start only, so no typed edit is lost.
		super.onStart();
		// Brought back after its process was killed, the screen has no customer and closes.
		if (CUSTOMER == null) {
			finish();
			return;
		}
		
		if (!fieldsLoaded) {
			// inclMemo is only ever false here, so the checkbox starts unticked.
			chkInclMemo.setChecked(inclMemo);
			
			txtName.setText(CUSTOMER.getName());
			txtPhoneNo.setText(CUSTOMER.getPhoneNo());
			txtEmailAddr.setText(CUSTOMER.getEmailAddr());
			txtAddress.setText(CUSTOMER.getAddress());
			fieldsLoaded = true;
		}
		
		// All three report boxes are hidden on each start and shown again only for a saved
		// customer with at least one sale, so they follow the sale count after returning from
		// other screens.
		boxReceipt.setVisibility(View.GONE);
		boxInvoice.setVisibility(View.GONE);
		boxIncMemo.setVisibility(View.GONE);
		
		// Id 0 marks an unsaved customer. It gets no delete, cost, date, memo or call controls,
		// only the date picker that sets its creation date on Save.
		if (CUSTOMER.getId() == 0) {
			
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
		    
		}else{
			
			if (CUSTOMER.getSells().size()>0) {
				boxReceipt.setVisibility(View.VISIBLE);
				boxInvoice.setVisibility(View.VISIBLE);
				boxIncMemo.setVisibility(View.VISIBLE);
			}
			
			lblDateVal.setText(FormatHelper.YY_M_D_HH_MM.format(CUSTOMER.getCreated()));
			// A cost of exactly 0.0 leaves the label empty instead of showing a formatted zero
			// amount.
			if (CUSTOMER.getCost() == 0.0) {
				lblCostVal.setText("");
			}else{
				lblCostVal.setText(FormatHelper.MONEY_SIGN.format(CUSTOMER.getCost()));
			}
			
		    imgCall.setOnClickListener(new OnClickListener() {				 
				public void onClick(View v) {
					 makeCall();
				}
			});
		    
			// A null or empty memo shows the localized prompt in grey; otherwise the memo text is
			// shown in black.
			if (CUSTOMER.getMemo() == null || CUSTOMER.getMemo().length() == 0) {
			    lblMemoVal.setText(Localer.getInstance().strByKey("entermemo"));
				lblMemoVal.setTextColor(Color.rgb(128, 128, 128));
			}else{
			    lblMemoVal.setText(CUSTOMER.getMemo());
				lblMemoVal.setTextColor(Color.rgb(0, 0, 0));
			}
			
		    imgMemo.setOnClickListener(new OnClickListener() {				 
				public void onClick(View v) {
				    editMemoCost();
				}
			});
		    
		    imgCalendar.setOnClickListener(new OnClickListener() {				 
				public void onClick(View v) {
				    editMemoCost();
				}
			});
		    
		    imgCalendar.setVisibility(View.GONE);
		    
		    datePicker.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Saves the form first, so the invoice reflects the current edits, and generates nothing if
	 * validation fails. The memo goes into the report only when the checkbox is ticked; otherwise
	 * generate gets null. Scenario 1 hands the HTML to ReportViewActivity through its static
	 * fields. Any other value writes it to a file and offers it for sending by email.
	 */
	private void generateInv(int scenario){
		
		if (persistData(false)) {
			
			Invoice invoice = new Invoice(null, null, 0, 0);
			String txtMemo = null;
			if (chkInclMemo.isChecked()) {
				txtMemo = CUSTOMER.getMemo();
			}
			
			String invHtml = invoice.generate(CUSTOMER, txtMemo);
			invoice.cleanUp();
			
			if (scenario == 1) {
				
			    ReportViewActivity.HTML = invHtml;
			    ReportViewActivity.RPT_NAME = Localer.getInstance().strByKey("invoice");
				Intent intent = new Intent(getApplicationContext(), ReportViewActivity.class);
		        startActivity(intent);			
			}else{
				writeToFile(invHtml, "invoice");
				// Keep this file name in step with the name passed to writeToFile just above, or
				// the attachment points at a different file.
				String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/invoice.html";
				File file = new File(filePath);
				Settings settings = SettingsDBStore.getInstance(null).getSettings();
				String subject = settings.getBusinessName()+" - "+Localer.getInstance().strByKey("invoice");
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("plain/text");
				// The recipient is the address just saved, which may be empty, since persistData
				// accepts a blank email field.
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{CUSTOMER.getEmailAddr()});
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, Localer.getInstance().strByKey("thanks"));
				// The file stays private: the mail app reads it through a content Uri granted to it.
				intent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, FILES_AUTHORITY, file));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(intent, "Email:"));			
			}
		}
	}
	
	/**
	 * Works like generateInv, but builds a Receipt and uses the receipt name and file.
	 */
	private void generateRec(int scenario){
		
		if (persistData(false)) {
			
			Receipt receipt = new Receipt(null, null, 0, 0);
			String txtMemo = null;
			if (chkInclMemo.isChecked()) {
				txtMemo = CUSTOMER.getMemo();
			}
			String receiptHtml = receipt.generate(CUSTOMER, txtMemo);
			receipt.cleanUp();
			
			if (scenario == 1) {
				
			    ReportViewActivity.HTML = receiptHtml;
			    ReportViewActivity.RPT_NAME = Localer.getInstance().strByKey("receipt");
				Intent intent = new Intent(getApplicationContext(), ReportViewActivity.class);
		        startActivity(intent);			
			}else{
				writeToFile(receiptHtml, "receipt");
				String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/receipt.html";
				File file = new File(filePath);
				Settings settings = SettingsDBStore.getInstance(null).getSettings();
				String subject = settings.getBusinessName()+" - "+Localer.getInstance().strByKey("receipt");
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{CUSTOMER.getEmailAddr()});
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, Localer.getInstance().strByKey("thanks"));
				// The file stays private: the mail app reads it through a content Uri granted to it.
				intent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, FILES_AUTHORITY, file));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(intent, "Email:"));			
			}
		}
	}
	
	/**
	 * As a side effect, loads the search list into customers4Search. Returns each entry's combined
	 * name and phone text in the same order, so the adapter's strings line up with the list that
	 * setOtherFlds searches.
	 */
	private String[] getNames(){
		
		customers4Search = GlobalDBStore.getInstance(getApplicationContext()).getCustomers4Search();
	    String[] ret = new String[customers4Search.size()];
	    int i = 0;
	    for (Cust4Search cust4Search : customers4Search) {
	    	ret[i++] = cust4Search.getNamePhoneNo();
	    }
	    return ret;
	}
	
	/**
	 * A picked suggestion leaves the combined name and phone text in the field. That text is
	 * trimmed and compared, ignoring case, with each entry. The first match replaces it with the
	 * bare name and fills phone, email and address. With no match, or an empty field, everything
	 * stays as typed.
	 */
	private void setOtherFlds(){
		String nameSelected = txtName.getText().toString().trim();
		if (nameSelected.length()>0) {
			if (customers4Search != null) {
				for (Cust4Search eachCust4Search : customers4Search) {
					if (nameSelected.equalsIgnoreCase(eachCust4Search.getNamePhoneNo())) {
						txtName.setText(eachCust4Search.getName());
						txtPhoneNo.setText(eachCust4Search.getPhoneNo());
						txtEmailAddr.setText(eachCust4Search.getEmailAddr());
						txtAddress.setText(eachCust4Search.getAddress());
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Type 0 shows a message whose positive button only closes the dialog. Type 1 asks for
	 * confirmation; on confirm it calls deleteLog with the customer's id and "3", resets the
	 * current section, removes the customer through SellDBStore and closes the screen.
	 */
	private void showAlert(final int type, String msg){

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        
        alertDialog.setTitle(""); 
        alertDialog.setMessage(msg); 
        // The positive button reads "ok" for type 0 and "confirm" for type 1; only type 1 also
        // gets a cancel button.
        alertDialog.setPositiveButton((type==0?Localer.getInstance().strByKey("ok"):Localer.getInstance().strByKey("confirm")), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (type == 1) {
            		GlobalDBStore.getInstance(getApplicationContext()).deleteLog(CUSTOMER.getId(), "3");
            		SellDBStore.getInstance(getApplicationContext()).setCurrSection(-1);
            		SellDBStore.getInstance(getApplicationContext()).removeCustomer(CUSTOMER);
        			finish();
            	}
            }
        });

        if (type == 1) {
            alertDialog.setNegativeButton(Localer.getInstance().strByKey("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });        	
        }
        
        // Showing Alert Message 
        alertDialog.show();
	}	
	
	/**
	 * Returns false and shows an alert when the trimmed name is empty, or when a non-empty email
	 * fails Patterns.EMAIL_ADDRESS. For example, "a@b" fails, while an empty email passes.
	 * Otherwise it copies the four fields into CUSTOMER and saves, also when called only before a
	 * report or the memo screen.
	 */
	private boolean persistData(boolean canFwd){
		
		boolean canPersist = false;
		
		if (txtName.getText().toString().trim().length() == 0) {
			showAlert(0, Localer.getInstance().strByKey("entercustname"));
		}else if (txtEmailAddr.getText().toString().trim().length() > 0 && 
				!Patterns.EMAIL_ADDRESS.matcher(txtEmailAddr.getText().toString().trim()).matches()) {
				showAlert(0, Localer.getInstance().strByKey("plssetvalea"));
		}else {
			canPersist = true;
			
			// The trimmed values are stored, so " Ann " is saved as "Ann".
			CUSTOMER.setName(txtName.getText().toString().trim());
			CUSTOMER.setPhoneNo(txtPhoneNo.getText().toString().trim());
			CUSTOMER.setEmailAddr(txtEmailAddr.getText().toString().trim());
			CUSTOMER.setAddress(txtAddress.getText().toString().trim());
			
			// The creation date is taken from the picker only on Save (canFwd true) of a new
			// customer, the only one that shows the picker. The report and memo paths keep the
			// stored date. DatePicker months start at 0 for January.
			if (canFwd == true && CUSTOMER.getId() == 0) {
				long custMillis = FormatHelper.getTime(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				CUSTOMER.setCreated(custMillis);
			}
			
			SellDBStore.getInstance(getApplicationContext()).saveCustomer(CUSTOMER);
		}
		
		return canPersist;
	}
	
	/**
	 * Saves before opening the memo and cost screen, then hands over the same CUSTOMER object
	 * through a static field. When the user comes back, onStart redraws the memo and cost labels
	 * from it.
	 */
	private void editMemoCost(){
		if (persistData(false)) {
	        Intent intent = new Intent(getApplicationContext(), MemoCostCustActivity.class);
	        MemoCostCustActivity.CUSTOMER = CUSTOMER;
	        startActivity(intent);			
		}
	}
	
	/**
	 * Dials the text now in the phone field, untrimmed, rather than the saved value; an empty
	 * field does nothing. ACTION_CALL places the call directly, which on Android needs the
	 * CALL_PHONE permission.
	 */
	private void makeCall(){
		String phoneNo = txtPhoneNo.getText().toString();
		if (phoneNo.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phoneNo));
			startActivity(intent);
		}
	}
}
