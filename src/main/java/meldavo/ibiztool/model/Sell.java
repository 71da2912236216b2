/*
 * Carries one sell line of a bill as plain mutable fields: a commodity's price, ordered and
 * shipped quantities and tax rate, the ids that tie the line to its customer and commodity rows,
 * and joined display names. Accessors store and return values unchanged, with no range or null
 * checks.
 */
package meldavo.ibiztool.model;

/**
 * One sell line of a bill. category, name and custName come from joins with Commodity and Customer.
 */
public class Sell {
	private long id;
	private long rCustomer;
	private long rCommodity;
	private double price;
	private double quantity;
	/**
	 * Kept separate from quantity; InventoryTest's sale helper sets both to the same value, e.g. 2
	 * sold and 2 shipped.
	 */
	private double shipped;
	private double taxRate;
	private long created;
	private String category;
	private String name;
	private String custName;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setrCustomer(long rCustomer) {
		this.rCustomer = rCustomer;
	}
	public long getrCommodity() {
		return rCommodity;
	}
	public void setrCommodity(long rCommodity) {
		this.rCommodity = rCommodity;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getQuantity() {
		return quantity;
	}
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
	public double getShipped() {
		return shipped;
	}
	public void setShipped(double shipped) {
		this.shipped = shipped;
	}
	public double getTaxRate() {
		return taxRate;
	}
	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}
	public long getCreated() {
		return created;
	}
	public void setCreated(long created) {
		this.created = created;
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
	public String getCustName() {
		return custName;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
}
