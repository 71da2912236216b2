/*
 * Drives the sales side through its screens under Robolectric: bills for customers, sale lines,
 * received payments, memo costs, receipts and invoices, calls and searches, checking what each
 * moves in SellDBStore, stock, the month totals and the accounts. newBill and sellLine step
 * through the screens a user would and return to the list, so a new bill is group 0; bill(i)
 * reloads customers from the store before indexing. Each test starts from the sales tile and
 * builds its data through these helpers, answering dialogs and comparing their text with Localer's
 * messages. Here sales raise what a bill owes and received payments add to an account.
 */
package meldavo.ibiztool;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;


import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.store.CommodityDBStore;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class SalesTest extends AppTest {

    /** From the sales list, + and Save: a bill for name and phone, dated today. */
    private ListSellActivity newBill(String name, String phone) throws Exception {
        ListSellActivity list = tile(R.id.sellBut);
        tap(list, R.id.butAdd);
        CustomerActivity bill = follow(list);
        type(bill, R.id.txtName, name);
        type(bill, R.id.txtPhoneNo, phone);
        tap(bill, R.id.butSave);
        assertTrue(bill.isFinishing());
        return back(list);
    }

    /** A group's add button, then Save with these values. */
    private void sellLine(ListSellActivity list, int group, String comm, String price, String qty, String tax)
            throws Exception {
        row(list.getExpandableListView(), group).findViewById(R.id.butAddComm).performClick();
        SellActivity line = follow(list);
        type(line, R.id.txtCategory, "Food");
        type(line, R.id.txtCommodity, comm);
        type(line, R.id.txtPrice, price);
        type(line, R.id.txtQuantity, qty);
        type(line, R.id.txtTaxRate, tax);
        tap(line, R.id.butSave);
        assertTrue(line.isFinishing());
        back(list);
    }

    /**
     * loadCustomers runs first, so the index is applied to what the store holds at that moment.
     */
    private Customer bill(int i) {
        SellDBStore.getInstance(null).loadCustomers();
        return SellDBStore.getInstance(null).getAllCustomers().get(i);
    }



    /**
     * Takes the bitmap of a group's payment button so two bills' buttons can be compared.
     */
    private Bitmap paymentButton(View group) {
        ImageButton pay = group.findViewById(R.id.butPayment);
        return ((BitmapDrawable) pay.getDrawable()).getBitmap();
    }

    @Test
    public void listShowsBillsNewestFirstFiftyAPage() throws Exception {
        home();
        // Fifty-one bills, C50 fifty minutes old down to C0 now, split into [1-50] starting at C0
        // and [51-51] holding only C50.
        for (int i = 50; i >= 0; i--) {
            Customer c = new Customer();
            c.setName("C" + i);
            c.setPhoneNo("");
            c.setCreated(System.currentTimeMillis() - i * 60000L);
            SellDBStore.getInstance(null).saveCustomer(c);
        }
        ListSellActivity list = tile(R.id.sellBut);
        ExpandableListView groups = list.getExpandableListView();
        assertEquals("[1-50]", text(list, R.id.lblRange));
        assertEquals("C0 ", text(row(groups, 0).findViewById(R.id.lblNamePhoNo)));
        tap(list, R.id.butOld50);
        assertEquals("[51-51]", text(list, R.id.lblRange));
        assertEquals("C50 ", text(row(groups, 0).findViewById(R.id.lblNamePhoNo)));
        tap(list, R.id.butNew50);
        assertEquals("[1-50]", text(list, R.id.lblRange));

        // After returning to the newest page, a Tea line on C0 shows a count of 1, and after
        // collapsing and reopening row 1 is that line, row 0 being the bill.
        sellLine(list, 0, "Tea", "2.50", "2", "");
        groups.collapseGroup(0);
        row(groups, 0).findViewById(R.id.butExpand).performClick();
        assertEquals("1", text(row(groups, 0).findViewById(R.id.lblCount)));
        assertEquals("Tea", text(row(groups, 1).findViewById(R.id.lblItemName)));
    }

    @Test
    public void billIsSavedFilledFromSuggestionsEditedAndDeleted() throws Exception {
        ListSellActivity list = newBill("Ann", "555-1234");
        assertEquals("Ann 555-1234", text(row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo)));
        assertTrue(FormatHelper.IS_TODAY(bill(0).getCreated()));

        tap(list, R.id.butAdd);
        CustomerActivity second = follow(list);
        AutoCompleteTextView name = second.findViewById(R.id.txtName);
        // Typing the combined "name phone" text and choosing suggestion 1 splits it back into name
        // and phone.
        name.setText("Ann 555-1234");
        name.getOnItemClickListener().onItemClick(null, null, 1, 0);
        assertEquals("Ann", text(second, R.id.txtName));
        assertEquals("555-1234", text(second, R.id.txtPhoneNo));

        // A name of a single space counts as no name and is refused with entercustname.
        type(second, R.id.txtName, " ");
        tap(second, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("entercustname"), answer(BUTTON_POSITIVE));
        type(second, R.id.txtName, "Bob");
        // "bob@" is refused as an email with plssetvalea; nothing is saved and the screen stays
        // open, so the store still has one customer.
        type(second, R.id.txtEmailAddr, "bob@");
        tap(second, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("plssetvalea"), answer(BUTTON_POSITIVE));
        assertFalse(second.isFinishing());
        assertEquals(1, SellDBStore.getInstance(null).getAllCustomers().size());

        back(list);
        row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo).performClick();
        CustomerActivity edit = follow(list);
        // Saving on the opened bill updates its email rather than adding a customer.
        type(edit, R.id.txtEmailAddr, "ann@example.com");
        tap(edit, R.id.butSave);
        assertEquals("ann@example.com", bill(0).getEmailAddr());

        // A memo cost of 12 on the bill's day adds 12 to the month's cost, which deletion takes
        // back to 0.
        SellDBStore.getInstance(null).updateMemo("note", 12, bill(0).getCreated(), bill(0), "Cash");
        back(list);
        row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo).performClick();
        CustomerActivity delete = follow(list);
        tap(delete, R.id.butDelete);
        answer(BUTTON_POSITIVE);
        assertTrue(delete.isFinishing());
        final boolean[] told = {false};
        // The observer is registered after the delete screen has finished but before back(list),
        // so only the list's refresh on return can set told.
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        back(list);
        // The list is told that its last row is gone.
        assertTrue(told[0]);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(0, month().getCost(), 0.001);

        // Namesakes, the newer one saved without a phone, are both suggested on the next start.
        for (String phone : new String[] {"555-1234", null}) {
            Customer ann = new Customer();
            ann.setName("Ann");
            ann.setPhoneNo(phone);
            ann.setCreated(System.currentTimeMillis() + (phone == null ? 60000 : 0));
            SellDBStore.getInstance(null).saveCustomer(ann);
        }
        home();
        assertEquals(3, GlobalDBStore.getInstance(null).getCustomers4Search().size());
    }

    @Test
    public void saleLinesMoveStockBalanceAndMonthAndDeleteReversesThem() throws Exception {
        home();
        Commodity tea = new Commodity();
        tea.setCategory("Food");
        tea.setName("Tea");
        tea.setInventory(10);
        CommodityDBStore.getInstance(null).saveCommodity(tea);
        ListSellActivity list = newBill("Ann", "555-1234");

        row(list.getExpandableListView(), 0).findViewById(R.id.butAddComm).performClick();
        SellActivity line = follow(list);
        type(line, R.id.txtCategory, "Food");
        // Calling the category field's focus listener with false acts as leaving that field;
        // picking suggestion 0, Tea, then shows its stock of 10.
        line.findViewById(R.id.txtCategory).getOnFocusChangeListener().onFocusChange(null, false);
        AutoCompleteTextView comm = line.findViewById(R.id.txtCommodity);
        comm.setText("Tea");
        comm.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(Localer.getInstance().strByKey("instock") + ": 10", text(line, R.id.lblInStock));
        // "." alone is not a price and is refused with enterprice.
        type(line, R.id.txtPrice, ".");
        tap(line, R.id.butSavePlus);
        assertEquals(Localer.getInstance().strByKey("enterprice"), answer(BUTTON_POSITIVE));
        type(line, R.id.txtPrice, "2.50");
        type(line, R.id.txtQuantity, "2");
        type(line, R.id.txtTaxRate, "5");
        // Save-plus stores Tea 2.50 x 2 at 5%, clears the commodity and lists the saved line as
        // "Tea 2.50 x 2".
        tap(line, R.id.butSavePlus);
        assertFalse(line.isFinishing());
        assertEquals("", text(line, R.id.txtCommodity));
        assertEquals("Tea 2.50 x 2\n", text(line, R.id.lblItemList));
        // The tax field still holds 5, so this line is 2.50 x 1 at 5%.
        type(line, R.id.txtCommodity, "Tea");
        type(line, R.id.txtPrice, "2.50");
        type(line, R.id.txtQuantity, "1");
        tap(line, R.id.butSave);
        back(list);
        // Stock 10 - 2 - 1 = 7; balance 5.00 + 0.25 = 5.25 plus 2.50 + 0.125 rounded to 2.63;
        // month sales of 7.50 leave tax out.
        assertEquals(7, commodity("Tea").getInStock(), 0.001);
        assertEquals(5.25 + 2.63, bill(0).getBalance(), 0.001);
        assertEquals(7.5, month().getSell(), 0.001);

        // Row 0 is the bill, so row 2 is the second line, the one of quantity 1.
        row(list.getExpandableListView(), 2).findViewById(R.id.lblItemName).performClick();
        SellActivity edit = follow(list);
        assertEquals("1", text(edit, R.id.txtQuantity));
        tap(edit, R.id.butDelete);
        answer(BUTTON_POSITIVE);
        back(list);
        // Deleting it returns 1 unit to make 8, takes 2.63 off the balance and 2.50 off sales, and
        // leaves one line.
        assertEquals(8, commodity("Tea").getInStock(), 0.001);
        assertEquals(5.25, bill(0).getBalance(), 0.001);
        assertEquals(5, month().getSell(), 0.001);
        assertEquals(1, bill(0).getSells().size());
    }

    @Test
    public void billOfAnEarlierDayOffersANewDeal() throws Exception {
        ListSellActivity list = tile(R.id.sellBut);
        tap(list, R.id.butAdd);
        CustomerActivity bill = follow(list);
        type(bill, R.id.txtName, "Ann");
        type(bill, R.id.txtPhoneNo, "555-1234");
        DatePicker date = bill.findViewById(R.id.datePicker);
        // Months count from 0, so this is February 29, which exists in 2024.
        date.updateDate(2024, 1, 29);
        tap(bill, R.id.butSave);
        back(list);
        assertEquals("Feb 29, 2024", FormatHelper.YYYY_M_D.format(bill(0).getCreated()));
        // Adding a line to a bill from an earlier day raises dealnottoday; its neutral button
        // leads to a line screen for a new bill dated today with the same name and phone, so two
        // customers now exist.
        row(list.getExpandableListView(), 0).findViewById(R.id.butAddComm).performClick();
        assertEquals(Localer.getInstance().strByKey("dealnottoday"), answer(BUTTON_NEUTRAL));
        SellActivity line = follow(list);
        assertTrue(FormatHelper.IS_TODAY(SellActivity.CUSTOMER.getCreated()));
        assertEquals("Ann 555-1234", text(line, R.id.lblParent));
        assertEquals(2, SellDBStore.getInstance(null).getAllCustomers().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paymentButtonShowsTheTotalAsTheBalanceRoundsIt() throws Exception {
        ListSellActivity list = newBill("Ann", "");
        sellLine(list, 0, "Tea", "2.50", "1", "5");
        sellLine(list, 0, "Tea", "2.50", "1", "5");
        list.getExpandableListView().collapseGroup(0);
        Customer twoLines = bill(0);
        // Two lines of 2.50 at 5%, each tax 0.125 rounded to 0.13: 5.00 + 0.26 = 5.26, not 5.25.
        assertEquals(5.26, twoLines.getBalance(), 0.001);

        tap(list, R.id.butAdd);
        CustomerActivity other = follow(list);
        type(other, R.id.txtName, "Bob");
        tap(other, R.id.butSave);
        back(list);
        // Bob, now group 0, gets one untaxed 5.26 line, so both bills owe 5.26; after collapsing
        // his group, Ann is row 1.
        sellLine(list, 0, "Jam", "5.26", "1", "");
        list.getExpandableListView().collapseGroup(0);
        // Both bills owe 5.26, so their payment buttons are drawn alike.
        assertTrue(paymentButton(row(list.getExpandableListView(), 0))
                .sameAs(paymentButton(row(list.getExpandableListView(), 1))));
    }

    /** Opens the first bill by tapping its name. */
    private CustomerActivity openBill(ListSellActivity list) throws Exception {
        row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo).performClick();
        return follow(list);
    }


    @Test
    public void receivingAPaymentMovesBalanceAndAccountAndIsLogged() throws Exception {
        ListSellActivity list = newBill("Ann", "555-1234");
        sellLine(list, 0, "Tea", "10", "1", "");
        row(list.getExpandableListView(), 0).findViewById(R.id.butPayment).performClick();
        ReceivableActivity pay = follow(list);
        // Amount and balance both read 10.00 for the single untaxed 10 line.
        assertEquals("10.00", text(pay, R.id.valAmount));
        assertEquals("10.00", text(pay, R.id.valBalance));
        type(pay, R.id.txtPaying, "4");
        // Back from a call, what was typed stays.
        back(pay);
        // 10.00 - 4 = 6.00.
        assertEquals("6.00", text(pay, R.id.valNewBalance));
        tap(pay, R.id.butSave);
        assertTrue(pay.isFinishing());
        assertEquals(6, bill(0).getBalance(), 0.001);
        // Receiving adds to cash, +4, and the payment is logged under the bill's id with "1" and
        // cost 4.
        assertEquals(4, account(Localer.getInstance().strByKey("cash")), 0.001);
        assertEquals(4, GlobalDBStore.getInstance(null).retrieveLog(bill(0).getId(), "1").getCost(), 0.001);
    }

    @Test
    public void memoAndCostMoveMonthTotalsAndAccounts() throws Exception {
        ListSellActivity list = newBill("Ann", "555-1234");
        sellLine(list, 0, "Tea", "10", "1", "");
        // Two accounts at 0; the later asserts show Bank is position 1 of the account spinner.
        SettingsDBStore.getInstance(null).saveConfig("::Cash=0.00~Bank=0.00");
        CustomerActivity bill = openBill(list);
        tap(bill, R.id.imgMemo);
        MemoCostCustActivity memo = follow(bill);
        type(memo, R.id.txtMemo, "gift wrap");
        // A comma decimal is refused with entercost, and Cash stays at 0.
        type(memo, R.id.txtCost, "3,5");
        tap(memo, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("entercost"), answer(BUTTON_POSITIVE));
        assertFalse(memo.isFinishing());
        assertEquals(0, account("Cash"), 0.001);
        type(memo, R.id.txtCost, "3");
        tap(memo, R.id.butSave);
        assertEquals(-3, account("Cash"), 0.001);
        assertEquals(3, month().getCost(), 0.001);
        back(bill);
        assertEquals("gift wrap", text(bill, R.id.lblMemoVal));

        tap(bill, R.id.imgMemo);
        memo = follow(bill);
        ((Spinner) memo.findViewById(R.id.spiAccount)).setSelection(1);
        idle();
        DatePicker date = memo.findViewById(R.id.datePicker);
        date.updateDate(date.getYear() - 1, date.getMonth(), 1);
        tap(memo, R.id.butSave);
        assertEquals(0, account("Cash"), 0.001);
        assertEquals(-3, account("Bank"), 0.001);
        assertEquals(0, month().getCost(), 0.001);
        assertEquals(0, month().getSell(), 0.001);
        // The first entry of months() holds the moved cost of 3 and sales of 10.
        assertEquals(3, months().get(0).getCost(), 0.001);
        assertEquals(10, months().get(0).getSell(), 0.001);
    }

    @Test
    public void receiptAndInvoiceAreShownAndEmailed() throws Exception {
        ListSellActivity list = newBill("Ann", "555-1234");
        sellLine(list, 0, "Tea", "2.50", "1", "5");
        sellLine(list, 0, "Tea", "2.50", "1", "5");
        CustomerActivity bill = openBill(list);
        type(bill, R.id.txtEmailAddr, "ann@example.com");
        // Each pair is a show button and an email button, first for the receipt, then for the
        // invoice.
        int[][] buttons = {{R.id.butPrtRec, R.id.butEmailRec}, {R.id.butPrtInv, R.id.butEmailInv}};
        for (int[] pair : buttons) {
            tap(bill, pair[0]);
            ReportViewActivity view = follow(bill);
            String html = shadowOf((WebView) view.findViewById(R.id.webRpt)).getLastLoadDataWithBaseURL().data;
            assertTrue(html.contains("<td>Tea</td>"));
            // tax of each line rounded, then added: 0.13 + 0.13
            assertTrue(html.contains(">0.26<"));
            assertTrue(html.contains(">5.26<"));

            tap(bill, pair[1]);
            // The send intent arrives under EXTRA_INTENT of the started intent, addressed to the
            // email typed on the screen, which has not been saved.
            Intent send = shadowOf(bill).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("ann@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", file.getScheme());
            // Reading the attachment through the content resolver gives a positive first byte, so
            // it has content.
            assertTrue(bill.getContentResolver().openInputStream(file).read() > 0);
        }
    }

    @Test
    public void callIconDialsTheBillsPhone() throws Exception {
        ListSellActivity list = newBill("Ann", "555-1234");
        CustomerActivity bill = openBill(list);
        // The name edit is not saved; after the call and the return, it is still in the field.
        type(bill, R.id.txtName, "Ann Lee");
        tap(bill, R.id.imgCall);
        Intent call = shadowOf(bill).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-1234", call.getDataString());
        back(bill);
        assertEquals("Ann Lee", text(bill, R.id.txtName));
    }

    @Test
    public void searchFindsBillsByEachCriterion() throws Exception {
        // Bob gets a Jam line and is later paid; Ann, the newer bill and so group 0, orders 2 Tea,
        // ships 1, at 3, so only she stays unpaid and undelivered.
        ListSellActivity list = newBill("Bob", "777");
        sellLine(list, 0, "Jam", "1", "1", "");
        tap(list, R.id.butAdd);
        CustomerActivity ann = follow(list);
        type(ann, R.id.txtName, "Ann");
        type(ann, R.id.txtEmailAddr, "ann@example.com");
        tap(ann, R.id.butSave);
        back(list);
        row(list.getExpandableListView(), 0).findViewById(R.id.butAddComm).performClick();
        SellActivity line = follow(list);
        type(line, R.id.txtCategory, "Food");
        type(line, R.id.txtCommodity, "Tea");
        type(line, R.id.txtQuantity, "2");
        type(line, R.id.txtShippedQty, "1");
        type(line, R.id.txtPrice, "3");
        tap(line, R.id.butSave);
        back(list);
        list.getExpandableListView().collapseGroup(0);
        // With Ann's group collapsed, row 1 is Bob; Save on his payment screen as it opens leaves
        // him out of the unpaid search that follows.
        row(list.getExpandableListView(), 1).findViewById(R.id.butPayment).performClick();
        tap(follow(list), R.id.butSave);

        // Each row holds the field to type in (0 for none), the go button, the text, and the label
        // of the single bill expected: "an" finds Ann, "777" Bob, "ANN@" Ann's email regardless of
        // case, "jam" Bob's line.
        Object[][] searches = {
                {R.id.txtName, R.id.butGoName, "an", "Ann "},
                {R.id.txtPhoneEmail, R.id.butGoPhone, "777", "Bob 777"},
                {R.id.txtPhoneEmail, R.id.butGoPhone, "ANN@", "Ann "},
                {R.id.txtCommodity, R.id.butGoComm, "jam", "Bob 777"},
                {0, R.id.butUnpaid, "", "Ann "},
                {0, R.id.butUndlvd, "", "Ann "}};
        for (Object[] search : searches) {
            back(list);
            tap(list, R.id.butSearch);
            SearchActivity form = follow(list);
            if ((Integer) search[0] != 0) type(form, (Integer) search[0], (String) search[2]);
            tap(form, (Integer) search[1]);
            assertTrue(form.isFinishing());
            back(list);
            assertEquals(1, list.getExpandableListAdapter().getGroupCount());
            assertEquals(search[3], text(row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo)));
        }
        // The last search, for undelivered bills, leaves notalldelvd as the criterion label.
        assertEquals(Localer.getInstance().strByKey("notalldelvd"), text(list, R.id.lblSearCri));

        // Today to today takes in both bills, made earlier today.
        tap(list, R.id.butSearch);
        SearchActivity form = follow(list);
        tap(form, R.id.butByDates);
        SearchDatesActivity dates = follow(form);
        DatePicker from = dates.findViewById(R.id.dateFromPicker);
        DatePicker to = dates.findViewById(R.id.dateToPicker);
        // From is set to To's date, today, so the range takes in both bills.
        from.updateDate(to.getYear(), to.getMonth(), to.getDayOfMonth());
        tap(dates, R.id.butGoDates);
        assertTrue(back(form).isFinishing());
        back(list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
    }
}
