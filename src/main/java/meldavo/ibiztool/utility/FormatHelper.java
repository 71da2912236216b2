/*
 * Shared static number and date formatters plus Calendar helpers working in the default time zone
 * and locale. When the class is first used, the static block calls resetGrouping to build the
 * money and quantity formats from IS_GROUPING, then asks Localer for the language: "zh" and "zht"
 * get character-based date patterns, any other language gets month-name patterns. The date
 * patterns are set only in that block; the grouped number formats change only when resetGrouping
 * is called again. MONEY_4_CAL and QUANTITY_4_CAL never group digits and no method here rebuilds
 * them.
 */
package meldavo.ibiztool.utility;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

import meldavo.ibiztool.Localer;

public class FormatHelper {

	/**
	 * Read only by resetGrouping, so changing it has no effect until resetGrouping runs again.
	 */
	public static boolean IS_GROUPING = true;

	public static SimpleDateFormat YYYY_M_D = null;

	public static SimpleDateFormat YYYY_M = null;

	public static SimpleDateFormat M_D = null;

	public static SimpleDateFormat YY_M_D = null;

	public static SimpleDateFormat YY_M_D_HH_MM = null;

	public static SimpleDateFormat YY_M_D_HH_MM_SS = null;

	public static SimpleDateFormat M_D_HH_MM = null;

	/**
	 * With grouping on, 1234.5 formats as the currency symbol, a space, then "1,234.50".
	 */
	public static DecimalFormat MONEY_SIGN;

	public static DecimalFormat MONEY_NO_SIGN;

	/**
	 * At most two decimals with trailing zeros dropped: 3.50 gives "3.5", and 1234.567 with
	 * grouping gives "1,234.57".
	 */
	public static DecimalFormat QUANTITY;

	/**
	 * Always two decimals and no grouping: 1234.5 gives "1234.50"; SettingsDBStore writes account
	 * balances with it.
	 */
	public static DecimalFormat MONEY_4_CAL = new DecimalFormat(
			"######0.00");

	public static DecimalFormat QUANTITY_4_CAL = new DecimalFormat(
			"#######.##");

	/**
	 * 86,400,000 milliseconds.
	 */
	public static long ONE_DAY_MILL_SEC = 24l * 60l * 60l * 1000l; // 计算一天时间

	static {
		resetGrouping();
		if (Localer.getInstance().lang().equalsIgnoreCase("zh") == false
				&& Localer.getInstance().lang().equalsIgnoreCase("zht") == false) {
			YYYY_M_D = new SimpleDateFormat("MMM dd, yyyy");
			YYYY_M = new SimpleDateFormat("MMM yyyy");
			M_D = new SimpleDateFormat("MMM dd");
			YY_M_D = new SimpleDateFormat("MMM dd, yy");
			YY_M_D_HH_MM = new SimpleDateFormat("MMM dd/yy HH:mm");
			YY_M_D_HH_MM_SS = new SimpleDateFormat("MMM dd/yy HH:mm:ss");
			M_D_HH_MM = new SimpleDateFormat("MMM dd HH:mm");
		} else {
			YYYY_M_D = new SimpleDateFormat("yyyy年M月d日");
			YYYY_M = new SimpleDateFormat("yyyy年M月");
			M_D = new SimpleDateFormat("M月d日");
			YY_M_D = new SimpleDateFormat("yy年M月d日");
			YY_M_D_HH_MM = new SimpleDateFormat("yy年M月d日 HH:mm");
			YY_M_D_HH_MM_SS = new SimpleDateFormat("yy年M月d日 HH:mm:ss");
			M_D_HH_MM = new SimpleDateFormat("M月d日 HH:mm");
		}

	}

	/**
	 * Looks up the default locale's currency symbol on every call, so a locale change reaches
	 * MONEY_SIGN only after the next call.
	 */
	public static void resetGrouping() {
		String cSymbol = Currency.getInstance(Locale.getDefault()).getSymbol();
		if (IS_GROUPING) {
			MONEY_SIGN = new DecimalFormat(cSymbol + " #,###,##0.00");
			MONEY_NO_SIGN = new DecimalFormat("#,###,##0.00");
			QUANTITY = new DecimalFormat("#,###,###.##");
		} else {
			MONEY_SIGN = new DecimalFormat(cSymbol + " ######0.00");
			MONEY_NO_SIGN = new DecimalFormat("######0.00");
			QUANTITY = new DecimalFormat("#######.##");
		}
	}

	/**
	 * Multiplies by the display's scaledDensity and truncates: 9 at density 1.75 gives 15, not 16.
	 */
	public static int getPixles(WindowManager wm, int scaledPixels) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return (int) (scaledPixels * dm.scaledDensity);
	}

	/**
	 * Compares calendar days only: 1 when date2 falls on a later day, -1 on an earlier one, 0 on
	 * the same day. date1 at 23:00 and date2 at 01:00 the next day give 1.
	 */
	public static byte datesComparision(Timestamp date1, Timestamp date2) {
		byte result = 0;
		// If date1 before date2
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(date1.getTime());
		// HOUR is the 12-hour field, so AM_PM must also be set to AM for HOUR 0 to mean midnight.
		calendar1.set(Calendar.AM_PM, Calendar.AM);
		calendar1.set(Calendar.HOUR, 0);
		calendar1.set(Calendar.MINUTE, 0);
		calendar1.set(Calendar.SECOND, 0);
		calendar1.set(Calendar.MILLISECOND, 0);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(date2.getTime());
		calendar2.set(Calendar.AM_PM, Calendar.AM);
		calendar2.set(Calendar.HOUR, 0);
		calendar2.set(Calendar.MINUTE, 0);
		calendar2.set(Calendar.SECOND, 0);
		calendar2.set(Calendar.MILLISECOND, 0);

		if (calendar2.after(calendar1)) {
			result = 1;
		} else if (calendar2.before(calendar1)) {
			result = -1;
		}
		return result;
	}

	/**
	 * The Calendar rolls over month and year ends, and negative days go back.
	 */
	public static Timestamp addDays(Timestamp date, int days) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(date.getTime());
		calendar1.add(Calendar.DAY_OF_YEAR, days);
		return new Timestamp(calendar1.getTimeInMillis());
	}

	/**
	 * month is zero-based; hour, minute, second and millisecond keep the values of the current
	 * time.
	 */
	public static long getTime(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar.getTimeInMillis();
	}

	/**
	 * The first millisecond of the day, for date ranges that cover whole days. month is
	 * zero-based, as in getTime.
	 */
	public static long getDayStart(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTimeInMillis();
	}

	public static long getTime(int year, int month, int day, int hour,
			int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// hour is taken on the 24-hour clock. Seconds and milliseconds come from now.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTimeInMillis();
	}

	/**
	 * The midnight that starts tomorrow. Milliseconds are not cleared.
	 */
	public static long getTomorrowTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTimeInMillis();
	}

	/**
	 * Twelve digits from year down to second, so names sort in time order within one century.
	 */
	public static String getDBBakName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		return sdf.format(Calendar.getInstance().getTimeInMillis());
	}

	public static int getYear4Time(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Returns 1 to 12, one more than the zero-based month that getTime takes.
	 */
	public static int getMonth4Time(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return (calendar.get(Calendar.MONTH) + 1);
	}

	public static int getDayOfMonth4Time(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * True when time falls on the same calendar day as now in the default time zone.
	 */
	public static boolean IS_TODAY(long time) {
		Calendar today = Calendar.getInstance();
		Calendar tempCal = Calendar.getInstance();
		tempCal.setTimeInMillis(time);
		return (today.get(Calendar.YEAR) == tempCal.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == tempCal.get(Calendar.MONTH) && today
				.get(Calendar.DATE) == tempCal.get(Calendar.DATE));
	}
}
