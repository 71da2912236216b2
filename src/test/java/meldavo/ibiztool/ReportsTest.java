/*
 * Builds one day of books directly through the stores, then opens each report for a date range and
 * checks values in the HTML that the report view loads into its WebView. report() calls books()
 * itself, so every test starts from the same figures described above. has() only checks that each
 * value is the entire text of some element, not which column or row it sits in. The email test
 * instead follows the send intent and reads the attached file back through the content resolver.
 */
package meldavo.ibiztool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.DatePicker;

import java.util.Calendar;

import org.junit.Test;

import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Purchase;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;

/**
 * The books, all of today: Ann buys Tea 2.50 x 1 at 5% twice and Jam 10.75, pays 6.00 into Cash
 * and has a 1.50 cost; Acme sells us Tea 2.50 x 1 at 5% twice and is paid 5.26 from Cash; the
 * expense 501 Rent costs 20.00 from Cash.
 */
public class ReportsTest extends AppTest {

    /**
     * Along with the sales and purchases, books() moves the Cash account and writes the payment
     * logs by hand, so the cash figures come from these calls.
     */
    private void books() {
        home();
        String cash = Localer.getInstance().strByKey("cash");
        Settings settings = SettingsDBStore.getInstance(null).getSettings();
        settings.setEmailAddr("shop@example.com");
        SettingsDBStore.getInstance(null).saveSettings(settings);

        Customer ann = new Customer();
        ann.setName("Ann");
        ann.setPhoneNo("");
        ann.setCreated(System.currentTimeMillis());
        SellDBStore sells = SellDBStore.getInstance(null);
        sells.saveCustomer(ann);
        sells.saveSell(sell("Tea", 2.5, 5), ann);
        sells.saveSell(sell("Tea", 2.5, 5), ann);
        sells.saveSell(sell("Jam", 10.75, 0), ann);
        // Ann owes 2.63 + 2.63 + 10.75 = 16.01 and pays 6, leaving 10.01, as the receivable report
        // shows.
        sells.updateBalance(6, ann);
        SettingsDBStore.getInstance(null).updateAccBalance(cash, 6);
        GlobalDBStore.getInstance(null).logTransaction(cash, "1/" + ann.getId(), "Ann", 6);
        sells.updateMemo("", 1.5, ann.getCreated(), ann, cash);

        PurchaseDBStore purchases = PurchaseDBStore.getInstance(null);
        Supplier acme = supplier("Acme");
        purchases.savePurchase(purchase(), acme);
        purchases.savePurchase(purchase(), acme);
        purchases.updateBalance(5.26, acme);
        SettingsDBStore.getInstance(null).updateAccBalance(cash, -5.26);
        GlobalDBStore.getInstance(null).logTransaction(cash, "2/" + acme.getId(), "Acme", 5.26);
        Supplier rent = supplier("501 Rent");
        purchases.updateMemo("", 20, rent.getCreated(), rent, cash);
        // Lowers Cash by both costs, 1.50 + 20.00 = 21.50, leaving 6 - 5.26 - 21.50 = -20.76.
        SettingsDBStore.getInstance(null).updateAccBalance(cash, -21.5);
    }

    private Sell sell(String name, double price, double tax) {
        Sell s = new Sell();
        s.setCategory("Food");
        s.setName(name);
        s.setPrice(price);
        s.setQuantity(1);
        s.setShipped(1);
        s.setTaxRate(tax);
        return s;
    }

    private Purchase purchase() {
        Purchase p = new Purchase();
        p.setCategory("Food");
        p.setName("Tea");
        p.setPrice(2.5);
        p.setQuantity(1);
        p.setReceived(1);
        p.setTaxRate(5);
        return p;
    }

    private Supplier supplier(String name) {
        Supplier s = new Supplier();
        s.setName(name);
        s.setPhoneNo("");
        s.setCreated(System.currentTimeMillis());
        PurchaseDBStore.getInstance(null).saveSupplier(s);
        return s;
    }

    /** From the Reports tile: today to today, "show", then a report's button. */
    private String report(int button) throws Exception {
        // Both ends of the range are today.
        return report(button, Calendar.getInstance());
    }

    /** From the Reports tile: day to day, "show", then a report's button. */
    private String report(int button, Calendar day) throws Exception {
        books();
        ReportActivity reports = tile(R.id.reportsBut);
        // Setting both pickers to the same day gives a one-day range.
        for (int picker : new int[] {R.id.dateFromPicker, R.id.dateToPicker}) {
            ((DatePicker) reports.findViewById(picker)).updateDate(
                    day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        tap(reports, button);
        ReportViewActivity view = follow(reports);
        // The report's HTML is the data last passed to loadDataWithBaseURL.
        return shadowOf((WebView) view.findViewById(R.id.webRpt)).getLastLoadDataWithBaseURL().data;
    }

    private static void has(String html, String... cells) {
        for (String cell : cells) {
            // Matching ">cell<" needs the value to be an element's whole text, so "5.00" is not
            // found inside "15.00".
            assertTrue(cell + " missing", html.contains(">" + cell + "<"));
        }
    }

    @Test
    public void cashFlowShowsReceivedPaidExpensesAndDifference() throws Exception {
        String html = report(R.id.butCashFlow);
        has(html, "6.00", "5.26", "1.50", "20.00");
        // 6.00 received - 5.26 paid - 1.50 - 20.00 in costs = -20.76.
        assertTrue(html.contains(Localer.getInstance().strByKey("cash") + " "
                + Localer.getInstance().strByKey("diff") + ": -20.76"));
    }

    @Test
    public void salesDetailListsEachLineWithTax() throws Exception {
        // Each Tea line is 2.50 + 5% = 2.625, shown 2.63; sales 2.50 + 2.50 + 10.75 = 15.75, tax
        // 0.13 + 0.13 = 0.26, total 16.01.
        has(report(R.id.butSellDtl), "Tea - Ann", "2.63", "Jam - Ann", "10.75", "15.75", "0.26", "16.01");
    }

    @Test
    public void salesSummarySumsEachCommodity() throws Exception {
        has(report(R.id.butSellSum), "Tea", "2", "5.00", "0.26", "5.26", "Jam", "10.75");
    }

    @Test
    public void purchaseDetailListsEachLineWithTax() throws Exception {
        has(report(R.id.butPurcDtl), "Tea - Acme", "2.63", "5.00", "0.26", "5.26");
    }

    @Test
    public void purchaseSummarySumsEachCommodity() throws Exception {
        has(report(R.id.butPurcSum), "Tea", "2", "5.00", "0.26", "5.26");
    }

    @Test
    public void costDetailListsEachCost() throws Exception {
        has(report(R.id.butCost), "Ann", "1.50", "501 Rent", "20.00", "21.50");
    }

    @Test
    public void marginShowsTheMonthsSellPurchaseCostAndMargin() throws Exception {
        // Margin = sales 15.75 - purchases 5.26 - costs 21.50 = -11.01.
        has(report(R.id.butMargin), "15.75", "5.26", "21.50", "-11.01");
    }

    @Test
    public void marginEndingOnAMonthsLastDayLeavesOutTheNextMonth() throws Exception {
        Calendar lastMonthsEnd = Calendar.getInstance();
        // Day 0 of a lenient Calendar rolls back to the last day of the previous month, so a
        // one-day range there leaves out today's 15.75 of sales.
        lastMonthsEnd.set(Calendar.DAY_OF_MONTH, 0);
        assertFalse(report(R.id.butMargin, lastMonthsEnd).contains(">15.75<"));
    }

    @Test
    public void inventoryValuesStockAtTheLastPurchasePrice() throws Exception {
        // Tea shows 2 units at its last purchase price 2.5, valued 5.00; Jam shows 0.
        has(report(R.id.butInventory), "Tea", "2", "2.5", "5.00", "Jam", "0");
    }

    @Test
    public void receivableListsCustomersWithABalance() throws Exception {
        has(report(R.id.butReceivable), "Ann", "16.01", "10.01");
    }

    @Test
    public void emailedReportGoesToTheBusinessAddress() throws Exception {
        books();
        ReportActivity reports = tile(R.id.reportsBut);
        // With radFmt2 selected the margin button sends the report instead of showing it, and the
        // started intent carries the send intent under EXTRA_INTENT.
        tap(reports, R.id.radFmt2);
        tap(reports, R.id.butMargin);
        Intent send = shadowOf(reports).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("shop@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Handed over by a content Uri, which the mail app may read.
        assertEquals("content", file.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The attached file, read back through the content resolver, holds the same -11.01 margin.
        has(new String(reports.getContentResolver().openInputStream(file).readAllBytes(), "UTF-8"), "-11.01");
    }
}
