/*
 * Reads and writes commodity rows in the shared SQLite database through one process-wide instance.
 * A category page is loaded into an in-memory list that callers then read through
 * getAllCommodities, so loadCommodities4Cate must run before that list holds anything. Saving
 * inserts or updates a row and registers its category with GlobalDBStore. Deleting a commodity
 * first undoes the balance and monthly-total effects of its sells and purchases, then removes
 * those rows and the commodity itself. Category renames change both the table and the shared
 * category search list.
 */
package meldavo.ibiztool.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import meldavo.ibiztool.Constants;
import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.utility.Item4Search;
import meldavo.ibiztool.utility.SearchHelper;

public class CommodityDBStore extends DBBaseStore {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static volatile CommodityDBStore instance = null;
    /**
     * Result of the last loadCommodities4Cate call; each load replaces it with a new list.
     */
    private ArrayList<Commodity> allCommodities;
    private int currSection;

    public void cleanup() {
    }


    /**
     * Adds quantity, which may be negative, to the stored inventory and clamps the result at zero;
     * for example an inventory of 5 with quantity -8 gives -3, which is stored as 0. It works on
     * the database handle the caller passes in, so it shares that caller's connection, and it
     * expects a row with the given id to exist.
     */
    public void updateInventory(long rCommodity, double quantity, SQLiteDatabase db) {
        String selectQuery = "SELECT * FROM Commodity WHERE id = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(rCommodity)});
        cursor.moveToFirst();
        double oldInventory = cursor.getDouble(cursor.getColumnIndex("inventory"));
        cursor.close();
        double newInventory = oldInventory + quantity;
        if (newInventory < 0) newInventory = 0;
        ContentValues values = new ContentValues();
        values.put("inventory", newInventory);
        db.update("Commodity ", values, "id = ? ", new String[]{String.valueOf(rCommodity)});
    }

    private CommodityDBStore(Context context) {
        super(context);
    }

    /**
     * The context is used only when the instance is first built; later calls ignore the argument.
     */
    public static CommodityDBStore getInstance(Context context) {
        if (instance == null)
            instance = new CommodityDBStore(context);
        return instance;
    }


    public void loadCommodities4Cate() {
        String category = SearchHelper.getInstance().getKeyword().toUpperCase();
        int currNo = SearchHelper.getInstance().getPageNo();
        // Page numbers start at 1, so page 1 skips nothing and page 3 skips 2 * PAGE_SIZE rows.
        int skip = (currNo - 1) * Constants.PAGE_SIZE;

        // The keyword was upper-cased above and the category column is upper-cased here, so the
        // match ignores case; rows come back sorted by name.
        String selectQuery = "SELECT * FROM Commodity WHERE UPPER(category)  = ? ORDER BY name " + Constants.LIMIT_50_OFFSET + skip;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{category});
        // The cursor's row count sets the initial capacity, so the list holds at most one page.
        allCommodities = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {

            Commodity commodity = new Commodity();
            commodity.setCategory(cursor.getString(cursor.getColumnIndex("category")));
            commodity.setName(cursor.getString(cursor.getColumnIndex("name")));
            commodity.setInventory(cursor.getDouble(cursor.getColumnIndex("inventory")));
            commodity.setPprice(cursor.getDouble(cursor.getColumnIndex("pprice")));
            commodity.setSprice(cursor.getDouble(cursor.getColumnIndex("sprice")));
            commodity.setLowLimit(cursor.getDouble(cursor.getColumnIndex("lowLimit")));
            // The id is read as an int and widened to long before it is stored on the model.
            long id = cursor.getInt(cursor.getColumnIndex("id"));
            commodity.setId(id);
            allCommodities.add(commodity);
        }
        cursor.close();
    }

    public boolean isNameExisted(String name) {
        SQLiteDatabase db = this.getWritableDatabase();


        // The column is upper-cased but the name argument is bound as given.
        String selectQuery = "SELECT * FROM Commodity WHERE UPPER(name)  = ? ";


        Cursor cursor = db.rawQuery(selectQuery, new String[]{name});
        boolean isExisted = false;
        if (cursor.getCount() > 0) {
            isExisted = true;
        }
        cursor.close();
        return isExisted;
    }

    public long saveCommodity(final Commodity commodity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("name", commodity.getName());
        values.put("category", commodity.getCategory());
        values.put("inventory", commodity.getInventory());
        values.put("lowLimit", commodity.getLowLimit());

        // An id of 0 marks a commodity not yet stored. New rows start with both prices at 0, and
        // the id returned by insert is written back onto the object. Updates leave pprice and
        // sprice out of the values, so they keep their stored prices.
        if (commodity.getId() == 0) {
            values.put("pprice", 0);
            values.put("sprice", 0);
            long id = db.insert("Commodity ", null, values);
            commodity.setId(id);
        } else
            db.update("Commodity ", values, "id = ? ", new String[]{String.valueOf(commodity.getId())});

        // The category is registered for search after both inserts and updates.
        GlobalDBStore.getInstance(null).addCate4Search(commodity.getCategory());

        return commodity.getId();
    }

    public void removeCommodity(final Commodity commodity) {
        SQLiteDatabase db = this.getWritableDatabase();
        long rCommodity = commodity.getId();
        //recover customer balance
        //update total
        String selectQuery = "SELECT * FROM Sell WHERE rCommodity = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(rCommodity)});
        while (cursor.moveToNext()) {
            long rCustomer = cursor.getInt(cursor.getColumnIndex("rCustomer"));
            double price = cursor.getDouble(cursor.getColumnIndex("price"));
            double quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
            double taxRate = cursor.getDouble(cursor.getColumnIndex("taxRate"));

            // Amount and tax are each rounded to cents; for example price 2.5, quantity 3 and
            // taxRate 8 give amount 7.5, tax round(0.08 * 7.5 * 100) / 100 = 0.6 and total 8.1.
            double amount = Math.round(price * quantity * 100) / 100.0;
            double tax = Math.round(taxRate / 100.0 * amount * 100.0) / 100.0;
            double total = amount + tax;
            selectQuery = "SELECT * FROM Customer WHERE id = ? ";
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(rCustomer)});
            c.moveToFirst();
            long created = c.getLong(c.getColumnIndex("created"));
            c.close();
            // The customer balance drops by the taxed total, while the sell total below is changed
            // by the untaxed amount only.
            db.execSQL("UPDATE Customer  SET balance = " + "balance - " + String.valueOf(total) + " WHERE id = " + String.valueOf(rCustomer));
            // The customer's created value is read above and passed along with the negated amount
            // and 1.
            SellDBStore.getInstance(null).updateTotal(created, -amount, 1, db);
        }
        cursor.close();

        selectQuery = "SELECT * FROM Purchase WHERE rCommodity = ? ";
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(rCommodity)});
        while (cursor.moveToNext()) {
            long rSupplier = cursor.getInt(cursor.getColumnIndex("rSupplier"));
            double price = cursor.getDouble(cursor.getColumnIndex("price"));
            double quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
            double taxRate = cursor.getDouble(cursor.getColumnIndex("taxRate"));

            double amount = Math.round(price * quantity * 100) / 100.0;
            double tax = Math.round(taxRate / 100.0 * amount * 100.0) / 100.0;
            double total = amount + tax;
            selectQuery = "SELECT * FROM Supplier WHERE id = ? ";
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(rSupplier)});
            c.moveToFirst();
            long created = c.getLong(c.getColumnIndex("created"));
            c.close();
            db.execSQL("UPDATE Supplier  SET balance = " + "balance - " + String.valueOf(total) + " WHERE id = " + String.valueOf(rSupplier));
            // Unlike the sell loop, the purchase total is reduced by amount plus tax, and the call
            // passes 2.
            PurchaseDBStore.getInstance(null).updateTotal(created, -(amount + tax), 2, db);
        }
        cursor.close();

        // The deletes run after both loops, with the commodity row removed last.
        db.delete("Sell ", "rCommodity = ? ", new String[]{String.valueOf(rCommodity)});
        db.delete("Purchase ", "rCommodity = ? ", new String[]{String.valueOf(rCommodity)});
        db.delete("Commodity ", "id = ? ", new String[]{String.valueOf(rCommodity)});
    }

    public void updateCateName(String oldName, String newName) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("category", newName);
        // The table rename matches the stored category text exactly.
        db.update("Commodity ", values, "category = ? ", new String[]{oldName});

        ArrayList<Item4Search> list = GlobalDBStore.getInstance(null).getCategories4Search();

        // Drops the first entry equal to oldName, ignoring case; the break ends the for-each loop
        // right after removal, since continuing it after changing the list would throw
        // ConcurrentModificationException.
        for (Item4Search item : list) {
            if (item.getValue().equalsIgnoreCase(oldName)) {
                list.remove(item);
                break;
            }
        }

        boolean found = false;
        // Adds newName only when no entry already matches it ignoring case, so merging into an
        // existing category adds no duplicate.
        for (Item4Search item : list) {
            if (item.getValue().equalsIgnoreCase(newName)) {
                found = true;
                break;
            }
        }
        if (!found) {
            Item4Search item = new Item4Search();
            item.setValue(newName);
            list.add(item);
        }

    }

    public ArrayList<Commodity> getAllCommodities() {
        return allCommodities;
    }

    public void setAllCommodities(ArrayList<Commodity> allCommodities) {
        this.allCommodities = allCommodities;
    }

    public int getCurrSection() {
        return currSection;
    }

    public void setCurrSection(int currSection) {
        this.currSection = currSection;
    }
}
