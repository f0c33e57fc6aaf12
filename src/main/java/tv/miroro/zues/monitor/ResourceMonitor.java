/*
 * Collects readings for CpuWatcher's periodic check. Network details go into StatusInfoManager,
 * while memory and CPU use are stored on the CpuWatcher singleton as two-decimal ratio strings.
 * Memory use compares /proc/meminfo's total with ActivityManager's available figure; CPU use
 * compares two /proc/stat readings taken 50 ms apart.
 */
package tv.miroro.zues.monitor;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.miroro.zues.StatusInfoManager;

public class ResourceMonitor {

    public static void reportDeviceInfo(Context context) {
        // Each setter on the StatusInfoManager singleton overwrites its previous value with a
        // fresh NetworkHelper reading.
        StatusInfoManager.getInstance().setConnectivityType(com.netease.network.NetworkHelper.getConnectivityType(context));
        StatusInfoManager.getInstance().setNetworkType(com.netease.network.NetworkHelper.getNetworkType(context));
        StatusInfoManager.getInstance().setConnectivityPower(com.netease.network.NetworkHelper.getSignalLevel(context));
    }

    /**
     * Stores the used share of memory as a ratio, not a percent. Example: 1,048,576,000 bytes
     * free is 1,024,000 kB; over 4,096,000 kB total this gives "0.75". A total of 0 reports
     * "0.00".
     */
    public static void reportMemoryUsage(Context context) {
        long totalMemory = getTotalMemory();
        double memoryPercent =
                totalMemory > 0 ? 1 - getAvailableMemory(context) / 1024.0 / totalMemory : 0;
        // CPU sampling blocks the calling thread for at least 50 ms before the memory string is
        // stored.
        CpuWatcher.getInstance().setCpuUsage(getCpuUsage());
        CpuWatcher.getInstance()
                .setMemoryUsage(String.format(Locale.ENGLISH, "%.2f", memoryPercent));
    }

    private static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    private static long getTotalMemory() {
        long totalMemorySize = 0;
        FileReader localFileReader = null;
        String firstLine = null;
        try {
            localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            // The first line of /proc/meminfo is MemTotal; splitting "MemTotal: 3901236 kB" on
            // whitespace puts the number 3901236 at index 1.
            firstLine = localBufferedReader.readLine();
            String[] arrayOfString = firstLine.split("\\s+");
            totalMemorySize = Integer.valueOf(arrayOfString[1]).intValue();
            localBufferedReader.close();
        } catch (IOException e) {
            totalMemorySize = 0;
        }
        return totalMemorySize;
    }

    /**
     * Sums the numbers on /proc/stat's cpu row twice, 50 ms apart, and divides the growth in
     * non-idle time by the growth in total time; returns "-1.00" when no usable difference was
     * seen.
     */
    public static String getCpuUsage() {
        double usage = -1;
        long[] mlIdls = new long[2];
        String mstrCpu = null;
        BufferedReader bReader = null;
        long[] tot = new long[2];
        // Matches each space-led run of digits, so "cpu  100 20 30 400" yields 100, 20, 30 and 400
        // but not the label.
        String regex = " [0-9]+";
        Pattern pattern = Pattern.compile(regex);
        int cpuLineCount = 0;

        // Sample /proc/stat twice; the second pass reads as many cpu rows as the first one found
        for (int iLoop = 0; iLoop < 2; ++iLoop) {
            tot[iLoop] = 0;
            mlIdls[iLoop] = 0;
            try {
                int MAX_LENGTH = 8192;
                FileReader fReader = new FileReader("/proc/stat");
                if (fReader == null) {
                    break;
                }
                bReader = new BufferedReader(fReader, MAX_LENGTH);
                int count = 0;
                while ((mstrCpu = bReader.readLine()) != null) {
                    // On the second pass, stop once as many cpu rows as the first pass found have
                    // been read; if the first pass found none, the first line ends it and tot[1]
                    // stays 0.
                    if ((iLoop != 0) && (count >= cpuLineCount)) {
                        break;
                    }
                    // Only the aggregate "cpu " row; the per-core rows would count twice.
                    if (mstrCpu.toLowerCase().startsWith("cpu ")) {
                        count++;
                        // add cpu usage
                        Matcher m = pattern.matcher(mstrCpu);
                        int j = 0;
                        while (m.find()) {
                            try {
                                long temp = Long.parseLong(m.group(0).trim());
                                tot[iLoop] += temp;
                                // The fourth number, index 3, is idle time; every number, idle
                                // included, also goes into the total.
                                if (j == 3) {
                                    mlIdls[iLoop] += temp; // idle = 4th field in
                                                           // cpu row
                                }
                                ++j;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (iLoop == 0) {
                    cpuLineCount = count;
                    // One pause between the two samples.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bReader != null) {
                        bReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both totals must be positive and different: 0 means a pass read nothing, and equal
        // totals would divide by zero.
        if ((tot[0] > 0) && (tot[1] > 0) && (tot[0] != tot[1])) {
            // Example: total 1000 with idle 800, then total 1100 with idle 860; busy time grows
            // from 200 to 240, so 40 / 100 = 0.40.
            double percent = 1.0 * ((tot[1] - mlIdls[1]) - (tot[0] - mlIdls[0]))
                    / (tot[1] - tot[0]);
            usage = percent;
        } else {
            usage = -1;
        }
        return String.format(Locale.ENGLISH, "%.2f", usage);
    }
}
