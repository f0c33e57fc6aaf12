/*
 * Bounded FIFO queue that drops its oldest element when full, and watches RecUploadQos entries so
 * it can dump the queue to a log file. A RecUploadQos whose ret is not "0" starts a count. On the
 * eleventh counted entry the queue contents are written to a file, and the file path is posted on
 * the EventBus.
 */
package tv.miroro.record.datastruct;

import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import tv.miroro.record.utils.AppPreferences;
import tv.miroro.zues.DeviceInfo;
import tv.miroro.zues.bus.EventBus;

public class LimitQueue<E> {
    private int limit;
    private boolean recordOn = false;
    private int num = 0;

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    /**
     * Example: a failing entry sets recordOn and makes num 1; ten more RecUploadQos offers raise
     * num to 11, which flushes and resets. The flush runs before the current element is added.
     * With limit 3, a full queue [a,b,c] becomes [b,c,e] after offering e.
     */
    public void offer(E e) {
        if(e instanceof RecUploadQos){
            if(!((RecUploadQos)e).ret.equals("0")){
                recordOn = true;
            }

            if(recordOn)
                num ++;
            if(num > 10) {
                recordOn = false;
                num = 0;
                flushFile();
            }
        }
        if (queue.size() >= limit) {
            queue.poll();
        }
        queue.offer(e);
    }

    public E get(int i) {
        return queue.get(i);
    }

    public E getLast() {
        return queue.getLast();
    }

    public E getFirst() {
        return queue.getFirst();
    }

    public int getLimit() {
        return limit;
    }

    public int size() {
        return queue.size();
    }

    /**
     * Field initializers run before the constructor body wherever they appear in the class, so the
     * list exists as soon as the queue is constructed.
     */
    private LinkedList<E> queue = new LinkedList<E>();

    private void flushFile(){
        // The file name carries a timestamp and the current room id, and the file is opened in
        // append mode below.
        String fileName = String.format("reconnect_%s_%d.txt", new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date()), AppPreferences.getInstance().getRoomId());
        String filePath =  DeviceInfo.Paths.LOG_DIR + fileName;
        File file = new File(filePath);
        File dir = new File(file.getParent());
        if(!dir.exists()){
            dir.mkdir();
        }
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file, true);
            String text = String.format("room id = %d\n", AppPreferences.getInstance().getRoomId());
            fos.write(text.getBytes());

            for(E e : queue){
                fos.write(e.toString().getBytes());
                fos.write("\n".getBytes());
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }  finally {
            try {
                if(fos != null)
                    fos.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The message is posted after the try block, so it is sent even when writing failed; what
        // is 1, and obj carries the file path.
        Message message = new Message();
        message.what = 1;
        message.obj = filePath;
        EventBus.post(message);
    }
}
