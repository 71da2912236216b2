package meldavo.ibiztool.model;

import meldavo.ibiztool.utility.FormatHelper;

/**
 * The sell, purchase and cost sums of one month (1-12) of one year.
 */
public class Total {
	private int year;
	private int month;
	private double sell;
	private double purchase;
	private double cost;

	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public double getSell() {
		return sell;
	}
	public void setSell(double sell) {
		this.sell = sell;
	}
	public double getPurchase() {
		return purchase;
	}
	public void setPurchase(double purchase) {
		this.purchase = purchase;
	}
	public double getCost() {
		return cost;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	/**
	 * Labels the month's row of the margin report, e.g. "Mar 2025".
	 */
	public String getYearMonthLbl() {
		return FormatHelper.YYYY_M.format(FormatHelper.getTime(year, month - 1, 1));
	}
}
