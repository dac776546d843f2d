/*
 * Approximates a traceroute by running the system ping binary with growing TTL values and sends
 * the text trace to Unity's "MainObject" through SetTracerouteResult. trace checks connectivity
 * and then starts ExecutePingAsyncTask on a background thread. For each TTL from 1 to 30 the task
 * reads which hop answered, pings that hop directly to get its round-trip time and appends one
 * line per hop. The trace stops when a hop equals the target address parsed from the first ping,
 * when ping prints nothing, on an exception or at the TTL limit. A Handler timeout reports the
 * partial trace when one step stalls.
 */
package com.my.hustlecastle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class Traceroute
{
    /**
     * Marker strings matched against the text output of ping.
     */
    private static final String PING = "PING";
    private static final String FROM_PING = "From";
    private static final String SMALL_FROM_PING = "from";
    private static final String PARENTHESE_OPEN_PING = "(";
    private static final String PARENTHESE_CLOSE_PING = ")";
    private static final String UNREACHABLE_PING = "100%";
    private static final String EXCEED_PING = "exceed";
    private static final String TIME_PING = "time=";
    
    /**
     * MAX_TTL caps the trace at 30 hops; TIMEOUT is 30000 milliseconds and applies to each TTL
     * step separately.
     */
    private static final int MAX_TTL = 30;
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Connectivity problems are reported at once through the same Unity callback, without starting
     * the task.
     */
    public static void trace(final String url) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            tracerouteCompleted("ConnectivityManager is null");
        } else {
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                tracerouteCompleted("Network not available");
            } else {
                // new Handler() binds to the calling thread's Looper, so trace has to be called on
                // a thread that has one, and the timeout runnable runs on that thread.
                Handler timeoutHandler = new Handler();
                new ExecutePingAsyncTask(url, MAX_TTL, timeoutHandler).execute();
            }
        }
    }

    private static void tracerouteCompleted(final String result) {
        UnityPlayer.UnitySendMessage("MainObject", "SetTracerouteResult", result);
    }

    private static class ExecutePingAsyncTask extends AsyncTask<Void, Void, StringBuilder> {

        private int maxTtl;
        private String url;
        /**
         * Written by the background thread and by the timeout runnable on the handler thread, so
         * each append locks on it.
         */
        private StringBuilder result;
        private Handler handlerTimeout;

        ExecutePingAsyncTask(String url, int maxTtl, Handler handlerTimeout) {
            super();
            this.maxTtl = maxTtl;
            this.url = url;
            this.handlerTimeout = handlerTimeout;
            this.result = new StringBuilder();
        }

        @Override
        protected StringBuilder doInBackground(Void... voids) {
            final ExecutePingAsyncTask task = this;
            // On timeout it reports the trace gathered so far plus "Timeout 30000" and cancels the
            // task; a cancelled AsyncTask does not call onPostExecute itself afterwards.
            Runnable timeoutTask = new Runnable() {
					@Override
					public void run() {
						synchronized (task.result) {
							task.result.append("Timeout " + TIMEOUT).append('\n');
							task.onPostExecute(task.result);
							task.cancel(true);
						}
					}
				};

            try {
                String lastIpToPing = null;
                int counter = 1;
                do {
                    // Re-posting the timeout before each step restarts the 30-second window, so
                    // only a single stalled step triggers it.
                    this.handlerTimeout.removeCallbacks(timeoutTask);
                    this.handlerTimeout.postDelayed(timeoutTask, TIMEOUT);

                    PingResult pingResult = launchPing(this.url, counter);
                    String data = pingResult.data;
                    // Empty output ends the trace and records ping's exit code.
                    if (data.equals("")) {
                        synchronized (this.result) {
                            this.result.append("Empty ping result, code ").append(pingResult.code);
                        }
                        break;
                    } else {
                        // Only the first ping carries the header with the target address in
                        // parentheses, as in "PING host (a.b.c.d)"; later steps compare each hop
                        // with that address.
                        if (counter == 1) {
                            lastIpToPing = parseIpToPingFromPing(data);
                        }
                        // Without a "From" or "from" line no hop answered at this TTL.
                        if (!data.contains(FROM_PING) && !data.contains(" " + SMALL_FROM_PING + " ")) {
                            synchronized (this.result) {
                                this.result.append("*").append('\n');
                            }
                            // continue in a do-while jumps to the loop condition and skips the
                            // counter++ at the bottom, so the TTL still goes up by exactly one.
                            counter++;
                            continue;
                        }
                        String directPingAddress = parseIpFromPing(data);
                        // getByName does no lookup for a literal address; getHostName then tries a
                        // reverse lookup and returns the address text when there is no name, which
                        // the comparison below relies on.
                        InetAddress directAddress = InetAddress.getByName(directPingAddress);

                        String directPingHost = directAddress.getHostName();
                        synchronized (this.result) {
                            this.result.append("Ip: ").append(directPingAddress);
                            if (!directPingAddress.equals(directPingHost)) {
                                this.result.append(" host: ").append(directAddress.getHostName());
                            }
                        }
                        // The hop is pinged with the current TTL, or one more when it is the
                        // target: at counter 5 with a hop equal to the target, the TTL is 6.
                        PingResult directPingResult = launchPing(directPingAddress, directPingAddress.equals(lastIpToPing) ? counter + 1 : counter);
                        synchronized (this.result) {
                            // Exit code 0 means a reply came back; "time=12.3 ms" gives "12.3" and
                            // then 12.3f, while missing or non-numeric time text makes parseFloat
                            // throw NumberFormatException.
                            if (directPingResult.code == 0) {
                                try {
                                    String directPingData = directPingResult.data;
                                    String directPingTime = parseTimeFromPing(directPingData);
                                    float time = Float.parseFloat(directPingTime);
                                    this.result.append(" t: ").append(time);
                                } catch(NumberFormatException e) {
                                    this.result.append(" failed to get time");
                                }
                            } else {
                                this.result.append(" failed to get time totally");
                            }
                            this.result.append('\n');
                        }
                        // Leaving here skips counter++, so counter stays within maxTtl and
                        // "Reached max ttl" is not appended.
                        if (directPingAddress.equals(lastIpToPing)) {
                            break;
                        }
                    }
                    counter++;
                } while (counter <= this.maxTtl);
                // Only true when the loop ran out: 30 steps without reaching the target leave
                // counter at 31.
                if (counter > this.maxTtl) {
                    synchronized (this.result) {
                        this.result.append("Reached max ttl");
                    }
                }
            } catch (Exception e) {
                synchronized (this.result) {
                    this.result.append("Exception during ping ").append(e.getMessage());
                }
            }
            // Removing the pending timeout keeps it from firing after a normal finish and
            // reporting a second time.
            this.handlerTimeout.removeCallbacks(timeoutTask);
            return this.result;
        }

        /**
         * Sends one echo (-c 1) with the TTL set by -t; passing an argument array keeps the URL a
         * single argument. It reads stdout to the end before waitFor, and text written to stderr
         * is not in the returned data.
         */
        private PingResult launchPing(final String url, int ttl) throws Exception {
            Process pingProcess;
            pingProcess = Runtime.getRuntime().exec(new String[] {"ping", "-c", "1", "-t", String.valueOf(ttl), url});
            StringBuilder result = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line).append("\n");
            }
            int code = pingProcess.waitFor();
            pingProcess.destroy();
            return new PingResult(result.toString(), code);
        }

        private static class PingResult {

            String data;
            int code;

            PingResult(String data, int code) {
                this.data = data;
                this.code = code;
            }
        }

        @Override
        protected void onPostExecute(StringBuilder result) {
            tracerouteCompleted(result.toString());
        }

    }

    /**
     * With "From", the address is the text in parentheses if there is any, else the rest of that
     * line up to ":" or, failing that, up to a space: "From a.b.c.d: icmp" gives "a.b.c.d".
     * Without "From", it takes the first parenthesized text anywhere in the output.
     */
    private static String parseIpFromPing(String data) {
        String address;
        if (data.contains(FROM_PING)) {
            address = data.substring(data.indexOf(FROM_PING) + FROM_PING.length() + 1);
            if (address.contains(PARENTHESE_OPEN_PING)) {
                address = address.substring(address.indexOf(PARENTHESE_OPEN_PING) + 1, address.indexOf(PARENTHESE_CLOSE_PING));
            } else {
                address = address.substring(0, address.indexOf("\n"));
                int endIndex;
                if (address.contains(":")) {
                    endIndex = address.indexOf(":");
                } else {
                    endIndex = address.indexOf(" ");
                }
                address = address.substring(0, endIndex);
            }
        } else {
            address = data.substring(data.indexOf(PARENTHESE_OPEN_PING) + 1, data.indexOf(PARENTHESE_CLOSE_PING));
        }
        return address;
    }

    /**
     * Returns "" when the output has no "PING" header; otherwise it returns the first
     * parenthesized text.
     */
    private static String parseIpToPingFromPing(String data) {
        String address = "";
        if (data.contains(PING)) {
            address = data.substring(data.indexOf(PARENTHESE_OPEN_PING) + 1, data.indexOf(PARENTHESE_CLOSE_PING));
        }
        return address;
    }

    /**
     * "time=23.4 ms" yields "23.4"; without "time=" it returns "".
     */
    private static String parseTimeFromPing(String data) {
        String time = "";
        if (data.contains(TIME_PING)) {
            time = data.substring(data.indexOf(TIME_PING) + TIME_PING.length());
            time = time.substring(0, time.indexOf(" "));
        }
        return time;
    }

}
