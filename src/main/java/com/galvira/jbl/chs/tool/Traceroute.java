/*
 * Runs the system ping once per TTL, from 1 up to 30, toward the host of TypeActivity.Url. It
 * takes the first "from <address>" in each output as that hop and collects distinct hops in the
 * shared list CommonDefine.mListIp. It stops when a ping exits with 0, meaning the host answered,
 * or when the thread is interrupted. Each ping blocks, so the whole call can take around a second
 * per hop.
 */
package com.galvira.jbl.chs.tool;

import android.net.Uri;

import com.galvira.jbl.chs.CommonDefine;
import com.galvira.jbl.chs.activity.TypeActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** the addresses on the way to the serial service's host, found with ping and a growing TTL */
public class Traceroute {

    public interface TraceCallback {
        void onFinish();
    }

    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("(?i)from ([0-9a-f.:]+)");

    /** fills CommonDefine.mListIp, then calls back */
    public static void main(TraceCallback callback) {
        CommonDefine.mListIp.clear();
        String host = Uri.parse(TypeActivity.Url).getHost();
        try {
            for (int ttl = 1; ttl <= MAX_HOPS && !Thread.currentThread().isInterrupted(); ttl++) {
                Process process = new ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host)
                        .redirectErrorStream(true).start();
                String hop = null;
                // Output is read to the end before waitFor, so the process is not held up on a
                // full pipe.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        Matcher matcher = FROM.matcher(line);
                        if (hop == null && matcher.find()) {
                            // Drops a colon that ends the match, as in a reply line of the form
                            // "from <address>: ...".
                            hop = matcher.group(1).replaceAll(":$", "");
                        }
                    }
                }
                boolean reached = process.waitFor() == 0;
                if (hop != null && !CommonDefine.mListIp.contains(hop)) {
                    CommonDefine.mListIp.add(hop);
                }
                if (reached) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; onFinish still runs.
            Thread.currentThread().interrupt();
        }
        callback.onFinish();
    }
}
