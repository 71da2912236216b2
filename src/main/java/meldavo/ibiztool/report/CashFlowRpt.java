/*
 * Builds an HTML cash-flow report grouped by account. For each account from SettingsDBStore it
 * writes a heading with the account's in-stock amount. It then lists that account's bills from
 * ReportDBStore within the report dates, puts each amount in the received, paid or expense column,
 * and ends the group with subtotals. A final row sums all accounts. Output builds up in the
 * inherited sb between genHeader and genTail.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;
import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Cost;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;

public class CashFlowRpt extends Report {

	public CashFlowRpt(long[] dates, String subject, int actionType, int cateType) {
		super(dates, subject, actionType, cateType);
	}

	@Override
	public String generate() {
		ArrayList<Item4Search> accts = SettingsDBStore.getInstance(null).getAccounts();
		// These are running sums for the current account only, reset before each account's bills.
		BigDecimal sell = new BigDecimal("0"), purchase = new BigDecimal("0"), expense = new BigDecimal("0");
		// This counter is shared by all accounts, so the row stripes carry on across account
		// headings instead of restarting.
		int evenOdd = 0;
		
		// Clears text left in the buffer by an earlier generate call before the header is written.
		sb.setLength(0);
		genHeader();

		sb.append("<table style='width:100%'>");
		sb.append("<tr>");
		sb.append("<td><b>" + Localer.getInstance().strByKey("name") + "</b></td>"); 
		sb.append("<td><b>" + Localer.getInstance().strByKey("date") + "</b></td>"); 
		sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("recvdpay") + "</b></td>"); 
		sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("paidpay") + "</b></td>");
		sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("expense") + "</b></td>");
		sb.append("</tr>");
		appendLine();
		// Grand totals, each fed from an account's subtotals once that account's bills are done.
		BigDecimal s_total = new BigDecimal("0"), p_total = new BigDecimal("0"), e_total = new BigDecimal("0");
		
		for(Item4Search acct : accts)
		{		
			// One zero instance can serve all three sums because BigDecimal.add returns a new
			// object instead of changing it.
			sell = purchase = expense = new BigDecimal("0");
			sb.append("<tr style='font-size:larger; height:30px'>");
			sb.append("<td colspan='5' style='text-align:center'><b>" + acct.getValue() + " [" + FormatHelper.MONEY_SIGN.format(acct.getInStock()) + "]</b></td>");
			sb.append("</tr>"); appendLine();
			ArrayList<Cost> bills = ReportDBStore.getInstance(null).getCashFlowData(acct.getValue(), dates);
			for(Cost bill : bills)
			{
				// Row 0 is white, row 1 tinted, and so on alternately.
				String backColor = evenOdd++ % 2 == 1 ? "background-color: #ddffff" : "background-color: white";
				sb.append("<tr style='" + backColor + "'>");
				sb.append("<td>" + bill.getName() + "</td>"); sb.append("<td>" + FormatHelper.YY_M_D.format(bill.getCreated()) + "</td>");
				// The phone number prefix tells sales ("1"), purchases ("2") and expenses apart
				if(bill.getPhoneNo().startsWith("1"))
				{
					sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(bill.getCost()) + "</td>");
					sb.append("<td></td>"); sb.append("<td></td>");
					// new BigDecimal(double) keeps the exact binary value of the double. The sums
					// turn back into doubles only for formatting.
					sell = sell.add(new BigDecimal(bill.getCost()));
				}
				else if(bill.getPhoneNo().startsWith("2"))
				{
					sb.append("<td></td>");
					sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(bill.getCost()) + "</td>"); sb.append("<td></td>");
					purchase = purchase.add(new BigDecimal(bill.getCost()));
				}
				else
				{
					sb.append("<td></td>"); sb.append("<td></td>");
					sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(bill.getCost()) + "</td>");
					expense = expense.add(new BigDecimal(bill.getCost()));
				}		
				sb.append("</tr>"); appendLine();
			}
			sb.append("<tr style='font-weight:bold'>");
			sb.append("<td colspan='2'>");
			// The difference is sell minus purchase minus expense: 100 received, 30 paid and 20
			// expense show 50.
			sb.append(acct.getValue() + " " + Localer.getInstance().strByKey("diff") + ": " + FormatHelper.MONEY_NO_SIGN.format(sell.doubleValue() - purchase.doubleValue() - expense.doubleValue()));
			sb.append("</td>");
			sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(sell.doubleValue()) + "</td>");
			sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(purchase.doubleValue()) + "</td>");
			sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(expense.doubleValue()) + "</td>");
			sb.append("</tr>"); appendLine();
			s_total = s_total.add(sell); p_total = p_total.add(purchase); e_total = e_total.add(expense);
		}
		
		// total
		String backColor = evenOdd++ % 2 == 1 ? "background-color: #ddffff" : "background-color: white";
		sb.append("<tr style='" + backColor + "; font-weight:bold'>");
		sb.append("<td colspan='2'>");
		sb.append(Localer.getInstance().strByKey("total") + " " + Localer.getInstance().strByKey("diff") + ": " +
			FormatHelper.MONEY_NO_SIGN.format(s_total.doubleValue() - p_total.doubleValue() - e_total.doubleValue()));
		sb.append("</td>");
		sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(s_total.doubleValue()) + "</td>");
		sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(p_total.doubleValue()) + "</td>");
		sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(e_total.doubleValue()) + "</td>");
		sb.append("</tr>");
		
		sb.append("</table>");
		appendLine2();
		genTail();

		return sb.toString();
	}
}
