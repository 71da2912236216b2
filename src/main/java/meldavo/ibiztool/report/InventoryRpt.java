/*
 * Builds an HTML inventory report from ReportDBStore data. Each commodity gets one row with its
 * stock, low limit, purchase price and stock value, and a final row totals the values. Output goes
 * into the inherited sb between genHeader and genTail.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;
import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class InventoryRpt extends Report {
	public InventoryRpt(long[] dates, String subject, int actionType, int cateType) {
		super(dates, subject, actionType, cateType);
	}

	@Override
	public String generate() {
		ArrayList<Commodity> items = ReportDBStore.getInstance(null).getInventoryData(dates);
		BigDecimal a_total = new BigDecimal("0");
		int evenOdd = 0;
		
		sb.setLength(0);
		genHeader();
		
		sb.append("<table style='width:100%'>");
			sb.append("<tr>");
			sb.append("<td><b>" + Localer.getInstance().strByKey("commodity") + "</b></td>"); 
			sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("instock") + "</b></td>"); 
			sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("ll") + "</b></td>"); 
			sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("pricelp") + "</b></td>"); 
			sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("invvalue") + "</b></td>");
			sb.append("</tr>");
			appendLine();
			for(Commodity item : items)
			{
				// Stock value is quantity times purchase price: 12 units at 2.5 give 30.
				double value = item.getInventory() * item.getPprice();
				
				String backColor = evenOdd++ % 2 == 1 ? "background-color: #ddffff" : "background-color: white";
				sb.append("<tr style='" + backColor + "'>");
				sb.append("<td>" + item.getName() + "</td>"); sb.append("<td style='text-align:right'>" + FormatHelper.QUANTITY.format(item.getInventory()) + "</td>"); 
				// The price column uses the same QUANTITY formatter as the two count columns.
				sb.append("<td style='text-align:right'>" + FormatHelper.QUANTITY.format(item.getLowLimit()) + "</td>"); sb.append("<td style='text-align:right'>" + FormatHelper.QUANTITY.format(item.getPprice()) + "</td>"); 
				sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(value) + "</td>");
				sb.append("</tr>"); appendLine();

				// Each row value is turned into a BigDecimal from its double, summed, and turned
				// back into a double only for printing.
				a_total = a_total.add(new BigDecimal(value));
			}
			// total
			String backColor = evenOdd++ % 2 == 1 ? "background-color: #ddffff" : "background-color: white";
			sb.append("<tr style='" + backColor + "'>"); 
			// Spans the first four columns so the sum sits under the value column.
			sb.append("<td colspan='4' style='text-align:center'>"); sb.append("<b>" + Localer.getInstance().strByKey("total") + "</b></td>");
			sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(a_total.doubleValue()) + "</td>");
			sb.append("</tr>");
		sb.append("</table>");
		appendLine2();
		genTail();

		return sb.toString();
	}

}
