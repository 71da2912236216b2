/*
 * Renders per-commodity purchase totals as HTML for the dates held by Report. Each row shows
 * quantity, pre-tax amount, tax and their sum, as already aggregated by ReportDBStore. A final row
 * gives the column totals. Beyond adding amount and tax, no per-line arithmetic happens here.
 * Output goes into the inherited sb buffer between genHeader and genTail.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;
import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class PurcSumRpt extends Report
{
	public PurcSumRpt(long[] dataStr,String from, int tmpltId, int rptType) {
		super(dataStr, from, tmpltId, rptType);
	}

	@Override
	public String generate() {
		ArrayList<Commodity> list = ReportDBStore.getInstance(null).getPurcSumData(this.dates);

		BigDecimal total = new BigDecimal("0");
		BigDecimal taxtotal = new BigDecimal("0");
		int i = 0;

		sb.setLength(0);
		this.genHeader();
		sb.append("<table style='width:100%'>");

		sb.append("<tr>");
		sb.append("<td><b>"+Localer.getInstance().strByKey("commodity")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("quantity")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("amount")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("tax")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("total")+"</b></td>");
		sb.append("</tr>");

		this.appendLine();

		// Each commodity gets one striped row; with an empty list the totals row shows zeros.
		for (Commodity comm : list) {
			String s = (i++%2==1) ? "background-color: #ddffff" : "background-color: white";
			sb.append("<tr style='"+s+"'>");
			sb.append("<td>"+comm.getName()+"</td>");
			sb.append("<td style='text-align:right'>"+FormatHelper.QUANTITY.format(comm.getQuantity())+"</td>");
			sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(comm.getAmount())+"</td>");
			sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(comm.getTax())+"</td>");
			// The row total is amount plus tax, added as doubles.
			sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(comm.getAmount() + comm.getTax())+"</td>");
			sb.append("</tr>");

			this.appendLine();

			// Totals are built from the doubles and rounded half-up to cents after every addition,
			// so each running value keeps two decimals, e.g. 10.25 + 3.40 gives 13.65.
			total = total.add(new BigDecimal(comm.getAmount()));
			total = total.setScale(2, BigDecimal.ROUND_HALF_UP);
			taxtotal = taxtotal.add(new BigDecimal(comm.getTax()));
			taxtotal = taxtotal.setScale(2, BigDecimal.ROUND_HALF_UP);
		}

		String s = (i++%2==1) ? "background-color: #ddffff" : "background-color: white";
		sb.append("<tr style='"+s+"'>");
		// The label spans the commodity and quantity columns, so quantity has no total.
		sb.append("<td colspan='2' style='text-align:right'><b>"+Localer.getInstance().strByKey("total")+"</b></td>");
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(total.doubleValue())+"</td>");
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(taxtotal.doubleValue())+"</td>");
		// The grand total is the rounded amount total plus the rounded tax total.
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(total.doubleValue() + taxtotal.doubleValue())+"</td>");
		sb.append("</tr>");

		sb.append("</table>");

		this.appendLine2();

		this.genTail();

		return sb.toString();
	}
}
