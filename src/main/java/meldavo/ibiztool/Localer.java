/*
 * Supplies user-interface text in one of three languages: a single shared Localer holds a map from
 * short keys to Lang entries, each carrying an English, a simplified-script Chinese and a
 * traditional-script Chinese text. The first getInstance call creates the instance and fills the
 * map. The constructor is private, so that call is the only way to get an instance, and strByKey
 * therefore always sees a filled map. Each lookup reads the JVM default locale through lang() to
 * pick one of the three texts, and a key missing from the map yields a question mark. The map is
 * filled once and afterwards only read.
 */
package meldavo.ibiztool;

import java.util.HashMap;
import java.util.Locale;

import meldavo.ibiztool.utility.Lang;

public class Localer {
	/**
	 * Fallback returned for unknown keys. A misspelt key shows up as a visible ? in the interface
	 * instead of a null being handed to the caller.
	 */
	private static final String QUESTION_MARK = "?";
	/**
	 * The lone instance, created lazily by getInstance. It is null until the first call and is
	 * never replaced after that.
	 */
	private static volatile Localer instance = null;
	/**
	 * Key-to-translation table shared by all callers. It is static, but it is assigned only in
	 * populateLblDict, which getInstance runs once, and it stays null until that first call.
	 */
	private static volatile HashMap<String,Lang> lblDict = null;
	/**
	 * Private, so no code outside this class can build a second Localer or get one without the
	 * table setup done in getInstance.
	 */
	private Localer() {
		
	}
	/**
	 * Synchronized so that two concurrent first calls cannot both see a null instance. The first
	 * caller creates the object and fills the table while holding the class lock, and later
	 * callers wait and then receive that same object.
	 */
	public static synchronized Localer getInstance() {
		if (instance == null) {
			instance = new Localer();
			// Filling the table here, once, ties it to the instance. Every later strByKey call
			// goes through an instance obtained after this line ran, so lblDict is non-null there.
			populateLblDict();
		}
		return(instance);
	}
	
	/**
	 * Maps the default locale to one of three codes, en, zh or zht, which strByKey compares
	 * against to choose a text.
	 */
	public String lang() {
		// Read on every call rather than cached, so a change to the default locale takes effect on
		// the next lookup without rebuilding the table.
		Locale loc = Locale.getDefault();
		String lang = "en";
		// Only language zh with country CN selects zh. Any other zh locale, such as zh_TW, zh_HK
		// or a bare zh with an empty country, falls to zht on the next line, and every other
		// language keeps en. Examples: en_US gives en, zh_CN gives zh, zh_TW gives zht, fr_FR
		// gives en. Both comparisons ignore case.
		if (loc.getCountry().equalsIgnoreCase("CN") && loc.getLanguage().equalsIgnoreCase("zh")) lang = "zh"; 
		else if (loc.getLanguage().equalsIgnoreCase("zh")) lang = "zht";
		return(lang);
	}
	
	/**
	 * Returns the localized text for a key, or ? when the key is not in the table. The string
	 * comes back exactly as stored: placeholders such as %@, %i and {0}, and embedded newlines,
	 * are left for the caller to substitute or lay out.
	 */
	public String strByKey(String key) {
		// HashMap lookup. A null key or an unknown key gives null here, which leads to the
		// fallback below.
		Lang item = lblDict.get(key);
		// Preset to the fallback, so only a found entry replaces it.
		String ret = QUESTION_MARK;
		if (item != null) {
			// lang() may be called twice, and each call reads the default locale afresh. For zh_CN
			// and key save, the first test matches and getZh supplies the text. For zh_TW the
			// first test fails, the second matches and getZht is used. For en_US, or any locale
			// giving en, both tests fail and getEn supplies Save.
			ret = (lang().equalsIgnoreCase("zh")? item.getZh() : (lang().equalsIgnoreCase("zht")? item.getZht() : item.getEn()));
		}
		return(ret);
	}
	
	/**
	 * Builds the whole table in one pass, with each entry passing its English, simplified-script
	 * and traditional-script texts to Lang in that order. Callers hard-code the keys as plain
	 * lowercase strings, so renaming a key here means changing every caller; otherwise those
	 * callers silently get ?. A key put twice keeps only the later entry, since HashMap.put
	 * replaces the earlier value.
	 */
	private static void populateLblDict() {
		// Replaces the static field with a fresh map. This runs only from getInstance, while the
		// instance is first being set up.
		lblDict = new HashMap<String,Lang>();
		// General command labels come first.
		lblDict.put("menu", new Lang("Menu", "菜单", "菜單"));
		lblDict.put("save", new Lang("Save", "保存", "保存"));
		lblDict.put("cancel", new Lang("Cancel", "放弃", "放棄"));
		lblDict.put("delete", new Lang("Delete", "删除", "刪除"));
		lblDict.put("searsell", new Lang("Search Sells", "查找售出纪录", "查找售出紀錄"));
		lblDict.put("confirm", new Lang("Confirm", "确认", "確認"));
		lblDict.put("memo", new Lang("Memo", "备注", "備註"));
		lblDict.put("memocost", new Lang("Memo/Cost", "备注/费用", "備註/費用"));
		lblDict.put("more", new Lang("More", "其他", "其他"));
		lblDict.put("password", new Lang("Passcode", "密码", "密碼"));
		// pc shares its Chinese texts with password but has a shorter English form. Several such
		// pairs follow, so a key names a context as well as a meaning, and merging two keys would
		// change at least one language's output.
		lblDict.put("pc", new Lang("P.C.", "密码", "密碼"));
		lblDict.put("back", new Lang("Back", "返回", "返回"));
		lblDict.put("styles", new Lang("Styles", "风格", "風格"));
		lblDict.put("modify", new Lang("Edit", "修改", "修改"));
		lblDict.put("ret", new Lang("Ret", "退", "退"));
		lblDict.put("numfmt", new Lang("Numeric Display Format", "数值显示格式", "數值顯示格式"));
		lblDict.put("datastat", new Lang("Data Statistics", "当前数据量", "當前資料量"));
		lblDict.put("showmemo", new Lang("Show Memo In List", "清单上显示备注", "清單上顯示備註"));
		lblDict.put("yes", new Lang("Yes", "是", "是"));
		lblDict.put("no", new Lang("No", "否", "否"));
		
		// Passcode management messages. passfail keeps an embedded newline, so the message breaks
		// across two lines in every language.
		lblDict.put("delpass", new Lang("Turn Passcode Off", "不再使用密码", "不再使用密碼"));
		lblDict.put("setpass", new Lang("Set/Change Passcode", "设置/修改密码", "設置/修改密碼"));
		lblDict.put("newpass", new Lang("Enter new passcode", "请输入新密码", "請輸入新密碼"));
		lblDict.put("entpass", new Lang("Enter passcode", "请输入密码", "請輸入密碼"));
		lblDict.put("entpass2", new Lang("Enter passcode to sign in", "请输入登录密码", "請輸入登入密碼"));
		lblDict.put("forpass", new Lang("I Forgot the Passcode", "我忘了密码", "我忘了密碼"));
		lblDict.put("automode", new Lang("Automatically Sign Out", "自动注销", "自動登出"));
		lblDict.put("manumode", new Lang("Sign Out in Settings", "在设置里注销", "在設定裏登出"));
		lblDict.put("wrongpass", new Lang("Wrong passcode, please try again", "密码不对，请重新输入", "密碼不對，請重新輸入"));
		lblDict.put("passagain", new Lang("Re-enter new passcode", "请再次输入新密码", "請再次輸入新密碼"));
		lblDict.put("passfail", new Lang("The two passcodes don't match.\nFailed to set/change passcode!", "二次密码不一致，\n设置/修改密码失败!", "二次密碼不一致，\n設置/修改密碼失敗!"));
		lblDict.put("passcreated", new Lang("Passcode has been created/changed", "已设置/修改密码", "已設置/修改密碼"));
		// strByKey does not replace the %@ token. Whatever shows this text has to substitute the
		// email address itself, or the token appears literally.
		lblDict.put("passnote", new Lang("The passcode has been sent to email box:\n%@ \nIf the email could not be found in inbox, please check junk mail box", "密码已被发送到邮箱:\n%@\n如果你在收件箱中找不到此邮件，请查看垃圾邮件箱", "密碼已被發送到郵箱:\n%@\n如果你在收件箱中找不到此郵件，請查看垃圾郵件箱"));
		lblDict.put("passdeleted", new Lang("Passcode has been deleted", "密码已被删除", "密碼已被刪除"));

		// Labels for interface style choices and the main menu entries.
		lblDict.put("listview", new Lang("List View", "清单风格", "清單風格"));
		lblDict.put("editview", new Lang("Edit View", "编辑风格", "編輯風格"));
		lblDict.put("butstyle", new Lang("Button Style", "按钮风格", "按鈕風格"));
		lblDict.put("sellcs", new Lang("Sell Commodities or Services", "售出货品或服务", "售出貨品或服務"));
		lblDict.put("purchasecs", new Lang("Purchase Commodities or Services", "购入货品或服务", "購入貨品或服務"));
		lblDict.put("tuinventory", new Lang("Track and Update Inventory", "查询和更新库存", "查詢和更新庫存"));
		lblDict.put("greport", new Lang("Generate Reports / Select Charts", "生成报表、选择图表", "生成報表、選擇圖表"));
		lblDict.put("csettings", new Lang("Change Settings / Manage Data", "改变设置、管理数据", "改變設定、管理資料"));
		lblDict.put("cstyles", new Lang("Change Interface Styles", "改变界面风格", "改變界面風格"));

		// Dashboard headings and inventory notes. daysnote carries trailing blank lines only in
		// its Chinese variants, so its spacing differs by language.
		lblDict.put("perftitle", new Lang("Performance over Last 12 Months", "近十二个月业绩", "近十二個月業績"));
		lblDict.put("sell30", new Lang("Sells over Last 30 Days", "近三十日售出", "近三十日售出"));
		lblDict.put("inven5", new Lang("Inventory w/ Highest Value", "金额最大库存", "金額最大庫存"));
		lblDict.put("rece5", new Lang("Receivable w/ Highest Amount", "金额最大应收款", "金額最大應收款"));
		lblDict.put("best5", new Lang("Best Sells over Last 3 Months", "近三个月最大售出金额之货品/服务", "近三個月最大售出金額之貨品/服務"));
		lblDict.put("nosell5", new Lang("Stale Commodities/Services", "最久无售出之货品/服务", "最久無售出之貨品/服務"));
		lblDict.put("ttldays", new Lang("Totaling Days in Inventory", "库存界面的出入库汇总天数", "庫存界面的出入庫匯總天數"));
		lblDict.put("daysnote", new Lang("If Inventory interface is running not smoothly, you can select 0 totaling day, or delete old data", "假如库存界面运行不流畅，请选择0汇总天数，或者删除旧数据\n\n", "假如庫存界面運行不流暢，請選擇0匯總天數，或者刪除舊數據\n\n"));
		lblDict.put("amtonlpp", new Lang("Price is for last purchasing", "价格为最近进货价", "價格為最近進貨價"));
		lblDict.put("lppused", new Lang("* Last purchase price is used to calculate the margin", "＊计算差价额采用了售出时的最近进货价", "＊計算差價額采用了售出時的最近進貨價"));
        lblDict.put("lppused2", new Lang("* Last purchase price is used to calculate the inventory value", "＊计算库存价值采用了最近进货价", "＊計算庫存價值采用了最近進貨價"));

		// The count 50 is written into each string rather than passed as a placeholder, so showing
		// a different count needs new texts in all three languages.
		lblDict.put("prev50", new Lang("Prev 50", "前50项", "前50項"));
        lblDict.put("next50", new Lang("Next 50", "后50项", "後50項"));
        lblDict.put("newer50", new Lang("Newer 50", "新50项", "新50項"));
        lblDict.put("older50", new Lang("Older 50", "旧50项", "舊50項"));
        // notfullpaid and notfullpaid2 share the English text but differ in Chinese: one is for
        // money still to be received, the other for money still to be paid. They are not
        // interchangeable.
        lblDict.put("notfullpaid", new Lang("Not Fully Paid", "款未收清", "款未收清"));
        lblDict.put("notfullpaid2", new Lang("Not Fully Paid", "款未付清", "款未付清"));
        lblDict.put("notallrecd", new Lang("Not All Received", "货未全收", "貨未全收"));
        lblDict.put("notalldelvd", new Lang("Not All Delivered", "货未全发", "貨未全發"));
		lblDict.put("bydates", new Lang("By Dates", "按日期搜索", "按日期搜索"));
		lblDict.put("seldates", new Lang("Select Dates", "选择日期区间", "選擇日期區間"));
		
        // Backup, restore and email texts.
        lblDict.put("setinginfo2", new Lang("Deleting old data makes the app run smoothly and save battery", "删除旧数据能让此应用运行更流畅并省电池", "刪除舊資料能讓此應用運行更流暢並省電池"));
        lblDict.put("setinginfo3", new Lang("● Database is backed up as a file: \n'iBiz-yyMMddhhmmss'\n● The backup folder is iBizTool\n● Please backup database before upgrading the app", "● 数据库被备份成文件，文件名为：\niBiz-年月日时分秒\n● 备份文件夹是 iBizTool\n● 请每次在做软件升级前务必备份数据库", "● 資料庫被備份成文檔，文檔名為：\niBiz-年月日時分秒\n● 備份文檔夾是 iBizTool\n● 請每次在做軟體升級前務必備份資料庫"));
        lblDict.put("datanote", new Lang("If device's fingerprint or passcode lock is not used, for the sake of data security, the email addrss for this app should be different from the one being used for this device", "假如你没有开启本机的指纹锁或密码锁功能，出于数据安全性考虑，你用于此程序的邮箱最好与你iPad/iPhone所使用的邮箱不是同一邮箱\n\n", "假如你沒有開啟本機的指紋鎖或密碼鎖功能，出於數據安全性考慮，你用於此程序的郵箱最好與你iPad/iPhone所使用的郵箱不是同一郵箱\n\n"));
        lblDict.put("bakupsub", new Lang("iBus Tool Receivable/Payable Data Backup", "i生意应收应付数据备份", "i生意應收應付資料備份"));
        lblDict.put("thanks", new Lang("Thanks for your business!", "感谢你光顾我们的生意！", "感謝你光顧我們的生意!"));
        lblDict.put("forinfo", new Lang("Contact Phone No: ", "联系电话： ", "聯系電話： "));
		lblDict.put("backup", new Lang("Backup", "备份数据", "備份資料"));
        lblDict.put("backup2email", new Lang("Backup Receivalbe/Payable", "备份应收应付数据", "備份應收應付數據"));
        lblDict.put("backup2db", new Lang("Backup Database to SD Card", "备份数据库至SD卡", "備份資料庫至SD卡"));
        lblDict.put("restore4db", new Lang("Restore Database from SD Card", "从SD卡中恢复数据库", "從SD卡中恢復資料庫"));
        lblDict.put("sdcfailed", new Lang("Failed to access sd card", "读写SD卡失败", "讀寫SD卡失敗"));
        lblDict.put("dbbakedup", new Lang("Database has been backed up in sd card as a file: ", "数据库已备份在SD卡，备份文件名： ", "數據庫已備份在SD卡，備份文件名： "));
        // {0} is a MessageFormat-style index that strByKey leaves in place, so the file name has
        // to be formatted in after lookup.
        lblDict.put("confrest", new Lang("Please confirm you use '{0}' to restore database", "请确认你用文件'{0}'来恢复数据库", "請確認你用文檔'{0}'來恢復資料庫"));
        lblDict.put("dbrestored", new Lang("Database has been restored", "数据库已恢复", "資料庫已恢復"));
        
        // Old-data deletion texts.
        lblDict.put("delolddata", new Lang("Delete Old Data", "删除旧数据", "刪除舊資料"));
        lblDict.put("olddatadeled", new Lang("Old data has been deleted", "已删除旧数据", "已刪除舊資料"));
        // Two %i tokens. In the Chinese texts the first precedes the year character and the second
        // the month character, and the English text uses the same token order, so one argument
        // order serves all three languages.
        lblDict.put("delperiod", new Lang("Delete data older than and in %i/%i", "删除%i年%i月及以前的数据", "刪除%i年%i月及以前的資料"));
		
        // Entry prompts for bills and items.
        lblDict.put("adddeal", new Lang("Add Bill", "加单子", "加單子"));
        lblDict.put("addcomm", new Lang("Add commodity/service", "加货品/服务", "加貨品/服務"));
        lblDict.put("dateerr2", new Lang("Date should not be earlier than year 2013", "日期不应早于2013年", "日期不應早於2013年"));
		
        lblDict.put("samplechart", new Lang("Sample Chart", "样板图", "樣板圖"));
		lblDict.put("name", new Lang("Name", "名称", "名稱"));
		lblDict.put("sell", new Lang("Sell", "售出", "售出"));
		lblDict.put("purchase", new Lang("Purchase", "购入", "購入"));
		lblDict.put("purc", new Lang("Purc", "购入", "購入"));
		lblDict.put("purchaseamt", new Lang("Purc Amt", "购入金额", "購入金額"));
		lblDict.put("inventory", new Lang("Inventory", "库存", "庫存"));
        lblDict.put("settings", new Lang("Settings", "设置", "設定"));
		lblDict.put("reports", new Lang("Reports", "报表", "報表"));
		lblDict.put("report", new Lang("Report", "报表", "報表"));
		
        lblDict.put("dateon", new Lang("Created On", "生成日期", "生成日期"));
		// Report titles. Several keys ending in 2 keep the Chinese text of their base key and
		// change only the English wording, as purcdtlrpt2 and marginsumrpt2 do, while custacc2 and
		// suppacc2 differ in every language.
		lblDict.put("cashflowrpt", new Lang("Cash Flow", "现金流", "現金流"));
		lblDict.put("selldtlrpt", new Lang("Sell Details", "售出明细", "售出明細"));
		lblDict.put("purcdtlrpt", new Lang("Purchase Details", "购入明细", "購入明細"));
		lblDict.put("sellsumrpt", new Lang("Sell Summary", "售出汇总", "售出匯總"));
        lblDict.put("purcsumrpt", new Lang("Purchase Summary", "购入汇总", "購入匯總"));
        lblDict.put("purcdtlrpt2", new Lang("Purc Details", "购入明细", "購入明細"));
        lblDict.put("purcsumrpt2", new Lang("Purc Summary", "购入汇总", "購入匯總"));
        
        lblDict.put("receivable", new Lang("Receivable", "应收款", "應收款"));
		lblDict.put("costdtlrpt", new Lang("Cost Details", "成本费用明细", "成本費用明細"));
        lblDict.put("marginsumrpt", new Lang("Margin Sum", "利润月汇总", "利潤月匯總"));
        lblDict.put("marginsumrpt2", new Lang("Margin Monthly Summary", "利润月汇总", "利潤月匯總"));
		lblDict.put("custacc", new Lang("Cust Accounts", "客户帐", "客戶帳"));
        lblDict.put("commacc", new Lang("Commodity History", "货品出入记录", "貨品出入記錄"));
		lblDict.put("suppacc", new Lang("Supp Accounts", "供货商帐", "供貨商帳"));
        lblDict.put("custacc2", new Lang("Sell Details by Customer", "客户售出明细帐", "客戶售出明細帳"));
        lblDict.put("suppacc2", new Lang("Purchase Details by Supplier", "供货商购入明细帐", "供貨商購入明細帳"));
        
        // sendacct and sendhist share the English text Email History but differ in Chinese, as do
        // printacct and printhist. Looking entries up by English text alone would not tell them
        // apart.
        lblDict.put("sendinvoice", new Lang("Email Invoice", "邮件发送发票", "郵件發送發票"));
        lblDict.put("printinvoice", new Lang("Show Invoice", "显示发票", "顯示發票"));
        lblDict.put("sendreceipt", new Lang("Email Receipt", "邮件发送收据", "郵件發送收據"));
        lblDict.put("printreceipt", new Lang("Show Receipt", "显示收据", "顯示收據"));
        lblDict.put("inclmemo", new Lang("Includes Memo", "包含备注", "包含備註"));
        lblDict.put("emailrpt", new Lang("Email Report", "邮件发送报表", "郵件發送報表"));
		lblDict.put("showrpt", new Lang("Show Report", "显示报表", "顯示報表"));
		lblDict.put("sendacct", new Lang("Email History", "邮件发送对帐单", "郵件發送對帳單"));
        lblDict.put("printacct", new Lang("Print History", "打印对帐单", "打印對帳單"));
		lblDict.put("sendhist", new Lang("Email History", "邮发出入记录", "郵發出入記錄"));
        lblDict.put("printhist", new Lang("Print History", "打印出入记录", "打印出入記錄"));
		
		// Field labels for dates, documents, totals and payments. margin and margin2, and
		// newbalance and newbalance2, likewise share English and differ in Chinese.
		lblDict.put("year", new Lang("Year", "年", "年"));
		lblDict.put("month", new Lang("Month", "月", "月"));
		lblDict.put("period", new Lang("Period", "年月份", "年月份"));
		lblDict.put("day", new Lang("Day", "日", "日"));
		lblDict.put("date", new Lang("Date", "日期", "日期"));
		lblDict.put("invoiceno", new Lang("Invoice No", "发票号码", "發票號碼"));
		lblDict.put("seqno", new Lang("Seq No", "流水号", "流水號"));
		lblDict.put("billto", new Lang("Bill To", "付款人", "付款人"));
		lblDict.put("page", new Lang("Page", "页", "頁"));
		lblDict.put("total", new Lang("Total", "总计", "總計"));
		lblDict.put("tax", new Lang("Tax", "税", "稅"));
		lblDict.put("subtotal", new Lang("Subtotal", "合计", "合計"));
		lblDict.put("grandtotal", new Lang("Grand Total", "全部总计", "全部總計"));
        lblDict.put("grandsubtotal", new Lang("Grand Subtotal", "全部合计", "全部合計"));
		lblDict.put("oldcatename", new Lang("Old Category Name", "原类别名", "原類別名"));
		lblDict.put("newcatename", new Lang("New Category Name", "现类别名", "現類別名"));
		lblDict.put("modicatename", new Lang("Change Cate Name", "修改类别名", "修改類別名"));
		lblDict.put("cost", new Lang("Cost", "成本", "成本"));
		lblDict.put("expense", new Lang("Expense", "费用", "費用"));
		lblDict.put("margin", new Lang("Margin", "盈利", "盈利"));
		lblDict.put("margin2", new Lang("Margin", "差价额", "差價額"));
		lblDict.put("recpayment", new Lang("Receive Payment", "收款", "收款"));
		lblDict.put("balance", new Lang("Balance", "余款", "余款"));
		lblDict.put("nowpay", new Lang("Now Paying", "此次付款", "此次付款"));
		lblDict.put("nowreceive", new Lang("Now Receiving", "此次收款", "此次收款"));
		lblDict.put("newbalance", new Lang("New Balance", "收后余款", "收後余款"));
		lblDict.put("newbalance2", new Lang("New Balance", "付后余款", "付後余款"));
		lblDict.put("updateinv", new Lang("Update Inventory", "库存修正", "庫存修正"));
		lblDict.put("nocontinfo", new Lang("No contact info", "无联系信息", "無聯系信息"));
        lblDict.put("invoice", new Lang("Invoice", "发票", "發票"));
        lblDict.put("receipt", new Lang("Receipt", "收据", "收據"));
        lblDict.put("charts", new Lang("Charts", "图表", "圖表"));
        
		lblDict.put("goodluck", new Lang("Good Luck!", "生意兴隆！", "生意興隆!"));
        lblDict.put("accname", new Lang("Account Name", "帐户名称", "帳戶名稱"));
		lblDict.put("surplus", new Lang("Balance", "余额", "余額"));
		lblDict.put("cash", new Lang("Cash", "现金", "現金"));
		lblDict.put("businame", new Lang("Business Name", "你的生意名号", "你的生意名號"));
		lblDict.put("address", new Lang("Address", "地址", "地址"));
		lblDict.put("taxrate", new Lang("Tax Rate(%)", "税率(%)", "稅率(%)"));
		lblDict.put("taxrate2", new Lang("Tax %", "税率%", "稅率%"));
		lblDict.put("taxrates", new Lang("Sales Tax Rate(%)", "销售税(%)", "銷售稅(%)"));
		lblDict.put("taxratep", new Lang("Purc Tax Rate(%)", "购买税(%)", "購買稅(%)"));
        lblDict.put("lastbakup", new Lang("Last Backup", "最后备份", "最後備份"));
		lblDict.put("hrsago", new Lang("hour(s) ago", "小时以前", "小時以前"));
		lblDict.put("selllist", new Lang("Sell List", "售出清单", "售出清單"));
		lblDict.put("sellitem", new Lang("Sell Item", "售出项目", "售出項目"));
        lblDict.put("recentsells", new Lang("All Sells", "所有售出", "所有售出"));
        lblDict.put("instock", new Lang("In Stock", "库存", "庫存"));
		lblDict.put("delivered", new Lang("Delivered", "出库", "出庫"));
		lblDict.put("received", new Lang("Received", "入库", "入庫"));
		// delivered2 and received2 are one-character forms of delivered and received.
		lblDict.put("delivered2", new Lang("D", "出", "出"));
		lblDict.put("received2", new Lang("R", "入", "入"));
		lblDict.put("entercost", new Lang("Enter the Amount", "[请输入金额", "[請輸入金額"));
		lblDict.put("recvdpay", new Lang("Received", "售出收款", "售出收款"));
		lblDict.put("paidpay", new Lang("Paid", "购入收款", "購入收款"));
		lblDict.put("diff", new Lang("Surplus", "差额", "差額"));
		lblDict.put("adjinstock", new Lang("Adjusted In Stock", "清点后库存", "清點後庫存"));
        lblDict.put("lowerlimit", new Lang("Lower Limit", "库存底限", "庫存底限"));
        lblDict.put("ll", new Lang("L. Limit", "底限", "底限"));
		lblDict.put("invvalue", new Lang("Inv Value", "库存价值", "庫存價值"));
		lblDict.put("customer", new Lang("Customer", "客户", "客戶"));
		lblDict.put("custname", new Lang("Customer Name", "客户名", "客戶名"));
		lblDict.put("anonymous", new Lang("Anonymous", "不记名", "不記名"));
		lblDict.put("phoneno", new Lang("Phone No", "电话号码", "電話號碼"));
		lblDict.put("emailaddr", new Lang("Email@", "电子邮箱", "電子郵箱"));
		lblDict.put("pnoeaddr", new Lang("Phone No/Email@", "电话号码/电子邮箱", "電話號碼/電子郵箱"));
		lblDict.put("from", new Lang("From", "起始", "起始"));
		lblDict.put("to", new Lang("To", "终止", "終止"));
		lblDict.put("fromdate", new Lang("From Date", "起始日期", "起始日期"));
		lblDict.put("todate", new Lang("To Date", "终止日期", "終止日期"));
		lblDict.put("wide", new Lang("Normal", "宽格式", "寬格式"));
		lblDict.put("narrow", new Lang("Compact", "窄格式", "窄格式"));
		lblDict.put("email", new Lang("Email", "至邮箱", "至郵箱"));
		lblDict.put("nocate", new Lang("No Cate", "无类别", "無類別"));

		lblDict.put("catel", new Lang("Cate L", "类别左", "類別左"));
		lblDict.put("cater", new Lang("Cate R", "类别右", "類別右"));
		lblDict.put("phoratio", new Lang("Image's w/h ratio: iPhone4(6.7/10); iPhone5(5.6/10)", "自备图片最佳宽高比例: iPhone4(6.7/10); iPhone5(5.6/10)", "自備圖片最佳寬高比例: iPhone4(6.7/10); iPhone5(5.6/10)"));

        lblDict.put("shippingaddr", new Lang("Delivery/Service Address", "送货/服务地址", "送貨/服務地址"));
		lblDict.put("amount", new Lang("Amount", "金额", "金額"));
		lblDict.put("sellinfo1", new Lang("Commodity/service name could be appended with unit of measure", "将单位加在货品/服务名称后, 如:\n雅培奶粉 500g装", "將單位加在貨品/服務名稱後, 如:\n雅培奶粉 500g裝"));
		lblDict.put("sellinfo2", new Lang("Revising commodity/service name should be done in Inventory", "更改现有货品/服务名称，应在库存界面里进行", "更改現有貨品/服務名稱，應在庫存界面裏進行"));
        lblDict.put("category", new Lang("Category", "类别", "類別"));
		lblDict.put("commodity", new Lang("Commodity/Service", "货品/服务", "貨品/服務"));
		lblDict.put("commodity2", new Lang("Commodity", "货品/服务", "貨品/服務"));
		lblDict.put("quantity", new Lang("Quantity", "数量", "數量"));
		lblDict.put("qty", new Lang("Qty", "数量", "數量"));
        lblDict.put("deliveredqty", new Lang("Delivered Qty", "已交付数量", "已交付數量"));
        lblDict.put("undelivered", new Lang("Un-delvd", "未交付", "未交付"));
		lblDict.put("price", new Lang("Price", "价格", "價格"));
		lblDict.put("aveprice", new Lang("Ave Pri", "均价", "均價"));
        lblDict.put("pricels", new Lang("Last Sold", "最近出价", "最近出價"));
		lblDict.put("pricelp", new Lang("Last Purc", "最近进价", "最近進價"));
        lblDict.put("lp2supp", new Lang("Last Price From Supplier", "上次从此供货商进价", "上次從此供貨商進價"));
		lblDict.put("lp2cust", new Lang("Last Price To Customer", "上次出给此客户价", "上次出給此客戶價"));
        
		lblDict.put("expeaddr", new Lang("Export Email Addresses", "导出客户电邮地址", "導出客戶電郵地址"));
        
		lblDict.put("supplier", new Lang("Supplier", "供货商", "供貨商"));
		lblDict.put("suppname", new Lang("Supplier Name", "供货商名", "供貨商名"));
        lblDict.put("costname", new Lang("Expense Name", "费用名", "費用名"));
        lblDict.put("searpurchase", new Lang("Search Purchases", "查找购入纪录", "查找購入紀錄"));
        lblDict.put("paypayment", new Lang("Pay Purchase", "付款", "付款"));
        lblDict.put("purchaseitem", new Lang("Purchase Item", "购入项目", "購入項目"));
        lblDict.put("receivedqty", new Lang("Received Qty", "已收到数量", "已收到數量"));
        lblDict.put("purchaselist", new Lang("Purchase List", "购入清单", "購入清單"));
        lblDict.put("unreceived", new Lang("Unreceived", "未收到", "未收到"));
        lblDict.put("recentpurchases", new Lang("All Purchases", "所有购入", "所有購入"));
        lblDict.put("pickingaddr", new Lang("Picking Address", "取货地址", "取貨地址"));
		lblDict.put("costaddr", new Lang("Cost Address", "费用地址", "費用地址"));
        // The 501 prefix is a naming rule stated to the user in these texts. This table only
        // describes the rule; nothing in this file checks it.
        lblDict.put("suppinfo", new Lang("Expense Name must start with 501, e.g. 501 Rent Fee, 501 Utilities", "费用名称必须以501打头，如：501店租、501劳务费、501运输费", "費用名稱必須以501打頭，如：501店租、501勞務費、501運輸費"));
        lblDict.put("delconfirm", new Lang("Please confirm the data deletion", "请确认数据删除", "請確認資料刪除"));
        lblDict.put("removeitems", new Lang("You have to remove the item(s) first", "你必须先删除所有项目", "你必須先刪除所有項目"));
        lblDict.put("refundnote", new Lang("Negative balance is for refunding", "负余额为退款", "負余額為退款"));
        lblDict.put("delsellconfirm", new Lang("If you did receiving payment for this item, you need to do refunding in Receive Payment interface afterwards\n\nPlease confirm the data deletion", "假如你已经为此项目作了收款操作，你必须随后去收款界面作退款操作\n\n请确认数据删除", "假如你已經為此項目作了收款操作，你必須隨後去收款界面作退款操作\n\n請確認數據刪除"));
        lblDict.put("delpurcconfirm", new Lang("If you did paying purchase for this item, you need to do refunding in Pay Purchase interface afterwards\n\nPlease confirm the data deletion", "假如你已经为此项目作了付款操作，你必须随后去付款界面作接收还款操作\n\n请确认数据删除", "假如你已經為此項目作了付款操作，你必須隨後去付款界面作接收還款操作\n\n請確認數據刪除"));
        lblDict.put("delcommconfirm", new Lang("This action will delete the commodity/service information and its sell/purchase data completely\n\nPlease confirm the data deletion", "此操作将完全删除此货品的信息及其售出和购入数据\n\n请确认数据删除", "此操作將完全刪除此貨品的信息及其售出和購入數據\n\n請確認數據刪除"));
        lblDict.put("dealnottoday", new Lang("This bill is not for today, please select the action", "此为往日单子，请选择操作", "此為往日單子，請選擇操作"));
        lblDict.put("newdeal", new Lang("Create New Bill", "为客户生成新单子", "為客戶生成新單子"));
        lblDict.put("newdeal2", new Lang("Create New Bill", "为供货商生成新单子", "為供貨商生成新單子"));
        lblDict.put("additem", new Lang("Add Item for the Bill", "为此单子追加项目", "為此單子追加項目"));
        lblDict.put("entermemo", new Lang("Tap the icon to edit memo, expense and date", "点击图标可编辑备注、费用和日期", "點擊圖標可編輯備註、費用和日期"));
        lblDict.put("entercate", new Lang("Please enter category", "请输入类别", "請輸入類別"));
        lblDict.put("selectcate", new Lang("Select Category", "选择类别", "選擇類別"));
        lblDict.put("entercomm", new Lang("Please enter commodity/service", "请输入货品/服务名", "請輸入貨品/服務名"));
        lblDict.put("commnamedup", new Lang("Commodity/service name already existed", "货品/服务名已存在", "貨品/服務名已存在"));
        lblDict.put("enterprice", new Lang("Please enter valid price", "请输入价格", "請輸入價格"));
        lblDict.put("enterqty", new Lang("Please enter valid quantity", "请输入数量", "請輸入數量"));
        lblDict.put("enterdqty", new Lang("Please enter valid delivered qty", "请输入已交付数量", "請輸入已交付數量"));
        lblDict.put("enterrqty", new Lang("Please enter valid received qty", "请输入已接收数量", "請輸入已接收數量"));
        lblDict.put("entercustname", new Lang("Please enter customer name", "请输入客户名", "請輸入客戶名"));
        lblDict.put("entersuppname", new Lang("Please enter supplier name", "请输入供货商名", "請輸入供貨商名"));
        lblDict.put("enterphoneno", new Lang("Please enter phone number", "请输入电话号码", "請輸入電話號碼"));
        // cnameonly states the converse of suppinfo: names starting with 501 are reserved for
        // expenses.
        lblDict.put("cnameonly", new Lang("Name starting with 501 is for cost only", "以501打头的名称只能用于费用", "以501打頭的名稱只能用於費用"));
        lblDict.put("wallpaper", new Lang("Wallpapers", "墙纸", "墻紙"));
		lblDict.put("itemicon", new Lang("Item Icons", "货品/服务图标", "貨品/服務圖標"));
		lblDict.put("bgtrans", new Lang("Background Transparency", "背景透明度", "背景透明度"));
		lblDict.put("plssetvalea", new Lang("Please enter valid email address", "请输入正确格式的邮箱地址", "請輸入正確格式的郵箱地址"));
        lblDict.put("plssetea", new Lang("Please enter the email address", "请输入邮箱地址", "請輸入郵箱地址"));
        lblDict.put("plsconfemail", new Lang("Please properly configure to use the device's email function", "请正确配置使用此设备的邮件功能", "請正確配置使用此設備的郵件功能"));
        lblDict.put("wpchanged", new Lang("Wallpaper changed", "墙纸已改", "墻紙已改"));
        lblDict.put("stylechanged", new Lang("Style changed", "风格已改", "風格已改"));
        lblDict.put("myownwp", new Lang("My Own", "自备", "自備"));
        lblDict.put("settingssaved", new Lang("Settings are saved", "设置已保存", "設定已保存"));
        // List section headers. The surrounding dashes are part of the stored text in all three
        // languages.
        lblDict.put("custwithbal", new Lang("- Customers with Balance -", "- 款未收清的客户 -", "- 款未收清的客戶 -"));
		lblDict.put("sellwithund", new Lang("- Sells with Undelivered -", "- 未交付的货品/服务 -", "- 未交付的貨品/服務 -"));
		lblDict.put("suppwithbal", new Lang("- Suppliers with Balance -", "- 款未付清的供货商 -", "- 款未付清的供貨商 -"));
		lblDict.put("purcwithunr", new Lang("- Purchases with Unreceived -", "- 未接收的货品/服务 -", "- 未接收的貨品/服務 -"));
		lblDict.put("purmybiz", new Lang("Please connect to network to upgrade this program", "请连接网络后再升级", "請連接網絡後再升級"));
		lblDict.put("buy", new Lang("Remove Ad Banners $1.00", "移去广告条 $1.00", "移去廣告條 $1.00"));
		lblDict.put("restore", new Lang("Restore", "恢复正式版", "恢復正式版"));
		lblDict.put("signout", new Lang("Sign Out", "注销", "登出"));
		lblDict.put("offifunc", new Lang("This function is for official version", "此为正式版功能", "此為正式版功能"));

		lblDict.put("lastsdate", new Lang("Last Sold", "最后售出", "最後售出"));
		
        // Edition, trial and expiry texts. buymsg carries a %i that strByKey returns unfilled.
        lblDict.put("free", new Lang("Free", "免费版", "免費版"));
        lblDict.put("official", new Lang("Official", "正式版", "正式版"));
        lblDict.put("appname", new Lang("iBiz", "i生意", "i生意"));
		lblDict.put("ok", new Lang("OK", "好", "好"));
		lblDict.put("adbar", new Lang("iBizTool iPhone & iPad versions are also available in Apple app store", "i生意的iPhone和iPad版可在苹果应用店中获取", "i生意的iPhone和iPad版可在蘋果應用店中獲取"));
		lblDict.put("buymsg", new Lang("Remaining days of your trial: %i", "你的剩余试用天数：%i", "你的剩余試用天數：%i"));
        lblDict.put("expirymsg", new Lang("Trial is expired. You can continue to use most functions of Sell, Purchase and Inventory modules.\n\nThanks!", "　　免费试用期已过。你可继续无限制使用该程序核心模块（售出、购入和库存）的大部分功能。\n\n　　相互理解！", "　　免費試用期已過，你可繼續無限制使用該程序核心模塊（售出、購入和庫存）的大部分功能。\n\n　　祝好運!"));
        // epfailed1 and epfailed2 both report a failed passcode email and differ only by cause:
        // one blames the mail service, the other network connectivity.
        lblDict.put("epfailed1", new Lang("Failed to email you the passcode due to emailing service is having technical issue. Please try again later", "由于邮件服务器技术故障，邮件发送密码失败。请稍后再试", "由於郵件服務器技術故障，郵件發送密碼失敗。請稍後再試"));
        lblDict.put("epfailed2", new Lang("Failed to email you the passcode. Please make sure the device is connected to network and try again later", "邮件发送密码失败。请确认网络连接无误，稍后再试", "郵件發送密碼失敗。請確認網絡連接無誤，稍後再試"));
	}
}
