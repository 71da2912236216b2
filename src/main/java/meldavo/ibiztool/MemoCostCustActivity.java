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
import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;

/**
 * Edits the cost, memo, date and paying account of the customer in CUSTOMER, and moves the cost
 * between account balances on save.
 */
public class MemoCostCustActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener {

    private TextView lblParent;
    private TextView lblContact;
    Button butBack;
    private EditText txtCost;
    private EditText txtMemo;

    private DatePicker datePicker;
    private Spinner spiAccount;

    private int selectedAcc;
    private boolean fieldsLoaded;
    /**
     * Callers must set this before starting the activity; onStart reads it with no null check, but
     * for the closing of the screen when it was lost with the process.
     */
    public static Customer CUSTOMER;

    private ImageButton imgCall;
    private String oldAccount;
    /**
     * oldAccount and oldCost keep the charge as it was before editing, so persistData can refund
     * it.
     */
    private double oldCost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.memo_cost);

        this.getResources();

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        // 1. back-button click listener
        butBack = (Button) findViewById(R.id.butBack);
        butBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemoCostCustActivity.this.finish();
            }
        });
        butBack.setText(Localer.getInstance().strByKey("back"));

        // 2. save-button click listener
        Button butAdd = (Button) findViewById(R.id.butSave);

        butAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Data is saved before finish, so the screen closes only after the balances are
                // updated.
                if (MemoCostCustActivity.this.persistData()) {
                    MemoCostCustActivity.this.finish();
                }
            }
        });
        butAdd.setText(Localer.getInstance().strByKey("save"));

        // 3. lblTitle
        TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitle.setText(Localer.getInstance().strByKey("memocost"));

        // 4. customer name and contact fields
        lblParent = (TextView) findViewById(R.id.lblParent);
        lblContact = (TextView) findViewById(R.id.lblContact);

        // 5. cost and memo labels
        TextView lblCost = (TextView) findViewById(R.id.lblCost);
        lblCost.setText(Localer.getInstance().strByKey("expense"));

        TextView lblMemo = (TextView) findViewById(R.id.lblMemo);
        lblMemo.setText(Localer.getInstance().strByKey("memo"));

        spiAccount = (Spinner) findViewById(R.id.spiAccount);

        datePicker = (DatePicker) findViewById(R.id.datePicker);

        imgCall = (ImageButton) this.findViewById(R.id.imgCall);

        TextView txtGAd = (TextView) findViewById(R.id.txtGAd);
        txtGAd.setText(Localer.getInstance().strByKey("adbar"));
        RelativeLayout gAd = (RelativeLayout) findViewById(R.id.gAd);
        this.attachAdView(gAd, rootLayout, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Brought back after its process was killed, the screen has no customer and closes.
        if (CUSTOMER == null) {
            finish();
            return;
        }

        lblParent.setText(MemoCostCustActivity.CUSTOMER.getName());
        // getContactInfo() must not return null, since its length is read. An empty value shows a
        // grey placeholder instead.
        if (MemoCostCustActivity.CUSTOMER.getContactInfo().length() != 0) {
            lblContact.setText(MemoCostCustActivity.CUSTOMER.getContactInfo());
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

        txtCost = (EditText) findViewById(R.id.txtCost);
        // A zero cost shows as blank. On save, a blank field fails to parse and becomes 0 again,
        // so an unedited value round-trips; other text that fails is not saved.
        txtCost.setText(MemoCostCustActivity.CUSTOMER.getCost() == 0.0 ? ""
                : FormatHelper.MONEY_4_CAL.format(MemoCostCustActivity.CUSTOMER
                        .getCost()));

        txtMemo = (EditText) findViewById(R.id.txtMemo);
        txtMemo.setText(MemoCostCustActivity.CUSTOMER.getMemo());

        // The month helper's result has 1 subtracted to fit DatePicker's 0-based months, so March
        // (3) becomes 2.
        datePicker
                .updateDate(
                        FormatHelper
                                .getYear4Time(MemoCostCustActivity.CUSTOMER
                                        .getCreated()),
                        FormatHelper
                                .getMonth4Time(MemoCostCustActivity.CUSTOMER
                                        .getCreated()) - 1,
                        FormatHelper
                                .getDayOfMonth4Time(MemoCostCustActivity.CUSTOMER
                                        .getCreated()));

        // Call button
        if (MemoCostCustActivity.CUSTOMER.getPhoneNo() != null
                && MemoCostCustActivity.CUSTOMER.getPhoneNo().length() > 0) {
            // ACTION_CALL dials directly instead of opening the dialer, and it needs the
            // CALL_PHONE permission. With no number, the button is hidden.
            imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeCall();
                }
            });
        } else {
            imgCall.setVisibility(View.GONE);
        }

        ArrayAdapter<String> payData = new ArrayAdapter<String>(
                MemoCostCustActivity.this, R.drawable.spinner,
                this.getAccounts());

        payData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiAccount.setAdapter(payData);
        spiAccount.setOnItemSelectedListener(this);

        // Read before anything is saved, so this is the amount that was charged to the old
        // account.
        oldCost = MemoCostCustActivity.CUSTOMER.getCost();
        // "3" is the parent type of a customer log
        Cost cost = GlobalDBStore.getInstance(getApplicationContext())
                .retrieveLog(MemoCostCustActivity.CUSTOMER.getId(), "3");
        if (cost != null) {
            // i stops at the first account whose value matches the logged memo, ignoring case. It
            // is then used as a spinner position, which assumes getAccounts() lists accounts in
            // the same order as accounts4Search. The selection reaches selectedAcc through
            // onItemSelected.
            int i = 0;
            for (Item4Search item : this.accounts4Search) {
                if (item.getValue().equalsIgnoreCase(cost.getMemo())) {
                    break;
                }
                i++;
            }
            spiAccount.setSelection(i);
            this.oldAccount = cost.getMemo();
        } else {
            // With no earlier log, the first account is the default and nothing is refunded on
            // save.
            this.selectedAcc = 0;
            this.oldAccount = null;
        }

    }

    private boolean persistData() {

        int day = this.datePicker.getDayOfMonth();
        int month = this.datePicker.getMonth();
        int year = this.datePicker.getYear();

        // A blank cost is 0, so no account is debited. Other text that fails to parse shows an
        // alert and nothing is saved.
        double cost = 0;
        try {
            cost = Double.parseDouble(txtCost.getText().toString());
        } catch (Exception e) {
            if (txtCost.getText().toString().trim().length() > 0) {
                showNotice("entercost");
                return false;
            }
        }
        Item4Search item = this.accounts4Search.get(selectedAcc);
        // The month goes to getTime exactly as DatePicker returns it, 0-based.
        SellDBStore.getInstance(this.getApplicationContext()).updateMemo(
                txtMemo.getText().toString(), cost,
                FormatHelper.getTime(year, month, day),
                MemoCostCustActivity.CUSTOMER, item.getValue());

        // Rule: old acc has existed, and old balance != 0
        if (this.oldAccount != null && this.oldCost != 0) {
            // Rule: give the old cost back to the old account
            SettingsDBStore.getInstance(this.getApplicationContext())
                    .updateAccBalance(this.oldAccount, this.oldCost);
        }
        // Refund first, then debit. For example, old 20 on A and new 35 on B gives A +20 and B
        // −35. If both are on A, the net change to A is −15.
        if (cost != 0) {
            SettingsDBStore.getInstance(this.getApplicationContext())
                    .updateAccBalance(item.getValue(), -cost);
        }
        // Update global data
        CustomerActivity.CUSTOMER = MemoCostCustActivity.CUSTOMER;
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View v,
            int position, long id) {
        // The position indexes both the spinner and accounts4Search.
        this.selectedAcc = position;
    }

    /**
     * The previous selectedAcc stays in effect.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    private void makeCall() {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"
                + MemoCostCustActivity.CUSTOMER.getPhoneNo()));
        startActivity(callIntent);
    }
}
