package meldavo.ibiztool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import meldavo.ibiztool.model.Total;
import meldavo.ibiztool.store.CommodityDBStore;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.GraphDBStore;
import meldavo.ibiztool.store.PurchaseDBStore;
import meldavo.ibiztool.store.ReportDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;
import meldavo.ibiztool.utility.Item4Search;
import meldavo.ibiztool.utility.SearchHelper;

/**
 * Each test starts the app anew on an empty database: the singletons that an earlier test's app
 * left behind are dropped first. The helpers tap, type and move between screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @Before
    public void dropSingletons() throws Exception {
        // The framework's clock (date pickers) starts at 1970: set it to the JDK's, which the app reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A new process builds grouped number formats.
        FormatHelper.IS_GROUPING = true;
        FormatHelper.resetGrouping();
        Class<?>[] singletons = {SellDBStore.class, PurchaseDBStore.class, CommodityDBStore.class,
                GlobalDBStore.class, SettingsDBStore.class, GraphDBStore.class, ReportDBStore.class,
                SearchHelper.class};
        for (Class<?> type : singletons) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The file provider keeps the files folder of the first app it served.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The home screen, started as the launcher starts it. */
    protected MainActivity home() {
        return start(Robolectric.buildActivity(MainActivity.class));
    }

    /** Starts the screen that the last tap on from asked for, as the system would. */
    protected <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T next = (T) start(Robolectric.buildActivity(type, intent));
        return next;
    }

    /** Opens the module behind a home screen tile. */
    protected <T extends Activity> T tile(int tile) throws Exception {
        MainActivity main = home();
        main.findViewById(tile).performClick();
        return follow(main);
    }

    /** Comes back to a screen that stayed under another one: it starts again. */
    protected <T extends Activity> T back(T screen) {
        ActivityController<? extends Activity> c = screens.get(screen);
        c.pause().stop().restart().start().resume();
        idle();
        return screen;
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        T activity = controller.setup().get();
        screens.put(activity, controller);
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    protected void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    protected String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The message of the dialog on screen, after tapping its button (BUTTON_POSITIVE ...). */
    protected String answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        ShadowAlertDialog.reset();
        dialog.getButton(button).performClick();
        idle();
        return message;
    }

    /** The month totals up to this month, as the home screen's chart reads them. */
    protected ArrayList<Total> months() {
        return GraphDBStore.getInstance(RuntimeEnvironment.getApplication()).getPerfChartData();
    }

    protected Total month() {
        return months().get(months().size() - 1);
    }

    /** An account's balance as the account screens show it. */
    protected double account(String name) {
        for (Item4Search acc : SettingsDBStore.getInstance(null).getAccounts()) {
            if (acc.getValue().equals(name)) return acc.getInStock();
        }
        throw new AssertionError(name);
    }

    /** A commodity of the Food category as the commodity fields suggest it. */
    protected Item4Search commodity(String name) {
        for (Item4Search item : GlobalDBStore.getInstance(null).getCommodities4Cate("Food")) {
            if (item.getValue().equals(name)) return item;
        }
        throw new AssertionError(name);
    }

    /** The row view at a position of an expandable list as it is laid out now. */
    protected View row(ExpandableListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
