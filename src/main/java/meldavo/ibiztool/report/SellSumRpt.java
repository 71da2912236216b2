/*
 * Summarises sales per commodity over the report's date range, showing quantity, pre-tax amount,
 * tax and their sum on each row, then a totals row. The commodity figures arrive already
 * aggregated from the report store, so this code only formats them and keeps two running sums.
 * Output is built in the inherited buffer between genHeader and genTail.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;
import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Commodity;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class SellSumRpt extends Report {
    public SellSumRpt(long[] dates, String subject, int actionType, int cateType) {
        super(dates, subject, actionType, cateType);
    }

    @Override
    public String generate() {
        ArrayList<Commodity> commodities = ReportDBStore.getInstance(null).getSellSumData(dates);

        BigDecimal  ibztotal = new BigDecimal("0");
        BigDecimal  ibztax = new BigDecimal("0");
        int i = 0;
        String inl;

        sb.setLength(0);
        genHeader();

        sb.append("<table style='width:100%'>");
        sb.append("<tr>");
        sb.append("<td><b>" + Localer.getInstance().strByKey("commodity") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("quantity") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("amount") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("tax") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("total") + "</b></td>");
        sb.append("</tr>");

        appendLine();

        for (Commodity comm : commodities) {
            // Shading alternates starting with white, and the totals row continues the pattern
            // from the final count.
            inl = i % 2 == 1? "background-color: #ddffff" : "background-color: white";
            i++;
            sb.append("<tr style='" + inl + "'>");
            sb.append("<td>" + comm.getName() + "</td>");
            sb.append("<td style='text-align:right'>" + FormatHelper.QUANTITY.format(comm.getQuantity()) + "</td>");
            sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(comm.getAmount()) + "</td>");
            sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(comm.getTax()) + "</td>");
            // The row total is added as doubles and rounded only by the format.
            sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(comm.getAmount() + comm.getTax()) + "</td>");
            sb.append("</tr>");
            appendLine();
            // Each double becomes a BigDecimal with its full binary value, and the running sum is
            // rounded half up to two places after every add, so adding 0.1 then 0.2 leaves 0.10
            // and then 0.30.
            ibztotal = ibztotal.add(new BigDecimal(comm.getAmount()));
            ibztotal = ibztotal.setScale(2, BigDecimal.ROUND_HALF_UP);

            ibztax = ibztax.add(new BigDecimal(comm.getTax()));
            ibztax = ibztax.setScale(2, BigDecimal.ROUND_HALF_UP);
        }

        inl = i % 2 == 1? "background-color: #ddffff" : "background-color: white";
        sb.append("<tr style='" + inl + "'>");
        // The label spans the commodity and quantity columns and is right-aligned, so amount, tax
        // and total sit under their headings.
        sb.append("<td colspan='2' style='text-align:right'><b>" + Localer.getInstance().strByKey("total") + "</b></td>");
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(ibztotal.doubleValue()) + "</td>");
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(ibztax.doubleValue()) + "</td>");
        // The grand total is the rounded amount and tax sums added as doubles.
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(ibztotal.doubleValue() + ibztax.doubleValue()) + "</td>");
        sb.append("</tr>");

        sb.append("</table>");
        appendLine2();
        genTail();

        return sb.toString();
    }
}
