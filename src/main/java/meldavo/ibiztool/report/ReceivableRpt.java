/*
 * Renders a receivables report for the report's date range as an HTML table of customers with
 * their creation date, amount and balance, followed by a totals row. The data comes from the
 * report store. The inherited buffer is reset, filled between genHeader and genTail, and returned
 * as text.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;
import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class ReceivableRpt extends Report {
    public ReceivableRpt(long[] dates, String subject, int actionType, int cateType) {
        super(dates, subject, actionType, cateType);
    }

    @Override
    public String generate() {
        ArrayList<Customer> customers = ReportDBStore.getInstance(null).getReceivableData(dates);

        BigDecimal  a_total = new BigDecimal("0");
        BigDecimal  b_total = new BigDecimal("0");
        int i = 0;
        String inl;

        sb.setLength(0);
        genHeader();

        sb.append("<table style='width:100%'>");
        sb.append("<tr>");
        sb.append("<td><b>" + Localer.getInstance().strByKey("customer") + "</b></td>");
        sb.append("<td><b>" + Localer.getInstance().strByKey("date") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("amount") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("balance") + "</b></td>");
        sb.append("</tr>");

        appendLine();

        // Rows alternate, starting white on the first row (i is 0) and shaded on the second; i
        // counts the rows emitted.
        for (Customer in : customers) {
            inl = i % 2 == 1? "background-color: #ddffff" : "background-color: white";
            i++;
            sb.append("<tr style='" + inl + "'>");
            sb.append("<td>" + in.getNamePhoneNo() + "</td>");
            sb.append("<td>" + FormatHelper.YY_M_D.format(in.getCreated()) + "</td>");
            sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(in.getAmount()) + "</td>");
            sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(in.getBalance()) + "</td>");
            sb.append("</tr>");
            appendLine();
            // Each double is converted to BigDecimal and summed, and rounding to cents happens
            // only when the totals are formatted.
            a_total = a_total.add(new BigDecimal(in.getAmount()));
            b_total = b_total.add(new BigDecimal(in.getBalance()));
        }

        // Reusing the row count keeps the totals row in the alternation; after three customers i
        // is 3, so the totals row is shaded.
        inl = i % 2 == 1? "background-color: #ddffff" : "background-color: white";
        sb.append("<tr style='" + inl + "'>");
        // The label spans the customer and date columns so the sums line up under amount and
        // balance.
        sb.append("<td colspan='2' style='text-align:center'><b>" + Localer.getInstance().strByKey("total") + "</b></td>");
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(a_total.doubleValue()) + "</td>");
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(b_total.doubleValue()) + "</td>");
        sb.append("</tr>");

        sb.append("</table>");
        appendLine2();
        genTail();

        return sb.toString();
    }
}
