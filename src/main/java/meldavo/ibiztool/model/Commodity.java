/*
 * Holds one commodity as plain mutable fields behind getters and setters that store and return
 * values unchanged, with no checks. Stock and low limit are doubles, so fractional stock such as
 * 7.5 is kept as entered. The inventory list reads inventory against lowLimit to decide how a
 * row's stock is shown.
 */
package meldavo.ibiztool.model;

import java.util.ArrayList;

/**
 * One row of the Commodity table. quantity, amount and tax are the sums the summary reports fill in.
 */
public class Commodity {
	private long id;
	private String category;
	private String name;
	/**
	 * InventoryTest shows how this is used: stock 2 with limit 5 is listed as "2/5" in red, and
	 * with limit 0 only the stock is shown.
	 */
	private double lowLimit;
	private double inventory;
	private double sprice;
	private double pprice;
	private double quantity;
	private double amount;
	private double tax;
	/**
	 * Not loaded by the stores, so the inventory list shows no children.
	 */
	private ArrayList<Sell> sells;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getLowLimit() {
		return lowLimit;
	}
	public void setLowLimit(double lowLimit) {
		this.lowLimit = lowLimit;
	}
	public double getInventory() {
		return inventory;
	}
	public void setInventory(double inventory) {
		this.inventory = inventory;
	}
	public double getSprice() {
		return sprice;
	}
	public void setSprice(double sprice) {
		this.sprice = sprice;
	}
	public double getPprice() {
		return pprice;
	}
	public void setPprice(double pprice) {
		this.pprice = pprice;
	}
	public double getQuantity() {
		return quantity;
	}
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public double getTax() {
		return tax;
	}
	public void setTax(double tax) {
		this.tax = tax;
	}
	public ArrayList<Sell> getSells() {
		return sells;
	}
}
