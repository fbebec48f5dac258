/*
 * Runs the system ping command for a host and turns its text output into a PingResult. The result
 * holds packet loss, round-trip times rounded down and the raw output in Base64. ping() collects
 * the command's whole output, and parsePingOutput then fills the fields from the summary lines.
 */
package com.jalnelia.rtc.track.diagnose;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.jalnelia.rtc.IoUtils;

import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class PingTool implements PingService {

    /**
     * 解析ping命令的输出结果（统计结果）
     * PING www.a.shifen.com (61.135.169.125) 56(84) bytes of data.
     * 64 bytes from 61.135.169.125: icmp_seq=1 ttl=57 time=2.88 ms
     * 64 bytes from 61.135.169.125: icmp_seq=2 ttl=57 time=4.06 ms
     * 64 bytes from 61.135.169.125: icmp_seq=3 ttl=57 time=1.18 ms
     * 64 bytes from 61.135.169.125: icmp_seq=4 ttl=57 time=2.20 ms
     * <p>
     * --- www.a.shifen.com ping statistics ---
     * 4 packets transmitted, 4 received, 0% packet loss, time 3005ms
     * rtt min/avg/max/mdev = 1.181/2.579/4.069/1.129 ms
     */
    private void parsePingOutput(PingResult result, String pingOutput) {
        // Uses the URL-safe alphabet but not NO_WRAP, so long output still gets line breaks; the
        // bytes come from the platform default charset.
        result.rawOutput = Base64.encodeToString(pingOutput.getBytes(), Base64.URL_SAFE);
        // Loss comes from the summary line: "4 packets transmitted, 4 received" gives 0, and "10
        // packets transmitted, 7 received" gives 3. If no line matches, lost keeps its default.
        Pattern patrn = Pattern.compile("(\\d+).*?transmitted,\\s+(\\d+)\\s+received");
        Matcher lostMatcher = patrn.matcher(pingOutput);
        if (lostMatcher.find()) {
            int sent = Integer.valueOf(lostMatcher.group(1));
            int recived = Integer.valueOf(lostMatcher.group(2));
            result.lost = sent - recived;
        }

        patrn = Pattern.compile("min/avg/max/mdev\\s+=\\s+([^/]+)/([^/]+)/([^/]+)");
        Matcher delayMatcher = patrn.matcher(pingOutput);
        if (delayMatcher.find()) {
            // Truncated, not rounded: "1.181/2.579/4.069" gives min 1, avg 2 and max 4; mdev is
            // not read.
            int min = Float.valueOf(delayMatcher.group(1)).intValue();
            int avg = Float.valueOf(delayMatcher.group(2)).intValue();
            int max = Float.valueOf(delayMatcher.group(3)).intValue();
            result.min = min;
            result.avg = avg;
            result.max = max;
        }
    }

    @Override
    public PingResult ping(String ip, int count) {
        String command = String.format("ping -c %d %s", count, ip);
        PingResult pingResult = null;
        InputStreamReader pingReader = null;
        try {
            Process p = Runtime.getRuntime().exec(command);// 执行命令
            pingReader = new InputStreamReader(p.getInputStream());// 得到输出流
            StringBuilder resultBuilder = new StringBuilder();
            int read;
            // Reads one character at a time until ping closes its output, so the call blocks for
            // the whole run.
            while ((read = pingReader.read()) != -1) {
                resultBuilder.append((char) read);
            }
            pingResult = new PingResult();
            pingResult.host = ip;
            pingResult.count = count;
            String pingOutput = resultBuilder.toString();
            // Empty output gives a result whose rawOutput is "no network" and has no statistics,
            // while any exception gives null instead.
            if (pingOutput == null || pingOutput.length() == 0) {
                pingResult.rawOutput = "no network";
            } else {
                parsePingOutput(pingResult, pingOutput);
            }
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(pingReader);
        }
        return pingResult;
    }
}
