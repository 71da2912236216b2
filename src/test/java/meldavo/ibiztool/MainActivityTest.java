/*
 * Checks the home screen: each module's tile and its image both start that module's screen, and
 * returning to the home screen leaves the chart with as many child views as before.
 */
package meldavo.ibiztool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void eachTileAndItsImageOpenTheirModule() {
        MainActivity main = home();
        int[][] tiles = {
                {R.id.sellBut, R.id.sellImg}, {R.id.purchaseBut, R.id.purchaseImg},
                {R.id.reportsBut, R.id.reportsImg}, {R.id.inventoryBut, R.id.inventoryImg},
                {R.id.settingsBut, R.id.settingsImg}};
        // modules[i] is the screen expected for tiles[i], so the two arrays must stay in the same
        // order.
        Class<?>[] modules = {ListSellActivity.class, ListPurchaseActivity.class,
                ReportActivity.class, ListCategoryActivity.class, SettingsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            for (int view : tiles[i]) {
                main.findViewById(view).performClick();
                assertEquals(modules[i].getName(),
                        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // Coming back to the home screen shows one chart, not one more each time.
        ViewGroup chart = main.findViewById(R.id.chartView);
        int views = chart.getChildCount();
        // back() runs pause through resume, so this covers the path taken on return to the home
        // screen.
        back(main);
        assertEquals(views, chart.getChildCount());
    }
}
