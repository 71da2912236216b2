/*
 * Lists each sell in the report's date range as a table row with commodity and customer name,
 * date, price, quantity, tax rate and tax-inclusive amount, followed by subtotal, tax and total
 * rows. Rows come from the report store. Each line's tax and amount are computed here the same way
 * as on a receipt, and running sums feed the summary rows. Output goes through the inherited
 * buffer between genHeader and genTail.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;
import java.util.ArrayList;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class SellDtlRpt extends Report {
    public SellDtlRpt(long[] dates, String subject, int actionType, int cateType) {
        super(dates, subject, actionType, cateType);
    }

    @Override
    public String generate() {
        ArrayList<Sell> sells = ReportDBStore.getInstance(null).getSellDtlData(dates);

        BigDecimal  ibztotal = new BigDecimal("0");
        BigDecimal  ibztax = new BigDecimal("0");
        int i = 0;
        String inl;

        sb.setLength(0);
        genHeader();

        sb.append("<table style='width:100%'>");
        sb.append("<tr>");
        sb.append("<td><b>" + Localer.getInstance().strByKey("commodity") + "</b></td>");
        sb.append("<td><b>" + Localer.getInstance().strByKey("date") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("price") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("qty") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("taxrate2") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("amount") + "</b></td>");
        sb.append("</tr>");

        appendLine();

        for (Sell sell : sells) {
            // Formatting and then parsing back makes the arithmetic match the price, quantity and
            // rate shown in the row.
            String price = FormatHelper.MONEY_4_CAL.format(sell.getPrice());
            String qty = FormatHelper.QUANTITY_4_CAL.format(sell.getQuantity());
            String taxRate = FormatHelper.QUANTITY_4_CAL.format(sell.getTaxRate());
            BigDecimal amount = new BigDecimal(price).multiply(new BigDecimal(qty));
            amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
            // The rate is a percent: an amount of 7.50 at rate 13 gives 0.975, which is rounded
            // half up to 0.98 and added to make 8.48.
            BigDecimal tax = new BigDecimal(taxRate).multiply(amount).movePointLeft(2);
            tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);
            amount = amount.add(tax);

            // The first row is white and the rows then alternate with shading; i keeps counting
            // into the summary rows.
            inl = i % 2 == 1? "background-color: #ddffff" : "background-color: white";
            i++;
            sb.append("<tr style='" + inl + "'>");
            sb.append("<td>" + sell.getName() + " - " + sell.getCustName() + "</td>");
            sb.append("<td>" + FormatHelper.YY_M_D.format(sell.getCreated()) + "</td>");
            sb.append("<td style='text-align:right'>" + price + "</td>");
            sb.append("<td style='text-align:right'>" + qty + "</td>");
            sb.append("<td style='text-align:right'>" + taxRate + "</td>");
            sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(amount) + "</td>");
            sb.append("</tr>");
            appendLine();

            // The total is tax-inclusive, which is why the subtotal below is total minus tax.
            ibztotal = ibztotal.add(amount);
            ibztax = ibztax.add(tax);
        }

        inl = i % 2 == 1? "background-color: #ddffff" : "background-color: white";
        sb.append("<tr style='" + inl + "'>");
        sb.append("<td colspan='5' style='text-align:center'><b>" + Localer.getInstance().strByKey("subtotal") + "</b></td>");
        // This subtraction is done in double after summing in BigDecimal, and the format does the
        // final rounding.
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(ibztotal.doubleValue() - ibztax.doubleValue()) + "</td>");
        sb.append("</tr>");
        appendLine();
        // Advancing i before each further summary row keeps the shading alternating; after three
        // sells the subtotal is shaded, tax is white and the total is shaded.
        i++;
        inl = i % 2 == 1? "background-color: #ddffff" : "background-color: white";
        sb.append("<tr style='" + inl + "'>");
        sb.append("<td colspan='5' style='text-align:center'><b>" + Localer.getInstance().strByKey("tax") + "</b></td>");
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(ibztax.doubleValue()) + "</td>");
        sb.append("</tr>");
        appendLine();
        i++;
        inl = i % 2 == 1? "background-color: #ddffff" : "background-color: white";
        sb.append("<tr style='" + inl + "'>");
        sb.append("<td colspan='5' style='text-align:center'><b>" + Localer.getInstance().strByKey("total") + "</b></td>");
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(ibztotal.doubleValue()) + "</td>");
        sb.append("</tr>");

        sb.append("</table>");
        appendLine2();
        genTail();

        return sb.toString();
    }
}
