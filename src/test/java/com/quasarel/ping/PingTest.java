/*
 * Drives real ping runs through MainActivity's UI against the loopback address and checks the list
 * rows, summary lines, toasts, notification and stored rows. Most tests type into the fields,
 * click the Ping button and then poll with waitFor, which keeps draining the main looper so
 * results from the background run reach the UI. The stop and cancel tests instead capture the task
 * by replacing the AsyncTask executor. That lets them act while the run is still pending before
 * executing it on the test thread.
 */
package com.quasarel.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PingTest {
    /**
     * A new activity is built and resumed for every test, since JUnit creates a fresh instance per
     * test method.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls every 20 ms for up to 20 seconds, idling the main looper each round so posted UI
     * updates run. The final assert fails the test if the condition still does not hold at the
     * deadline.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts a run and waits until the button reads Start again with the given number of rows listed. */
    private ListView ping(String target, String count, int rows) throws InterruptedException {
        // The target goes into both the ICMP and TCP fields so the helper works whichever tab is
        // current.
        type(R.id.editTextTarget, target);
        type(R.id.editTextTargetTcp, target);
        type(R.id.editTextPacketCount, count);
        activity.findViewById(R.id.btnPing).performClick();
        ListView list = activity.findViewById(R.id.listView);
        // Both must hold together; with rows 0 this waits for a run that lists nothing, such as a
        // failed or rejected one.
        waitFor(() -> text(R.id.btnPing).equals("Start") && list.getCount() == rows);
        return list;
    }

    private String row(ListView list, int position, int id) {
        // Builds the row view directly from the adapter, so the list needn't be laid out on
        // screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void icmpPingListsEachRound() throws Exception {
        ListView list = ping("127.0.0.1", "2", 2);

        for (int i = 0; i < 2; i++) {
            assertEquals("64 bytes", row(list, i, R.id.textViewPacketsize));
            // The loopback reply is expected to carry TTL 64.
            assertEquals("64", row(list, i, R.id.textViewTTL));
            assertTrue(row(list, i, R.id.textViewResponseTime).endsWith(" ms"));
        }
        assertTrue(text(R.id.textViewOverView).startsWith(
                "2 packet transmitted, 2 packet received, 0.00 % packet loss"));
        assertTrue(text(R.id.textViewOverViewStatus).startsWith("Network is OK!"));
        assertEquals("Ping finished", ShadowToast.getTextOfLatestToast());

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The finished run leaves one notification posted, and destroying the activity must remove
        // it.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void alternativeMethodMeasuresReachability() throws Exception {
        ((android.widget.CheckBox) activity.findViewById(R.id.chkUseAlternativeMethod)).setChecked(true);
        ListView list = ping("127.0.0.1", "1", 1);

        assertEquals("64 bytes", row(list, 0, R.id.textViewPacketsize));
        // With the alternative method the row reports 255 as TTL rather than the 64 of the ICMP
        // run.
        assertEquals("255", row(list, 0, R.id.textViewTTL));
    }

    @Test
    public void tcpPingWritesToThePortAndFailsOnAClosedOne() throws Exception {
        ((TabHost) activity.findViewById(R.id.tabHost_main)).setCurrentTabByTag("tab_ping_tcp");
        byte[] received = new byte[64];
        // Port 0 lets the system choose a free loopback port, which is then typed into the port
        // field.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread reader = new Thread(() -> {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    // Reads exactly 64 bytes, the packet size the row shows; readNBytes blocks
                    // until they arrive or the stream ends.
                    in.readNBytes(received, 0, received.length);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            reader.start();
            type(R.id.editTextPort, String.valueOf(server.getLocalPort()));
            ListView list = ping("127.0.0.1", "1", 1);
            // The join is time-limited so a reader that never gets a connection cannot hang the
            // test.
            reader.join(5000);

            assertEquals("64 bytes", row(list, 0, R.id.textViewPacketsize));
            assertEquals("255", row(list, 0, R.id.textViewTTL));
            // The last of the 64 bytes written to the port is a newline.
            assertEquals('\n', received[63]);
        }

        // The server is closed now: the round fails, is not stored, and its status shows in red.
        ping("127.0.0.1", "1", 0);
        TextView status = activity.findViewById(R.id.textViewOverViewStatus);
        // A failed round shows its reason after the "Status: " prefix.
        assertTrue(status.getText().toString().startsWith("Status: "));
        assertEquals(Color.RED, status.getCurrentTextColor());
    }

    @Test
    public void invalidInputsAreReplaced() throws Exception {
        // The port field takes digits only: a typed minus sign is dropped.
        EditText port = activity.findViewById(R.id.editTextPort);
        port.setText("");
        for (int code : new int[] {KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_1}) {
            // Key events pass through the field's input filtering, unlike setText, so the minus
            // key is dropped while the digit is kept.
            port.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        assertEquals("1", text(R.id.editTextPort));
        // Port 70000, host "-c" and count "abc" are all rejected, so the run lists nothing.
        type(R.id.editTextPort, "70000");
        ping("-c", "abc", 0);

        // The bad count is replaced by Integer.MAX_VALUE and the bad port by 80, and each
        // replacement is announced by a toast naming the new value.
        assertEquals("2147483647", text(R.id.editTextPacketCount));
        assertEquals("80", text(R.id.editTextPort));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.warning_packet_count_invalid, Integer.MAX_VALUE)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.warning_port_invalid, 80)));
        assertEquals("Status: Invalid host name", text(R.id.textViewOverViewStatus));
    }

    /** Runs the queued ping task on this thread once the test has acted on the running state. */
    private Runnable queueTask() {
        List<Runnable> queue = new ArrayList<>();
        // The executor only stores the task, so the test can inspect the running state before any
        // ping happens.
        ShadowPausedAsyncTask.overrideExecutor(queue::add);
        type(R.id.editTextTarget, "127.0.0.1");
        type(R.id.editTextPacketCount, "3");
        activity.findViewById(R.id.btnPing).performClick();
        // The click must have queued exactly one task; remove(0) throws if it queued none.
        return queue.remove(0);
    }

    @Test
    public void startStopsARunningPing() throws Exception {
        Runnable task = queueTask();
        Button button = activity.findViewById(R.id.btnPing);
        assertEquals("Stop", button.getText().toString());

        button.performClick();
        // Clicking Stop disables the button until the task has wound down.
        assertFalse(button.isEnabled());
        // Running the task here and then idling the looper delivers its completion; since it was
        // stopped first, no row is listed.
        task.run();
        ShadowLooper.idleMainLooper();

        assertTrue(button.isEnabled());
        assertEquals("Start", button.getText().toString());
        assertEquals("Ping finished", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void cancelEndsThePingWithoutStoringIt() throws Exception {
        Runnable task = queueTask();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's negative button cancels the run before the task executes.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        task.run();
        ShadowLooper.idleMainLooper();

        assertEquals("Start", text(R.id.btnPing));
        // Unlike a stopped run, a cancelled one shows no toast at all and stores no row.
        assertEquals(0, ShadowToast.shownToastCount());
        try (Cursor rows = activity.getContentResolver().query(WSTContentProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
