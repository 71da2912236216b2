/*
 * Holds one row of the Settings table, together with the SQL that creates that table and the
 * column names used as keys. Each private field has a matching getter and setter that do no
 * checks, so callers copy columns to fields themselves.
 */
package meldavo.ibiztool.model;

public class Settings {
	/**
	 * Holds the table name with a trailing space kept.
	 */
	public static final String SETTINGS = "Settings ";
	/**
	 * The id column auto-increments. lastSaved is a DATETIME column while its field is a long, and
	 * the two tax rates are FLOAT columns held as doubles.
	 */
	public static final String CREATE_TABLE = "Create Table Settings (id INTEGER PRIMARY KEY AUTOINCREMENT, businessName TEXT, numericFomat INTEGER, emailAddr TEXT, wallpaper TEXT, config TEXT, lastSaved DATETIME, taxRateP FLOAT, taxRateS FLOAT, addrLine1 TEXT, addrLine2 TEXT, invoiceNo TEXT, password TEXT, uiStyle INTEGER, uiEditStyle INTEGER, uiButtonStyle INTEGER, signoutMode INTEGER, invTotalDays INTEGER)";
	/**
	 * These strings must match the column names in CREATE_TABLE exactly, including the spelling
	 * numericFomat. The emailAddr and id columns have no constant here.
	 */
	public static final String BUSINESS_NAME = "businessName", NUMERIC_FORMAT = "numericFomat", WALLPAPER = "wallpaper",
			CONFIG = "config", LAST_SAVED = "lastSaved", TAX_RATE_P = "taxRateP", TAX_RATE_S = "taxRateS",
			ADDR_LINE1 = "addrLine1", ADDR_LINE2 = "addrLine2", INVOICE_NO = "invoiceNo", PASSWORD = "password",
			UI_STYLE = "uiStyle", UI_EDIT_STYLE = "uiEditStyle", UI_BUTTON_STYLE = "uiButtonStyle", SIGNOUT_MODE = "signoutMode",
			INV_TOTAL_DAYS = "invTotalDays";
	private String businessName, emailAddr, wallpaper, config, addrLine1, addrLine2, invoiceNo, password;
	/**
	 * lastSaved is a plain long, unlike the DATETIME type its column declares.
	 */
	private long id, lastSaved;
	private double taxRateP, taxRateS;
	/**
	 * numericFomat keeps the column's spelling, and its getter and setter names follow that
	 * spelling.
	 */
	private int uiStyle, uiEditStyle, uiButtonStyle, signoutMode, invTotalDays, numericFomat;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getBusinessName() {
		return businessName;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
	public String getEmailAddr() {
		return emailAddr;
	}
	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}
	public String getWallpaper() {
		return wallpaper;
	}
	public void setWallpaper(String wallpaper) {
		this.wallpaper = wallpaper;
	}
	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		this.config = config;
	}
	public long getLastSaved() {
		return lastSaved;
	}
	public void setLastSaved(long lastSaved) {
		this.lastSaved = lastSaved;
	}
	public double getTaxRateP() {
		return taxRateP;
	}
	public void setTaxRateP(double taxRateP) {
		this.taxRateP = taxRateP;
	}
	public double getTaxRateS() {
		return taxRateS;
	}
	public void setTaxRateS(double taxRateS) {
		this.taxRateS = taxRateS;
	}
	public String getAddrLine1() {
		return addrLine1;
	}
	public void setAddrLine1(String addrLine1) {
		this.addrLine1 = addrLine1;
	}
	public String getAddrLine2() {
		return addrLine2;
	}
	public void setAddrLine2(String addrLine2) {
		this.addrLine2 = addrLine2;
	}
	public String getInvoiceNo() {
		return invoiceNo;
	}
	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getUiStyle() {
		return uiStyle;
	}
	public void setUiStyle(int uiStyle) {
		this.uiStyle = uiStyle;
	}
	public int getUiEditStyle() {
		return uiEditStyle;
	}
	public void setUiEditStyle(int uiEditStyle) {
		this.uiEditStyle = uiEditStyle;
	}
	public int getUiButtonStyle() {
		return uiButtonStyle;
	}
	public void setUiButtonStyle(int uiButtonStyle) {
		this.uiButtonStyle = uiButtonStyle;
	}
	public int getSignoutMode() {
		return signoutMode;
	}
	public void setSignoutMode(int signoutMode) {
		this.signoutMode = signoutMode;
	}
	public int getInvTotalDays() {
		return invTotalDays;
	}
	public void setInvTotalDays(int invTotalDays) {
		this.invTotalDays = invTotalDays;
	}
	public int getNumericFomat() {
		return numericFomat;
	}
	public void setNumericFomat(int numericFomat) {
		this.numericFomat = numericFomat;
	}
}
