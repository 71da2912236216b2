/*
 * Opens the app's single SQLite file and defines its schema of eight tables: commodities,
 * customers, suppliers, sells, purchases, costs, monthly totals and settings. SQLiteOpenHelper
 * calls onCreate when the file is first created and onUpgrade when the stored version is lower
 * than the declared one.
 */
package meldavo.ibiztool.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBBaseStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "PnS.data";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on databases made with a lower
     * version.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every store subclass passes the same name and version, so all of them open the same file.
     */
    public DBBaseStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Creating table
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file does not exist yet.
        String query = "Create Table Commodity (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "category TEXT, name TEXT, lowLimit FLOAT, inventory" +
                " FLOAT, sprice FLOAT, pprice FLOAT)";
        db.execSQL(query);

        query = "Create Table Customer (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, phoneNo TEXT, address TEXT, emailAddr" +
                " TEXT, memo TEXT, balance FLOAT, cost" +
                " FLOAT, created DATETIME)";
        db.execSQL(query);

        // Sell links a customer and a commodity only by integer id columns; no foreign keys are
        // declared, so deleting a commodity does not delete its sells, and removeCommodity deletes
        // them itself.
        query = "Create Table Sell (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "rCustomer INTEGER, rCommodity INTEGER, price FLOAT, pprice" +
                " FLOAT, quantity FLOAT, shipped FLOAT, taxRate FLOAT, created DATETIE)";

        db.execSQL(query);

        query = "Create Table Supplier (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, phoneNo TEXT, address TEXT, emailAddr" +
                " TEXT, memo TEXT, balance FLOAT, cost" +
                " FLOAT, created DATETIME)";
        db.execSQL(query);

        // Purchase mirrors Sell, with rSupplier in place of rCustomer, received in place of
        // shipped and sprice in place of pprice.
        query = "Create Table Purchase (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "rSupplier INTEGER, rCommodity INTEGER, price FLOAT, sprice" +
                " FLOAT, quantity FLOAT, received FLOAT, taxRate FLOAT, created DATETIE)";
        db.execSQL(query);

        query = "Create Table Cost (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "memo TEXT, name TEXT, phoneNo TEXT, cost" +
                " FLOAT, created DATETIME)";
        db.execSQL(query);

        // Holds sell, purchase and cost sums per year and month.
        query = "Create Table Total (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "year INTEGER, month INTEGER, " +
                "sell FLOAT, purchase FLOAT, cost FLOAT)";
        db.execSQL(query);

        query = "Create Table Settings (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "businessName TEXT, numericFomat INTEGER, emailAddr TEXT, wallpaper" +
                " TEXT, config TEXT, lastSaved DATETIME, taxRateP FLOAT, taxRateS" +
                " FLOAT, addrLine1 TEXT, addrLine2 TEXT, invoiceNo TEXT, " +
                "password TEXT, uiStyle INTEGER, uiEditStyle INTEGER, uiButtonStyle" +
                " INTEGER, signoutMode INTEGER, invTotalDays INTEGER)";
        db.execSQL(query);
    }

    //Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS Sell");
        // Every table is dropped and the schema rebuilt, so an upgrade discards all stored data
        // rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS Purchase");
        db.execSQL("DROP TABLE IF EXISTS Commodity");
        db.execSQL("DROP TABLE IF EXISTS Customer");
        db.execSQL("DROP TABLE IF EXISTS Supplier");
        db.execSQL("DROP TABLE IF EXISTS Total");
        db.execSQL("DROP TABLE IF EXISTS Settings");
        db.execSQL("DROP TABLE IF EXISTS Cost");
        //Create table again
        onCreate(db);
    }

}
