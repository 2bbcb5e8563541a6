/*
 * Runs a series of reachability probes against one host on a background thread and reports each
 * round to the screen, a progress notification and a content provider. Each loop round in
 * doInBackground creates a fresh PingResult and fills it through one of three probes: the system
 * ping command, InetAddress.isReachable, or a TCP connect plus a small write. Each probe also
 * updates the shared counters sent_count, received_count, min, max and avg, which feed the running
 * statistics. Successful rounds are stored, and each round that is not cancelled is published to
 * onProgressUpdate. onPreExecute must run first because it creates the progress dialog that
 * doInBackground dismisses.
 */
package com.quasarel.ping;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.Locale;

/**
 * The String parameters passed to execute are not read, and the String result is always null;
 * PingResult is the progress type handed to onProgressUpdate.
 */
class PingTask extends AsyncTask<String, PingResult, String> {
    private final TextView statsView;
    private final Context context;
    private final Button mainButton, secondaryButton;
    private final TextView statusView;
    private String host;
    private int pingCount;
    private ProgressDialog ringProgress;
    /**
     * Holds the current round's data; doInBackground replaces it each round and the probe and
     * parse methods write into it.
     */
    private PingResult result;
    private int sent_count = 0;
    private int received_count = 0;
    /**
     * A min of 0.0f is treated as "no reply yet", so the first reply always sets it.
     */
    private float min = 0.0f;
    private float max = 0.0f;
    /**
     * Holds the sum of reply times, not an average; doInBackground divides it by received_count.
     */
    private float avg = 0.0f;
    /**
     * Set from outside through setStopRequested; it is checked only at the start of a round, so a
     * probe already running still finishes.
     */
    private boolean stopRequested = false;
    private boolean isFinished = false;
    private boolean sendWorkaround;
    private boolean sendOverTcp;
    private int port;
    /**
     * socket and os are set by tcpConnect and used by writeToOutputStream, so tcpConnect must
     * succeed first.
     */
    private Socket socket = null;
    private OutputStream os = null;
    private NotificationCompat.Builder mBuilder;
    private NotificationManagerCompat notificationManager;

    /**
     * Set by the dialog's Cancel button on the UI thread; the loop reads it only after the current
     * probe returns.
     */
    private boolean cancelled = false;

    public PingTask(Context context, String host, TextView statsView, Button mainButton, int pingCount, TextView statusView, boolean sendWorkaround, boolean sendOverTcp, int port, Button secondaryButton) {
        this.context = context;
        this.host = host;
        this.statsView = statsView;
        this.mainButton = mainButton;
        this.pingCount = pingCount;
        this.statusView = statusView;
        this.sendWorkaround = sendWorkaround;
        this.sendOverTcp = sendOverTcp;
        this.port = port;
        this.secondaryButton = secondaryButton;
        // Tapping the notification brings up MainActivity as a launcher start.
        Intent notificationIntent = new Intent(this.context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent intent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);
        mBuilder = new NotificationCompat.Builder(
                this.context, MainActivity.notificationChannelId);
        mBuilder.setSmallIcon(R.drawable.baseline_cloud_done_24)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher))
                .setContentText("").setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setContentIntent(intent).setOnlyAlertOnce(true).setOngoing(true)
                .setAutoCancel(true);
        // The builder is kept so updateNotification can change text and progress on the same
        // notification each round.
        notificationManager = NotificationManagerCompat.from(this.context);
    }

    private void storeResult(PingResult pingResult) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("_receivedpackets", pingResult.getReceivedPackets());
        contentValues.put("_responsetime", pingResult.getResponseTime());
        contentValues.put("_transmittedpackets", pingResult.getTransmittedPackets());
        contentValues.put("_ttl", pingResult.getTtl());
        contentValues.put("_packetsize", pingResult.getPacketSize());
        contentValues.put("_status", pingResult.getStatus());
        contentValues.put("_mintime", pingResult.getMinTime());
        contentValues.put("_avgtime", pingResult.getAvgTime());
        contentValues.put("_maxtime", pingResult.getMaxTime());
        contentValues.put("_packetlosspercent", pingResult.getPacketLossPercent());
        // The timestamp uses the device's local time with a fixed US locale, so digits stay ASCII
        // on any system language.
        contentValues.put("_timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // Writes one row per stored round.
        context.getContentResolver().insert(WSTContentProvider.CONTENT_URI, contentValues);
    }

    /**
     * Returns an empty string on success, otherwise the exception message. Because String.format
     * renders a null message as "null", a failure never looks like success.
     */
    private String tcpConnect(String hostname, int port) {
        InetAddress hostIp;

        try {
            hostIp = InetAddress.getByName(hostname);
        } catch (UnknownHostException uhn) {
            return String.format("%s", uhn.getMessage());
        }

        try {
            socket = new Socket();
            // Waits up to 3000 ms for the connection; the later 5000 ms timeout applies to reads
            // on the connected socket.
            socket.connect(new InetSocketAddress(hostIp, port), 3000);
        } catch (IOException connectException) {
            return String.format("%s", connectException.getMessage());
        }

        try {
            socket.setSoTimeout(5000);
        } catch (SocketException soe) {
            return String.format("%s", soe.getMessage());
        }
        try {
            os = socket.getOutputStream();
        } catch (IOException ne) {
            return String.format("%s", ne.getMessage());
        }
        return "";
    }

    private long nanoToMilliseconds(long value) {
        // Integer division truncates, e.g. 1,999,999 ns gives 1 ms.
        return value / 1000000;
    }

    /**
     * Builds size-1 '0' characters plus a newline, so size 64 gives 63 zeros and '\n', 64
     * characters in total.
     */
    private byte[] makeNetPackage(int size) {
        final StringBuilder payload = new StringBuilder();
        if (size < 1) {
            throw new EmptyStackException();
        }
        for (int i = 1; i < size; i++) {
            payload.append("0");
        }
        payload.append("\n");
        return payload.toString().getBytes();
    }

    private void parseStatusLine(String line) {
        if (line.contains("icmp_seq")) {
            String[] splitOutput = line.split("=");
            int x = splitOutput[1].indexOf(" ");
            String out = splitOutput[1].substring(x, splitOutput[1].length());
            result.setStatus(out);
        }
    }

    private void parseStatusErrorLine(String line) {

        result.setStatus(line);
    }

    private void parseResultLine(String line) {

        if (line.contains("bytes from")) {
            // a normal ping package
            String[] str = line.split(" ");
            int packetSize = Integer.valueOf(str[0]);

            int x = line.indexOf(": ");
            int y = line.indexOf(" ms\n");
            if (line.contains("DUP"))
                y = line.indexOf(" ms ");
            try {
                line = line.substring(x + 2, y);
                String[] afterColons = line.trim().split(" ");
                // ttl
                str = afterColons[1].split("=");
                int ttl = Integer.valueOf(str[1]);
                // time
                str = afterColons[2].split("=");
                float respTime = Float.valueOf(str[1]);

                result.setPacketSize(packetSize);
                result.setTtl(ttl);
                result.setResponseTime(respTime);
                result.setStatus("");
            } catch (Exception e) {
                // Any parse failure turns the round into an error status, which onProgressUpdate
                // shows instead of the OK text.
                result.setStatus("Error during parsing ping output");
            }

        }
    }

    /**
     * Returns an empty string when the bytes were written and flushed, otherwise the exception
     * message.
     */
    private String writeToOutputStream(byte[] package_) {
        try {
            os.write(package_);
            os.flush();
        } catch (IOException ye) {
            Log.e("Ping", String.format("Latency: Server cannot be reached on workarounded way: %s", ye.getMessage()));
            return ye.getMessage();
        }
        return "";
    }

    /**
     * Both fields stay empty strings when the lookup fails.
     */
    private static class HostInfoResult {
        public String hostName = "";
        public String ip = "";

        public HostInfoResult() {
        }
    }

    /**
     * Called once before the loop, so each round shows the same name and address. A failed lookup
     * is only printed and yields empty fields.
     */
    private HostInfoResult getHostDetails(String host) {
        HostInfoResult result = new HostInfoResult();
        try {
            InetAddress ia = InetAddress.getByName(host);
            result.hostName = ia.getHostName();
            result.ip = ia.getHostAddress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private boolean classicPing(String host) throws IOException, InterruptedException {
        // -c 1 : 1 package
        // -w 1 : timeout 1 sec
        if (host == null || host.startsWith("-")) {
            result.setRowId(2);
            result.setStatus("Invalid host name");
            return false;
        }
        // Passing an array runs ping without a shell, so the host stays a single argument. Exactly
        // one echo is sent with a one-second deadline.
        String[] cmd = {"ping", "-c", "1", "-w", "1", host};
        Process process = Runtime.getRuntime().exec(cmd);
        process.waitFor();
        int res = process.exitValue();
        // The exit code becomes the row id. onProgressUpdate colours rows up to 1 normally and
        // higher ones red.
        result.setRowId(res);
        // Exit code 0 means a reply came back and 1 means no reply. Both read stdout and return
        // true, so a lost packet is counted and stored, and the loop goes on.
        if ((res == 0) || (res == 1)) {
            java.io.InputStreamReader stream = new java.io.InputStreamReader(process.getInputStream());
            BufferedReader buffer = new BufferedReader(stream);
            String line;
            while ((line = buffer.readLine()) != null) {
                if (res == 0) {
                    parseResultLine(line + "\n");
                } else {
                    parseStatusLine(line + "\n");
                    if (result.getStatus().equals(""))
                        result.setStatus("No answer for ICMP echo request");
                }
            }
            // Worked example: replies of 12.3, 10.1 and 15.0 ms give min 10.1, max 15.0 and an avg
            // sum of 37.4, which doInBackground divides by 3 to get 12.47.
            sent_count++;
            if (res == 0) {
                received_count++;
                // min, max calc
                if (min == 0.0f) {
                    min = result.getResponseTime();
                }
                else if (result.getResponseTime() < min) {
                    min = result.getResponseTime();
                }
                if (result.getResponseTime() > max) {
                    max = result.getResponseTime();
                }
                avg += result.getResponseTime();
            }
        } else {
            InputStreamReader stream = new InputStreamReader(process.getErrorStream());
            BufferedReader buffer = new BufferedReader(stream);
            String line;
            while ((line = buffer.readLine()) != null) {
                parseStatusErrorLine(line + "\n");
            }
            // Any other exit code ends the whole loop, since doInBackground stops once a probe
            // returns false.
            return false;
        }
        return true;
    }

    private boolean sendAndMeasureLatency(String host, int port, boolean useTCP) {
        // This local boolean hides the PingResult field, so the result data is reached as
        // this.result.
        boolean result = false;
        String msg = "";
        long latency = 0;
        try {
            if (!useTCP) {
                Log.e("Ping", "Measuring network delay via reachable method");
                long t = System.currentTimeMillis();
                InetAddress cl = InetAddress.getByName(host);
                // The measured time also includes the name lookup, because t is taken before
                // getByName.
                boolean reachable = cl.isReachable(3000);
                if (reachable) {
                    result = true;
                    latency = System.currentTimeMillis() - t;
                } else {
                    msg = "Network is not reachable!";
                }
            } else {
                // send TCP package ..
                Log.e("Ping", "Measuring network delay via TCP");
                long t = System.currentTimeMillis();
                msg = tcpConnect(host, port);
                if (msg.equals("")) {
                    // The time covers the connect and the write of 64 bytes, not a reply. A write
                    // error leaves msg non-empty and the round fails below.
                    msg = writeToOutputStream(makeNetPackage(64));
                    result = true;
                    latency = System.currentTimeMillis() - t;

                    if (os != null) {
                        os.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                }
            }

        } catch (IOException e) {
            msg = e.getMessage();
            Log.e("Ping", String.format("Not reachable: %s", msg));
        }
        Log.e("Ping", String.format("Latency: %s", latency));
        // Any error marks the round with row id 2 and returns false, which ends the loop.
        if (!msg.equals("")) {
            result = false;
            this.result.setRowId(2);
            this.result.setStatus(msg);
        } else {
            // Size 64 and ttl 255 are fixed values for these modes, not measured ones. Each
            // success counts as both sent and received, so packet loss stays 0%.
            this.result.setPacketSize(64);
            this.result.setTtl(255);
            this.result.setResponseTime(latency);
            this.result.setStatus("");
            sent_count++;
            received_count++;
            // min, max calculation
            if (min == 0.0f) {
                min = this.result.getResponseTime();
            }
            else if (this.result.getResponseTime() < min) {
                min = this.result.getResponseTime();
            }
            if (this.result.getResponseTime() > max) {
                max = this.result.getResponseTime();
            }
            avg += this.result.getResponseTime();
        }
        return result;
    }

    /**
     * Does nothing once the task has finished or a stop was requested. When done is true, the
     * ongoing flag is cleared so the notification can be dismissed.
     */
    private void updateNotification(String text, int max, int act, boolean done) {
        if (isFinished() || stopRequested)
            return;

        if (done)
            mBuilder.setOngoing(false);
        mBuilder.setContentText(text)
                .setProgress(max, act, false);
        try {
            // Id 1 makes each round replace the same notification rather than add a new one.
            notificationManager.notify(1, mBuilder.build());
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            HostInfoResult hInfo = getHostDetails(this.host);
            boolean result = true;
            int k = 0;

            // Runs pingCount rounds but stops early when a probe returns false.
            while ((k < pingCount) && (result)) {
                if(this.stopRequested)
                    break;
                this.result = new PingResult();
                this.result.ip = hInfo.ip;
                this.result.hostName = hInfo.hostName;
                long t = System.nanoTime();

                // TCP mode takes priority over the isReachable mode; with neither set, the system
                // ping command is used.
                if (this.sendOverTcp) {
                    result = sendAndMeasureLatency(this.host, this.port, true);
                } else if (this.sendWorkaround) {
                    result = sendAndMeasureLatency(this.host, this.port, false);
                } else {
                    result = classicPing(this.host);
                }

                // A Cancel press ends the task before this round is published or stored.
                if (this.cancelled) {
                    isFinished = true;
                    return null;
                }

                // The "Connecting..." dialog stays up only until the first probe returns.
                if (this.ringProgress.isShowing()) {
                    this.ringProgress.dismiss();
                }

                if (result) {
                    this.result.setMaxTime(max);
                    this.result.setMinTime(min);
                    this.result.setReceivedPackets(received_count);
                    this.result.setTransmittedPackets(sent_count);
                    // Avg and packet loss are recomputed from the running totals, e.g. 4 sent and
                    // 3 received give (1/4)*100 = 25% loss.
                    if (received_count > 0)
                        this.result.setAvgTime(avg / received_count);
                    if (sent_count > 0) {
                        float percent = ((float) (sent_count - received_count) / (float) sent_count) * 100.0f;
                        this.result.setPacketLossPercent(percent);
                    }

                    storeResult(this.result);
                }
                publishProgress(this.result);
                k++;
                t = this.nanoToMilliseconds(System.nanoTime() - t);
                // at least 1 sec will be sleep'd
                if ((1000 - t) > 0) {
                    try {
                        Thread.sleep(1000 - t);
                    }
                    catch(InterruptedException ie){
                        // Restores the interrupt flag; the loop itself keeps going.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } catch (IOException | InterruptedException ex) {
            ex.printStackTrace();
            // A system ping that can't be run or read shows its error like a failed round.
            this.result.setRowId(2);
            this.result.setStatus(String.valueOf(ex.getMessage()));
            publishProgress(this.result);
        }
        if (this.ringProgress.isShowing())
            this.ringProgress.dismiss();
        // Set after the loop so later updateNotification calls do nothing.
        isFinished = true;
        return null;
    }

    public boolean isFinished() {
        return isFinished;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs after doInBackground returns, including the Cancel path, so the buttons are
        // restored either way.
        mainButton.setText(Html.fromHtml(this.context.getString(R.string.btn_start)));
        mainButton.setEnabled(true);
        mainButton.setTextColor(Color.parseColor(this.context.getString(R.color.dark_theme_orange)));
        secondaryButton.setEnabled(true);
        secondaryButton.setTextColor(Color.parseColor(this.context.getString(R.color.dark_theme_orange)));
        // The toast is skipped only for the dialog's Cancel, not for a stop request.
        if(!cancelled)
            Toast.makeText(context, "Ping finished", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onProgressUpdate(PingResult... values) {
        String tmp = "";
        PingResult r = values[0];
        // The OK text needs both an empty status and a row id of 0 or below.
        if (r.getStatus().equals("") && (r.getRowId() <= 0)) {
            tmp = String.format(Locale.US, "Network is OK! Avg. rtt: %.3f ms", r.getAvgTime());
        } else {
            tmp = String.format(Locale.US , "Status: %s", r.getStatus().trim().replace("\n", ""));
        }

        statusView.setText(tmp);
        // stats
        tmp = String.format(Locale.US,
                "%s packet transmitted, %s packet received, %.2f %% packet loss, rtt min/avg/max = %.3f/%.3f/%.3f ms\nHost: %s, IP: %s",
                r.getTransmittedPackets(),
                r.getReceivedPackets(),
                r.getPacketLossPercent(),
                r.getMinTime(),
                r.getAvgTime(),
                r.getMaxTime(),
                r.hostName, r.ip);

        statsView.setText(tmp);
        if (r.getRowId() <= 1)
            statusView.setTextColor(Color.parseColor("#43677d"));
        else
            statusView.setTextColor(Color.RED);
        tmp = "";
        // With no status the notification shows the reply time and losses, e.g. "12.3 ms (sent: 4,
        // lost: 1)"; otherwise it shows the error text.
        if (r.getStatus().isEmpty() == true) {
            tmp = String.format(Locale.US, "%.1f ms (sent: %s, lost: %s)",
                    r.getResponseTime(), r.getTransmittedPackets(),
                    r.getTransmittedPackets() - r.getReceivedPackets());
        } else {
            tmp = r.getStatus();
        }
        // The progress bar runs from 0 to pingCount, and its value is the number of rounds sent.
        updateNotification(tmp, pingCount, r.getTransmittedPackets(), isFinished);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.ringProgress = new ProgressDialog(context, R.style.DarkDialogStyle);
        this.ringProgress.setMessage("Connecting...");
        // The dialog can't be closed with back or by tapping outside, so the Cancel button is its
        // only exit.
        this.ringProgress.setCancelable(false);
        this.ringProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true;
            }
        });
        this.ringProgress.show();
        this.mainButton.setText(Html.fromHtml(this.context.getString(R.string.btn_stop)));
        // The secondary button stays disabled until onPostExecute turns it back on.
        this.secondaryButton.setEnabled(false);
        this.secondaryButton.setTextColor(Color.parseColor(this.context.getString(R.color.dark_theme_btn_disabled)));
    }

    /**
     * Only sets the flag; a probe in progress still completes before the loop sees it.
     */
    public void setStopRequested(boolean value) {
        this.stopRequested = value;
    }
}
