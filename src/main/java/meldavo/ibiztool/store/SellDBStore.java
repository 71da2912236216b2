/*
 * Keeps customers, their sells, commodities and monthly Total rows in a SQLite database, and keeps
 * them in step with each other. loadCustomers builds one Customer query from the SearchHelper
 * settings and fills allCustomers. It then attaches each customer's sells with one more query per
 * customer. saveSell, removeSell, updateMemo and removeCustomer change a customer's balance, a
 * commodity's inventory or the Total row of the customer's creation year-month through
 * updateTotal, passing along the handle they opened. The single instance also holds list state
 * (current section, list title, loaded customers), which cloneCustomer extends in place.
 */
package meldavo.ibiztool.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import meldavo.ibiztool.Constants;
import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.SearchHelper;

/**
 * Only one instance exists. getInstance creates it with the first context it receives and ignores
 * the argument on later calls, so cloneCustomer can pass null once the instance exists.
 */
public class SellDBStore extends DBBaseStore {

    /**
     * Matching is case-insensitive because lastPrice2Cust upper-cases all three arguments. Rows
     * are sorted newest first by the customer's created time, and only the first row is read, so
     * the price comes from the latest matching customer record that bought the commodity.
     */
    private static final String SELECT_SPRICE_4_CUST = "SELECT s.price FROM Sell AS s, Customer AS c, Commodity AS co " +
            "WHERE c.id = s.rCustomer AND co.id = s.rCommodity AND UPPER(c.name) = ? AND UPPER(c.phoneNo) = ? AND UPPER(co.name) = ? " +
            "ORDER BY c.created DESC ";
    /**
     * The single argument is the customer id. Each sell row carries its commodity's category and
     * name, which loadCustomers reads by column name.
     */
    private static final String SELECT_SELLS_4_CUSTOMER = "SELECT s.*, co.category, co.name " +
            "FROM Sell AS s, Commodity AS co WHERE s.rCommodity = co.id AND s.rCustomer = ? ORDER BY created";
    /**
     * The query is left open after LIKE '%. loadCustomers appends the escaped keyword, the closing
     * %' and ORDER BY c.created. DISTINCT keeps a customer to one row when several of its sells
     * match.
     */
    private static final String SELECT_COMM_NAME_LIKE = "SELECT DISTINCT c.id, c.address, c.emailAddr, c.memo, c.name, " +
            "c.phoneNo, c.balance, c.cost, c.created FROM Customer AS c, Sell AS s, Commodity AS co WHERE " +
            "c.id = s.rCustomer AND co.id = s.rCommodity AND UPPER(co.name) LIKE '%";
    /**
     * Lists customers with at least one sell whose ordered quantity exceeds the shipped quantity.
     * DISTINCT gives one row per customer however many such sells it has.
     */
    private static final String SELECT_QUANTITY_LT_SHIPPED = "SELECT DISTINCT c.id, c.address, c.emailAddr, c.memo, c.name, " +
            "c.phoneNo, c.balance, c.cost, c.created FROM Customer AS c, Sell AS s WHERE " +
            "c.id = s.rCustomer AND s.quantity > s.shipped ";
    /**
     * Selects the Total row of one month, with year and month passed as string arguments.
     */
    private static final String YEAR_AND_MONTH = "year = ? AND month = ?";

    /**
     * Created lazily by getInstance.
     */
    private static volatile SellDBStore instance = null;

    /**
     * This value is only stored here, for callers to read back.
     */
    private int currSection;
    /**
     * loadCustomers overwrites this on every call with the keyword, the date range or a localized
     * label.
     */
    private String listTitle;
    /**
     * loadCustomers replaces this list, cleanup sets it to null, and cloneCustomer inserts at its
     * head.
     */
    private ArrayList<Customer> allCustomers;

    private SellDBStore(Context context) {
        super(context);
    }

    public static SellDBStore getInstance(Context context){
        if (instance == null) {
            instance = new SellDBStore(context);
        }
        return instance;
    }

    public int getCurrSection() {
        return currSection;
    }

    public void setCurrSection(int currSection) {
        this.currSection = currSection;
    }

    public String getListTitle() {
        return listTitle;
    }

    public void setListTitle(String listTitle) {
        this.listTitle = listTitle;
    }

    public ArrayList<Customer> getAllCustomers() {
        return allCustomers;
    }

    public void setAllCustomers(ArrayList<Customer> allCustomers) {
        this.allCustomers = allCustomers;
    }

    public void cleanup() {
        allCustomers = null;
    }

    /**
     * The keyword is upper-cased so matches against UPPER(column) ignore case. The page number
     * sets the offset: page 1 gives 0, and page 3 gives 2 * Constants.PAGE_SIZE. Any earlier
     * allCustomers list is replaced, not merged.
     */
    public void loadCustomers() {
        int searchby = SearchHelper.getInstance().getSearchBy();
        String keyword_in = SearchHelper.getInstance().getKeyword();
        keyword_in = keyword_in.toUpperCase();
        // quotes doubled so the keyword stays inside the SQL string literal
        String keyword_sql = keyword_in.replace("'", "''");
        int pageNo = SearchHelper.getInstance().getPageNo();
        int offset = (pageNo - 1) * Constants.PAGE_SIZE;
        String selectQuery = "";

        // A commodity search with no keyword falls back to mode 1. Because the keyword is still
        // empty, mode 1 also fails its own test, and the final else lists recent customers.
        if (searchby == 6 && keyword_in.length() == 0) {
            searchby = 1;
        }

        // The date, unpaid, undelivered and default branches overwrite this title.
        listTitle = keyword_in;
        if (searchby == 1 && keyword_in.length() > 0) {
            //search by name
            selectQuery = "SELECT * FROM Customer WHERE UPPER(name) LIKE '%" + keyword_sql + "%'";
        } else if (searchby == 2 && keyword_in.length() > 0) {
            //search by phoneNo
            selectQuery = "SELECT * FROM Customer WHERE UPPER(phoneNo) LIKE '%" + keyword_sql + "%' " +
                    "OR " + "UPPER(emailAddr) " + "LIKE " + "'%" + keyword_sql + "%'";
        } else if (searchby == 4) {
            //search by date
            long[] dates = SearchHelper.getInstance().getDates();
            long date1 = dates[0];
            // Moves the exclusive upper bound one day past dates[1], so rows created on the day of
            // dates[1] are counted. The list title below still shows dates[1] itself.
            long date2 = FormatHelper.ONE_DAY_MILL_SEC + dates[1];
            selectQuery = "SELECT * FROM Customer WHERE created >= " + date1 + " " +
                    "AND "+ "created" + " < " + date2;
            // The title shows the start and end dates in the FormatHelper.M_D format, joined by a
            // slash.
            String dd1 = FormatHelper.M_D.format(new Date(dates[0]));
            String dd2 = FormatHelper.M_D.format(new Date(dates[1]));
            listTitle = dd1 + "/" + dd2;
        } else if (searchby == 5) {
            //customers not fully paid
            listTitle = Localer.getInstance().strByKey("notfullpaid");
            // Only balances above 0.01 count as unpaid, so a tiny positive remainder from
            // floating-point sums is not listed.
            selectQuery = "SELECT * FROM Customer WHERE balance > 0.01";
        } else if (searchby == 7) {
            //customers not fully delivered
            listTitle = Localer.getInstance().strByKey("notalldelvd");
            selectQuery = SELECT_QUANTITY_LT_SHIPPED;
        } else if (searchby == 6 && keyword_in.length() > 0) {
            //search by commodity name
            selectQuery = SELECT_COMM_NAME_LIKE + keyword_sql + "%'";
        } else {
            listTitle = Localer.getInstance().strByKey("recentsells");
            selectQuery = "SELECT * FROM Customer ";
        }
        // Modes 6 and 7 join aliased tables, so the sort column needs the c. prefix. The other
        // queries read Customer alone. Mode 6 reaches this point only with a keyword, since an
        // empty one was switched to mode 1.
        if (searchby == 6 || searchby == 7) {
            selectQuery += " " + "ORDER BY c.created DESC ";
        } else {
            selectQuery += " " + "ORDER BY created DESC ";
        }
        // Paging is appended after ORDER BY, so the offset counts rows of the sorted list.
        selectQuery += Constants.LIMIT_50_OFFSET + offset;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cr = db.rawQuery(selectQuery, null);
        // The list is sized from the row count. Columns are read by name, so the order of columns
        // in the select lists does not matter.
        allCustomers = new ArrayList<Customer>(cr.getCount());
        while (cr.moveToNext()) {
            Customer customer = new Customer();
            customer.setAddress(cr.getString(cr.getColumnIndex("address")));
            customer.setBalance(cr.getDouble(cr.getColumnIndex("balance")));
            customer.setCost(cr.getDouble(cr.getColumnIndex("cost")));
            customer.setCreated(cr.getLong(cr.getColumnIndex("created")));
            customer.setEmailAddr(cr.getString(cr.getColumnIndex("emailAddr")));
            customer.setId(cr.getInt(cr.getColumnIndex("id")));
            customer.setMemo(cr.getString(cr.getColumnIndex("memo")));
            customer.setName(cr.getString(cr.getColumnIndex("name")));
            customer.setPhoneNo(cr.getString(cr.getColumnIndex("phoneNo")));
            allCustomers.add(customer);
        }
        cr.close();

        // Runs one sells query per loaded customer. A page of 20 customers means 20 more queries
        // on the same handle.
        selectQuery = SELECT_SELLS_4_CUSTOMER;
        for (Customer c : allCustomers) {
            String[] args = new String[1];
            args[0] = String.valueOf(c.getId());
            cr = db.rawQuery(selectQuery, args);
            ArrayList<Sell> sells = new ArrayList<Sell>(cr.getCount());
            while (cr.moveToNext()) {
                Sell s = new Sell();
                s.setCategory(cr.getString(cr.getColumnIndex("category")));
                s.setName(cr.getString(cr.getColumnIndex("name")));
                s.setId(cr.getInt(cr.getColumnIndex("id")));
                s.setrCommodity(cr.getInt(cr.getColumnIndex("rCommodity")));
                s.setrCustomer(cr.getInt(cr.getColumnIndex("rCustomer")));
                s.setCreated(cr.getLong(cr.getColumnIndex("created")));
                s.setPrice(cr.getDouble(cr.getColumnIndex("price")));
                s.setQuantity(cr.getDouble(cr.getColumnIndex("quantity")));
                s.setShipped(cr.getDouble(cr.getColumnIndex("shipped")));
                s.setTaxRate(cr.getDouble(cr.getColumnIndex("taxRate")));
                sells.add(s);
            }
            c.setSells(sells);
            cr.close();
        }
    }

    /**
     * Inserts when the id is 0 and stores the new row id on the object; otherwise it updates the
     * row. An update writes only name, phone, address and email. Created, balance and cost are
     * written only on insert, with balance and cost set to 0. If the insert fails,
     * SQLiteDatabase.insert returns -1, and that value is stored and returned.
     */
    public long saveCustomer(Customer customer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put("name", customer.getName());
        vals.put("phoneNo", customer.getPhoneNo());
        vals.put("address", customer.getAddress());
        vals.put("emailAddr", customer.getEmailAddr());
        if (customer.getId() == 0) {
            // new customer, save to db

            vals.put("created", customer.getCreated());
            vals.put("balance", 0);
            vals.put("cost", 0);
            long id = db.insert("Customer ", null, vals);
            customer.setId(id);
            // After an insert the search goes back to the default mode, an empty keyword and page
            // 1, so the next loadCustomers shows the default listing ordered by created.
            SearchHelper.getInstance().setSearchBy(0);
            SearchHelper.getInstance().setKeyword("");
            SearchHelper.getInstance().setPageNo(1);
        } else {
            db.update("Customer ", vals, "id = ? ",
                    new String[]{String.valueOf(customer.getId())});
        }
        // A customer whose name equals the localized anonymous word, ignoring case, is not added
        // to the search suggestions. getName must not be null here.
        String anonymous = Localer.getInstance().strByKey("anonymous");
        if (!customer.getName().equalsIgnoreCase(anonymous)) {
            GlobalDBStore.getInstance(null).addCust4Search(customer.getName(),
                    customer.getPhoneNo(), customer.getEmailAddr(), customer.getAddress());
        }
        return customer.getId();
    }

    /**
     * Takes the customer's cost out of the Total row for its creation month before the row is
     * deleted. A cost of 0 skips updateTotal, which would otherwise insert an empty row for that
     * month.
     */
    public void removeCustomer(Customer customer) {
        double cost = customer.getCost();
        SQLiteDatabase db = this.getWritableDatabase();
        if (cost != 0) {
            updateTotal(customer.getCreated(), -cost, 3, db);
        }
        db.delete("Customer ",
                "id = ? ",
                new String[]{String.valueOf(customer.getId())});
    }

    /**
     * Computes the new balance from the value held in memory, writes it to the row, then applies
     * it to the object. A negative payment raises the balance.
     */
    public void updateBalance(double payment, Customer customer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put("balance", customer.getBalance() - payment);
        db.update("Customer ", vals, "id = ? ",
                new String[]{String.valueOf(customer.getId())});
                customer.setBalance(customer.getBalance() - payment);
    }

    /**
     * Saves memo, cost and created, keeps the monthly cost and sell totals in step, and writes one
     * Cost row for the customer. On entry, customer must still hold the old cost and created
     * values and have its sells loaded, because their amounts are moved between months.
     */
    public void updateMemo(String memo, double cost, long created,
                           Customer customer, String account) {
        double sum = 0;
        boolean movedCosts = false;
        SQLiteDatabase db = this.getWritableDatabase();
        // When the customer's year-month changes, its cost and its sells' net amounts are taken
        // out of the old month's Total row here, and added to the new month after the update below.
        // This runs before that update overwrites created, because updateTotal keys on
        // customer.getCreated().
        if (FormatHelper.getYear4Time(created) != FormatHelper.getYear4Time(customer.getCreated()) ||
                FormatHelper.getMonth4Time(created) != FormatHelper.getMonth4Time(customer.getCreated())) {

            //clean costs and sells belonging to the original year-month,
            // then add them to the new year-month
            if (customer.getCost() != 0) {
                updateTotal(customer.getCreated(), -customer.getCost(),
                        3, db);
            }
            for (Sell s : customer.getSells()) {
                // amount is rounded to 2 decimal places
                double amount = Math.round(s.getPrice()*s.getQuantity() * 100.0) / 100.0;
                // Only net amounts are summed here; tax is left out of the monthly sell total.
                sum += amount;
            }
            if (sum != 0) {
                updateTotal(customer.getCreated(), -sum,
                        1, db);
            }
            movedCosts = true;
        } else {
            // same year-month, calculate difference
            double costToRecord = cost - customer.getCost();
            if (costToRecord != 0) {
                updateTotal(customer.getCreated(), costToRecord,
                        3, db);
            }
        }

        // update customer record
        ContentValues vals = new ContentValues();
        vals.put("memo", memo);
        vals.put("cost", cost);
        vals.put("created", created);
        db.update("Customer ", vals, "id = ? ",
                new String[]{String.valueOf(customer.getId())});
        customer.setCreated(created);
        customer.setMemo(memo);
        customer.setCost(cost);

        // customer.getCreated() now holds the new date, so these calls land in the new month's
        // row. Example: moving from March to April with cost 10 changed to 12 and sells worth 100
        // gives March cost -10 and sell -100, then April cost +12 and sell +100.
        if (movedCosts) {
            // add costs and sells back to new year-month
            if (cost != 0) {
                updateTotal(customer.getCreated(), cost, 3, db);
            }
            if (sum != 0) {
                updateTotal(customer.getCreated(), sum, 1, db);
            }
        }
        // add cost record
        String query = "SELECT * FROM Cost WHERE phoneNo = ? ";
        ContentValues values = new ContentValues();
        values.put("memo", account);
        values.put("cost", cost);
        values.put("created", created);
        values.put("name", customer.getNamePhoneNo());
        Cursor cursor = db.rawQuery(query, new String[]{"3/" + customer.getId()});
        if (cursor.getCount() == 0) {
            values.put("phoneNo", "3/" + customer.getId());
            db.insert("Cost ", null, values);
        } else {
            cursor.moveToFirst();
            db.update("Cost ", values, "phoneNo = ? ",
                    new String[]{"3/" + customer.getId()});
        }
        cursor.close();
    }

    /**
     * Returns 0 when no matching sell exists. All three arguments must be non-null, since each is
     * upper-cased.
     */
    public double lastPrice2Cust(String name, String phone, String comm) {
        double price = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = SELECT_SPRICE_4_CUST;
        Cursor cursor = db.rawQuery(query,
                new String[]{name.toUpperCase(), phone.toUpperCase(),
                        comm.toUpperCase()});
        if (cursor.getCount() > 0) {
            // got last sell price
            cursor.moveToFirst();
            price = cursor.getDouble(cursor.getColumnIndex("price"));
        }
        cursor.close();
        return price;
    }

    /**
     * Finds or creates the commodity, changes its inventory by the change in shipped, then inserts
     * or updates the sell. The customer balance and the month's sell total then move by the
     * difference between the new and old amounts. Example: price 2.5, quantity 3 and tax rate 8
     * give net 7.5 and tax 0.6, so a new sell raises the balance by 8.1.
     */
    public long saveSell(Sell sell, Customer customer) {
        // calculated sell price and tax
        // then save and update balance
        double sellPriceNew = Math.round(sell.getPrice() * sell.getQuantity()*100.0)/100.0;
        double taxNew = Math.round(sell.getTaxRate()/100*sellPriceNew*100.0)/100.0;
        double pprice = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        String query = "SELECT * FROM Commodity WHERE UPPER(category)  = ? AND UPPER(name)  = ? ";
        Cursor cursor = db.rawQuery(query,
                new String[]{sell.getCategory().toUpperCase(),
                        sell.getName().toUpperCase()});
        long commodityId;

        if (cursor.getCount() == 0) {
            cursor.close();
            query = "SELECT * FROM Commodity WHERE UPPER(name)  = ? ";
            cursor = db.rawQuery(query,
                    new String[]{sell.getName().toUpperCase()});
            // Another category already uses this name, so the sell's name gets " ^" and the count
            // plus one. For example, one existing Tea row makes the name "Tea ^2". The sell object
            // keeps the renamed value.
            if (cursor.getCount() != 0) {
                sell.setName(sell.getName() + " ^" + String.valueOf(cursor.getCount() + 1));
            }
            // new commodity, save to db
            cursor.close();
            // A new commodity starts with inventory 0, its sale price taken from this sell, and no
            // purchase price read, so pprice stays 0 for this sell.
            values.put("category", sell.getCategory());
            values.put("name", sell.getName());
            values.put("inventory", 0);
            values.put("sprice", sell.getPrice());
            commodityId = db.insert("Commodity ", null, values);
        } else {
            cursor.moveToFirst();
            commodityId = cursor.getInt(cursor.getColumnIndex("id"));
            // The commodity's purchase price is copied into a new Sell row below. An update leaves
            // the stored pprice unchanged.
            pprice = cursor.getDouble(cursor.getColumnIndex("pprice"));
            double inventory_old = cursor.getDouble(cursor.getColumnIndex("inventory"));
            double shipped_old = 0;
            cursor.close();
            // The stored shipped value is read before the Sell row is updated below, so inventory
            // moves only by the change. With inventory 10, old shipped 3 and new shipped 5,
            // inventory becomes 8. It never drops below 0.
            if (sell.getId() != 0) {
                query = "SELECT * FROM Sell WHERE id = ? ";
                cursor = db.rawQuery(query, new String[]{String.valueOf(sell.getId())});
                cursor.moveToFirst();
                shipped_old = cursor.getDouble(cursor.getColumnIndex("shipped"));
                cursor.close();
            }
            double inventory_new = inventory_old - (sell.getShipped()-shipped_old);
            if (inventory_new < 0) {
                inventory_new = 0;
            }
            values = new ContentValues();
            values.put("inventory", inventory_new);
            values.put("sprice", sell.getPrice());
            db.update("Commodity ", values, "id = ? ",
                    new String[]{String.valueOf(commodityId)});
        }

        // calculate if existing record is updated
        values = new ContentValues();
        values.put("price", sell.getPrice());
        values.put("quantity", sell.getQuantity());
        values.put("taxRate", sell.getTaxRate());
        values.put("shipped", sell.getShipped());
        // For a new sell, both old amounts stay 0, so the full new amount counts. For an update,
        // they are recomputed from the stored row before it is overwritten. Example: stored 2 × 5
        // at 10% is 10 plus tax 1. A new quantity of 3 gives 15 plus 1.5, so the balance rises by
        // 5.5.
        double sellPriceOld = 0;
        double taxOld = 0;
        if (sell.getId() == 0) {
            // create new sell
            values.put("rCustomer", customer.getId());
            values.put("rCommodity", commodityId);
            values.put("created", sell.getCreated());
            values.put("pprice", pprice);
            long sellId = db.insert("Sell ", null, values);
            sell.setId(sellId);
        } else {
            query = "SELECT * FROM Sell WHERE id = ? ";
            cursor = db.rawQuery(query, new String[]{String.valueOf(sell.getId())});
            cursor.moveToFirst();
            double p = cursor.getDouble(cursor.getColumnIndex("price"));
            double q = cursor.getDouble(cursor.getColumnIndex("quantity"));
            double t = cursor.getDouble(cursor.getColumnIndex("taxRate"));
            sellPriceOld = Math.round(p*q * 100.0) / 100.0;
            taxOld = Math.round(t/100*sellPriceOld * 100.0) / 100.0;
            cursor.close();
            db.update("Sell ", values, "id = ? ",
                    new String[]{String.valueOf(sell.getId())});
        }

        // update balance
        customer.setBalance(customer.getBalance() + sellPriceNew-sellPriceOld + taxNew-taxOld);
        // The balance change includes tax, while the month total below receives only the net
        // difference. That total is booked under the customer's created date, not the sell's.
        ContentValues values2 = new ContentValues();
        values2.put("balance", customer.getBalance());
        db.update("Customer ", values2, "id = ? ",
                new String[]{String.valueOf(customer.getId())});

        // update local category cache
        GlobalDBStore.getInstance(null).addCate4Search(sell.getCategory());

        // update monthly amount
        updateTotal(customer.getCreated(), sellPriceNew-sellPriceOld,
                1, db);

        return sell.getId();
    }

    /**
     * Works from the amounts in the passed Sell object, not from the stored row. The balance drops
     * by net plus tax, and the month's sell total drops by net only. The commodity id and shipped
     * amount go to CommodityDBStore.updateInventory before the row is deleted.
     */
    public void removeSell(Sell sell, Customer customer) {
        SQLiteDatabase db = this.getWritableDatabase();
        double sellPriceOld = Math.round(sell.getPrice()*sell.getQuantity()*100.0)/100.0;
        double taxOld = Math.round(sell.getTaxRate()/100*sellPriceOld*100.0)/100.0;
        // update inventory
        CommodityDBStore.getInstance(null).updateInventory(sell.getrCommodity(), sell.getShipped(), db);
        // remove it from list and db
        db.delete("Sell ",
                "id = ? ",
                new String[]{String.valueOf(sell.getId())});
        // update user balance
        customer.setBalance(customer.getBalance() - sellPriceOld - taxOld);
        ContentValues values = new ContentValues();
        values.put("balance", customer.getBalance());
        db.update("Customer ", values, "id = ? ",
                new String[]{String.valueOf(customer.getId())});
        //update monthly amount
        updateTotal(customer.getCreated(), -sellPriceOld,
                1, db);
    }

    // type: 1 = sell, 2 = purchase, 3 = cost
    public void updateTotal(long onDate, double val, int type, SQLiteDatabase db) {
        double oldSell;
        double oldPurchase;
        double oldCost;

        int year = FormatHelper.getYear4Time(onDate);
        int month = FormatHelper.getMonth4Time(onDate);

        String query = "SELECT * FROM Total WHERE year = ? AND month = ?";
        ContentValues values = new ContentValues();
        Cursor cursor = db.rawQuery(query,
                new String[]{String.valueOf(year), String.valueOf(month)});

        if (cursor.getCount() == 0) {
            // create record
            values.put("year", year);
            values.put("month", month);
            if (type == 1) {
                values.put("sell", val);
                values.put("purchase", 0);
                values.put("cost", 0);
            } else if (type == 2) {
                values.put("purchase", val);
                values.put("sell", 0);
                values.put("cost", 0);
            } else if (type == 3) {
                values.put("cost", val);
                values.put("purchase", 0);
                values.put("sell", 0);
            }
            db.insert("Total ", null, values);
        } else {
            cursor.moveToFirst();
            // increase oldSell/oldPurchase/oldCost by val
            if (type == 1) {
                oldSell = cursor.getDouble(cursor.getColumnIndex("sell"));
                values.put("sell", oldSell + val);
            } else if (type == 2) {
                oldPurchase = cursor.getDouble(cursor.getColumnIndex("purchase"));
                values.put("purchase", oldPurchase + val);
            } else if (type == 3) {
                oldCost = cursor.getDouble(cursor.getColumnIndex("cost"));
                values.put("cost", oldCost + val);
            }
            db.update("Total ", values, YEAR_AND_MONTH,
                    new String[]{String.valueOf(year), String.valueOf(month)});
        }
        cursor.close();
    }

    /**
     * Copies the contact fields into a new customer with zero balance and cost, created at the
     * current time. saveCustomer inserts it because its id is 0. The customer then goes to the
     * head of allCustomers so the list shows it without a reload, which requires allCustomers to
     * be loaded already.
     */
    public Customer cloneCustomer(Customer origin) {
        Customer newCustomer = new Customer();
        newCustomer.setName(origin.getName());
        newCustomer.setPhoneNo(origin.getPhoneNo());
        newCustomer.setEmailAddr(origin.getEmailAddr());
        newCustomer.setAddress(origin.getAddress());
        newCustomer.setBalance(0);
        newCustomer.setCost(0);
        newCustomer.setCreated(FormatHelper.getCurrentTime());
        saveCustomer(newCustomer);
        SearchHelper.getInstance().setSearchBy(0);
        SearchHelper.getInstance().setKeyword("");
        SearchHelper.getInstance().setPageNo(1);
        SellDBStore.getInstance(null).getAllCustomers().add(0, newCustomer);
        return newCustomer;
    }
}
