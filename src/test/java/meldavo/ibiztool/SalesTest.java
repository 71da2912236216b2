package meldavo.ibiztool;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Total;
import meldavo.ibiztool.store.CommodityDBStore;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.GraphDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;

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

    private Customer bill(int i) {
        SellDBStore.getInstance(null).loadCustomers();
        return SellDBStore.getInstance(null).getAllCustomers().get(i);
    }

    private double stock(String comm) {
        for (Item4Search item : GlobalDBStore.getInstance(null).getCommodities4Cate("Food")) {
            if (item.getValue().equals(comm)) return item.getInStock();
        }
        throw new AssertionError(comm);
    }

    private Total month() {
        ArrayList<Total> totals = GraphDBStore.getInstance(RuntimeEnvironment.getApplication()).getPerfChartData();
        return totals.get(totals.size() - 1);
    }

    private Bitmap paymentButton(View group) {
        ImageButton pay = group.findViewById(R.id.butPayment);
        return ((BitmapDrawable) pay.getDrawable()).getBitmap();
    }

    @Test
    public void listShowsBillsNewestFirstFiftyAPage() throws Exception {
        home();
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
        name.setText("Ann 555-1234");
        name.getOnItemClickListener().onItemClick(null, null, 1, 0);
        assertEquals("Ann", text(second, R.id.txtName));
        assertEquals("555-1234", text(second, R.id.txtPhoneNo));

        type(second, R.id.txtName, " ");
        tap(second, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("entercustname"), answer(BUTTON_POSITIVE));
        type(second, R.id.txtName, "Bob");
        type(second, R.id.txtEmailAddr, "bob@");
        tap(second, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("plssetvalea"), answer(BUTTON_POSITIVE));
        assertFalse(second.isFinishing());
        assertEquals(1, SellDBStore.getInstance(null).getAllCustomers().size());

        back(list);
        row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo).performClick();
        CustomerActivity edit = follow(list);
        type(edit, R.id.txtEmailAddr, "ann@example.com");
        tap(edit, R.id.butSave);
        assertEquals("ann@example.com", bill(0).getEmailAddr());

        SellDBStore.getInstance(null).updateMemo("note", 12, bill(0).getCreated(), bill(0), "Cash");
        back(list);
        row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo).performClick();
        CustomerActivity delete = follow(list);
        tap(delete, R.id.butDelete);
        answer(BUTTON_POSITIVE);
        assertTrue(delete.isFinishing());
        final boolean[] told = {false};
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
        line.findViewById(R.id.txtCategory).getOnFocusChangeListener().onFocusChange(null, false);
        AutoCompleteTextView comm = line.findViewById(R.id.txtCommodity);
        comm.setText("Tea");
        comm.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(Localer.getInstance().strByKey("instock") + ": 10", text(line, R.id.lblInStock));
        type(line, R.id.txtPrice, "2.50");
        type(line, R.id.txtQuantity, "2");
        type(line, R.id.txtTaxRate, "5");
        tap(line, R.id.butSavePlus);
        assertFalse(line.isFinishing());
        assertEquals("", text(line, R.id.txtCommodity));
        assertEquals("Tea 2.50 x 2\n", text(line, R.id.lblItemList));
        type(line, R.id.txtCommodity, "Tea");
        type(line, R.id.txtPrice, "2.50");
        type(line, R.id.txtQuantity, "1");
        tap(line, R.id.butSave);
        back(list);
        assertEquals(7, stock("Tea"), 0.001);
        assertEquals(5.25 + 2.63, bill(0).getBalance(), 0.001);
        assertEquals(7.5, month().getSell(), 0.001);

        row(list.getExpandableListView(), 2).findViewById(R.id.lblItemName).performClick();
        SellActivity edit = follow(list);
        assertEquals("1", text(edit, R.id.txtQuantity));
        tap(edit, R.id.butDelete);
        answer(BUTTON_POSITIVE);
        back(list);
        assertEquals(8, stock("Tea"), 0.001);
        assertEquals(5.25, bill(0).getBalance(), 0.001);
        assertEquals(5, month().getSell(), 0.001);
        assertEquals(1, bill(0).getSells().size());
    }

    @Test
    public void billOfAnEarlierDayOffersANewDeal() throws Exception {
        ListSellActivity list = newBill("Ann", "555-1234");
        Customer old = bill(0);
        SellDBStore.getInstance(null).updateMemo("", 0, old.getCreated() - 2 * FormatHelper.ONE_DAY_MILL_SEC, old, "Cash");
        back(list);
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
        assertEquals(5.26, twoLines.getBalance(), 0.001);

        tap(list, R.id.butAdd);
        CustomerActivity other = follow(list);
        type(other, R.id.txtName, "Bob");
        tap(other, R.id.butSave);
        back(list);
        sellLine(list, 0, "Jam", "5.26", "1", "");
        list.getExpandableListView().collapseGroup(0);
        // Both bills owe 5.26, so their payment buttons are drawn alike.
        assertTrue(paymentButton(row(list.getExpandableListView(), 0))
                .sameAs(paymentButton(row(list.getExpandableListView(), 1))));
    }
}
