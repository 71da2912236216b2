/*
 * Builds an HTML receipt for one customer's sells, and issues and stores the next invoice number
 * on every call. It reads the business settings, derives the new number and writes it back through
 * the settings store. It then fills the shared buffer inherited from Report: a centred 350-pixel
 * block with the business name, customer, date and number, a table of sell lines with
 * tax-inclusive amounts, subtotal, tax and total rows, an optional memo, a thanks line and an
 * optional info line from the settings config. genTail closes the markup, and the buffer's text is
 * returned.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class Receipt extends Report {
    public Receipt(long[] dates, String subject, int actionType, int cateType) {
        super(dates, subject, actionType, cateType);
    }
    /**
     * Returns null because a receipt needs a customer, so callers use generate(Customer, String)
     * instead.
     */
    @Override
    public String generate() { return null; }

    public String generate(Customer cust, String memo) {

        BigDecimal ibztotal = new BigDecimal("0");
        BigDecimal ibztax = new BigDecimal("0");

        Settings settings = SettingsDBStore.getInstance(null).getSettings();
        String invoNo = settings.getInvoiceNo();
        String invoNoNew = null;
        int currYear = Integer.valueOf(FormatHelper.getYear4Time(FormatHelper.getCurrentTime()));
        // invoice numbers are the year followed by a running counter that restarts each year
        if (invoNo == null || invoNo.length() == 0)
            invoNoNew = String.valueOf(currYear) + "0001";
        else {
            // Assumes the stored number has at least four characters; a shorter one makes
            // substring throw before anything is saved.
            String yearPrefix = invoNo.substring(0, 4);
            // In the same year the counter continues by adding one to the whole number, so a
            // stored YYYY0007 becomes YYYY0008; any other prefix starts over at the current year
            // followed by 0001.
            if (yearPrefix.equals(String.valueOf(currYear)))
                invoNoNew = String.valueOf(Integer.parseInt(invoNo) + 1);
            else
                invoNoNew = String.valueOf(currYear) + "0001";
        }
        // The new number is saved before any HTML is built, so every call uses up one number, and
        // a failure later in this method still leaves the counter advanced.
        SettingsDBStore.getInstance(null).updateInvoNo(invoNoNew);

        // Clears any output an earlier generate call left in the shared buffer.
        sb.setLength(0);
        sb.append("<!DOCTYPE html><html><body><div style='width:350px; margin:auto'>");
        sb.append("<div style='color:#008b8b; width:100%; text-align:center; font-size:20px'><b>" + settings.getBusinessName() + "</b></div>");
        sb.append("<div style='width:100%; text-align:center'>" + Localer.getInstance().strByKey("customer") + ": " + cust.getNamePhoneNo() + "</div>");
        sb.append("<div style='float:left'>" + Localer.getInstance().strByKey("date") + ": " + FormatHelper.YYYY_M_D.format(FormatHelper.getCurrentTime()) + "</div>");
        sb.append("<div style='float:right'>" + Localer.getInstance().strByKey("seqno") + ": " + invoNoNew + "</div>");
        // clear:both puts the rule and the table below the floated date and number.
        sb.append("<div style='clear:both'>");
        appendLine2();

        sb.append("<table style='width:100%'>");
        sb.append("<tr>");
        sb.append("<td><b>" + Localer.getInstance().strByKey("commodity") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("price") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("qty") + "</b></td>");
        sb.append("<td style='text-align:right'><b>" + Localer.getInstance().strByKey("amount") + "</b></td>");
        sb.append("</tr>");
        appendLine();

        for (Sell sell : cust.getSells()) {
            // Price, quantity and rate are formatted first and then parsed back, so the arithmetic
            // uses exactly the strings shown in the row.
            String price = FormatHelper.MONEY_4_CAL.format(sell.getPrice());
            String qty = FormatHelper.QUANTITY_4_CAL.format(sell.getQuantity());
            String taxRate = FormatHelper.QUANTITY_4_CAL.format(sell.getTaxRate());
            BigDecimal amount = new BigDecimal(price).multiply(new BigDecimal(qty));
            amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);

            // The rate is a percent: price 2.50 times qty 3 gives 7.50, and rate 13 gives 97.50
            // shifted to 0.975, rounded half up to 0.98, so the row shows 8.48.
            BigDecimal tax = new BigDecimal(taxRate).multiply(amount).movePointLeft(2);
            tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);
            amount = amount.add(tax);

            sb.append("<tr>");
            sb.append("<td>" + sell.getName() + "</td>");
            sb.append("<td style='text-align:right'>" + price + "</td>");
            sb.append("<td style='text-align:right'>" + qty + "</td>");
            sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(amount) + "</td>");
            sb.append("</tr>");

            // ibztotal sums tax-inclusive amounts, so the subtotal row is derived as total minus
            // tax.
            ibztotal = ibztotal.add(amount);
            ibztax = ibztax.add(tax);
        }

        sb.append("<tr>");
        sb.append("<td colspan='3' style='text-align:center'><b>" + Localer.getInstance().strByKey("subtotal") + "</b></td>");
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(ibztotal.doubleValue() - ibztax.doubleValue()) + "</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td colspan='3' style='text-align:center'><b>" + Localer.getInstance().strByKey("tax") + "</b></td>");
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(ibztax.doubleValue()) + "</td>");
        sb.append("</tr>");
        sb.append("<tr>");
        sb.append("<td colspan='3' style='text-align:center'><b>" + Localer.getInstance().strByKey("total") + "</b></td>");
        sb.append("<td style='text-align:right'>" + FormatHelper.MONEY_NO_SIGN.format(ibztotal.doubleValue()) + "</td>");
        sb.append("</tr>");

        sb.append("</table>");
        if (memo != null && memo.length() > 0)
            sb.append("<div>" + memo + "</div>");
        appendLine2();
        sb.append("<div style='width:100%; text-align:center'>" + Localer.getInstance().strByKey("thanks") + "</div>");
        if (settings.getConfig() != null && settings.getConfig().length() > 0) {
            // Only the first "::"-separated field of the config is used, and only when it is
            // non-empty.
            String[] configs = settings.getConfig().split("::");
            if (configs.length > 0 && configs[0].length() > 0)
                sb.append("<div style='width:100%; text-align:center'>" + Localer.getInstance().strByKey("forinfo") + configs[0] + "</div>");
        }
        genTail();

        return sb.toString();
    }
}
