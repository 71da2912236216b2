/*
 * Renders a monthly margin summary as an HTML table. For each period row returned by ReportDBStore
 * for the dates held by Report, it shows sales, purchases, expenses and their margin, followed by
 * a totals row. Output goes into the shared sb buffer, which is cleared first. genHeader writes
 * before the table, and appendLine2 and genTail write after it.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;
import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Total;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class MarginSumRpt extends Report
{
	public MarginSumRpt(long[] dataStr,String from, int tmpltId, int rptType) {
		super(dataStr, from, tmpltId, rptType);
	}

	@Override
	public String generate() {
		// One Total per period as the store returns it; an empty list leaves only the headings and
		// a totals row of zeros.
		ArrayList<Total> list = ReportDBStore.getInstance(null).getMarginMonSumData(this.dates);

		BigDecimal sell_ttl = new BigDecimal("0");
		BigDecimal purchase_ttl = new BigDecimal("0");
		BigDecimal cost_ttl = new BigDecimal("0");
		double margin;
		int i = 0;

		sb.setLength(0);
		this.genHeader();
		sb.append("<table style='width:100%'>");

		sb.append("<tr>");
		sb.append("<td><b>"+Localer.getInstance().strByKey("period")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("sell")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("purchase")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("expense")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("margin")+"</b></td>");
		sb.append("</tr>");

		this.appendLine();

		for (Total t : list) {
			// The row margin is sales minus purchases minus expenses in double arithmetic, e.g.
			// 1200 − 700 − 150 = 350.
			margin = t.getSell() - t.getPurchase() - t.getCost();
			// Running totals are BigDecimals built from the doubles, so each addition keeps the
			// double's exact binary value instead of rounding per row.
			sell_ttl = sell_ttl.add(new BigDecimal(t.getSell()));
			purchase_ttl = purchase_ttl.add(new BigDecimal(t.getPurchase()));
			cost_ttl = cost_ttl.add(new BigDecimal(t.getCost()));
			// The counter is tested before it is incremented, so odd rows are cyan; it carries on
			// into the totals row to keep the striping.
			String s = (i++%2==1) ? "background-color: #ddffff" : "background-color: white";
			sb.append("<tr style='"+s+"'>");
			sb.append("<td>"+t.getYearMonthLbl()+"</td>");
			sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(t.getSell())+"</td>");
			sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(t.getPurchase())+"</td>");
			sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(t.getCost())+"</td>");
			sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(margin)+"</td>");
			sb.append("</tr>");

			this.appendLine();
		}

		// The total margin is recomputed from the three column totals rather than by summing the
		// row margins; the two agree up to double rounding.
		margin = sell_ttl.doubleValue() - purchase_ttl.doubleValue() - cost_ttl.doubleValue();
		String s = (i++%2==1) ? "background-color: #ddffff" : "background-color: white";
		sb.append("<tr style='"+s+"'>");
		sb.append("<td style='text-align:center'><b>"+Localer.getInstance().strByKey("total")+"</b></td>");
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(sell_ttl.doubleValue())+"</td>");
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(purchase_ttl.doubleValue())+"</td>");
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(cost_ttl.doubleValue())+"</td>");
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(margin)+"</td>");
		sb.append("</tr>");

		sb.append("</table>");

		this.appendLine2();

		this.genTail();

		return sb.toString();
	}
}
