/*
 * Drives the inventory module through its screens as a user would. Helpers seed commodities, sales
 * and purchases straight through the stores, then each test opens the inventory tile and checks
 * the category list, the paged commodity list, renaming a category, and adding, editing and
 * deleting a commodity. Every test calls home() before seeding, so the app is started before the
 * helpers write through the stores.
 */
package meldavo.ibiztool;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;

import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Purchase;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.store.CommodityDBStore;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.utility.Item4Search;

public class InventoryTest extends AppTest {

    /**
     * Saves a commodity straight through the store, skipping the add screen; no prices are set, so
     * sprice and pprice stay 0.
     */
    private Commodity commodity(String category, String name, double stock, double lowLimit) {
        Commodity c = new Commodity();
        c.setCategory(category);
        c.setName(name);
        c.setInventory(stock);
        c.setLowLimit(lowLimit);
        CommodityDBStore.getInstance(null).saveCommodity(c);
        return c;
    }

    /**
     * Reads the name label of group row i after row() lays the list out at 480 by 2000.
     */
    private String categoryRow(ListCategoryActivity list, int i) {
        return text(row(list.getExpandableListView(), i).findViewById(R.id.lblItemName));
    }

    /**
     * Comparisons use this list's toString, e.g. "[Jam, Milk, Tea]", so the order the store
     * returns matters.
     */
    private ArrayList<String> names(String category) {
        ArrayList<String> names = new ArrayList<>();
        for (Item4Search item : GlobalDBStore.getInstance(null).getCommodities4Cate(category)) {
            names.add(item.getValue());
        }
        return names;
    }

    /**
     * Each call creates a separate bill for Ann holding one fully shipped line. The empty phone
     * number keeps the name display as plain "Ann".
     */
    private Customer sale(String category, String name, double price, double qty) {
        Customer c = new Customer();
        c.setName("Ann");
        c.setPhoneNo("");
        c.setCreated(System.currentTimeMillis());
        SellDBStore.getInstance(null).saveCustomer(c);
        Sell s = new Sell();
        s.setCategory(category);
        s.setName(name);
        s.setPrice(price);
        s.setQuantity(qty);
        s.setShipped(qty);
        SellDBStore.getInstance(null).saveSell(s, c);
        return c;
    }

    /**
     * Mirrors sale() for a new supplier named Acme, with received equal to quantity and the given
     * tax rate.
     */
    private Supplier purchase(String category, String name, double price, double qty, double tax) {
        Supplier s = new Supplier();
        s.setName("Acme");
        s.setPhoneNo("");
        s.setCreated(System.currentTimeMillis());
        PurchaseDBStore.getInstance(null).saveSupplier(s);
        Purchase p = new Purchase();
        p.setCategory(category);
        p.setName(name);
        p.setPrice(price);
        p.setQuantity(qty);
        p.setReceived(qty);
        p.setTaxRate(tax);
        PurchaseDBStore.getInstance(null).savePurchase(p, s);
        return s;
    }

    @Test
    public void categoriesComeFromCommoditiesSalesAndPurchases() throws Exception {
        home();
        commodity("Food", "Tea", 1, 0);
        sale("Drinks", "Cola", 1, 1);
        purchase("Tools", "Saw", 1, 1, 0);
        // A category named only in a sell or purchase line still gets a row, and rows sort by
        // name: Drinks, Food, Tools.
        ListCategoryActivity list = tile(R.id.inventoryBut);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Drinks", categoryRow(list, 0));
        assertEquals("Food", categoryRow(list, 1));
        assertEquals("Tools", categoryRow(list, 2));
    }

    @Test
    public void renamingACategoryMovesItsCommodities() throws Exception {
        home();
        commodity("Food", "Tea", 1, 0);
        ListCategoryActivity list = tile(R.id.inventoryBut);
        // Tapping a category's name label, not its select button, opens the rename screen.
        row(list.getExpandableListView(), 0).findViewById(R.id.lblItemName).performClick();
        CateNameActivity rename = follow(list);
        assertEquals("Food", text(rename, R.id.lblNameVal));
        // A blank name is refused with the entercate message and the screen stays open.
        type(rename, R.id.txtNewName, " ");
        tap(rename, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("entercate"), answer(BUTTON_POSITIVE));
        assertFalse(rename.isFinishing());
        type(rename, R.id.txtNewName, "Snacks");
        tap(rename, R.id.butSave);
        assertTrue(rename.isFinishing());
        back(list);
        assertEquals("Snacks", categoryRow(list, 0));
        // The rename carries Tea across, leaving Food with no commodities.
        assertEquals("[Tea]", names("Snacks").toString());
        assertTrue(names("Food").isEmpty());
    }

    @Test
    public void categoryListsItsCommoditiesWithLowStockFiftyAPage() throws Exception {
        home();
        // A low is below its limit and B near is just above it. C10 to C58 add 49 more, making 51
        // commodities: one more than a 50-row page.
        commodity("Food", "A low", 2, 5);
        commodity("Food", "B near", 5.2, 5);
        for (int i = 10; i < 59; i++) commodity("Food", "C" + i, 9, 0);
        ListCategoryActivity cats = tile(R.id.inventoryBut);
        row(cats.getExpandableListView(), 0).findViewById(R.id.butSelCat).performClick();
        ListInventoryActivity list = follow(cats);
        ExpandableListView rows = list.getExpandableListView();
        assertEquals("Food", text(list, R.id.lblTitle));
        assertEquals("[1-50]", text(list, R.id.lblRange));
        assertEquals("A low", text(row(rows, 0).findViewById(R.id.lblItemName)));
        TextView low = row(rows, 0).findViewById(R.id.lblItemOther);
        // With a limit set, stock shows as stock/limit and turns red when below it; with limit 0,
        // as for C rows, only the stock shows.
        assertEquals(Localer.getInstance().strByKey("instock") + " 2/5", low.getText().toString());
        assertEquals(Color.RED, low.getCurrentTextColor());
        TextView near = row(rows, 1).findViewById(R.id.lblItemOther);
        // 5.2 against a limit of 5 is shown orange rather than red.
        assertEquals(Color.rgb(255, 100, 0), near.getCurrentTextColor());
        TextView plenty = row(rows, 2).findViewById(R.id.lblItemOther);
        assertEquals(Localer.getInstance().strByKey("instock") + " 9", plenty.getText().toString());
        // Page one holds A low, B near and C10 to C57, so the older-page button leaves only C58,
        // shown as range [51-51].
        tap(list, R.id.butOld50);
        assertEquals("[51-51]", text(list, R.id.lblRange));
        assertEquals("C58", text(row(rows, 0).findViewById(R.id.lblItemName)));
    }

    @Test
    public void commodityIsAddedEditedAndDeletedWithItsLines() throws Exception {
        home();
        commodity("Food", "Tea", 1, 0);
        sale("Food", "Jam", 2.5, 2);
        // Jam exists only through this sale of 2 at 2.5 and purchase of 4 at 1, so deleting it
        // later must clear both balances and this month's totals.
        purchase("Food", "Jam", 1, 4, 10);
        ListCategoryActivity cats = tile(R.id.inventoryBut);
        tap(cats, R.id.butAdd);
        CommodityActivity add = follow(cats);
        // Save checks the category before the commodity name.
        tap(add, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("entercate"), answer(BUTTON_POSITIVE));
        type(add, R.id.txtCategory, "Food");
        tap(add, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("entercomm"), answer(BUTTON_POSITIVE));
        // "tea" is refused against the saved "Tea", so the duplicate check ignores case.
        type(add, R.id.txtCommodity, "tea");
        tap(add, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("commnamedup"), answer(BUTTON_POSITIVE));
        type(add, R.id.txtCommodity, "Milk");
        type(add, R.id.txtInStock, "3");
        tap(add, R.id.butSave);
        assertTrue(add.isFinishing());
        // Jam is suggested although it was never saved as a commodity itself.
        assertEquals("[Jam, Milk, Tea]", names("Food").toString());

        // Food is the only category, and its rows sort by name, so row 0 is Jam.
        row(cats.getExpandableListView(), 0).findViewById(R.id.butSelCat).performClick();
        ListInventoryActivity list = follow(cats);
        row(list.getExpandableListView(), 0).findViewById(R.id.lblItemName).performClick();
        CommodityActivity delete = follow(list);
        assertEquals("Jam", text(delete, R.id.txtCommodity));
        tap(delete, R.id.butDelete);
        answer(BUTTON_POSITIVE);
        assertTrue(delete.isFinishing());
        assertEquals("[Milk, Tea]", names("Food").toString());
        // The stores are reloaded so the balances read reflect the delete.
        SellDBStore.getInstance(null).loadCustomers();
        assertEquals(0, SellDBStore.getInstance(null).getAllCustomers().get(0).getBalance(), 0.001);
        PurchaseDBStore.getInstance(null).loadSuppliers();
        assertEquals(0, PurchaseDBStore.getInstance(null).getAllSuppliers().get(0).getBalance(), 0.001);
        assertEquals(0, month().getSell(), 0.001);
        assertEquals(0, month().getPurchase(), 0.001);

        // With Jam gone, row 0 of the refreshed list is Milk, saved with stock 3.
        back(list);
        row(list.getExpandableListView(), 0).findViewById(R.id.lblItemName).performClick();
        CommodityActivity edit = follow(list);
        assertEquals("3", text(edit, R.id.txtInStock));
        type(edit, R.id.txtInStock, "7.5");
        type(edit, R.id.txtLowLimit, "2");
        // The category changes on save, and after returning the list follows the commodity into
        // Dairy.
        type(edit, R.id.txtCategory, "Dairy");
        tap(edit, R.id.butSave);
        back(list);
        assertEquals("Dairy", text(list, R.id.lblTitle));
        // 7.5 is above the limit of 2 but still shows both numbers, because a limit is set.
        assertEquals(Localer.getInstance().strByKey("instock") + " 7.5/2",
                text(row(list.getExpandableListView(), 0).findViewById(R.id.lblItemOther)));
    }
}
