/*
 * Holds shared values: byte and int codes, report HTML fragments, SQL fragments and column names.
 * The SQL pieces end in a space so callers can join them by plain concatenation, and
 * LIMIT_50_OFFSET takes its page size from PAGE_SIZE. IS_PURCHASED is the only field that is not
 * final.
 */
package meldavo.ibiztool;

public final class Constants {
	
	public static final byte PAGE_SIZE=50;
	public static final byte TOP_BAR_COLOR=5;
	public static final byte UI_STYLE=4;
	public static final byte UI_EDIT_STYLE=6;
	public static final byte UI_BUTTON_STYLE=10;
	public static final byte GUANG_GAO_JI_FENG=7;
	public static final byte JI_FENG_RI=8;
	public static final byte SIGNOUT_MODE=9;
	/**
	 * Each display language has its own ad unit id.
	 */
	public static final String GAD_ID_ENGLISH="YOUR_AD_UNIT_ID";
	public static final String GAD_ID_TRA_CHINESE="YOUR_AD_UNIT_ID";
	public static final String GAD_ID_SIM_CHINESE="YOUR_AD_UNIT_ID";
	
	/**
	 * Opening and closing table tags that report builders concatenate into HTML rows.
	 */
	public static final String TD="<td>";
	public static final String SLASH_TD="</td>";
	public static final String SLASH_TR="</tr>";
	public static final String TD_STYLE_RIGHT="<td style='text-align:right'>";
	/**
	 * Opens a bold, centered cell spanning five columns; SLASH_B_SLASH_TD closes both the bold and
	 * the cell.
	 */
	public static final String TD_STYLE_CENTER_B_SPAN5="<td colspan='5' style='text-align:center'><b>";
	public static final String SLASH_B_SLASH_TD="</b></td>";
	public static final String TD_STYLE_RIGHT_B="<td style='text-align:right'><b>";
	/**
	 * Inline CSS background values for even and odd report lines.
	 */
	public static final String RPT_LINE_EVEN="background-color: white";
	public static final String RPT_LINE_ODD="background-color: #ddffff";
	public static final String COST_CODE="501";
	public static final String COST="cost";
	
	public static final String QUANTITY="quantity";
	public static final String PRICE="price";
	
	public static final byte ADDR_LINE_1=1;
	public static final byte ADDR_LINE_2=2;
	public static final byte INVOICE_NO=3;
	
	public static final int CONFIG_PHONE_NO=0;
	public static final int CONFIG_ACCOUNT_NAME=1;
	
	/**
	 * BLANK is the empty text shown in place of zero amounts, e.g. in CommodityActivity.
	 */
	public static final String ONE="1";
	public static final String BLANK="";
	
	/**
	 * Static and mutable, so its value is shared by the whole process.
	 */
	public static boolean IS_PURCHASED=false;
	
	public static final String SELECT_STAR_FROM="SELECT * FROM ";
	public static final String WHERE="WHERE ";
	public static final String LIKE="LIKE ";
	public static final String AND="AND ";
	public static final String OR="OR ";
	public static final String SPACE=" ";
	/**
	 * A positional placeholder whose value is supplied as a bound argument rather than spliced
	 * into the SQL text.
	 */
	public static final String EQUAL_WHAT=" = ? ";
	
	public static final String ORDER_BY_CREATED_DESC="ORDER BY created DESC ";
	/**
	 * Evaluates to "LIMIT 50 OFFSET "; the caller must append the numeric offset, e.g. 100 for the
	 * third page.
	 */
	public static final String LIMIT_50_OFFSET="LIMIT " + PAGE_SIZE +" OFFSET ";
	public static final String ORDER_BY_CREATED="ORDER BY created ";
	public static final String ORDER_BY_CATEGORY="ORDER BY category ";
	public static final String ORDER_BY_NAME="ORDER BY name ";
	
	public static final String R_COMMODITY="rCommodity";
	public static final String SEARCH_FOR="SearchFor";
	
	public static final String ID="id";
	public static final String ANONYMOUS="anonymous";
	
	/**
	 * Upper-cased column expressions let lookups match regardless of case when the searched value
	 * is upper-cased too.
	 */
	public static final String UPPER_PHONE_NO="UPPER(phoneNo) ";
	public static final String UPPER_EMAIL_ADDR="UPPER(emailAddr) ";
	public static final String PHONE_NO="phoneNo";
	public static final String EMAIL_ADDR="emailAddr";
	public static final String TAX_RATE="taxRate";
	public static final String ADDRESS="address";
	public static final String BALANCE="balance";
	public static final String NAME="name";
	public static final String UPPER_NAME="UPPER(name) ";
	public static final String CATEGORY="category";
	public static final String MEMO="memo";
	public static final String CREATED="created";
	
}
