/*
 * Plain holder of a display value, two prices and a stock amount; SettingsDBStore reuses it for
 * accounts, with the account name in value and the balance in inStock.
 */
package meldavo.ibiztool.utility;

public class Item4Search {

	private double sprice;
	private double pprice;
	private double inStock;
	private String value;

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

	public double getInStock() {
		return inStock;
	}

	public void setInStock(double inStock) {
		this.inStock = inStock;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
