/*
 * Builds an HTML invoice for one customer's sales and records a new invoice number in the settings
 * store. generate(Customer, String) first reads the business settings and derives and saves the
 * next number. It then writes the business header, a bill-to block, a striped item table with
 * per-line tax, subtotal, tax and total rows, and an optional memo into the inherited sb buffer.
 * It finishes with genTail. Because the buffer is cleared at the start of each call, every call's
 * output replaces the previous one.
 */
package meldavo.ibiztool.report;

import java.math.BigDecimal;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class Invoice extends Report
{
	public Invoice(long[] dataStr,String from, int tmpltId, int rptType) {
		super(dataStr, from, tmpltId, rptType);
	}

	/**
	 * This argument-free form returns null; an invoice is built by the overload that takes a
	 * customer and a memo.
	 */
	@Override
	public String generate() {
		return null;
	}
	
	public String generate(Customer cm, String memo)
	{
		//初始化变量
		BigDecimal total = new BigDecimal("0");
		// Sum of the line taxes; because each line amount already includes its tax, this is
		// subtracted from total later to get the pre-tax subtotal.
		BigDecimal taxtotal = new BigDecimal("0");
		// Row counter shared by the item rows and the three summary rows, so the background
		// striping continues without a break.
		int i = 0;
		
		//取得设置信息
		Settings s = SettingsDBStore.getInstance(null).getSettings();
		
		//处理invoiceno
		String invoOldNo = s.getInvoiceNo();
		// The new number is written back to the settings store right after it is derived, before
		// any HTML is built, so every call uses up one number whether or not the invoice is kept.
		String invoNo;
		int year = FormatHelper.getYear4Time(FormatHelper.getCurrentTime());
		// With no stored number, or one whose first four characters are not the current year, the
		// sequence restarts at the year followed by "0001".
		if (invoOldNo==null || invoOldNo.length() == 0) {
			invoNo = year + "0001";
		} else {
			if (invoOldNo.substring(0, 4).equals(String.valueOf(year))) {
				// Within the same year the whole stored string is parsed as an int and
				// incremented, so the year followed by 0041 becomes the year followed by 0042.
				invoNo = String.valueOf(Integer.parseInt(invoOldNo)+1);
			} else {
				invoNo = year + "0001";
			}
		}
		
		//更新invoiceno到database
		SettingsDBStore.getInstance(null).updateInvoNo(invoNo);
		
		//初始化sb
		sb.setLength(0);
		
		//generate html
		sb.append("<!DOCTYPE html><html><body><div style='width:480px; margin:auto'>");
		
		// The business name is always printed; each address line is printed only when it is
		// non-empty.
		sb.append("<div style='color:#008b8b; font-size:22px'><b>"+s.getBusinessName()+"</b></div>");
		if (s.getAddrLine1()!=null && s.getAddrLine1().length()>0) sb.append("<div>"+s.getAddrLine1()+"</div>");
		if (s.getAddrLine2()!=null && s.getAddrLine2().length()>0) sb.append("<div>"+s.getAddrLine2()+"</div>");
		// Config is a "::"-separated string; only its first segment is printed under the address,
		// and only when that segment is non-empty.
		if (s.getConfig()!=null && s.getConfig().length()>0) {
			String config[] = s.getConfig().split("::");
			if (config.length > 0 && config[0].length() > 0) {
				sb.append("<div>"+config[0]+"</div>");
			}
		}
		
		// The bill-to block is indented 200px inside the 480px page, so it sits to the right of
		// the sender block.
		sb.append("<div style='margin-left:200px'><b>" + Localer.getInstance().strByKey("billto") + ":</b></div>");
		sb.append("<div style='margin-left:200px'>"+cm.getName()+"</div>");
		if (cm.getAddress()!=null && cm.getAddress().length()>0) sb.append("<div style='margin-left:200px'>"+cm.getAddress()+"</div>");
		sb.append("<div>" + Localer.getInstance().strByKey("date") + ": " + FormatHelper.YYYY_M_D.format(FormatHelper.getCurrentTime()) + "</div>");
		sb.append("<div>" + Localer.getInstance().strByKey("invoiceno") + ": " + invoNo + "</div>");

		this.appendLine2();
		
		sb.append("<table style='width:100%'>");
		sb.append("<tr>");
		sb.append("<td><b>"+Localer.getInstance().strByKey("commodity")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("price")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("qty")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("taxrate2")+"</b></td>");
		sb.append("<td style='text-align:right'><b>"+Localer.getInstance().strByKey("amount")+"</b></td>");
		sb.append("</tr>");
		
		this.appendLine();
		
		// Each Sell becomes one row; with an empty list the table holds only headers and summary
		// rows of zero.
		for(Sell sell:cm.getSells()){
			// Price, quantity and rate are formatted to strings first and those strings feed
			// BigDecimal, so the arithmetic uses exactly the digits printed in the row rather than
			// the raw double values.
			String p = FormatHelper.MONEY_4_CAL.format(sell.getPrice());
			String q = FormatHelper.QUANTITY_4_CAL.format(sell.getQuantity());
			String tr = FormatHelper.QUANTITY_4_CAL.format(sell.getTaxRate());
			// Amount is price times quantity rounded half-up to cents, and tax is rate percent of
			// that amount, also rounded. For example, 12.50 × 3 = 37.50; a rate of 13 gives
			// 487.50, moved two places to 4.8750 and rounded to 4.88, so the row shows 42.38.
			BigDecimal amount = new BigDecimal(p).multiply(new BigDecimal(q));
			amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
			BigDecimal tax = new BigDecimal(tr).multiply(amount).movePointLeft(2);
			tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);
			amount = amount.add(tax);
			
			String style;
			// i is tested before it is incremented, so rows at odd counts (1, 3, …) get the light
			// cyan background and the others white.
			if (i++ % 2 == 1) {
				style = "background-color: #ddffff";
			} else {
				style = "background-color: white";
			}

			sb.append("<tr style='"+style+"'>");
			sb.append("<td>"+sell.getName()+"</td>");
			sb.append("<td style='text-align:right'>"+p+"</td>");
			sb.append("<td style='text-align:right'>"+q+"</td>");
			sb.append("<td style='text-align:right'>"+tr+"</td>");
			sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(amount)+"</td>");
			sb.append("</tr>");
			
			this.appendLine();
			
			total = total.add(amount);
			taxtotal = taxtotal.add(tax);
		}
		
		String style;
		if (i++ % 2 == 1) {
			style = "background-color: #ddffff";
		} else {
			style = "background-color: white";
		}
		sb.append("<tr style='"+style+"'>");
		sb.append("<td colspan='4' style='text-align:center'><b>"+Localer.getInstance().strByKey("subtotal")+"</b></td>");
		// Subtotal is the tax-inclusive total minus the summed tax, computed in double; with only
		// the row above it is 42.38 − 4.88 = 37.50.
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(total.doubleValue() - taxtotal.doubleValue())+"</td>");
		sb.append("</tr>");
		
		this.appendLine();
		
		if (i++ % 2 == 1) {
			style = "background-color: #ddffff";
		} else {
			style = "background-color: white";
		}
		sb.append("<tr style='"+style+"'>");
		sb.append("<td colspan='4' style='text-align:center'><b>"+Localer.getInstance().strByKey("tax")+"</b></td>");
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(taxtotal.doubleValue())+"</td>");
		sb.append("</tr>");
		
		this.appendLine();
		
		if (i++ % 2 == 1) {
			style = "background-color: #ddffff";
		} else {
			style = "background-color: white";
		}
		sb.append("<tr style='"+style+"'>");
		sb.append("<td colspan='4' style='text-align:center'><b>"+Localer.getInstance().strByKey("total")+"</b></td>");
		sb.append("<td style='text-align:right'>"+FormatHelper.MONEY_NO_SIGN.format(total.doubleValue())+"</td>");
		sb.append("</tr>");
		
		sb.append("</table>");
		
		this.appendLine2();
		
		// The memo is appended after the table only when it is non-empty.
		if (memo!=null && memo.length()>0) sb.append("<div>"+memo+"</div>");
		
		// genTail from Report finishes the document before the buffer is returned.
		this.genTail();

		return sb.toString();
	}
}
