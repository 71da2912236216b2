/*
 * Builds business reports over a chosen date range and either shows them on screen or emails them.
 * onCreate wires one button per report kind, and each button calls generateRpt with a byte code.
 * It also presets the range from the first of the current month to today and selects on-screen
 * viewing by default. generateRpt turns the pickers into day-start timestamps, picks the Report
 * subclass for the code, generates its HTML and then calls cleanUp. The HTML goes either to
 * ReportViewActivity through its static fields or into a private file that a mail app reads
 * through a content Uri.
 */
package meldavo.ibiztool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.report.CashFlowRpt;
import meldavo.ibiztool.report.CostDtlRpt;
import meldavo.ibiztool.report.InventoryRpt;
import meldavo.ibiztool.report.MarginSumRpt;
import meldavo.ibiztool.report.PurcDtlRpt;
import meldavo.ibiztool.report.PurcSumRpt;
import meldavo.ibiztool.report.ReceivableRpt;
import meldavo.ibiztool.report.Report;
import meldavo.ibiztool.report.SellDtlRpt;
import meldavo.ibiztool.report.SellSumRpt;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class ReportActivity extends BaseActivity {
	private RadioButton radFmt1, radFmt2;
	/**
	 * Codes that the buttons pass to generateRpt; each code must have a matching branch there.
	 */
	private final byte CASH_FLOW = 0, SELL_DTL = 1, SELL_SUM = 2, PURC_DTL = 3,
			PURC_SUM = 4, COST_DTL = 5, MARGIN = 6, INVENTORY = 7,
			RECEIVABLE = 8;

	private DatePicker dateFromPicker, dateToPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.report);
		getResources();
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		Button butBack = (Button) findViewById(R.id.butBack);
		butBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReportActivity.this.finish();
			}
		});
		butBack.setText(Localer.getInstance().strByKey("menu"));

		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(Localer.getInstance().strByKey("reports"));
		TextView lblFrom = (TextView) findViewById(R.id.lblFrom);
		lblFrom.setText(Localer.getInstance().strByKey("from"));
		TextView lblTo = (TextView) findViewById(R.id.lblTo);
		lblTo.setText(Localer.getInstance().strByKey("to"));

		dateFromPicker = (DatePicker) findViewById(R.id.dateFromPicker);
		dateToPicker = (DatePicker) findViewById(R.id.dateToPicker);

		// Both pickers stop at the current time, so no future day can be chosen.
		dateFromPicker.setMaxDate(FormatHelper.getCurrentTime());
		dateToPicker.setMaxDate(FormatHelper.getCurrentTime());
		// The from picker opens on day 1 of the current month. getMonth4Time is lowered by one to
		// fit the picker's 0-based month, so a value of 3 becomes picker month 2. The to picker
		// keeps its default date.
		dateFromPicker
				.updateDate(FormatHelper.getYear4Time(FormatHelper
						.getCurrentTime()), FormatHelper
						.getMonth4Time(FormatHelper.getCurrentTime()) - 1, 1);

		Button butCashFlow = (Button) findViewById(R.id.butCashFlow);
		butCashFlow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				generateRpt(CASH_FLOW);
			}
		});
		butCashFlow.setText(Localer.getInstance().strByKey("cashflowrpt"));

		Button butSellDtl = (Button) findViewById(R.id.butSellDtl);
		butSellDtl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				generateRpt(SELL_DTL);
			}
		});
		butSellDtl.setText(Localer.getInstance().strByKey("selldtlrpt"));

		Button butSellSum = (Button) findViewById(R.id.butSellSum);
		butSellSum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				generateRpt(SELL_SUM);
			}
		});
		butSellSum.setText(Localer.getInstance().strByKey("sellsumrpt"));

		Button butPurcDtl = (Button) findViewById(R.id.butPurcDtl);
		butPurcDtl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				generateRpt(PURC_DTL);
			}
		});
		butPurcDtl.setText(Localer.getInstance().strByKey("purcdtlrpt2"));

		Button butPurcSum = (Button) findViewById(R.id.butPurcSum);
		butPurcSum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				generateRpt(PURC_SUM);
			}
		});
		butPurcSum.setText(Localer.getInstance().strByKey("purcsumrpt2"));

		Button butCost = (Button) findViewById(R.id.butCost);
		butCost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				generateRpt(COST_DTL);
			}
		});
		butCost.setText(Localer.getInstance().strByKey("costdtlrpt"));

		Button butMargin = (Button) findViewById(R.id.butMargin);
		butMargin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				generateRpt(MARGIN);
			}
		});
		butMargin.setText(Localer.getInstance().strByKey("marginsumrpt"));

		Button butInventory = (Button) findViewById(R.id.butInventory);
		butInventory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				generateRpt(INVENTORY);
			}
		});
		butInventory.setText(Localer.getInstance().strByKey("inventory"));
		
		Button butReceivable = (Button) findViewById(R.id.butReceivable);
		butReceivable.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				generateRpt(RECEIVABLE);
			}
		});
		butReceivable.setText(Localer.getInstance().strByKey("receivable"));

		// The radio buttons choose the output: the first shows the report on screen and the second
		// emails it. Showing is selected by default.
		radFmt1 = (RadioButton) findViewById(R.id.radFmt1);
		radFmt2 = (RadioButton) findViewById(R.id.radFmt2);
		radFmt1.setChecked(true);
		radFmt2.setChecked(false);
		radFmt1.setText(Localer.getInstance().strByKey("showrpt"));
		radFmt2.setText(Localer.getInstance().strByKey("emailrpt"));

		attachAdView(null, rootLayout, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressWarnings("deprecation")
	private void generateRpt(byte type) {
		ReportDBStore.getInstance(getApplicationContext());
		// DatePicker months are 0-based and are passed to getDayStart unchanged; each range covers
		// whole days.
		long from = FormatHelper.getDayStart(dateFromPicker.getYear(),
				dateFromPicker.getMonth(), dateFromPicker.getDayOfMonth());
		long to = FormatHelper.getDayStart(dateToPicker.getYear(),
				dateToPicker.getMonth(), dateToPicker.getDayOfMonth());
		String subject = null, rptName = null;
		// Each subject ends with this period in parentheses. MARGIN replaces it with a year-month
		// form, and INVENTORY leaves it out.
		String period = FormatHelper.YYYY_M_D.format(from) + " / "
				+ FormatHelper.YYYY_M_D.format(to);
		Report rpt = null;

		if (type == CASH_FLOW) {
			rptName = Localer.getInstance().strByKey("cashflowrpt");
			subject = rptName + " (" + period + ")";
			// Every report gets the same two-element range and the same trailing arguments 1, 1.
			rpt = new CashFlowRpt(new long[] { from, to }, subject, 1, 1);
		} else if (type == SELL_DTL) {
			rptName = Localer.getInstance().strByKey("selldtlrpt");
			subject = rptName + " (" + period + ")";
			rpt = new SellDtlRpt(new long[] { from, to }, subject, 1, 1);
		} else if (type == PURC_DTL) {
			// The report title key differs from the button label key here. purcdtlrpt is used
			// while the button shows purcdtlrpt2, and the same holds for the purchase summary and
			// the margin report.
			rptName = Localer.getInstance().strByKey("purcdtlrpt");
			subject = rptName + " (" + period + ")";
			rpt = new PurcDtlRpt(new long[] { from, to }, subject, 1, 1);
		} else if (type == COST_DTL) {
			rptName = Localer.getInstance().strByKey("costdtlrpt");
			subject = rptName + " (" + period + ")";
			rpt = new CostDtlRpt(new long[] { from, to }, subject, 1, 1);
		} else if (type == MARGIN) {
			rptName = Localer.getInstance().strByKey("marginsumrpt2");
			period = FormatHelper.YYYY_M.format(from) + " / "
					+ FormatHelper.YYYY_M.format(to);
			subject = rptName + " (" + period + ")";
			rpt = new MarginSumRpt(new long[] { from, to }, subject, 1, 1);
		} else if (type == SELL_SUM) {
			rptName = Localer.getInstance().strByKey("sellsumrpt");
			subject = rptName + " (" + period + ")";
			rpt = new SellSumRpt(new long[] { from, to }, subject, 1, 1);
		} else if (type == PURC_SUM) {
			rptName = Localer.getInstance().strByKey("purcsumrpt");
			subject = rptName + " (" + period + ")";
			rpt = new PurcSumRpt(new long[] { from, to }, subject, 1, 1);
		} else if (type == INVENTORY) {
			rptName = Localer.getInstance().strByKey("inventory");
			// The inventory subject has no period, but the range is still passed to the report.
			subject = rptName;
			rpt = new InventoryRpt(new long[] { from, to }, subject, 1, 1);
		} else if (type == RECEIVABLE) {
			rptName = Localer.getInstance().strByKey("receivable");
			subject = rptName + " (" + period + ")";
			rpt = new ReceivableRpt(new long[] { from, to }, subject, 1, 1);
		}

		// The HTML string is taken before cleanUp is called, and it is used after that call.
		String html = rpt.generate();
		rpt.cleanUp();

		if (radFmt1.isChecked()) {
			// The viewer reads these static fields when it starts, so they must be set before
			// startActivity.
			ReportViewActivity.HTML = html;
			ReportViewActivity.RPT_NAME = rptName;
			Intent intent = new Intent(getApplicationContext(),
					ReportViewActivity.class);
			startActivity(intent);
		} else {
			// The path built below assumes that writeToFile saves the name "report" as report.html
			// in the app's files directory. If either side changes, the attachment Uri points to a
			// file that is not there.
			writeToFile(html, "report");

			String filePath = getApplicationContext().getFilesDir()
					.getAbsolutePath() + "/report.html";
			File filelocation = new File(filePath);
			// The recipient address comes from the saved settings.
			Settings settings = SettingsDBStore
					.getInstance(null).getSettings();

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { settings.getEmailAddr() });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
			// The file stays private: the mail app reads it through a content Uri granted to it.
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, FILES_AUTHORITY, filelocation));
			// The read grant lets the receiving mail app open the content Uri. FILES_AUTHORITY
			// must match a FileProvider whose paths cover the files directory.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The chooser lets the user pick which app sends the mail.
			startActivity(Intent.createChooser(intent, "Email:"));
		}
	}
}
