/*
 * Carries one purchase line as plain mutable fields: a commodity's price, ordered and received
 * quantities and tax rate, the ids that tie the line to its supplier and commodity rows, and
 * joined display names. Accessors store and return values unchanged, with no range or null checks.
 */
package meldavo.ibiztool.model;

/**
 * One purchase line from a supplier. category, name and suppName come from joins with Commodity and
 * Supplier.
 */
public class Purchase {
	private long id;
	private long rSupplier;
	private long rCommodity;
	private double price;
	private double quantity;
	/**
	 * Kept separate from quantity; InventoryTest's purchase helper sets both to the same value,
	 * e.g. 4 ordered and 4 received.
	 */
	private double received;
	/**
	 * Stored as given with no range check; InventoryTest passes 10 for a purchase of 4 at price 1.
	 */
	private double taxRate;
	private long created;
	private String category;
	private String name;
	private String suppName;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setrSupplier(long rSupplier) {
		this.rSupplier = rSupplier;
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
	public double getReceived() {
		return received;
	}
	public void setReceived(double received) {
		this.received = received;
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
	public String getSuppName() {
		return suppName;
	}
	public void setSuppName(String suppName) {
		this.suppName = suppName;
	}
}
