/*
 * Robolectric tests that drive the Settings screen, the accounts screen reached through Backup,
 * the email backup and the database backup and restore, then check the effects in the sell list,
 * the payment screen and the stores. The helper settings() feeds backup(), and bill() puts one
 * customer with one sale into SellDBStore so that the lists and summaries have data. State is
 * shared through the app's singletons, such as the three DB stores, Localer and
 * FormatHelper.IS_GROUPING, so each test reads back what earlier steps wrote.
 */
package meldavo.ibiztool;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;

import meldavo.ibiztool.model.Customer;
import meldavo.ibiztool.model.Sell;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.SellDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.FormatHelper;

public class SettingsTest extends AppTest {

    /** The Settings tile with a valid business email typed in. */
    private SettingsActivity settings() throws Exception {
        // A valid email is typed because the first test shows that saving with none, or with
        // "shop@", only raises an alert.
        SettingsActivity settings = tile(R.id.settingsBut);
        type(settings, R.id.txtEmailAddr, "shop@example.com");
        return settings;
    }

    /** Settings, then Backup: saves the settings first. */
    private BackupActivity backup() throws Exception {
        // Backup is reached only through Settings, so the settings must pass the email check
        // first.
        SettingsActivity settings = settings();
        tap(settings, R.id.butBackup);
        return follow(settings);
    }

    private Customer bill(String name, double price) {
        Customer c = new Customer();
        c.setName(name);
        // An empty phone makes the sell list label just the name plus a space, "Ann ", as the last
        // test expects.
        c.setPhoneNo("");
        c.setCreated(System.currentTimeMillis());
        SellDBStore.getInstance(null).saveCustomer(c);
        Sell s = new Sell();
        s.setCategory("Food");
        s.setName("Tea");
        s.setPrice(price);
        s.setQuantity(1);
        // Passing the customer ties the sale to them. With quantity 1, the price alone is the
        // amount owed.
        SellDBStore.getInstance(null).saveSell(s, c);
        return c;
    }

    @Test
    public void businessSettingsAreSavedAndTheNumberFormatShowsElsewhere() throws Exception {
        SettingsActivity form = tile(R.id.settingsBut);
        // With no email, the save shows "plssetea". Later a malformed one shows "plssetvalea" and
        // the form stays open.
        tap(form, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("plssetea"), answer(BUTTON_POSITIVE));
        type(form, R.id.txtEmailAddr, "shop@");
        tap(form, R.id.butSave);
        assertEquals(Localer.getInstance().strByKey("plssetvalea"), answer(BUTTON_POSITIVE));
        assertFalse(form.isFinishing());

        type(form, R.id.txtName, "Corner Shop");
        type(form, R.id.txtPhoneNo, "555-0000");
        type(form, R.id.txtEmailAddr, "shop@example.com");
        type(form, R.id.txtAddress, "1 Main St");
        type(form, R.id.txtAddress2, "Springfield");
        type(form, R.id.txtSTaxRate, "5");
        type(form, R.id.txtPTaxRate, "8");
        // Second number format: after saving, a price of 1234.5 shows as " 1234.50 x 1", with two
        // decimals, no grouping separator and then the quantity.
        tap(form, R.id.radFmt2);
        tap(form, R.id.butSave);
        assertTrue(form.isFinishing());

        bill("Ann", 1234.5);
        // The next start reads what was saved.
        FormatHelper.IS_GROUPING = true;
        // Grouping is forced on before the reset, so the plain "1234.50" later can only come from
        // the saved format.
        FormatHelper.resetGrouping();
        SettingsActivity again = tile(R.id.settingsBut);
        assertEquals("Corner Shop", text(again, R.id.txtName));
        assertEquals("555-0000", text(again, R.id.txtPhoneNo));
        assertEquals("Springfield", text(again, R.id.txtAddress2));
        assertEquals("5", text(again, R.id.txtSTaxRate));
        assertEquals("8", text(again, R.id.txtPTaxRate));
        assertTrue(((RadioButton) again.findViewById(R.id.radFmt2)).isChecked());

        ListSellActivity list = tile(R.id.sellBut);
        // Group 0 is Ann's row, so once it is expanded, row 1 is her first sale.
        list.getExpandableListView().expandGroup(0);
        String line = text(row(list.getExpandableListView(), 1).findViewById(R.id.lblItemOther));
        assertTrue(line, line.contains(" 1234.50 x 1"));
    }

    @Test
    public void accountsAreSavedOfferedForPaymentsAndDeleted() throws Exception {
        BackupActivity backup = backup();
        tap(backup, R.id.butOther);
        MoreActivity accounts = follow(backup);
        // Only a balance is typed for account 0, and the spinner names it with the localized
        // "cash" string. Account 1 gets a name and a balance.
        type(accounts, R.id.txtAccBalance0, "50");
        type(accounts, R.id.txtAccName1, "Bank");
        type(accounts, R.id.txtAccBalance1, "100");
        tap(accounts, R.id.butSave);

        Customer ann = bill("Ann", 10);
        // The key "1/" plus Ann's id logs a payment of 3 against account 1. After that account is
        // deleted, retrieveLog for Ann and "1" gives null.
        GlobalDBStore.getInstance(null).logTransaction("Bank", "1/" + ann.getId(), "Ann", 3);
        ListSellActivity list = tile(R.id.sellBut);
        row(list.getExpandableListView(), 0).findViewById(R.id.butPayment).performClick();
        ReceivableActivity pay = follow(list);
        Spinner spinner = pay.findViewById(R.id.spiAccount);
        // Both accounts show as spinner items with two-decimal balances: 50 becomes "[50.00]".
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals(Localer.getInstance().strByKey("cash") + " [50.00]", spinner.getAdapter().getItem(0));
        assertEquals("Bank [100.00]", spinner.getAdapter().getItem(1));

        // The accounts screen from earlier is still live. Deleting row 1 and confirming leaves one
        // account and clears its name field.
        tap(accounts, R.id.imgDel1);
        answer(BUTTON_POSITIVE);
        assertEquals(1, SettingsDBStore.getInstance(null).getAccounts().size());
        assertEquals("", text(accounts, R.id.txtAccName1));
        assertNull(GlobalDBStore.getInstance(null).retrieveLog(ann.getId(), "1"));
    }

    @Test
    public void backupByEmailSendsTheDataSummary() throws Exception {
        home();
        bill("Ann", 10);
        BackupActivity backup = backup();
        tap(backup, R.id.butBackup);
        // The started intent carries the actual send intent in EXTRA_INTENT, so it is unwrapped
        // before checking the action and recipient.
        Intent send = shadowOf(backup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("shop@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String data = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(data, data.startsWith(Localer.getInstance().strByKey("custwithbal") + "\nAnn: "));
    }

    @Test
    public void databaseIsBackedUpAndRestored() throws Exception {
        home();
        bill("Ann", 10);
        BackupActivity backup = backup();
        tap(backup, R.id.butBackupDB);
        String said = answer(BUTTON_POSITIVE);
        assertTrue(said, said.startsWith(Localer.getInstance().strByKey("dbbakedup") + "iBiz-"));
        // Cutting the localized prefix off the message leaves the backup file name, which starts
        // "iBiz-".
        String name = said.substring(Localer.getInstance().strByKey("dbbakedup").length());
        File folder = new File(Environment.getExternalStorageDirectory(), "iBizTool");
        assertTrue(new File(folder, name).length() > 0);
        // A second, empty file with the same prefix makes the restore list hold two entries, and
        // the real backup must still be row 0.
        new File(folder, "iBiz-000101000000").createNewFile();

        // Bob is added after the backup, so his absence after the restore proves the data came
        // from the file.
        bill("Bob", 20);
        tap(backup, R.id.butRestoreDB);
        assertEquals(2, backup.getExpandableListAdapter().getGroupCount());
        assertEquals(name, text(row(backup.getExpandableListView(), 0).findViewById(R.id.lblItemName)));
        row(backup.getExpandableListView(), 0).findViewById(R.id.lblItemName).performClick();
        // The first dialog asks to confirm and names the file. The second reports "dbrestored".
        assertTrue(answer(BUTTON_POSITIVE).contains(name));
        assertEquals(Localer.getInstance().strByKey("dbrestored"), answer(BUTTON_POSITIVE));

        ListSellActivity list = tile(R.id.sellBut);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Ann ", text(row(list.getExpandableListView(), 0).findViewById(R.id.lblNamePhoNo)));
    }
}
