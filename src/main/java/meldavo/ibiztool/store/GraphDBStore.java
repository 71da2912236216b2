package meldavo.ibiztool.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import meldavo.ibiztool.model.Total;

/**
 * Reads monthly totals for the performance chart, or makes sample data when none exist.
 */
public class GraphDBStore extends DBBaseStore {

    /**
     * single instance
     */
    private static volatile GraphDBStore instance = null;

    /**
     * The SELECT sql for Total table.
     */
    private static final String SELECT_TOTAL = "SELECT * FROM Total "
            + "WHERE year < ? OR (year = ? AND month <= ?) "
            + "ORDER BY year, month ";

    /**
     * Indicate if the chart data is generated sample data
     */
    private boolean isSample;

    private GraphDBStore(Context context) {
        super(context);
    }

    /**
     * @param context
     * @return the single instance
     */
    public static GraphDBStore getInstance(Context context) {
        if (instance == null) {
            instance = new GraphDBStore(context);
        }
        return instance;
    }

    /**
     * Generate the performance chart data up to the current month. If there is
     * no data, 12 months of random sample data are returned.
     *
     * @return the monthly totals
     */
    public ArrayList<Total> getPerfChartData() {
        isSample = false;
        final SQLiteDatabase db = getWritableDatabase();
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, while stored months run from 1 to 12. With month 3 of year
        // Y, rows from earlier years plus months 1 to 3 of Y are returned.
        final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;// 0 base
        Cursor cursor = db.rawQuery(SELECT_TOTAL,
                new String[] {String.valueOf(year),
                String.valueOf(year), String.valueOf(month)});
        final ArrayList<Total> result;
        if (cursor.getCount() == 0) {
            // Sample rows carry only months 1 to 12 and no year.
            isSample = true;
            // To make a fake business sales and purchase
            result = new ArrayList<Total>(12);
            final Random rand = new Random();
            for (int i = 0; i < 12; i++) {
                Total t = new Total();
                t.setMonth(i + 1);
                // generate some random
                t.setSell(rand.nextInt(5) * 1000 + 6000);// [6000, 10000]
                t.setPurchase(rand.nextInt(5) * 500 + 3500);// [3500, 5500]
                t.setCost(rand.nextInt(5) * 300 + 500);// [500, 1700]
                result.add(t);
            }
        } else {
            // Actually get data from DB
            result = new ArrayList<Total>(cursor.getCount());
            while (cursor.moveToNext()) {
                Total t = new Total();
                t.setYear(cursor.getInt(cursor.getColumnIndex("year")));
                t.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
                t.setSell(cursor.getDouble(cursor.getColumnIndex("sell")));
                t.setPurchase(cursor.getDouble(cursor.getColumnIndex("purchase")));
                t.setCost(cursor.getDouble(cursor.getColumnIndex("cost")));
                result.add(t);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * @return the isSample
     */
    public boolean isSample() {
        // Reflects only the latest getPerfChartData call, since the flag is reset at the start of
        // each call and shared by all users of the single instance.
        return isSample;
    }

    /**
     * @param isSample the isSample to set
     */
    public void setSample(boolean isSample) {
        this.isSample = isSample;
    }
}
