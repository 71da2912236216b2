package meldavo.ibiztool.utility;

/**
 * Holds what the sales, purchase and inventory lists load: the search mode, its keyword, the page
 * (from 1) and the date range of a date search.
 */
public class SearchHelper {

	private static volatile SearchHelper instance = null;

	private int searchBy;
	private String keyword = "";
	private int pageNo = 1;
	private long[] dates = new long[2];

	private SearchHelper() {
	}

	public static SearchHelper getInstance() {
		if (instance == null) {
			instance = new SearchHelper();
		}
		return instance;
	}

	public int getSearchBy() {
		return searchBy;
	}

	public void setSearchBy(int searchBy) {
		this.searchBy = searchBy;
	}

	/**
	 * Never null: the stores upper-case it, and modes 5 and 7 set no keyword.
	 */
	public String getKeyword() {
		return keyword == null ? "" : keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public long[] getDates() {
		return dates;
	}

	public void setDates(long[] dates) {
		this.dates = dates;
	}
}
