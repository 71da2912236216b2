/*
 * Base for the HTML reports: subclasses reset the shared buffer, call genHeader, append table rows
 * and rules, call genTail and return the text.
 */
package meldavo.ibiztool.report;

import meldavo.ibiztool.Localer;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;

abstract public class Report {
    /**
     * Replaced by the constructor's array; subclasses pass it unchanged to the store queries.
     */
    protected long[] dates = new long[2];
    /**
     * One buffer per report object, reused by each generate call.
     */
    protected StringBuffer sb = new StringBuffer();
    protected String subject;
    protected int actionType;
    protected int cateType;

    public Report(long[] _dates, String _subject, int _actionType, int _cateType) {
        dates = _dates;
        subject = _subject;
        actionType = _actionType;
        cateType = _cateType;
    }
    abstract public String generate();

    public void cleanUp() {
        sb.setLength(0);
    }

    protected void genHeader() {
        sb.append("<!DOCTYPE html><html><body style='width:620px'><div style='width:100%'>");
        sb.append("<div style='color:#008b8b; font-size:22px'><b>" + SettingsDBStore.getInstance(null).getSettings().getBusinessName() + "</b></div>");
        sb.append("<div style='font-size:17px; text-align: center'>" + subject + "</div>");
        // The printed date is the moment of generation, not a value from dates.
        sb.append("<div style='font-size:16px; text-align: center'>" + Localer.getInstance().strByKey("dateon") + ": " + FormatHelper.YYYY_M_D.format(FormatHelper.getCurrentTime()) + "</div>");
        appendLine2();
    }

    protected void genTail() { sb.append("</div></body></html>"); }

    /**
     * colspan 7 lets the thin rule span any of the tables here, which have at most six columns.
     */
    protected void appendLine() { sb.append("<tr><td colspan='7'><hr style='height:1px;background-color:#585858;margin:0 0 0 0'/></td></tr>"); }
    protected void appendLine2() { sb.append("<div><hr style='height:2px;background-color:#585858;margin:0 0 0 0'/></div>"); }
}
