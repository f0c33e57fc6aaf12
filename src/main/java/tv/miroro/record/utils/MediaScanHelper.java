/*
 * Feeds files into Android's media scanner one at a time. scan builds a ScanTask, whose start
 * walks each item's path recursively into a flat queue of files that inherit the item's MIME type
 * and then connects to the scanner service. The connection and each completed scan call scanNext,
 * which pops the last queued file, so files are scanned in reverse collection order. Once the
 * queue is empty, scanNext disconnects.
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体库扫描类
 */
public class MediaScanHelper {
    private static volatile MediaScanHelper instance = new MediaScanHelper();

    public static MediaScanHelper getInstance() {
        return instance;
    }

    private MediaScanHelper() {
    }

    public void scan(Context context, ScanItem item) {
        List<ScanItem> list = new ArrayList<ScanItem>(1);
        list.add(item);
        scan(context, list);
    }

    public void scan(Context context, List<ScanItem> items) {

        // Each call gets its own task and connection, so concurrent scans do not share a queue.
        new ScanTask(context, items).start();
    }


    /**
     * 媒体库扫描任务类
     */
    public class ScanTask implements MediaScannerConnection.MediaScannerConnectionClient {
        private Context context;
        private List<ScanItem> items = null;
        private List<ScanItem> queue = null;
        private MediaScannerConnection connection;

        public ScanTask(Context context, List<ScanItem> items) {
            super();
            this.context = context;
            this.items = items;
            connection = new MediaScannerConnection(context, this);
        }

        public void start() {
            if (items != null && !items.isEmpty()) {
                queue = new ArrayList<ScanItem>();
                for (ScanItem item : items) {
                    collect(item);
                }
                // The connection is opened even when collect queued nothing; scanNext then
                // disconnects right away.
                connection.connect();
            }
        }

        private void collect(ScanItem item) {
            File file = new File(item.path);
            if (file.isFile()) {
                queue.add(item);
            } else {
                // listFiles returns null for a missing path or an unreadable directory, so such
                // items add nothing to the queue.
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        collect(new ScanItem(f.getAbsolutePath(), item.mimeType));
                    }
                }
            }
        }

        private void scanNext() {
            if (queue == null || queue.isEmpty()) {
                connection.disconnect();
            } else {
                ScanItem item = queue.remove(queue.size() - 1);
                connection.scanFile(item.path, item.mimeType);
            }
        }

        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The next file is requested first. ACTION_MEDIA_SCANNER_SCAN_FILE is then broadcast
            // with the URI the scanner reported for this file.
            scanNext();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }


    /**
     * 媒体库扫描对象
     */
    public static class ScanItem {
        public String path;
        public String mimeType;

        public ScanItem(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }
    }
}
