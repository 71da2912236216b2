/*
 * Builds report data from the app's SQLite tables. Each public method takes a two-element date
 * array, runs a query over that range, copies the cursor rows into model objects and returns them
 * as a list. Most methods add one day to the end date, so the range starts inclusive, ends
 * exclusive and covers the whole last day. Some reports run a second query per row to add totals:
 * the sales owed per customer, or the sell and purchase sums per commodity, rounded to cents.
 * getInstance hands out one shared instance, and every method closes each cursor it opens before
 * returning.
 */
package meldavo.ibiztool.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.model.Cost;
import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Purchase;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.model.Total;
import meldavo.ibiztool.utility.FormatHelper;

/**
 * Holds only read queries. The date-filtered SQL strings below bind start before end, and the
 * per-commodity sums bind the commodity id first.
 */
public class ReportDBStore extends DBBaseStore {

	/**
	 * Keeps customer rows with any nonzero cost, positive or negative, whose created time lies in
	 * the range.
	 */
	private static final String SELECT_CUST_COST = "SELECT * FROM Customer WHERE cost != 0.0 AND created >= ? AND created < ? "
			+ "ORDER BY created ";

	private static final String SELECT_SUPP_COST = "SELECT * FROM Supplier WHERE cost != 0.0 AND created >= ? AND created < ? "
			+ "ORDER BY created ";

	/**
	 * Keeps a customer only when its balance is above 0.01, so a balance of exactly one cent or
	 * less is left out.
	 */
	private static final String SELECT_RECEIVABLE = "SELECT * FROM Customer WHERE balance > 0.01 AND created >= ? AND created < ? "
			+ "ORDER BY created ";

	/**
	 * Has no filter and is shared by the inventory and both sum reports, so all three list
	 * commodities in category-then-name order.
	 */
	private static final String SELECT_FROM_COMMODITY = "SELECT * FROM Commodity "
			+ "ORDER BY category, name ";

	/**
	 * Parameters are commodity id, start and end. The date test uses the customer's created time,
	 * not a time on the sale row.
	 */
	private static final String SELECT_SELL_SUM = "SELECT s.price, s.quantity, s.taxRate "
			+ "FROM Sell AS s, Customer AS c "
			+ "WHERE s.rCustomer = c.id AND s.rCommodity = ? AND c.created >= ? AND c.created < ? ";

	/**
	 * Works like the sell sum, except that the date test uses the supplier's created time.
	 */
	private static final String SELECT_PURC_SUM = "SELECT p.price, p.quantity, p.taxRate "
			+ "FROM Purchase AS p, Supplier AS s "
			+ "WHERE p.rSupplier = s.id AND p.rCommodity = ? AND s.created >= ? AND s.created < ? ";

	/**
	 * Aliases commName and custName keep the two name columns apart, because both Commodity and
	 * Customer have a name column. The created column comes from the customer.
	 */
	private static final String SELECT_SELL_DTL = "SELECT s.price, s.quantity, s.taxRate, co.category, co.name AS commName, c.name AS custName, c.created "
			+ "FROM Sell AS s, Commodity AS co, Customer AS c "
			+ "WHERE s.rCommodity = co.id AND s.rCustomer = c.id AND c.created >= ? AND c.created < ? "
			+ "ORDER BY c.created ";

	/**
	 * Uses the aliases commName and suppName the same way, and takes created from the supplier.
	 */
	private static final String SELECT_PURC_DTL = "SELECT p.price, p.quantity, p.taxRate, co.category, co.name AS commName, s.name AS suppName, s.created "
			+ "FROM Purchase AS p, Commodity AS co, Supplier AS s "
			+ "WHERE p.rCommodity = co.id AND p.rSupplier = s.id AND s.created >= ? AND s.created < ? "
			+ "ORDER BY s.created ";

	/**
	 * Matches the memo column against the account passed in.
	 */
	private static final String SELECT_CASH_FLOW = "SELECT * FROM Cost WHERE memo = ? AND created >= ? AND created < ? ORDER BY created";

	/**
	 * Has no date filter, so it returns every sale of the customer.
	 */
	private static final String SELECT_SELLS_4_CUSTOMER = "SELECT price, quantity, taxRate "
			+ "FROM Sell WHERE rCustomer = ? ORDER BY created";
	
	/**
	 * Shared instance, built on the first call to getInstance.
	 */
	private static volatile ReportDBStore instance = null;

	private ReportDBStore(Context context) {
		super(context);
	}

	/**
	 * Each call after the first returns the same instance, and the context passed on later calls
	 * is ignored.
	 */
	public static ReportDBStore getInstance(Context context) {
		if (instance == null) {
			instance = new ReportDBStore(context);
		}
		return instance;
	}
	
	/**
	 * Returns Cost rows whose memo equals account and whose created time is in range. For example,
	 * when both entries hold the same day start T, rows from T inclusive up to T plus one day
	 * exclusive match.
	 */
	public ArrayList<Cost> getCashFlowData(String account, long[] dates) {
		SQLiteDatabase db = this.getWritableDatabase();
		// dates must hold at least two values, start and end, both in epoch milliseconds.
		long d1 = dates[0];
		// end of range is exclusive, so add one day to include the whole end date
		long d2 = dates[1] + FormatHelper.ONE_DAY_MILL_SEC;
		
		String selectQuery = SELECT_CASH_FLOW;
		Cursor cursor = db.rawQuery(selectQuery, new String[] {account, String.valueOf(d1), String.valueOf(d2)});
		// Sets the list capacity from the row count, so adding rows never grows the list.
		ArrayList<Cost> result = new ArrayList<Cost>(cursor.getCount());
		while (cursor.moveToNext()) {
			Cost c = new Cost();
			// Columns are looked up by name, which works because the query selects every column of
			// Cost.
			c.setCost(cursor.getDouble(cursor.getColumnIndex("cost")));
			c.setName(cursor.getString(cursor.getColumnIndex("name")));
			c.setPhoneNo(cursor.getString(cursor.getColumnIndex("phoneNo")));
			c.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
			
			result.add(c);
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Returns one Sell per sale line whose customer was created in range, ordered by that
	 * customer's created time. Category and commodity name come from the joined Commodity row.
	 */
	public ArrayList<Sell> getSellDtlData(long[] dates) {
		SQLiteDatabase db = this.getWritableDatabase();
		long d1 = dates[0];
		long d2 = dates[1] + FormatHelper.ONE_DAY_MILL_SEC;
		
		String selectQuery = SELECT_SELL_DTL;
		Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(d1), String.valueOf(d2)});
		ArrayList<Sell> result = new ArrayList<Sell>(cursor.getCount());
		while (cursor.moveToNext()) {
			Sell s = new Sell();
			s.setCategory(cursor.getString(cursor.getColumnIndex("category")));
			s.setName(cursor.getString(cursor.getColumnIndex("commName")));
			s.setCustName(cursor.getString(cursor.getColumnIndex("custName")));
			s.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
			s.setQuantity(cursor.getDouble(cursor.getColumnIndex("quantity")));
			s.setTaxRate(cursor.getDouble(cursor.getColumnIndex("taxRate")));
			s.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
			
			result.add(s);
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Mirrors getSellDtlData for purchases, reading the supplier's name and created time through
	 * the suppName alias.
	 */
	public ArrayList<Purchase> getPurcDtlData(long[] dates) {
		SQLiteDatabase db = this.getWritableDatabase();
		long d1 = dates[0];
		long d2 = dates[1] + FormatHelper.ONE_DAY_MILL_SEC;
		
		String selectQuery = SELECT_PURC_DTL;
		Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(d1), String.valueOf(d2)});
		ArrayList<Purchase> result = new ArrayList<Purchase>(cursor.getCount());
		while (cursor.moveToNext()) {
			Purchase p = new Purchase();
			p.setCategory(cursor.getString(cursor.getColumnIndex("category")));
			p.setName(cursor.getString(cursor.getColumnIndex("commName")));
			p.setSuppName(cursor.getString(cursor.getColumnIndex("suppName")));
			p.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
			p.setQuantity(cursor.getDouble(cursor.getColumnIndex("quantity")));
			p.setTaxRate(cursor.getDouble(cursor.getColumnIndex("taxRate")));
			p.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
			
			result.add(p);
		}
		cursor.close();
		
		return result;
	}

	/**
	 * Merges cost entries from suppliers and from customers into one list of Supplier objects, so
	 * a customer's cost row also travels as a Supplier. Each query is ordered by created, but the
	 * two lists are appended one after the other.
	 */
	public ArrayList<Supplier> getCostDtlData(long[] dates) {
		SQLiteDatabase db = this.getWritableDatabase();
		long d1 = dates[0];
		long d2 = dates[1] + FormatHelper.ONE_DAY_MILL_SEC;

		String selectQuery = SELECT_SUPP_COST;
		Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(d1), String.valueOf(d2)});
		ArrayList<Supplier> result = new ArrayList<Supplier>();
		while (cursor.moveToNext()) {			
			Supplier s = new Supplier();
			s.setName(cursor.getString(cursor.getColumnIndex("name")));
			s.setCost(cursor.getDouble(cursor.getColumnIndex("cost")));
			s.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
			s.setPhoneNo(cursor.getString(cursor.getColumnIndex("phoneNo")));
			s.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
												
			result.add(s);
		}
		cursor.close();
		
		// Runs the second query with the same bounds d1 and d2 as the supplier query.
		selectQuery = SELECT_CUST_COST;
		cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(d1), String.valueOf(d2)});		
		while (cursor.moveToNext()) {
			Supplier s = new Supplier();
			s.setName(cursor.getString(cursor.getColumnIndex("name")));
			s.setCost(cursor.getDouble(cursor.getColumnIndex("cost")));
			s.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
			s.setPhoneNo(cursor.getString(cursor.getColumnIndex("phoneNo")));
			s.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
									
			result.add(s);
		}
		cursor.close();
		// Without this sort, all supplier rows would come before all customer rows. The order
		// comes from Supplier's own comparison.
		Collections.sort(result);
		
		return result;
	}

	/**
	 * The Total table is read in full and filtered by year and month in Java. The bounds come from
	 * d1 and from the end date itself. Both boundary months are kept, and when
	 * both ends fall in the same year, both month checks apply.
	 */
	public ArrayList<Total> getMarginMonSumData(long[] dates) {
		SQLiteDatabase db = this.getWritableDatabase();
		long d1 = dates[0];
		// The end date is not shifted by a day here, because only its year and month are used.
		long d2 = dates[1];
		int fromYear = FormatHelper.getYear4Time(d1);
		int fromMonth = FormatHelper.getMonth4Time(d1);
		int toYear = FormatHelper.getYear4Time(d2);
		int toMonth = FormatHelper.getMonth4Time(d2);

		String selectQuery = "SELECT * FROM Total ORDER BY year, month ";
		Cursor cursor = db.rawQuery(selectQuery, null);
		ArrayList<Total> result = new ArrayList<Total>();
		while (cursor.moveToNext()) {
			Total total = new Total();
			total.setYear(cursor.getInt(cursor.getColumnIndex("year")));
			total.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
			total.setSell(cursor.getDouble(cursor.getColumnIndex("sell")));
			total.setPurchase(cursor.getDouble(cursor.getColumnIndex("purchase")));
			total.setCost(cursor.getDouble(cursor.getColumnIndex("cost")));
			// Example: from year Y month 11 to year Y+1 month 2, the rows Y/11, Y/12, Y+1/1 and
			// Y+1/2 pass. Row Y/10 fails the fromMonth check, and row Y+1/3 fails the toMonth
			// check.
			if (total.getYear() <= toYear
					&& total.getYear() >= fromYear) {
				if (total.getYear() == toYear
						&& total.getMonth() > toMonth) {
					continue;
				}
				if (total.getYear() == fromYear
						&& total.getMonth() < fromMonth) {
					continue;
				}
				result.add(total);
			}
		}
		cursor.close();

		return result;
	}

	/**
	 * Returns customers created in range whose balance is above 0.01. Each one gets an amount: the
	 * sum of all its sales with tax, whatever their date.
	 */
	public ArrayList<Customer> getReceivableData(long[] dates) {
		SQLiteDatabase db = this.getWritableDatabase();
		long d1 = dates[0];
		long d2 = dates[1] + FormatHelper.ONE_DAY_MILL_SEC;
		String selectQuery = SELECT_RECEIVABLE;
		Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(d1), String.valueOf(d2)});
		ArrayList<Customer> result = new ArrayList<Customer>();
		while (cursor.moveToNext()) {
			Customer c = new Customer();
			c.setId(cursor.getInt(cursor.getColumnIndex("id")));
			c.setName(cursor.getString(cursor.getColumnIndex("name")));
			c.setPhoneNo(cursor.getString(cursor.getColumnIndex("phoneNo")));
			c.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
			c.setBalance(cursor.getDouble(cursor.getColumnIndex("balance")));
			c.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
			
			result.add(c);
		}
		cursor.close();
		
		selectQuery = SELECT_SELLS_4_CUSTOMER;
		// Runs one query per customer, so N customers cost N+1 queries in all.
		for (Customer customer : result) {
			double total = 0;
			cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(customer.getId())});
			while (cursor.moveToNext()) {
				double price = cursor.getDouble(cursor.getColumnIndex("price"));
				double quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
				double taxRate = cursor.getDouble(cursor.getColumnIndex("taxRate"));
				// Rounds to cents per sale line, not on the total. Example: price 2.5, quantity 3
				// and taxRate 10 give amount 7.5 and tax round(0.1*7.5*100)/100 = 0.75, so 8.25 is
				// added.
				double amount = Math.round(price * quantity * 100.0)
						/ 100.0;
				double tax = Math.round(taxRate
						/ 100.0 * amount * 100.0) / 100.0;
				total += amount + tax;
			}
			// A customer with no sales gets an amount of 0.
			customer.setAmount(total);
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Returns every commodity with its current stock, low limit and purchase price, in
	 * category-then-name order.
	 */
	public ArrayList<Commodity> getInventoryData(long[] dates) {
		SQLiteDatabase db = this.getWritableDatabase();
		long d1 = dates[0];
		long d2 = dates[1] + FormatHelper.ONE_DAY_MILL_SEC;
		String selectQuery = SELECT_FROM_COMMODITY;
		Cursor cursor = db.rawQuery(selectQuery, null);
		ArrayList<Commodity> result = new ArrayList<Commodity>();
		while (cursor.moveToNext()) {
			Commodity c = new Commodity();
			c.setId(cursor.getInt(cursor.getColumnIndex("id")));
			c.setName(cursor.getString(cursor.getColumnIndex("name")));
			c.setCategory(cursor.getString(cursor.getColumnIndex("category")));
			c.setInventory(cursor.getDouble(cursor.getColumnIndex("inventory")));
			c.setLowLimit(cursor.getDouble(cursor.getColumnIndex("lowLimit")));
			c.setPprice(cursor.getDouble(cursor.getColumnIndex("pprice")));
			
			result.add(c);
		}
		cursor.close();
		
		return result;
	}

	/**
	 * Lists all commodities first, then sums quantity, amount and tax for each one over the sales
	 * whose customer was created in range. A commodity with no such sales keeps zeros for all
	 * three.
	 */
	public ArrayList<Commodity> getSellSumData(long[] dates) {
		SQLiteDatabase db = this.getWritableDatabase();
		long d1 = dates[0];
		long d2 = dates[1] + FormatHelper.ONE_DAY_MILL_SEC;
		
		String selectQuery = SELECT_FROM_COMMODITY;
		Cursor cursor = db.rawQuery(selectQuery, null);
		ArrayList<Commodity> result = new ArrayList<Commodity>();
		while (cursor.moveToNext()) {
			Commodity c = new Commodity();
			c.setId(cursor.getInt(cursor.getColumnIndex("id")));
			c.setName(cursor.getString(cursor.getColumnIndex("name")));
			c.setCategory(cursor.getString(cursor.getColumnIndex("category")));
			result.add(c);
		}
		cursor.close();
		
		for (Commodity comm : result) {
			cursor = db.rawQuery(SELECT_SELL_SUM, new String[] {String.valueOf(comm.getId()), String.valueOf(d1), String.valueOf(d2)});
			BigDecimal quantity = new BigDecimal("0");
			BigDecimal amount = new BigDecimal("0");
			BigDecimal tax = new BigDecimal("0");
			while (cursor.moveToNext()) {
				double q = cursor.getDouble(cursor.getColumnIndex("quantity"));
				double p = cursor.getDouble(cursor.getColumnIndex("price"));
				double tr  =cursor.getDouble(cursor.getColumnIndex("taxRate"));
				// new BigDecimal(double) takes the exact binary value of q; price times quantity is
				// taken in decimals. Each running sum is rounded to cents as it grows.
				quantity = quantity.add(new BigDecimal(q));
				quantity = quantity.setScale(2, BigDecimal.ROUND_HALF_UP);
				// BigDecimal.valueOf goes through the double's shortest string form, so 1.1 stays
				// 1.1. Example: p 1.1 and q 3 give a line of 3.3.
				BigDecimal line = BigDecimal.valueOf(p).multiply(BigDecimal.valueOf(q));
				amount = amount.add(line);
				amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
				tax = tax.add(BigDecimal.valueOf(tr).multiply(line).movePointLeft(2));
				tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			// Converts each rounded sum back to double for the model.
			comm.setTax(tax.doubleValue());
			comm.setQuantity(quantity.doubleValue());
			comm.setAmount(amount.doubleValue());
			
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Mirrors getSellSumData for purchases: it uses the supplier's created time for the range and
	 * the same cent rounding.
	 */
	public ArrayList<Commodity> getPurcSumData(long[] dates) {
		SQLiteDatabase db = this.getWritableDatabase();
		long d1 = dates[0];
		long d2 = dates[1] + FormatHelper.ONE_DAY_MILL_SEC;
		
		String selectQuery = SELECT_FROM_COMMODITY;
		Cursor cursor = db.rawQuery(selectQuery, null);
		ArrayList<Commodity> result = new ArrayList<Commodity>();
		while (cursor.moveToNext()) {
			Commodity c = new Commodity();
			c.setId(cursor.getInt(cursor.getColumnIndex("id")));
			c.setName(cursor.getString(cursor.getColumnIndex("name")));
			c.setCategory(cursor.getString(cursor.getColumnIndex("category")));
			result.add(c);
		}
		cursor.close();

		for (Commodity comm : result) {
			cursor = db.rawQuery(SELECT_PURC_SUM, new String[] {String.valueOf(comm.getId()), String.valueOf(d1), String.valueOf(d2)});
			BigDecimal quantity = new BigDecimal("0");
			BigDecimal amount = new BigDecimal("0");
			BigDecimal tax = new BigDecimal("0");
			while (cursor.moveToNext()) {
				double q = cursor.getDouble(cursor.getColumnIndex("quantity"));
				double p = cursor.getDouble(cursor.getColumnIndex("price"));
				double tr = cursor.getDouble(cursor.getColumnIndex("taxRate"));
				// new BigDecimal(q) keeps the full binary expansion, so 0.1 becomes a long tail of
				// digits. The setScale on the next line cuts it back to 0.10.
				quantity = quantity.add(new BigDecimal(q));
				quantity = quantity.setScale(2, BigDecimal.ROUND_HALF_UP);
				BigDecimal line = BigDecimal.valueOf(p).multiply(BigDecimal.valueOf(q));
				amount = amount.add(line);
				amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
				// Treats the tax rate as a percent, as in the sell sums, and rounds the running
				// tax to cents after each line.
				tax = tax.add(BigDecimal.valueOf(tr).multiply(line).movePointLeft(2));
				tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			comm.setTax(tax.doubleValue());
			comm.setQuantity(quantity.doubleValue());
			comm.setAmount(amount.doubleValue());
			
			cursor.close();
		}

		return result;
	}

}
