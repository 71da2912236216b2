package meldavo.ibiztool;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meldavo.ibiztool.store.CommodityDBStore;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.GraphDBStore;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.SearchHelper;

/**
 * Each test starts the app anew on an empty database: the singletons that an earlier test's app
 * left behind are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void dropSingletons() throws Exception {
        Class<?>[] singletons = {SellDBStore.class, PurchaseDBStore.class, CommodityDBStore.class,
                GlobalDBStore.class, SettingsDBStore.class, GraphDBStore.class, ReportDBStore.class,
                SearchHelper.class};
        for (Class<?> type : singletons) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The home screen, started as the launcher starts it. */
    protected MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
