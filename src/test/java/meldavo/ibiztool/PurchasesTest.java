/*
 * Drives the purchase side of the app through its screens under Robolectric and checks what ends
 * up in the stores: suppliers, their purchase lines, payments and memo costs, and the stock,
 * balances, month totals and accounts these move. newSupplier and purchaseLine step through the
 * same screens a user would and then return to the list, so each test starts from the purchase
 * tile and builds on what earlier steps saved. supplier(i) reloads the suppliers from
 * PurchaseDBStore before indexing, so asserts read what was stored rather than an earlier list.
 * Dialogs are answered with answer, and its returned text is compared with Localer's messages.
 */
package meldavo.ibiztool;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.store.CommodityDBStore;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class PurchasesTest extends AppTest {

    /** From the purchase list, + and Save: a supplier dated today. */
    private ListPurchaseActivity newSupplier(String name, String phone) throws Exception {
        ListPurchaseActivity list = tile(R.id.purchaseBut);
        tap(list, R.id.butAdd);
        SupplierActivity supplier = follow(list);
        type(supplier, R.id.txtName, name);
        type(supplier, R.id.txtPhoneNo, phone);
        tap(supplier, R.id.butSave);
        assertTrue(supplier.isFinishing());
        return back(list);
    }

    /** A group's add button, then Save with these values; received is the quantity unless given. */
    private PurchaseActivity purchaseLine(ListPurchaseActivity list, int group, String comm, String price,
            String qty, String tax) throws Exception {
        row(list.getExpandableListView(), group).findViewById(R.id.butAddComm).performClick();
        PurchaseActivity line = follow(list);
        type(line, R.id.txtCategory, "Food");
        type(line, R.id.txtCommodity, comm);
        type(line, R.id.txtPrice, price);
        type(line, R.id.txtQuantity, qty);
        type(line, R.id.txtTaxRate, tax);
        tap(line, R.id.butSave);
        back(list);
        return line;
    }

    /**
     * loadSuppliers runs first, so the index is applied to what the store holds at that moment.
     */
    private Supplier supplier(int i) {
        PurchaseDBStore.getInstance(null).loadSuppliers();
        return PurchaseDBStore.getInstance(null).getAllSuppliers().get(i);
    }




    @Test
    public void listShowsSuppliersNewestFirstFiftyAPage() throws Exception {
        home();
        // Fifty-one suppliers are made, S50 fifty minutes ago down to S0 now; at fifty a page, the
        // newest page runs [1-50] starting at S0 and the older page holds only S50 as [51-51].
        for (int i = 50; i >= 0; i--) {
            Supplier s = new Supplier();
            s.setName("S" + i);
            s.setPhoneNo("");
            s.setCreated(System.currentTimeMillis() - i * 60000L);
            PurchaseDBStore.getInstance(null).saveSupplier(s);
        }
        ListPurchaseActivity list = tile(R.id.purchaseBut);
        assertEquals("[1-50]", text(list, R.id.lblRange));
        // The label is the name, a space and the phone, which is empty here, hence "S0 ".
        assertEquals("S0 ", text(row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo)));
        tap(list, R.id.butOld50);
        assertEquals("[51-51]", text(list, R.id.lblRange));
        assertEquals("S50 ", text(row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo)));
        tap(list, R.id.butNew50);
        // Back on the newest page, a line is added to S0; after collapsing and reopening with the
        // group's own expand button, row 1 is that line because row 0 is the group.
        purchaseLine(list, 0, "Tea", "2", "3", "");
        list.getExpandableListView().collapseGroup(0);
        row(list.getExpandableListView(), 0).findViewById(R.id.butExpand).performClick();
        assertEquals("Tea", text(row(list.getExpandableListView(), 1).findViewById(R.id.lblItemName)));
    }

    @Test
    public void supplierIsSavedFilledFromSuggestionsAndDeleted() throws Exception {
        ListPurchaseActivity list = newSupplier("Acme", "555");
        // A supplier saved without touching its date picker is dated today.
        assertTrue(FormatHelper.IS_TODAY(supplier(0).getCreated()));
        tap(list, R.id.butAdd);
        SupplierActivity second = follow(list);
        AutoCompleteTextView name = second.findViewById(R.id.txtName);
        // Typing the combined "name phone" text and then choosing the suggestion at position 1
        // puts "Acme" and "555" into their own fields.
        name.setText("Acme 555");
        name.getOnItemClickListener().onItemClick(null, null, 1, 0);
        assertEquals("Acme", text(second, R.id.txtName));
        assertEquals("555", text(second, R.id.txtPhoneNo));
        second.finish();

        // A memo cost of 7 on the supplier's own day adds 7 to this month's cost, so the 0 after
        // deletion shows that deleting the supplier takes its cost back out.
        PurchaseDBStore.getInstance(null).updateMemo("", 7, supplier(0).getCreated(), supplier(0), "Cash");
        back(list);
        row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo).performClick();
        SupplierActivity delete = follow(list);
        tap(delete, R.id.butDelete);
        answer(BUTTON_POSITIVE);
        assertTrue(delete.isFinishing());
        back(list);
        // No groups remain once the delete is confirmed, and retrieveLog finds nothing for 1 with
        // "4".
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(0, month().getCost(), 0.001);
        assertEquals(null, GlobalDBStore.getInstance(null).retrieveLog(1, "4"));
    }

    @Test
    public void expenseHasNoLinesAndItsPaymentIsItsCost() throws Exception {
        // A name starting with "501" makes an expense: the group hides its expand and add-line
        // buttons, and its payment button opens the cost screen.
        ListPurchaseActivity list = newSupplier("501 Rent", "");
        View group = row(list.getExpandableListView(), 0);
        assertEquals(View.INVISIBLE, group.findViewById(R.id.butExpand).getVisibility());
        assertEquals(View.INVISIBLE, group.findViewById(R.id.butAddComm).getVisibility());
        group.findViewById(R.id.butPayment).performClick();
        MemoCostSuppActivity cost = follow(list);
        type(cost, R.id.txtCost, "800");
        tap(cost, R.id.butSave);
        // The 800 goes into the month's cost and out of the cash account, which then reads -800.
        assertEquals(800, month().getCost(), 0.001);
        assertEquals(-800, account(Localer.getInstance().strByKey("cash")), 0.001);
    }

    @Test
    public void purchaseLinesMoveStockBalanceAndMonthAndDeleteReversesThem() throws Exception {
        home();
        Commodity tea = new Commodity();
        tea.setCategory("Food");
        tea.setName("Tea");
        // Tea starts with 3.5 in stock, so buying 2 shows as 5.5 and deleting that line as a
        // return to 3.5.
        tea.setInventory(3.5);
        CommodityDBStore.getInstance(null).saveCommodity(tea);
        Settings settings = SettingsDBStore.getInstance(null).getSettings();
        // Sales and purchase rates differ, 5 and 10, so the 10 on the line screen shows the
        // purchase rate is the default.
        settings.setTaxRateS(5);
        settings.setTaxRateP(10);
        SettingsDBStore.getInstance(null).saveSettings(settings);
        ListPurchaseActivity list = newSupplier("Acme", "555");

        row(list.getExpandableListView(), 0).findViewById(R.id.butAddComm).performClick();
        PurchaseActivity line = follow(list);
        assertEquals("10", text(line, R.id.txtTaxRate));
        // Save checks category, then commodity, then price, and each missing one stops the save
        // with its own message; "-" alone is not a price.
        tap(line, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("entercate"), answer(BUTTON_POSITIVE));
        type(line, R.id.txtCategory, "Food");
        tap(line, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("entercomm"), answer(BUTTON_POSITIVE));
        type(line, R.id.txtCommodity, "Tea");
        type(line, R.id.txtPrice, "-");
        tap(line, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("enterprice"), answer(BUTTON_POSITIVE));
        type(line, R.id.txtPrice, "2");
        type(line, R.id.txtQuantity, "2");
        // Save-plus stores Tea 2 x 2 at the default 10% and keeps the screen open for another
        // line.
        tap(line, R.id.butSavePlus);
        assertFalse(line.isFinishing());
        type(line, R.id.txtCommodity, "Jam");
        type(line, R.id.txtPrice, "50000");
        type(line, R.id.txtQuantity, "1");
        // Clearing the tax rate stores Jam with no tax.
        type(line, R.id.txtTaxRate, "");
        tap(line, R.id.butSave);
        assertTrue(line.isFinishing());
        back(list);
        assertEquals(5.5, commodity("Tea").getInStock(), 0.001);
        assertEquals(2, commodity("Tea").getPprice(), 0.001);
        assertEquals(1, commodity("Jam").getInStock(), 0.001);
        // Tea 2 x 2 = 4.00 plus 10% = 4.40, and Jam is 50000 untaxed, so balance and month
        // purchases both hold 50004.40 including tax; stock is 3.5 + 2 = 5.5 and the last price 2
        // is kept as pprice.
        assertEquals(4.4 + 50000, supplier(0).getBalance(), 0.001);
        assertEquals(50004.4, month().getPurchase(), 0.001);

        // A second Jam line at 60000.01 gives 50004.40 + 60000.01 = 110004.41, keeping the cent.
        purchaseLine(list, 0, "Jam", "60000.01", "1", "");
        assertEquals(110004.41, month().getPurchase(), 0.001);

        // Row 0 is the group, so row 1 is its first line, Tea.
        row(list.getExpandableListView(), 1).findViewById(R.id.lblItemName).performClick();
        PurchaseActivity edit = follow(list);
        assertEquals("Tea", text(edit, R.id.txtCommodity));
        tap(edit, R.id.butDelete);
        answer(BUTTON_POSITIVE);
        back(list);
        // Deleting Tea returns its 2 units and takes its 4.40 off both balance and month:
        // 110004.41 - 4.40 = 110000.01.
        assertEquals(3.5, commodity("Tea").getInStock(), 0.001);
        assertEquals(110000.01, supplier(0).getBalance(), 0.001);
        assertEquals(110000.01, month().getPurchase(), 0.001);
    }

    @Test
    public void supplierOfAnEarlierDayOffersANewDeal() throws Exception {
        ListPurchaseActivity list = tile(R.id.purchaseBut);
        tap(list, R.id.butAdd);
        SupplierActivity supplier = follow(list);
        type(supplier, R.id.txtName, "Acme");
        type(supplier, R.id.txtPhoneNo, "555");
        type(supplier, R.id.txtEmailAddr, "acme@example.com");
        type(supplier, R.id.txtAddress, "2 Mill Rd");
        DatePicker date = supplier.findViewById(R.id.datePicker);
        // DatePicker months count from 0, so 1 is February, and 2024 has a 29th.
        date.updateDate(2024, 1, 29);
        tap(supplier, R.id.butSave);
        back(list);
        Supplier saved = supplier(0);
        assertEquals("Feb 29, 2024", FormatHelper.YYYY_M_D.format(saved.getCreated()));
        assertEquals("acme@example.com 2 Mill Rd", saved.getEmailAddr() + " " + saved.getAddress());
        // Adding a line to a supplier dated before today raises dealnottoday; its neutral button
        // leads to a line screen for a new supplier dated today with the same name and phone, so
        // two suppliers now exist.
        row(list.getExpandableListView(), 0).findViewById(R.id.butAddComm).performClick();
        assertEquals(Localer.getInstance().strByKey("dealnottoday"), answer(BUTTON_NEUTRAL));
        PurchaseActivity line = follow(list);
        assertTrue(FormatHelper.IS_TODAY(PurchaseActivity.SUPPLIER.getCreated()));
        assertEquals("Acme 555", text(line, R.id.lblParent));
        assertEquals(2, PurchaseDBStore.getInstance(null).getAllSuppliers().size());
    }

    @Test
    public void payingASupplierMovesBalanceAndAccountAndIsLogged() throws Exception {
        ListPurchaseActivity list = newSupplier("Acme", "555");
        purchaseLine(list, 0, "Tea", "10", "1", "");
        row(list.getExpandableListView(), 0).findViewById(R.id.butPayment).performClick();
        PayableActivity pay = follow(list);
        // The balance is the 10.00 Tea line; typing 4 shows 10.00 - 4 = 6.00 before Save.
        assertEquals("10.00", text(pay, R.id.valBalance));
        type(pay, R.id.txtPaying, "4");
        assertEquals("6.00", text(pay, R.id.valNewBalance));
        tap(pay, R.id.butSave);
        assertEquals(6, supplier(0).getBalance(), 0.001);
        // Paying a supplier takes money out, so cash goes to -4, and the payment is logged under
        // the supplier's id with "2" and cost 4.
        assertEquals(-4, account(Localer.getInstance().strByKey("cash")), 0.001);
        assertEquals(4, GlobalDBStore.getInstance(null).retrieveLog(supplier(0).getId(), "2").getCost(), 0.001);

        // Brought back after its process was killed, the screen has no supplier and closes.
        PayableActivity.SUPPLIER = null;
        assertTrue(Robolectric.buildActivity(PayableActivity.class).setup(new Bundle()).get().isFinishing());
    }

    @Test
    public void memoAndExpenseMoveMonthTotalsAndAccounts() throws Exception {
        ListPurchaseActivity list = newSupplier("Acme", "555");
        purchaseLine(list, 0, "Tea", "10", "1", "");
        // Sets two accounts, Cash and Bank, both at 0; the later asserts show Bank is position 1
        // of the account spinner.
        SettingsDBStore.getInstance(null).saveConfig("::Cash=0.00~Bank=0.00");
        row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo).performClick();
        SupplierActivity supplier = follow(list);
        TextView memoText = supplier.findViewById(R.id.lblMemoVal);
        // The memo value is gray while there is no memo and black once one is saved.
        assertEquals(Color.rgb(128, 128, 128), memoText.getCurrentTextColor());
        tap(supplier, R.id.imgMemo);
        MemoCostSuppActivity memo = follow(supplier);
        type(memo, R.id.txtMemo, "freight");
        // A comma decimal is refused with entercost and the screen stays open.
        type(memo, R.id.txtCost, "3,5");
        tap(memo, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("entercost"), answer(BUTTON_POSITIVE));
        assertFalse(memo.isFinishing());
        type(memo, R.id.txtCost, "3");
        tap(memo, R.id.butSave);
        assertEquals(-3, account("Cash"), 0.001);
        assertEquals(3, month().getCost(), 0.001);
        back(supplier);
        assertEquals("freight", memoText.getText().toString());
        assertEquals(Color.BLACK, memoText.getCurrentTextColor());

        tap(supplier, R.id.imgMemo);
        memo = follow(supplier);
        ((Spinner) memo.findViewById(R.id.spiAccount)).setSelection(1);
        // idle is run so the new spinner selection is in place before Save reads it.
        idle();
        DatePicker date = memo.findViewById(R.id.datePicker);
        date.updateDate(date.getYear() - 1, date.getMonth(), 1);
        tap(memo, R.id.butSave);
        assertEquals(0, account("Cash"), 0.001);
        assertEquals(-3, account("Bank"), 0.001);
        assertEquals(0, month().getCost(), 0.001);
        assertEquals(0, month().getPurchase(), 0.001);
        // The first entry of months() holds the moved cost of 3 and purchases of 10.
        assertEquals(3, months().get(0).getCost(), 0.001);
        assertEquals(10, months().get(0).getPurchase(), 0.001);
    }

    @Test
    public void callAndSearchWorkAsOnTheSalesSide() throws Exception {
        ListPurchaseActivity list = newSupplier("Acme", "555");
        purchaseLine(list, 0, "Tea", "1", "2", "");
        row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo).performClick();
        SupplierActivity supplier = follow(list);
        // The call icon starts ACTION_CALL for "tel:" followed by the stored phone.
        tap(supplier, R.id.imgCall);
        Intent call = shadowOf(supplier).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555", call.getDataString());
        supplier.finish();
        tap(list, R.id.butAdd);
        SupplierActivity other = follow(list);
        type(other, R.id.txtName, "Bolt");
        tap(other, R.id.butSave);
        back(list);

        // A commodity search for "te" keeps only Acme, whose Tea line matches, drops Bolt, and
        // shows the criterion upper-cased as "TE".
        tap(list, R.id.butSearch);
        SearchActivity form = follow(list);
        assertEquals(Localer.getInstance().strByKey("searpurchase"), text(form, R.id.lblTitle));
        type(form, R.id.txtCommodity, "te");
        tap(form, R.id.butGoComm);
        back(list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Acme 555", text(row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo)));
        assertEquals("TE", text(list, R.id.lblSearCri));
    }
}
