/*
 * Holds one text in three languages, en, zh and zht, set once by the constructor.
 */
package meldavo.ibiztool.utility;

public class Lang {

	private String en;
	private String zh;
	private String zht;

	public Lang(String en, String zh, String zht) {
		this.en = en;
		this.zh = zh;
		this.zht = zht;
	}

	public String getEn() {
		return en;
	}

	public String getZh() {
		return zh;
	}

	public String getZht() {
		return zht;
	}

}
