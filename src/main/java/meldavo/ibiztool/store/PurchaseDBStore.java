/*
 * Keeps supplier records and their purchase rows in the local SQLite database, and keeps three
 * dependent figures in step: each supplier's owed balance, each commodity's inventory and purchase
 * price, and the monthly Total row. loadSuppliers reads one page of suppliers, chosen by the
 * current SearchHelper criteria, into the allSuppliers list held on the single shared instance,
 * then attaches each supplier's purchases. Saving, editing or deleting a purchase changes the
 * balance and the month total by the difference between the old and new amount plus tax, each
 * rounded to cents. updateTotal is where a month's report row is created or incremented; purchase
 * amounts are booked as type 2 and a supplier's own cost as type 3, both under the supplier's
 * created month.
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
import meldavo.ibiztool.model.Purchase;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.SearchHelper;

/*
 * 进货流水管理类
 */
public class PurchaseDBStore extends DBBaseStore {

    /**
     * This is only a prefix: loadSuppliers appends the escaped keyword and the closing "%'".
     * DISTINCT keeps a supplier with several matching purchases to one row. Because the columns
     * carry the "s." alias, the ORDER BY appended for this query must use s.created.
     */
    private static final String SELECT_COMM_NAME_LIKE = "SELECT DISTINCT s.id, s.address, s.emailAddr, s.memo, s.name, "
            + "s.phoneNo, s.balance, s.cost, s.created "
            + "FROM Supplier AS s, Purchase AS p, Commodity AS co "
            + "WHERE s.id = p.rSupplier AND co.id = p.rCommodity "
            + "AND UPPER(co.name) LIKE '%";

    /**
     * Selects suppliers with at least one purchase whose ordered quantity exceeds the received
     * quantity. The trailing space lets an ORDER BY clause be appended directly.
     */
    private static final String SELECT_QUANTITY_LT_RECVD = "SELECT DISTINCT s.id, s.address, s.emailAddr, s.memo, s.name, "
            + "s.phoneNo, s.balance, s.cost, s.created "
            + "FROM Supplier AS s, Purchase AS p "
            + "WHERE s.id = p.rSupplier AND p.quantity > p.received ";

    /**
     * Selects one supplier's purchases, oldest first, joined to Commodity through rCommodity so
     * that each row also carries the commodity's category and name.
     */
    private static final String SELECT_PURCS_4_SUPPLIER = "SELECT p.*, co.category, co.name "
            + "FROM Purchase AS p, Commodity AS co "
            + "WHERE p.rCommodity = co.id AND p.rSupplier = ? "
            + "ORDER BY created";

    /**
     * All three parameters are compared against upper-cased columns, so callers must pass
     * upper-cased values. Rows are ordered by supplier creation time, newest first, so the first
     * row belongs to the most recently created matching supplier.
     */
    private static final String SELECT_PPRICE_4_SUPP = "SELECT p.price FROM "
            + "Purchase AS p, Supplier AS s, Commodity AS co "
            + "WHERE s.id = p.rSupplier AND co.id = p.rCommodity "
            + "AND UPPER(s.name) = ? AND UPPER(s.phoneNo) = ? AND UPPER(co.name) = ? ORDER BY s.created DESC ";

    /**
     * The same WHERE clause is used by both the select and the update in updateTotal, so both
     * address the same month row.
     */
    private static final String YEAR_AND_MONTH = "year = ? AND month = ?";

    /**
     * Created on the first getInstance call; every later call returns the same object and ignores
     * its context argument.
     */
    private static volatile PurchaseDBStore instance = null;

    /**
     * Set by loadSuppliers to the search keyword, a date range, or a localized label, depending on
     * the search type.
     */
    private String listTitle;
    /**
     * Holds the current page of suppliers. Each loadSuppliers call replaces it, cleanup sets it to
     * null, and cloneSupplier inserts at its front.
     */
    private ArrayList<Supplier> allSuppliers;
    private int currSection;

    private PurchaseDBStore(Context context) {
        super(context);
    }

    public static PurchaseDBStore getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseDBStore(context);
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

    public ArrayList<Supplier> getAllSuppliers() {
        return allSuppliers;
    }

    public void setAllSuppliers(ArrayList<Supplier> allSuppliers) {
        this.allSuppliers = allSuppliers;
    }

    /**
     * After this call, getAllSuppliers returns null until loadSuppliers runs again.
     */
    public void cleanup() {
        allSuppliers = null;
    }

    /*
     * 从数据库中读取供应商数据，读取当前页，有50条供应商信息，包括每个
     * 供应商的进货信息。
     * 从SearchHelper中获取的信息包括：
     * 1. searchBy: 搜索类别，包括：所有，按名称搜索，按日期搜索，欠款客户...
     * 2. PageNo: 页号，一页50条数据
     * 3. keyword: 搜索关键字，按名称搜索时有效
     * 4. dates: 按日期搜索时有效，数据表示开始和结束日期
     */
    public void loadSuppliers() {
        // All criteria come from the shared SearchHelper. The keyword is upper-cased so it can be
        // compared against UPPER(column) in the queries below.
        int searchBy = SearchHelper.getInstance().getSearchBy();
        String word = SearchHelper.getInstance().getKeyword().toUpperCase();
        int currNo = SearchHelper.getInstance().getPageNo();
        // Number of rows to skip: page 1 skips 0, and page n skips n-1 full pages.
        int skip = (currNo-1)*Constants.PAGE_SIZE;

        // 如果要求按名称查询，但名称为空，则按最近采购进行查询
        if (searchBy == 6 && word.length() == 0) {
            // The reset value 1 still needs a non-empty keyword, so an empty commodity search ends
            // in the default recent-suppliers branch.
            searchBy = 1;
        }

        // The keyword is the default title; the date, balance, not-received and default branches
        // overwrite it.
        listTitle = word;
        // 关键字中的单引号需要转义后才能放入SQL字符串
        String likeWord = word.replace("'", "''");
        String selectQuery = null;
        // Search types 1 and 2 with an empty keyword fall through to the default branch.
        if (searchBy == 1 && word.length() > 0) { // 按供应商名称查询
            selectQuery = "SELECT * FROM Supplier "
                    + "WHERE UPPER(name) LIKE '%" + likeWord + "%'";
        } else if (searchBy == 2 && word.length() > 0) { // 按手机号/邮箱查询
            selectQuery = "SELECT * FROM Supplier "
                    + "WHERE UPPER(phoneNo) LIKE '%" + likeWord + "%' "
                    + "OR " + "UPPER(emailAddr) " + "LIKE " + "'%" + likeWord + "%'";

        } else if (searchBy == 4) { // 按日期范围查询
            long[] dates = SearchHelper.getInstance().getDates();
            long d1 = dates[0];
            // One day is added to the end date so that the strict < comparison still includes the
            // whole last day. When both dates are the same day, the window covers that full day.
            long d2 = dates[1] + FormatHelper.ONE_DAY_MILL_SEC;
            selectQuery = "SELECT * FROM Supplier "
                    + "WHERE " + "created" + " >= " + d1 + " "
                    + "AND " + "created" + " < " + d2;
            String m_d1 = FormatHelper.M_D.format(new Date(dates[0]));
            String m_d2 = FormatHelper.M_D.format(new Date(dates[1]));
            // The title shows the dates as the user chose them, not the extended end.
            listTitle = m_d1 + "/" + m_d2;
        } else if (searchBy == 5) { // 按欠款查询
            listTitle = Localer.getInstance().strByKey("notfullpaid2");
            // A balance of one cent or less counts as settled and is left out of this list.
            selectQuery = "SELECT * FROM Supplier WHERE balance > 0.01";
        } else if (searchBy == 7) { // 按未收清货品查询
            listTitle = Localer.getInstance().strByKey("notallrecd");
            selectQuery = SELECT_QUANTITY_LT_RECVD;
        } else if (searchBy == 6 && word.length() > 0) { // 按商品名称查询
            selectQuery = SELECT_COMM_NAME_LIKE
                    + likeWord + "%'";

        } else { // 显示最近N条供应商信息
            listTitle = Localer.getInstance().strByKey("recentpurchases");
            selectQuery = "SELECT * FROM Supplier ";
        }

        // 按时间降序排列
        if (searchBy == 6
                || searchBy == 7) {
            selectQuery += " " + "ORDER BY s.created DESC ";
        } else {
            selectQuery += " " + "ORDER BY created DESC ";
        }

        // 分页查询
        selectQuery += Constants.LIMIT_50_OFFSET + skip; // 分页

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // Columns are read by name, so both the SELECT * results and the explicit column list of
        // the joined queries map the same way.
        allSuppliers = new ArrayList<Supplier>(c.getCount());
        while (c.moveToNext()) {
            Supplier supplier = new Supplier();
            supplier.setAddress(c.getString(c.getColumnIndex("address")));
            supplier.setBalance(c.getDouble(c.getColumnIndex("balance")));
            supplier.setCost(c.getDouble(c.getColumnIndex("cost")));
            supplier.setCreated(c.getLong(c.getColumnIndex("created")));
            supplier.setEmailAddr(c.getString(c.getColumnIndex("emailAddr")));
            supplier.setId(c.getInt(c.getColumnIndex("id")));
            supplier.setMemo(c.getString(c.getColumnIndex("memo")));
            supplier.setName(c.getString(c.getColumnIndex("name")));
            supplier.setPhoneNo(c.getString(c.getColumnIndex("phoneNo")));
            allSuppliers.add(supplier);
        }
        c.close();

        // 读取供应商的进货流水
        selectQuery = SELECT_PURCS_4_SUPPLIER;
        // Runs one query per supplier on the page. Each supplier gets a purchase list, which is
        // empty when it has no purchases.
        for (Supplier supplier : allSuppliers) {
            c = db.rawQuery(selectQuery,
                    new String[]{String.valueOf(supplier.getId())});

            ArrayList<Purchase> purchases = new ArrayList<Purchase>(c.getCount());
            while (c.moveToNext()) {
                Purchase purchase = new Purchase();
                purchase.setCategory(c.getString(c.getColumnIndex("category")));
                purchase.setName(c.getString(c.getColumnIndex("name")));

                purchase.setId(c.getInt(c.getColumnIndex("id")));
                purchase.setrCommodity(c.getInt(c.getColumnIndex("rCommodity")));
                purchase.setrSupplier(c.getInt(c.getColumnIndex("rSupplier")));
                purchase.setCreated(c.getLong(c.getColumnIndex("created")));
                purchase.setPrice(c.getDouble(c.getColumnIndex("price")));
                purchase.setQuantity(c.getDouble(c.getColumnIndex("quantity")));
                purchase.setReceived(c.getDouble(c.getColumnIndex("received")));
                purchase.setTaxRate(c.getDouble(c.getColumnIndex("taxRate")));
                purchases.add(purchase);
            }
            supplier.setPurchases(purchases);
            c.close();
        }
    }

    /*
     * 保存供应商基本信息
     */
    public long saveSupplier(Supplier supplier) {
        // An id of 0 marks a new supplier. An update writes only the name and contact fields,
        // leaving balance, cost, created and memo unchanged.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", supplier.getName());
        values.put("phoneNo", supplier.getPhoneNo());
        values.put("address", supplier.getAddress());
        values.put("emailAddr", supplier.getEmailAddr());
        if (supplier.getId() == 0) {
            values.put("created", supplier.getCreated());
            values.put("balance", 0);
            values.put("cost", 0);
            long sid = db.insert("Supplier ", null, values);
            // The row id returned by insert is written back, so the caller's object now refers to
            // the stored row.
            supplier.setId(sid);

            // 新增供应商之后需要重置页号，搜索关键字，否则会造成页面状态不一致。
            SearchHelper.getInstance().setSearchBy(0);
            SearchHelper.getInstance().setKeyword("");
            SearchHelper.getInstance().setPageNo(1);
        } else {
            db.update("Supplier ", values, "id = ? ",
                    new String[]{String.valueOf(supplier.getId())});
        }

        String anonymous = Localer.getInstance().strByKey("anonymous");
        // The name is compared case-insensitively with the localized anonymous label; anonymous
        // suppliers are not added to the search index.
        if (!supplier.getName().equalsIgnoreCase(anonymous)) {
            GlobalDBStore.getInstance(null).addSupp4Search(
                    supplier.getName(), supplier.getPhoneNo(),
                    supplier.getEmailAddr(), supplier.getAddress());
        }
        return supplier.getId();
    }

    /*
     * 删除供应商
     */
    public void removeSupplier(Supplier supplier) {
        // Only the supplier's own cost is taken out of its month total here, as type 3.
        double cost = supplier.getCost();
        SQLiteDatabase db = this.getWritableDatabase();
        if (cost != 0) {
            updateTotal(supplier.getCreated(), -cost, 3, db);
        }
        db.delete("Supplier ", "id = ? ",
                new String[]{String.valueOf(supplier.getId())});
    }

    /*
     * 更新供应商欠款余额
     */
    public void updateBalance(double payment, Supplier supplier) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The stored and in-memory balances both drop by the payment. For example, a balance of
        // 120 with a payment of 50 becomes 70.
        values.put("balance", supplier.getBalance() - payment);
        db.update("Supplier ", values, "id = ? ",
                new String[]{String.valueOf(supplier.getId())});
        supplier.setBalance(supplier.getBalance() - payment);
    }

    /*
     * 更新供应商的零时费用
     * 参数：
     * 1. memo: 费用说明
     * 2. cost: 费用金额
     * 3. newDate: 费用发生时间
     * 4. supplier: 关联的供应商
     * 5. account: 费用科目
     */
    public void updateMemo(String memo, double cost, long newDate,
                           Supplier supplier, String account) {

        SQLiteDatabase db = this.getWritableDatabase();
        // This is set to false when the date moves to another month; the totals removed from the
        // old month are then added to the new month after the row is updated.
        boolean nodup = true;
        double total = 0;
        double tax = 0;

        // 如果需要把费用发生时间调整到另一个月，则需要把费用和进货流水从原来
        // 月份的统计报表上扣除，然后登记到新的月份统计报表上。
        if (FormatHelper.getYear4Time(newDate) != FormatHelper
                .getYear4Time(supplier.getCreated())
                || FormatHelper.getMonth4Time(newDate) != FormatHelper
                .getMonth4Time(supplier.getCreated())) {
            // The old cost is removed under the old created month, which is still on the supplier
            // object at this point.
            if (supplier.getCost() != 0) {
                updateTotal(supplier.getCreated(), -supplier.getCost(),
                        3, db);
            }

            // 把原来月份的采购总金额从月统计中扣除
            for (Purchase purchase : supplier.getPurchases()) {
                double amount = purchase.getPrice() * purchase.getQuantity();
                amount = Math.round(amount * 100) / 100d;

                tax += Math.round(amount * (purchase.getTaxRate() / 100) * 100) / 100d;
                total += amount;
            }
            if (total != 0) {
                updateTotal(supplier.getCreated(), -total - tax, 2, db);
            }
            nodup = false;
        } else {
            // Within the same month only the change in cost is booked. For example, an old cost of
            // 20 and a new cost of 35 add 15; purchase totals stay as they are.
            double diff = cost - supplier.getCost();
            if (diff != 0) {
                updateTotal(supplier.getCreated(), diff, 3, db);
            }
        }

        ContentValues values = new ContentValues();
        values.put("memo", memo);
        values.put("cost", cost);
        values.put("created", newDate);

        // This write must follow the reversals above, because setCreated on the next line
        // overwrites the old date those reversals depend on.
        db.update("Supplier ", values, "id = ? ",
                new String[]{String.valueOf(supplier.getId())});
        supplier.setCreated(newDate);
        supplier.setMemo(memo);
        supplier.setCost(cost);

        // 把进货流水登记到新的月统计报表上
        if (!nodup) {
            // In the month-change case the full new cost and the purchase total are booked under
            // newDate. This covers a changed cost as well.
            if (cost != 0) {
                updateTotal(newDate, cost, 3, db);
            }
            if (total != 0) {
                updateTotal(newDate, total + tax, 2, db);
            }
        }

        // 维护零散费用的Cost表
        String selectQuery = "SELECT * FROM Cost "
                + "WHERE phoneNo = ? ";
        values = new ContentValues();
        values.put("memo", account);
        values.put("cost", cost);
        values.put("created", newDate);
        values.put("name", supplier.getNamePhoneNo());

        Cursor c = db.rawQuery(selectQuery,
                new String[]{"4/" + supplier.getId()});

        // A row is inserted if none exists for this key; otherwise it is updated. phoneNo is
        // written only on insert because the key itself never changes.
        if (c.getCount() == 0) {
            values.put("phoneNo", "4/" + supplier.getId());
            db.insert("Cost ", null, values);
        } else {
            c.moveToFirst();
            db.update("Cost ", values,
                    "phoneNo = ? ",
                    new String[]{"4/" + supplier.getId()});
        }
        c.close();
    }

    /*
     * 获得供应商上次进货价格
     */
    public double lastPrice2Supp(String suppName, String phoneNo, String commName) {
        // Returns 0 when no earlier matching purchase exists, so a caller cannot tell "no history"
        // from a recorded price of 0.
        double p = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = PurchaseDBStore.SELECT_PPRICE_4_SUPP;
        Cursor c = db.rawQuery(selectQuery, new String[]{
                suppName.toUpperCase(), phoneNo.toUpperCase(), commName.toUpperCase()});

        if (c.getCount() > 0) {
            c.moveToFirst();
            p = c.getDouble(c.getColumnIndex("price")); // 上次存在单价
        }
        c.close();
        return p;
    }

    /*
     * 保存进货流水，需要把保存进货流水，更新商品信息，供应商信息
     * 以及月统计信息，过程如下：
     * 1. 根据进货流水的品类和商品名称查找商品，如果没有找到，则新增一个商品，如果找到
     * 一个商品，则需要更新商品的库存数量和采购单价。
     * 2. 保存进货流水
     * 3. 更新供应商欠付余额
     * 4. 更新品类搜索索引
     * 5. 更新月统计表
     */
    public long savePurchase(Purchase purchase, Supplier supplier) {
        // The amount is rounded to cents, and the tax is computed on that rounded amount and then
        // rounded too. For example, price 2.5 and quantity 4 give 10.00; at a 13 percent rate the
        // tax is 1.30.
        double amount = purchase.getPrice() * purchase.getQuantity();
        amount = Math.round(amount * 100) / 100d;
        double tax = amount * (purchase.getTaxRate() / 100);
        tax = Math.round(tax * 100) / 100d;
        // Stays 0 when a new commodity is created; otherwise it takes the commodity's sprice. In
        // either case it is copied onto a newly inserted purchase row.
        double sprice = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        String selectQuery = "SELECT * FROM Commodity WHERE UPPER(category)  = ? AND UPPER(name)  = ? ";

        Cursor pdt_c = db.rawQuery(selectQuery,
                new String[]{ // 名称，品类查找商品
                        purchase.getCategory().toUpperCase(),
                        purchase.getName().toUpperCase()});
        long commId;
        if (pdt_c.getCount() == 0) { // 没有找到商品，新增商品
            pdt_c.close();
            selectQuery = "SELECT * FROM "
                    + "Commodity "
                    + "WHERE "
                    + "UPPER(name)  = ? ";
            pdt_c = db.rawQuery(selectQuery,
                    new String[]{purchase.getName().toUpperCase()});
            // A name already used in another category gets a suffix. For example, with one
            // existing "APPLE", the name "Apple" becomes "Apple ^2", and the purchase object
            // carries the new name.
            if (pdt_c.getCount() != 0) { // 如果商品名称已经存在，则生成alias
                purchase.setName(purchase.getName() + " ^" + (pdt_c.getCount() + 1));
            }

            pdt_c.close();
            values.put("category", purchase.getCategory());
            values.put("name", purchase.getName());
            // A new commodity starts with the received quantity as its inventory and this price as
            // its purchase price.
            values.put("inventory", purchase.getReceived());
            values.put("pprice", purchase.getPrice());
            commId = db.insert("Commodity ", null, values);
        } else {
            /*
             * 找到商品，更新信息，如果是更改已有进货流水，需要先把原来的收货数量扣除
             * 再加回去，否则就是把进货流水的收货数量累加到商品的库存数量字段上。
             */
            pdt_c.moveToFirst();
            commId = pdt_c.getInt(pdt_c.getColumnIndex("id"));
            sprice = pdt_c.getDouble(pdt_c.getColumnIndex("sprice"));
            double inventory = pdt_c.getDouble(pdt_c.getColumnIndex("inventory"));
            pdt_c.close();

            double deli_old = 0;
            // When an existing purchase is edited, its previously received quantity is taken out
            // first, so only the change reaches inventory. For example, inventory 50 with old
            // received 10 and new received 15 becomes 55.
            if (purchase.getId() != 0) {
                selectQuery = "SELECT * FROM Purchase "
                        + "WHERE id = ? ";
                pdt_c = db.rawQuery(
                        selectQuery,
                        new String[]{String.valueOf(purchase.getId())});
                pdt_c.moveToFirst();
                deli_old = pdt_c
                        .getDouble(pdt_c.getColumnIndex("received"));

                pdt_c.close();
            }
            double inventory_new = inventory + (purchase.getReceived() - deli_old);

            // Inventory never goes below zero, even when a lowered received quantity would push it
            // under.
            if (inventory_new < 0) {
                inventory_new = 0;
            }

            values = new ContentValues();
            values.put("inventory", inventory_new);
            values.put("pprice", purchase.getPrice());
            db.update("Commodity ", values,
                    "id = ? ", new String[]{String.valueOf(commId)});
        }
        values = new ContentValues();
        values.put("price", purchase.getPrice());
        values.put("quantity", purchase.getQuantity());
        values.put("taxRate", purchase.getTaxRate());
        values.put("received", purchase.getReceived());

        // Both stay 0 for a new purchase, so the balance and total changes below equal the full
        // amount plus tax.
        double amount_old = 0, tax_old = 0;
        if (purchase.getId() == 0) { // 新增进货流水
            values.put("rSupplier", supplier.getId());
            values.put("rCommodity", commId);
            values.put("created", purchase.getCreated());
            values.put("sprice", sprice);
            long pid = db.insert("Purchase ", null, values);
            purchase.setId(pid);
        } else { // 更新进货流水
            // The old price, quantity and rate are read before the update and rounded the same
            // way, so the change is measured against what was booked earlier.
            selectQuery = "SELECT * FROM "
                    + "Purchase "
                    + "WHERE "
                    + "id = ? ";
            pdt_c = db.rawQuery(selectQuery,
                    new String[]{String.valueOf(purchase.getId())});
            pdt_c.moveToFirst();
            double p = pdt_c.getDouble(pdt_c.getColumnIndex("price"));
            double q = pdt_c.getDouble(pdt_c.getColumnIndex("quantity"));
            double r = pdt_c.getDouble(pdt_c.getColumnIndex("taxRate"));

            amount_old = p * q;
            amount_old = Math.round(amount_old * 100) / 100d;
            tax_old = amount_old * (r / 100);
            tax_old = Math.round(tax_old * 100) / 100d;
            pdt_c.close();

            // An update rewrites only price, quantity, taxRate and received; the supplier,
            // commodity and created values stay as stored.
            db.update("Purchase ", values, "id = ? ",
                    new String[]{String.valueOf(purchase.getId())});
        }

        // The balance moves by the change in amount plus tax. For example, going from 10.00 plus
        // 1.30 to 12.00 plus 1.56 adds 2.26.
        supplier.setBalance(supplier.getBalance()
                + amount - amount_old
                + tax - tax_old);

        ContentValues bal_values = new ContentValues();
        bal_values.put("balance", supplier.getBalance());

        db.update("Supplier ", bal_values, "id = ? ",
                new String[]{String.valueOf(supplier.getId())});

        GlobalDBStore.getInstance(null).addCate4Search(purchase.getCategory());
        // The change is booked as purchase spending under the supplier's created month, not the
        // purchase's own date.
        updateTotal(supplier.getCreated(), amount + tax - amount_old - tax_old, 2, db);

        return purchase.getId();
    }

    /*
     * 删除进货流水，需要更新库存，供方结余以及月统计
     */
    public void removePurchase(Purchase purchase, Supplier supplier) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The amount is computed from the in-memory purchase values, which must match the stored
        // row for the balance and total to reverse correctly.
        double amount_old = purchase.getPrice() * purchase.getQuantity();
        amount_old = Math.round(amount_old * 100) / 100d;
        double tax_old = amount_old * (purchase.getTaxRate() / 100);
        tax_old = Math.round(tax_old * 100) / 100d;

        // The negative received quantity is passed so the commodity's inventory drops by what this
        // purchase had added.
        CommodityDBStore.getInstance(null).updateInventory(
                purchase.getrCommodity(), -purchase.getReceived(), db);

        db.delete("Purchase ", "id = ? ",
                new String[]{String.valueOf(purchase.getId())});

        supplier.setBalance(supplier.getBalance() - amount_old - tax_old);
        ContentValues bal_values = new ContentValues();
        bal_values.put("balance", supplier.getBalance());

        db.update("Supplier ", bal_values, "id = ? ",
                new String[]{String.valueOf(supplier.getId())});

        // The same amount plus tax taken from the balance is also removed from the supplier's
        // month total.
        updateTotal(supplier.getCreated(), -amount_old - tax_old, 2, db);
    }

    /*
     * 更新统计信息
     * 参数：
     * 1. created: 统计时间日期，时间暂时忽略，仅根据年月决定统计到那个月报表上
     * 2. amount: 统计金额
     * 3. type: 统计类别，如果为1，表明amount为营业额，
     *    如果为2，表明amount为库存采购金额，如果为
     *    3，则表明amount为零散费用。
     * 4. db: 数据库上下文
     */
    public void updateTotal(long created, double amount, int type, SQLiteDatabase db) {
        // Only the year and month of created are used; the time of day plays no part.
        int year = FormatHelper.getYear4Time(created);
        int month = FormatHelper.getMonth4Time(created);

        String selectQuery = "SELECT * FROM Total"
                + " WHERE " + YEAR_AND_MONTH;

        ContentValues values = new ContentValues();
        Cursor c = db.rawQuery(selectQuery,
                new String[]{String.valueOf(year), String.valueOf(month)});
        // The first entry for a month creates the row, with the given column set to amount and the
        // other two set to 0. A type outside 1 to 3 inserts a row holding only year and month.
        if (c.getCount() == 0) {
            values.put("year", year);
            values.put("month", month);

            if (type == 1) {
                values.put("sell", amount);
                values.put("purchase", 0);
                values.put("cost", 0);
            } else if (type == 2) {
                values.put("purchase", amount);
                values.put("sell", 0);
                values.put("cost", 0);
            } else if (type == 3) {
                values.put("cost", amount);
                values.put("purchase", 0);
                values.put("sell", 0);
            }
            db.insert("Total ", null, values);
        } else {
            c.moveToFirst();
            // On an existing row, only the chosen column is rewritten, as its stored value plus
            // amount; a negative amount subtracts.
            if (type == 1) {
                values.put("sell",
                        c.getDouble(c.getColumnIndex("sell")) + amount);
            } else if (type == 2) {
                values.put("purchase",
                        c.getDouble(c.getColumnIndex("purchase")) + amount);
            } else if (type == 3) {
                values.put("cost",
                        c.getDouble(c.getColumnIndex("cost")) + amount);
            }
            db.update("Total ", values,
                    YEAR_AND_MONTH,
                    new String[]{String.valueOf(year),
                            String.valueOf(month)}
            );
        }
        c.close();
    }

    /**
     * Copies only the name and contact fields. Balance and cost are 0, and the id stays 0, so
     * saveSupplier inserts a new row dated now and resets the search state.
     */
    public Supplier cloneSupplier(Supplier supplier) {
        Supplier newSupplier = new Supplier();

        newSupplier.setName(supplier.getName());
        newSupplier.setPhoneNo(supplier.getPhoneNo());
        newSupplier.setEmailAddr(supplier.getEmailAddr());
        newSupplier.setAddress(supplier.getAddress());
        newSupplier.setBalance(0);
        newSupplier.setCost(0);

        newSupplier.setCreated(FormatHelper.getCurrentTime());
        this.saveSupplier(newSupplier);
        SearchHelper.getInstance().setSearchBy(0);
        SearchHelper.getInstance().setKeyword("");
        SearchHelper.getInstance().setPageNo(1);
        // The copy is placed at the front of the current page so it shows without a reload. This
        // needs allSuppliers to be loaded, not cleared by cleanup.
        getInstance(null).getAllSuppliers().add(0, newSupplier);
        return newSupplier;
    }
}
