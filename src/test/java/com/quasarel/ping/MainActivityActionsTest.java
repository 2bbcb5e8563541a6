/*
 * Exercises MainActivity's user actions under Robolectric: sorting by column titles, a row's
 * status dialog, CSV sharing, saving the input fields, the menu and the rate prompt. Rows come
 * from the insert helper. Results that may arrive after an action are awaited with the polling
 * waitFor. Each launch builds a fresh activity, and the intents it starts are read from the
 * application shadow.
 */
package com.quasarel.ping;

import static com.quasarel.ping.WSTContentProviderTest.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityActionsTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 seconds, running main-looper tasks every 30 ms. On timeout it returns
        // quietly, so the assertion after it reports the failure with a message.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    /** No column is already sorted by the column before it, so every click must reorder the list. */
    private static ListView launchWithThreeRows() throws InterruptedException {
        // Ids follow insert order from 1 in a fresh database, as the CSV test's rows show.
        insert(64, 5f, 20);
        insert(32, 9f, 10);
        insert(128, 7f, 30);
        ListView list = launch().findViewById(R.id.listView);
        // The rows may appear only after launch, so the test waits for all three.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        return list;
    }

    private static List<Double> column(ListView list, String name) {
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            values.add(c.getDouble(c.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void columnTitleClicksSortDescendingThenAscending() throws Exception {
        ListView list = launchWithThreeRows();
        int[] titles = {R.id.textViewIdTitle, R.id.textViewPacketsizeTitle,
                R.id.textViewResponseTimeTitle, R.id.textViewTTLTitle};
        String[] columns = {"_id", "_packetsize", "_responsetime", "_ttl"};
        for (int t = 0; t < titles.length; t++) {
            String name = columns[t];
            View title = list.getRootView().findViewById(titles[t]);
            // Each title is clicked twice: first it must sort descending, then ascending.
            for (boolean desc : new boolean[]{true, false}) {
                // The expected order comes from the current values, so no order is assumed before
                // the click; e.g. for _packetsize the values 64, 32 and 128 give 128, 64, 32 and
                // then 32, 64, 128.
                List<Double> want = new ArrayList<>(column(list, name));
                // A null comparator sorts in natural ascending order.
                want.sort(desc ? Collections.reverseOrder() : null);
                title.performClick();
                waitFor(() -> column(list, name).equals(want));
                assertEquals(name + (desc ? " DESC" : " ASC"), want, column(list, name));
            }
        }
    }

    @Test
    public void rowClickShowsThatRowsStatus() throws Exception {
        ListView list = launchWithThreeRows();
        ListAdapter adapter = list.getAdapter();
        // Newest first: position 1 is the row with 9 ms.
        list.performItemClick(adapter.getView(1, null, list), 1, adapter.getItemId(1));
        // The latest alert is the one this click opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Status", shadowOf(dialog).getTitle());
        assertEquals("Date: 2024-05-06 07:08:09\nStatus: OK\nUntil this packet:\n2 packet transmitted, "
                + "1 packet received, 50.0 % packet loss, rtt min/avg/max = 4.500/9.000/18.000 ms\n",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void shareAsCsvOffersTheFileOrReportsAnEmptyDatabase() throws Exception {
        MainActivity a = launch();
        View share = a.findViewById(R.id.btnShareAsCsv);
        // The toast text expected when the database holds no rows.
        String empty = a.getString(R.string.error_during_export, a.getString(R.string.error_database_empty));
        share.performClick();
        // The toast may come after the click returns, so it is awaited.
        waitFor(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(empty, ShadowToast.getTextOfLatestToast());

        insert(64, 5f, 20);
        insert(32, 9f, 10);
        share.performClick();
        // Peeking leaves the intent queued, so nextStarted can still take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.example.ping.fileprovider", uri.getAuthority());
        // Reads the shared file back through the content resolver, as a receiving app would.
        String csv = new String(a.getContentResolver().openInputStream(uri).readAllBytes());
        assertTrue(csv, csv.startsWith("_id;_packetsize;_responsetime (ms);"));
        // Rows begin with id, packet size, response time and ttl separated by semicolons; e.g. the
        // first insert gives 1;64;5;20;.
        assertTrue(csv, csv.contains("\n1;64;5;20;") && csv.contains("\n2;32;9;10;"));
    }

    @Test
    public void startSavesTheFieldsForTheNextLaunch() throws Exception {
        MainActivity a = launch();
        int[] ids = {R.id.editTextTarget, R.id.editTextPacketCount, R.id.editTextTargetTcp, R.id.editTextPort};
        String[] typed = {"127.0.0.1", "1", "localhost", "8080"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(typed[i]);
        }
        Button start = a.findViewById(R.id.btnPing);
        start.performClick();
        // Waits until the button reads Start again before relaunching.
        waitFor(() -> "Start".equals(start.getText().toString()));
        assertEquals("Start", start.getText().toString());
        MainActivity next = launch();
        // A fresh launch shows the typed values, so the start press saved them.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(typed[i], ((EditText) next.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void menuOpensAboutAndNetworkSettings() {
        MainActivity a = launch();
        shadowOf(a).clickMenuItem(R.id.itemAbout);
        assertEquals(new ComponentName(a, About.class), nextStarted().getComponent());
        // onCreateOptionsMenu fills a RoboMenu so the repair item's visibility can be read.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.itemRepair).isVisible());
        shadowOf(a).clickMenuItem(R.id.itemRepair);
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, nextStarted().getAction());

        About about = Robolectric.buildActivity(About.class).setup().get();
        // In a fresh state, ticking the checkbox stores true and starts MainActivity again.
        about.findViewById(R.id.checkBoxHelpInUserExperience).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(about)
                .getBoolean("PREF_ANONYMOUS_DATA_COLLECTION", false));
        assertEquals(new ComponentName(a, MainActivity.class), nextStarted().getComponent());
    }

    /** Launches MainActivity and returns the rate dialog this launch showed, or null. */
    private static Dialog launchAndGetRateDialog() {
        launch();
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs from earlier launches stay in the shown list, so isShowing narrows it to
            // open ones; the last match wins.
            if ("Rate Ping Tool".equals(String.valueOf(shadowOf(d).getTitle())) && d.isShowing()) {
                shown = d;
            }
        }
        return shown;
    }

    private static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view carrying the text; if none is found, get(0) throws.
        found.get(0).performClick();
    }

    @Test
    public void thirdLaunchAsksForRating() {
        // The first two launches show no prompt; the third one does.
        assertNull(launchAndGetRateDialog());
        assertNull(launchAndGetRateDialog());
        click(launchAndGetRateDialog(), "Remind me later");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Remind me later resets the launch count to 0.
        assertEquals(0, prefs.getLong("launch_count", -1));
        assertNull(launchAndGetRateDialog());

        // With two launches already counted, the next launch is the third, so the prompt shows
        // again.
        prefs.edit().putLong("launch_count", 2).commit();
        click(launchAndGetRateDialog(), "Rate now");
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate now starts an ACTION_VIEW intent for the app's store page.
        assertEquals(Uri.parse("market://details?id=com.quasarel.ping"), store.getData());
        // After Rate now, no later launch prompts.
        assertNull(launchAndGetRateDialog());
    }
}
