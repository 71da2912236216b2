package meldavo.ibiztool.model;

import java.util.ArrayList;

/**
 * Holds one row of the Customer table (a bill) with its sell lines. amount is filled by the
 * receivable report only.
 */
public class Customer {
	private long id, created;
	private String name, phoneNo, address, emailAddr, memo;
	private double balance, cost, amount;
	private ArrayList<Sell> sells = new ArrayList<Sell>();

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getCreated() {
		return created;
	}
	public void setCreated(long created) {
		this.created = created;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEmailAddr() {
		return emailAddr;
	}
	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public double getCost() {
		return cost;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public ArrayList<Sell> getSells() {
		return sells;
	}
	public void setSells(ArrayList<Sell> sells) {
		this.sells = sells;
	}
	/**
	 * The name followed by the phone number, e.g. "Ann 555-1234"; just the name without a phone.
	 */
	public String getNamePhoneNo() {
		return (name + " " + (phoneNo == null ? "" : phoneNo)).trim();
	}
	/**
	 * Phone number and email address; empty when neither is known.
	 */
	public String getContactInfo() {
		return ((phoneNo == null ? "" : phoneNo) + " " + (emailAddr == null ? "" : emailAddr)).trim();
	}
}
