/*
 * Builds an HTML report listing each supplier cost within the report dates, with name and phone,
 * date and amount, then a total row. The body is written into the inherited sb between genHeader
 * and genTail.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;
import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Supplier;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class CostDtlRpt extends Report {
	public CostDtlRpt(long[] dates, String subject, int actionType, int cateType) {
		super(dates, subject, actionType, cateType);
	}

	@Override
	public String generate() {
		ArrayList<Supplier> sups = ReportDBStore.getInstance(null).getCostDtlData(dates);
		// Sum of all listed amounts, kept as a BigDecimal. With an empty list it stays zero and
		// the total row still prints.
		BigDecimal value = new BigDecimal("0");
		int evenOdd = 0;
		
		sb.setLength(0);
		genHeader();
		
		sb.append("<table style='width:100%'>");
			sb.append("<tr>");
			sb.append("<td><b>" + Localer.getInstance().strByKey("name") + "</b></td>"); 
			sb.append("<td><b>" + Localer.getInstance().strByKey("date") + "</b></td>"); 
			sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("amount") + "</b></td>"); 
			sb.append("</tr>");
			appendLine();
			for(Supplier supp : sups)
			{
				// Even indexes get a white background and odd ones the tinted one.
				String backColor = evenOdd++ % 2 == 1 ? "background-color: #ddffff" : "background-color: white";
				sb.append("<tr style='" + backColor + "'>");
				sb.append("<td>" + supp.getNamePhoneNo() + "</td>"); sb.append("<td>" + FormatHelper.YY_M_D.format(supp.getCreated()) + "</td>"); 
				sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(supp.getCost()) + "</td>");
				sb.append("</tr>"); appendLine();
				BigDecimal v = new BigDecimal(supp.getCost());
				value = value.add(v);
			}
			// total
			String backColor = evenOdd++ % 2 == 1 ? "background-color: #ddffff" : "background-color: white";
			sb.append("<tr style='" + backColor + "'>"); 
			sb.append("<td colspan='2' style='text-align:center'>"); sb.append("<b>" + Localer.getInstance().strByKey("total") + "</b></td>");
			sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(value.doubleValue()) + "</td>");
			sb.append("</tr>");
		sb.append("</table>");
		appendLine2();
		genTail();

		return sb.toString();
	}
}
