/*
 * Keeps a settings row in an SQLite table and a static cached Settings object that the getters and
 * the config and invoice writers work on. The cache is filled by setSettings or saveSettings, and
 * saveConfig, updateInvoNo, getAccounts, updateAccBalance and deleteAccount all read it, so one of
 * those two must run first. Account balances live inside the config string after a "::" separator,
 * as name=balance pairs joined by "~". getAccounts parses them, and updateAccBalance and
 * deleteAccount rebuild the whole list and write it back through saveConfig, which updates the row
 * and the cache together.
 */
package meldavo.ibiztool.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;

public class SettingsDBStore extends DBBaseStore {

	private volatile static SettingsDBStore instance = null;
	/**
	 * Shared cache of the current settings row, null until setSettings or saveSettings runs; being
	 * static, every caller of getInstance sees the same object.
	 */
	private volatile static Settings settings = null;

	private SettingsDBStore(Context context) {
		super(context);
	}

	/**
	 * Creates the store on the first call only; later calls ignore context and return the same
	 * instance.
	 */
	public static SettingsDBStore getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsDBStore(context);
		}
		return instance;
	}

	/**
	 * Inserts a new row from the fields of settings, with lastSaved always starting at 0, and
	 * returns the row id from SQLiteDatabase.insert, or -1 when the insert fails. The cache is
	 * left alone, so call setSettings if this row should become current.
	 */
	public long createSettings(Settings settings) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("addrLine1", settings.getAddrLine1());
		values.put("addrLine2", settings.getAddrLine2());
		values.put("businessName", settings.getBusinessName());
		values.put("numericFomat", settings.getNumericFomat());
		values.put("config", settings.getConfig());
		values.put("emailAddr", settings.getEmailAddr());
		values.put("invTotalDays", settings.getInvTotalDays());
		values.put("invoiceNo", settings.getInvoiceNo());
		values.put("lastSaved", 0);
		values.put("password", settings.getPassword());
		values.put("signoutMode", settings.getSignoutMode());
		values.put("taxRateP", settings.getTaxRateP());
		values.put("taxRateS", settings.getTaxRateS());
		values.put("uiButtonStyle", settings.getUiButtonStyle());
		values.put("uiEditStyle", settings.getUiEditStyle());
		values.put("uiStyle", settings.getUiStyle());
		values.put("wallpaper", settings.getWallpaper());
		return db.insert("Settings ", null, values);
	}

	/**
	 * Updates only eight columns of the row whose id matches, so invoice number, password, styles
	 * and the other columns keep their stored values. The passed object then replaces the cache,
	 * including any fields that were not written.
	 */
	public void saveSettings(Settings _settings) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("businessName", _settings.getBusinessName());
		values.put("config", _settings.getConfig());
		values.put("emailAddr", _settings.getEmailAddr());
		values.put("addrLine1", _settings.getAddrLine1());
		values.put("addrLine2", _settings.getAddrLine2());
		values.put("taxRateS", _settings.getTaxRateS());
		values.put("taxRateP", _settings.getTaxRateP());
		values.put("numericFomat", _settings.getNumericFomat());
		db.update("Settings ", values, "id = ? ",
				new String[] { String.valueOf(_settings.getId()) });
		settings = _settings;
	}

	/**
	 * Mirrors the new config into the cache right after the update so getAccounts sees it at once.
	 */
	public void saveConfig(String config) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("config", config);
		db.update("Settings ", values, "id = ? ",
				new String[] { String.valueOf(settings.getId()) });
		settings.setConfig(config);
	}

	public void updateInvoNo(String invoNo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("invoiceNo", invoNo);
		db.update("Settings ", values, "id = ? ",
				new String[] { String.valueOf(settings.getId()) });
		settings.setInvoiceNo(invoNo);
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		SettingsDBStore.settings = settings;
	}

	/**
	 * Parses the part of config after "::": "p::Cash=10.00~Bank=5.50" gives Cash 10.0 and Bank
	 * 5.5. Each pair needs an "=" followed by a number that Double.parseDouble accepts, or the
	 * call throws. With no config, no "::" or nothing after it, the list holds one cash account at
	 * 0, so it is never empty.
	 */
	public ArrayList<Item4Search> getAccounts() {
		ArrayList<Item4Search> accounts = new ArrayList<Item4Search>();
		String config = settings.getConfig();
		if (config != null && config.length() > 0) {
			String[] configs = config.split("::");
			if (configs.length > 1) {
				String[] vals = configs[1].split("~");
				Item4Search item4Search;
				String v[];
				for (String s : vals) {
					v = s.split("=");
					item4Search = new Item4Search();
					item4Search.setValue(v[0]);
					item4Search.setInStock(Double.parseDouble(v[1]));
					accounts.add(item4Search);
				}
			}
		}
		if (accounts.size() == 0)
			accounts.add(createCashAccount());
		return accounts;
	}

	/**
	 * Named by Localer's "cash" text with a zero balance; updateAccBalance uses the same text when
	 * it starts a new account list.
	 */
	private Item4Search createCashAccount() {
		Item4Search item4Search = new Item4Search();
		item4Search.setValue(Localer.getInstance().strByKey("cash"));
		item4Search.setInStock(0.00d);
		return item4Search;
	}

	/**
	 * Adds payment to the account whose name matches ignoring case and rewrites every balance with
	 * MONEY_4_CAL: "p::Cash=10.00~Bank=5.00" with ("bank", 2.5) becomes "p::Cash=10.00~Bank=7.50".
	 * A name that matches no account leaves all balances as they were.
	 */
	public void updateAccBalance(String account, double payment) {
		String newConfig;
		String config = settings.getConfig();
		// A bare "::" splits into no elements at all, so with it or an empty config a cash account
		// is created holding payment, whatever account was passed.
		if (config == null || config.length() == 0 || config.equals("::")) {
			newConfig = "::" + Localer.getInstance().strByKey("cash") + "="
					+ FormatHelper.MONEY_4_CAL.format(payment);
		} else {
			String configs[] = config.split("::");
			StringBuffer accounts = new StringBuffer();
			ArrayList<Item4Search> accs = getAccounts();
			// Counts written pairs so "~" goes only between them.
			int i = 0;
			for (Item4Search acc : accs) {
				if (i != 0)
					accounts.append("~");
				accounts.append(acc.getValue() + "=");
				if (acc.getValue().equalsIgnoreCase(account))
					accounts.append(FormatHelper.MONEY_4_CAL.format(acc
							.getInStock() + payment));
				else
					accounts.append(FormatHelper.MONEY_4_CAL.format(acc
							.getInStock()));
				i++;
			}
			// Whatever precedes "::" is kept unchanged.
			newConfig = configs[0] + "::" + accounts;
		}
		saveConfig(newConfig);
	}

	/**
	 * Rebuilds the list without the matching account and saves it. Removing the only account
	 * leaves "p::", which getAccounts then reads as one zero cash account.
	 */
	public void deleteAccount(String account) {
		// The limit keeps the empty prefix of "::", and a missing config counts as empty.
		String configs[] = (settings.getConfig() == null ? "" : settings.getConfig()).split("::", -1);
		StringBuffer accounts = new StringBuffer();
		ArrayList<Item4Search> accs = getAccounts();
		int i = 0;
		for (Item4Search acc : accs) {
			if (acc.getValue().equalsIgnoreCase(account) == false) {
				if (i != 0)
					accounts.append("~");
				accounts.append(acc.getValue() + "=");
				accounts.append(FormatHelper.MONEY_4_CAL.format(acc
						.getInStock()));
				i++;
			}
		}
		String newConfig = configs[0] + "::" + accounts;
		saveConfig(newConfig);
	}
}
