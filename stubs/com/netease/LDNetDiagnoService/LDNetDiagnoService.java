// Stand-in for NetEase LDNetDiagnoService (GitHub source, not served): a real local diagnosis - connectivity, DNS lookup of the domain, TCP connect.
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.network.NetworkHelper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LDNetDiagnoService {
    private static final int PORT = 80;
    private static final int CONNECT_TRIES = 3;
    private static final int TIMEOUT_MS = 3000;
    private static LDNetDiagnoService instance;

    private final Context context;
    private final String[] info;
    private final String domain;
    private final StringBuilder log = new StringBuilder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile LDNetDiagnoListener listener;
    private volatile boolean running;
    private boolean useJNICTrace;

    private LDNetDiagnoService(Context context, String[] info, String domain, LDNetDiagnoListener listener) {
        this.context = context;
        this.info = info;
        this.domain = domain;
        this.listener = listener;
    }

    /** The running (or a new) diagnosis; a running one keeps going and reports to the new listener. */
    public static synchronized LDNetDiagnoService getInstance(Context context, String appCode, String appName,
            String appVersion, String channel, String uid, String deviceId, String domain, String carrierName,
            String isoCountryCode, String mobileCountryCode, String mobileNetworkCode, LDNetDiagnoListener listener) {
        if (instance == null) {
            instance = new LDNetDiagnoService(context, new String[]{"App code: " + appCode, "App name: " + appName,
                    "App version: " + appVersion, "Channel: " + channel, "User id: " + uid, "Device id: " + deviceId,
                    "Carrier: " + carrierName, "ISO country code: " + isoCountryCode,
                    "MCC/MNC: " + mobileCountryCode + "/" + mobileNetworkCode}, domain, listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /** Kept for the caller; the stand-in runs no traceroute. */
    public void setIfUseJNICTrace(boolean use) {
        useJNICTrace = use;
    }

    public boolean isRunning() {
        return running;
    }

    public StringBuilder getLog() {
        synchronized (log) {
            return new StringBuilder(log);
        }
    }

    public void startNetDiagnosis() {
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose();
                running = false;
                final String result = getLog().toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LDNetDiagnoListener target = listener;
                        if (target != null) {
                            target.OnNetDiagnoFinished(result);
                        }
                    }
                });
            }
        }, "LDNetDiagnoService").start();
    }

    private void diagnose() {
        record("Start diagnosis, domain " + domain);
        for (String line : info) {
            record(line);
        }
        String networkType = NetworkHelper.getNetworkType(context);
        record("Network type: " + networkType);
        if ("NONE".equals(networkType)) {
            record("Not connected to any network");
            return;
        }
        InetAddress[] addresses;
        long start = System.currentTimeMillis();
        try {
            addresses = InetAddress.getAllByName(domain);
        } catch (Exception e) {
            record("DNS lookup failed (" + (System.currentTimeMillis() - start) + "ms): " + e);
            return;
        }
        StringBuilder ips = new StringBuilder();
        for (InetAddress address : addresses) {
            ips.append(ips.length() == 0 ? "" : ", ").append(address.getHostAddress());
        }
        record("DNS lookup (" + (System.currentTimeMillis() - start) + "ms): " + ips);
        for (InetAddress address : addresses) {
            for (int i = 1; i <= CONNECT_TRIES; i++) {
                long begin = System.currentTimeMillis();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, PORT), TIMEOUT_MS);
                    record("TCP connect " + address.getHostAddress() + ":" + PORT + " #" + i + ": "
                            + (System.currentTimeMillis() - begin) + "ms");
                } catch (Exception e) {
                    record("TCP connect " + address.getHostAddress() + ":" + PORT + " #" + i + " failed: " + e.getMessage());
                }
            }
        }
        record("Diagnosis finished");
    }

    private void record(final String line) {
        synchronized (log) {
            log.append(line).append('\n');
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LDNetDiagnoListener target = listener;
                if (target != null) {
                    target.OnNetDiagnoUpdated(line);
                }
            }
        });
    }
}
