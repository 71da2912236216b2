package meldavo.ibiztool.model;

/**
 * One row of the Cost table: a customer's or supplier's expense, or a logged payment (memo holds the
 * account, phoneNo the "type/id" key, name the info text).
 */
public class Cost {
	private long id;
	private String memo;
	private String name;
	private String phoneNo;
	private double cost;
	private long created;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public double getCost() {
		return cost;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	public long getCreated() {
		return created;
	}
	public void setCreated(long created) {
		this.created = created;
	}
}
