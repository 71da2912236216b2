package meldavo.ibiztool.utility;

/**
 * A customer's or supplier's contact fields for the name suggestions. BackupActivity reuses it
 * for a backup file: name, size as the address and date as the phone number.
 */
public class Cust4Search {

	private String name;
	private String address;
	private String phoneNo;
	private String emailAddr;

	public Cust4Search() {
	}

	public Cust4Search(String name, String address, String phoneNo, String emailAddr) {
		this.name = name;
		this.address = address;
		this.phoneNo = phoneNo;
		this.emailAddr = emailAddr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getEmailAddr() {
		return emailAddr;
	}

	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	/**
	 * The suggestion text: the name followed by the phone number, or the name alone.
	 */
	public String getNamePhoneNo() {
		return (name + " " + (phoneNo == null ? "" : phoneNo)).trim();
	}
}
