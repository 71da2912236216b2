/*
 * Loads the app's search lists, settings and summaries from the SQLite database held by
 * DBBaseStore, and keeps the lists in one lazily created shared instance. loadAllData fills the
 * customer, supplier and category lists and must run before the add methods or the getters return
 * anything useful. The add methods then grow those same lists without duplicates. data4Backup
 * builds a plain-text report of open balances and unfinished sells and purchases. The log methods
 * reuse the Cost table and find rows by a "type/id" key kept in its phoneNo column.
 */
package meldavo.ibiztool.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Cost;
import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.utility.Cust4Search;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;

/**
 * Stores all static data
 */
@SuppressWarnings("deprecation")
public class GlobalDBStore extends DBBaseStore {

    /**
     * row separator
     */
    private static final String ROW_SEP = "\n";

    /**
     * single instance
     */
    private static volatile GlobalDBStore instance = null;

    /**
     * The limit on SELECT commodity.
     */
    private static final String LIMIT_5000 = "LIMIT 5000";

    /**
     * The limit on SELECT query.
     */
    private static final String LIMIT_1000 = "LIMIT 1000";

    /**
     * Rebuilt on each loadAllData with the anonymous entry at index 0, then grown by
     * addCust4Search; it is null until the first load.
     */
    private ArrayList<Cust4Search> customers4Search;

    /**
     * Same lifecycle as the customer list, but filled from the Supplier table and grown by
     * addSupp4Search.
     */
    private ArrayList<Cust4Search> suppliers4Search;

    // we will populate the value while loading commodity
    private ArrayList<Item4Search> categories4Search;

    /**
     * Only getInstance creates the store; the context is handed to DBBaseStore.
     */
    private GlobalDBStore(Context context) {
        super(context);
    }

    /**
     * @return the single instance
     */
    public static GlobalDBStore getInstance(Context context) {
        // The instance is built on the first call, so the context passed to any later call is
        // ignored.
        if (instance == null) {
            instance = new GlobalDBStore(context);
        }
        return instance;
    }

    /**
     * Hands out the field itself, so callers see entries added later by addCust4Search and the new
     * list built by a later loadAllData only if they call again.
     */
    public ArrayList<Cust4Search> getCustomers4Search() {
        return customers4Search;
    }

    public ArrayList<Cust4Search> getSuppliers4Search() {
        return suppliers4Search;
    }

    public ArrayList<Item4Search> getCategories4Search() {
        return categories4Search;
    }

    public void purgeData(long date) {

    }

    /**
     * Get all commodities for input category, without duplicated names
     *
     * @param category category name
     * @return the commodities of the category
     */
    public ArrayList<Item4Search> getCommodities4Cate(String category) {
        // Matches the category ignoring case by upper-casing both sides; the category must not be
        // null because toUpperCase is called on it.
        final SQLiteDatabase db = getWritableDatabase();

        final String selectQuery = "SELECT * FROM Commodity WHERE UPPER(category)  = ? "
                + "ORDER BY name ";

        final Cursor cursor = db.rawQuery(selectQuery,
                new String[] {category.toUpperCase()});

        // Sized to the row count, but the list can end up shorter because rows repeating a name
        // are skipped.
        final ArrayList<Item4Search> commodities4Cat = new ArrayList<Item4Search>(
                cursor.getCount());

        while (cursor.moveToNext()) {
            final Item4Search item = new Item4Search();
            final String name = cursor.getString(cursor.getColumnIndex("name"));

            // Linear scan over the names already kept, ignoring case, so the first row per name
            // wins. For example, rows "Pen" (stock 3) and "pen" (stock 5) sort with "Pen" first
            // under SQLite's default ordering, so only stock 3 and its prices are kept.
            boolean found = false;
            for (Item4Search i : commodities4Cat) {
                if (name.equalsIgnoreCase(i.getValue())) {
                    found = true;
                    break;
                }
            }

            if (found) {
                continue;
            }

            item.setValue(name);
            item.setInStock(cursor.getDouble(cursor.getColumnIndex("inventory")));
            item.setPprice(cursor.getDouble(cursor.getColumnIndex("pprice")));
            item.setSprice(cursor.getDouble(cursor.getColumnIndex("sprice")));

            commodities4Cat.add(item);
        }
        cursor.close();

        return commodities4Cat;
    }

    /**
     * Load all data for searching
     */
    public void loadAllData() {
        // Has several steps in order: it makes sure a settings row exists and publishes it, then
        // rebuilds the three search lists.
        final SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT * FROM Settings ";
        ContentValues values;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // With no settings row, defaults are inserted and the table is queried again so the row id
        // chosen by SQLite is read back. Columns not put here, such as password and emailAddr,
        // keep the table's defaults.
        if (cursor.getCount() == 0) {
            // no settings yet, create the default one
            cursor.close();
            values = new ContentValues();
            values.put("addrLine1", "");
            values.put("addrLine2", "");
            values.put("businessName", Localer.getInstance().strByKey("goodluck"));
            values.put("numericFomat", 1);
            values.put("config", "");
            values.put("invTotalDays", 0);
            values.put("invoiceNo", "");
            values.put("taxRateP", 0);
            values.put("taxRateS", 0);
            values.put("uiButtonStyle", 0);
            values.put("uiEditStyle", 0);
            values.put("uiStyle", 0);
            values.put("wallpaper", "rose.jpg");
            db.insert("Settings ", null, values);
            cursor = db.rawQuery(selectQuery, null);
        }
        // Only the first row is read; any further settings rows are ignored.
        cursor.moveToFirst();
        final Settings settings = new Settings();
        settings.setId(cursor.getInt(cursor.getColumnIndex("id")));
        settings.setBusinessName(cursor.getString(cursor.getColumnIndex("businessName")));
        settings.setNumericFomat(cursor.getInt(cursor.getColumnIndex("numericFomat")));
        settings.setAddrLine1(cursor.getString(cursor.getColumnIndex("addrLine1")));
        settings.setAddrLine2(cursor.getString(cursor.getColumnIndex("addrLine2")));
        settings.setConfig(cursor.getString(cursor.getColumnIndex("config")));
        settings.setEmailAddr(cursor.getString(cursor.getColumnIndex("emailAddr")));
        settings.setInvoiceNo(cursor.getString(cursor.getColumnIndex("invoiceNo")));
        settings.setInvTotalDays(cursor.getInt(cursor.getColumnIndex("invTotalDays")));
        settings.setLastSaved(cursor.getLong(cursor.getColumnIndex("lastSaved")));
        settings.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        settings.setSignoutMode(cursor.getInt(cursor.getColumnIndex("signoutMode")));
        settings.setTaxRateP(cursor.getDouble(cursor.getColumnIndex("taxRateP")));
        settings.setTaxRateS(cursor.getDouble(cursor.getColumnIndex("taxRateS")));
        settings.setUiButtonStyle(cursor.getInt(cursor.getColumnIndex("uiButtonStyle")));
        settings.setUiEditStyle(cursor.getInt(cursor.getColumnIndex("uiEditStyle")));
        settings.setUiStyle(cursor.getInt(cursor.getColumnIndex("uiStyle")));
        settings.setWallpaper(cursor.getString(cursor.getColumnIndex("wallpaper")));
        // Hands the settings to the settings store's shared instance, so other code can read them
        // from there rather than from this method.
        SettingsDBStore.getInstance(null).setSettings(settings);
        cursor.close();
        // A numericFomat of 1 turns grouping on and any other value turns it off. resetGrouping
        // runs after the flag is set, so it sees the new value.
        FormatHelper.IS_GROUPING = settings.getNumericFomat() == 1;
        FormatHelper.resetGrouping();

        // Get all top 1000 customers
        selectQuery = "SELECT * FROM Customer "
                + "ORDER BY created DESC " + LIMIT_1000;
        // Newest customers come first, and the loop below stops long before the 1000-row limit.
        cursor = db.rawQuery(selectQuery, null);
        // anonymous is put at the head of the list afterwards
        customers4Search = new ArrayList<Cust4Search>();
        // Localized anonymous name; matching rows are skipped in the loop, so exactly one
        // anonymous entry is inserted afterwards.
        final String anonymous = Localer.getInstance().strByKey("anonymous");

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor
                    .getColumnIndex("name"));
            if (name.equalsIgnoreCase(anonymous)) {
                continue;// anonymous is always in the list
            }
            // The size is checked before adding. At size 50 one more row is added, giving 51, and
            // the next row breaks the loop. That makes at most 51 named entries plus anonymous.
            // Rows dropped as duplicates by addCust4Search do not count toward the cap.
            if (customers4Search.size() > 50) {
                break;// keep only the latest customers
            }
            addCust4Search(
                    name,
                    cursor.getString(cursor
                            .getColumnIndex("phoneNo")),
                    cursor.getString(cursor
                            .getColumnIndex("emailAddr")),
                    cursor.getString(cursor
                            .getColumnIndex("address")));
        }
        // Inserted at the head after the loop, which shifts every loaded customer one place down.
        customers4Search.add(0, new Cust4Search(anonymous, "", "", ""));
        cursor.close();

        // Now we get the suppliers
        selectQuery = "SELECT * FROM Supplier "
                + "ORDER BY created DESC " + LIMIT_1000;
        cursor = db.rawQuery(selectQuery, null);
        // anonymous is put at the head of the list afterwards
        suppliers4Search = new ArrayList<Cust4Search>();
        // Same cap and anonymous handling as the customer loop: at most 51 named suppliers plus
        // the anonymous head.
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor
                    .getColumnIndex("name"));

            if (name.equalsIgnoreCase(anonymous)) {
                continue;// anonymous is always in the list
            }

            if (suppliers4Search.size() > 50) {
                break;// keep only the latest suppliers
            }
            addSupp4Search(
                    name,
                    cursor.getString(cursor.getColumnIndex("phoneNo")),
                    cursor.getString(cursor.getColumnIndex("emailAddr")),
                    cursor.getString(cursor.getColumnIndex("address")));
        }
        suppliers4Search.add(0, new Cust4Search(anonymous, "", "", ""));
        cursor.close();

        // only getting 5000 items
        selectQuery = "SELECT * FROM Commodity "
                + "ORDER BY category " + LIMIT_5000;
        // Only the first 5000 commodities by category are read. A category whose rows all fall
        // past that limit is missing from the list.
        cursor = db.rawQuery(selectQuery, null);
        // Reset the category searching
        categories4Search = new ArrayList<Item4Search>();
        while (cursor.moveToNext()) {
            String category = cursor.getString(cursor
                    .getColumnIndex("category"));

            // Duplicates are dropped ignoring case, so the first spelling met in category order is
            // kept.
            addCate4Search(category);
        }
        cursor.close();
    }

    /**
     * Add the customer to the 4Search list unless one with the same name and
     * phone number is already there.
     */
    public void addCust4Search(String name, String phoneNo, String emailAddr, String address) {
        // Requires loadAllData to have run first, since the list is null until then. Equality is
        // name plus phone number, both ignoring case, so one name with two phone numbers gives two
        // entries. A missing phone number matches only another missing one.
        for (final Cust4Search cust : customers4Search) {
            if (cust.getName().equalsIgnoreCase(name)
                    && String.valueOf(cust.getPhoneNo()).equalsIgnoreCase(String.valueOf(phoneNo))) {
                return;
            }
        }
        final Cust4Search cust4Search = new Cust4Search();
        cust4Search.setName(name);
        cust4Search.setPhoneNo(phoneNo);
        cust4Search.setEmailAddr(emailAddr);
        cust4Search.setAddress(address);
        customers4Search.add(cust4Search);
    }

    /**
     * Add the supplier to the 4Search list unless one with the same name and
     * phone number is already there.
     */
    public void addSupp4Search(String name, String phoneNo, String emailAddr, String address) {
        // Like addCust4Search, this needs loadAllData to have filled the supplier list first.
        // Entries are equal when both name and phone number match, ignoring case.
        for (final Cust4Search cust : suppliers4Search) {
            if (cust.getName().equalsIgnoreCase(name)
                    && String.valueOf(cust.getPhoneNo()).equalsIgnoreCase(String.valueOf(phoneNo))) {
                return;
            }
        }
        final Cust4Search cust4Search = new Cust4Search();
        cust4Search.setName(name);
        cust4Search.setPhoneNo(phoneNo);
        cust4Search.setEmailAddr(emailAddr);
        cust4Search.setAddress(address);
        suppliers4Search.add(cust4Search);
    }

    /**
     * Add the 4Search list with non-duplicated values.
     *
     * @param category the category to store
     */
    public void addCate4Search(String category) {
        // now put in
        for (final Item4Search item : categories4Search) {
            // Linear scan ignoring case, so "Food" and "FOOD" give one entry, kept under the
            // spelling added first.
            if (item.getValue().equalsIgnoreCase(category)) {
                return;
            }
        }

        final Item4Search item4Search = new Item4Search();
        item4Search.setValue(category);

        categories4Search.add(item4Search);
    }

    /**
     * Builds four sections in a fixed order: customers owing money, undelivered sells, suppliers
     * owed money and unreceived purchases. Each section is a localized header line, one line per
     * row and a blank line.
     */
    public String data4Backup() {
        final StringBuffer sb = new StringBuffer();

        final SQLiteDatabase db = getWritableDatabase();
        // The 0.01 threshold leaves out balances that are only rounding leftovers, such as 0.004.
        String selectQuery = "SELECT name, phoneNo, balance FROM Customer "
                + "WHERE balance > 0.01 ORDER BY created ";

        Cursor cursor = db.rawQuery(selectQuery, null);

        sb.append(Localer.getInstance().strByKey("custwithbal") + ROW_SEP);

        while (cursor.moveToNext()) {
            sb.append(cursor.getString(cursor.getColumnIndex("name")));
            final String phoneNo = cursor.getString(cursor.getColumnIndex("phoneNo"));
            // The phone number is appended only when it is present and non-empty; otherwise the
            // line goes straight from the name to the colon.
            if (phoneNo != null && phoneNo.length() > 0) {
                sb.append(" " + phoneNo);
            }
            sb.append(": " + Localer.getInstance().strByKey("balance") + " ");
            sb.append(FormatHelper.MONEY_SIGN.format(cursor
                    .getDouble(cursor.getColumnIndex("balance"))));
            sb.append(ROW_SEP);
        }
        sb.append(ROW_SEP);
        cursor.close();

        // The inner join drops sells whose customer or commodity row is missing. The quantity >
        // shipped test keeps only lines not fully shipped.
        selectQuery = "SELECT c.name AS custName, c.phoneNo, co.name AS commName, s.quantity, s.shipped "
                + "FROM Sell AS s, Customer AS c, Commodity AS co "
                + "WHERE c.id = s.rCustomer AND co.id = s.rCommodity AND s.quantity > s.shipped "
                + "ORDER BY c.created ";

        cursor = db.rawQuery(selectQuery, null);

        sb.append(Localer.getInstance().strByKey("sellwithund") + ROW_SEP);

        while (cursor.moveToNext()) {
            sb.append(cursor.getString(cursor.getColumnIndex("custName")));
            final String phoneNo = cursor.getString(cursor.getColumnIndex("phoneNo"));
            if (phoneNo != null && phoneNo.length() > 0) {
                sb.append(" " + phoneNo);
            }
            sb.append(": " + cursor.getString(cursor.getColumnIndex("commName")));
            sb.append(" " + Localer.getInstance().strByKey("quantity") + " ");
            sb.append(FormatHelper.QUANTITY.format(cursor.getDouble(cursor.getColumnIndex("quantity"))));
            sb.append(", " + Localer.getInstance().strByKey("undelivered") + " ");
            // Undelivered amount is quantity minus shipped. For example, quantity 10 and shipped 4
            // print as quantity 10, undelivered 6.
            sb.append(FormatHelper.QUANTITY.format(cursor.getDouble(cursor.getColumnIndex("quantity"))
                    - cursor.getDouble(cursor.getColumnIndex("shipped"))));
            sb.append(ROW_SEP);
        }
        sb.append(ROW_SEP);
        cursor.close();

        // Mirrors the customer balance section using the Supplier table with the same 0.01
        // threshold.
        selectQuery = "SELECT name, phoneNo, balance FROM Supplier "
                + "WHERE balance > 0.01 ORDER BY created ";

        cursor = db.rawQuery(selectQuery, null);

        sb.append(Localer.getInstance().strByKey("suppwithbal") + ROW_SEP);

        while (cursor.moveToNext()) {
            sb.append(cursor.getString(cursor.getColumnIndex("name")));
            final String phoneNo = cursor.getString(cursor.getColumnIndex("phoneNo"));
            if (phoneNo != null && phoneNo.length() > 0) {
                sb.append(" " + phoneNo);
            }
            sb.append(": " + Localer.getInstance().strByKey("balance") + " ");
            sb.append(FormatHelper.MONEY_SIGN.format(cursor
                    .getDouble(cursor.getColumnIndex("balance"))));
            sb.append(ROW_SEP);
        }
        sb.append(ROW_SEP);
        cursor.close();

        // Same join pattern as the sell section, keeping purchases where received is still below
        // quantity.
        selectQuery = "SELECT s.name AS suppName, s.phoneNo, co.name AS commName, p.quantity, p.received "
                + "FROM Purchase AS p, Supplier AS s, Commodity AS co "
                + "WHERE s.id = p.rSupplier AND co.id = p.rCommodity AND p.quantity > p.received "
                + "ORDER BY s.created ";

        cursor = db.rawQuery(selectQuery, null);

        sb.append(Localer.getInstance().strByKey("purcwithunr") + ROW_SEP);

        while (cursor.moveToNext()) {
            sb.append(cursor.getString(cursor.getColumnIndex("suppName")));
            final String phoneNo = cursor.getString(cursor.getColumnIndex("phoneNo"));
            if (phoneNo != null && phoneNo.length() > 0) {
                sb.append(" " + phoneNo);
            }
            sb.append(": " + cursor.getString(cursor.getColumnIndex("commName")));
            sb.append(" " + Localer.getInstance().strByKey("quantity") + " ");
            sb.append(FormatHelper.QUANTITY.format(cursor.getDouble(cursor.getColumnIndex("quantity"))));
            sb.append(", " + Localer.getInstance().strByKey("unreceived") + " ");
            // Unreceived amount is quantity minus received. For example, 8 ordered and 8 received
            // never appears, while 8 ordered and 5 received shows 3.
            sb.append(FormatHelper.QUANTITY.format(cursor.getDouble(cursor.getColumnIndex("quantity"))
                    - cursor.getDouble(cursor.getColumnIndex("received"))));
            sb.append(ROW_SEP);
        }
        sb.append(ROW_SEP);
        cursor.close();

        return sb.toString();
    }

    public boolean isDBEmpty() {
        return true;
    }

    /**
     * Stores a log entry in the Cost table by reusing its columns: memo holds the account, phoneNo
     * holds the type, name holds the info and cost holds the payment. retrieveLog and deleteLog
     * look rows up by phoneNo equal to type + "/" + id, so the type given here must already be in
     * that form, such as "sell/42", for them to find it.
     */
    public void logTransaction(String account, String type, String info, double payment) {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("cost", payment);
        values.put("created", FormatHelper.getCurrentTime());
        values.put("memo", account);
        values.put("phoneNo", type);
        values.put("name", info);
        db.insert("Cost ", null, values);

    }

    /**
     * Returns null when no row matches the "type/id" key and reads only the first row if several
     * match. The id is taken from the argument, not from the row.
     */
    public Cost retrieveLog(long id, String type) {
        final SQLiteDatabase db = getWritableDatabase();
        final String selectQuery = "SELECT * FROM Cost WHERE phoneNo = ? ";
        final Cursor cursor = db.rawQuery(selectQuery, new String[] {type + "/" + id});
        Cost cost = null;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            cost = new Cost();
            cost.setCost(cursor.getDouble(cursor.getColumnIndex("cost")));
            cost.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
            cost.setId(id);
            cost.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
            cost.setName(cursor.getString(cursor.getColumnIndex("name")));
            cost.setPhoneNo(cursor.getString(cursor.getColumnIndex("phoneNo")));
        }
        cursor.close();
        return cost;
    }

    /**
     * Removes every row carrying the "type/id" key, not just one.
     */
    public void deleteLog(long id, String type) {
        final SQLiteDatabase db = getWritableDatabase();
        db.delete("Cost ", "phoneNo = ? ",
                new String[] {type + "/" + id});
    }

    /**
     * Removes all log rows whose memo equals the account, which are every entry logged under it by
     * logTransaction.
     */
    public void deleteAccount(String account) {
        final SQLiteDatabase db = getWritableDatabase();
        db.delete("Cost ", "memo = ? ", new String[] {account});
    }

}
