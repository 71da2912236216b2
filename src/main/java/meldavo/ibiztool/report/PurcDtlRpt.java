/*
 * Produces an itemised purchase report in HTML. It writes one row per purchase in the selected
 * dates, showing commodity and supplier, date, price, quantity, tax rate and tax-inclusive amount.
 * Subtotal, tax and total rows follow. Line amounts are computed the same way as in Invoice, and a
 * single counter drives the striping across item and summary rows. Output is built in the
 * inherited sb buffer between genHeader and genTail.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;
import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Purchase;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class PurcDtlRpt extends Report
{
	public PurcDtlRpt(long[] dataStr,String from, int tmpltId, int rptType) {
		super(dataStr, from, tmpltId, rptType);
	}

	@Override
	public String generate() {
		// Purchases for the dates held by Report; an empty list yields headings and summary rows
		// of zero.
		ArrayList<Purchase> list = ReportDBStore.getInstance(null).getPurcDtlData(this.dates);

		BigDecimal total = new BigDecimal("0");
		BigDecimal taxtotal = new BigDecimal("0");
		int i = 0;

		sb.setLength(0);
		this.genHeader();
		sb.append("<table style='width:100%'>");

		sb.append("<tr>");
		sb.append("<td><b>"+Localer.getInstance().strByKey("commodity")+"</b></td>");
		sb.append("<td><b>"+Localer.getInstance().strByKey("date")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("price")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("qty")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("taxrate2")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("amount")+"</b></td>");
		sb.append("</tr>");

		this.appendLine();

		for (Purchase purc : list) {
			// Formatting to strings before parsing makes the calculation use the same digits that
			// appear in the price, quantity and rate columns.
			String p = FormatHelper.MONEY_4_CAL.format(purc.getPrice());
			String q = FormatHelper.QUANTITY_4_CAL.format(purc.getQuantity());
			String tr = FormatHelper.QUANTITY_4_CAL.format(purc.getTaxRate());
			// Pre-tax amount is rounded half-up to cents, then tax is rate percent of it, also
			// rounded. For example, 8.00 × 2.5 = 20.00; a rate of 5 gives 100.00, moved to 1.0000
			// and rounded to 1.00, so the row shows 21.00.
			BigDecimal amount = new BigDecimal(p).multiply(new BigDecimal(q));
			amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
			BigDecimal tax = new BigDecimal(tr).multiply(amount).movePointLeft(2);
			tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);
			amount = amount.add(tax);

			// Odd counts get the cyan background; i is incremented after the test.
			String s = (i++%2==1) ? "background-color: #ddffff" : "background-color: white";
			sb.append("<tr style='"+s+"'>");
			// Commodity and supplier share the first column, joined by " - ".
			sb.append("<td>"+purc.getName()+" - "+purc.getSuppName()+"</td>");
			sb.append("<td>"+FormatHelper.YY_M_D.format(purc.getCreated())+"</td>");
			sb.append("<td style='text-align:right'>"+p+"</td>");
			sb.append("<td style='text-align:right'>"+q+"</td>");
			sb.append("<td style='text-align:right'>"+tr+"</td>");
			sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(amount)+"</td>");
			sb.append("</tr>");

			this.appendLine();

			total = total.add(amount);
			// Tax is summed apart from the tax-inclusive total so the subtotal row can back it
			// out.
			taxtotal = taxtotal.add(tax);
		}

		String s = (i++%2==1) ? "background-color: #ddffff" : "background-color: white";
		sb.append("<tr style='"+s+"'>");
		// Summary labels span the five leading columns so each value lines up under the amount
		// column.
		sb.append("<td colspan='5' style='text-align:center'><b>"+Localer.getInstance().strByKey("subtotal")+"</b></td>");
		// Subtotal is the total less the summed tax, in double; for the single row above, 21.00 −
		// 1.00 = 20.00.
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(total.doubleValue() - taxtotal.doubleValue())+"</td>");
		sb.append("</tr>");

		this.appendLine();

		s = (i++%2==1) ? "background-color: #ddffff" : "background-color: white";
		sb.append("<tr style='"+s+"'>");
		sb.append("<td colspan='5' style='text-align:center'><b>"+Localer.getInstance().strByKey("tax")+"</b></td>");
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(taxtotal.doubleValue())+"</td>");
		sb.append("</tr>");

		this.appendLine();

		s = (i++%2==1) ? "background-color: #ddffff" : "background-color: white";
		sb.append("<tr style='"+s+"'>");
		sb.append("<td colspan='5' style='text-align:center'><b>"+Localer.getInstance().strByKey("total")+"</b></td>");
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(total.doubleValue())+"</td>");
		sb.append("</tr>");

		sb.append("</table>");

		this.appendLine2();

		this.genTail();

		return sb.toString();
	}
}
