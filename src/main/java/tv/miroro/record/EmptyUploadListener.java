/*
 * Gives a do-nothing implementation of the upload callback interface. A caller can subclass it and
 * override only the callbacks it needs. Each method ignores its arguments and returns without side
 * effects.
 */
package tv.miroro.record;

import java.util.LinkedList;

import org.json.JSONObject;

import tv.miroro.record.network.UploadTask;

public class EmptyUploadListener implements UploadTask.UploadListener {
    @Override
    public void onNetworkLost(String key) {

    }

    @Override
    public void onProgress(UploadTask uploadTask, String key, double percent) {

    }

    @Override
    public void onError(UploadTask uploadTask, String key, int status, String responseInfo, LinkedList<String> unFiles, LinkedList<String> completeFiles) {

    }

    @Override
    public void onSuccess(UploadTask uploadTask, String key, String url, JSONObject data) {

    }

    @Override
    public void onComplete(UploadTask uploadTask, LinkedList<String> unFiles, LinkedList<String> completeFiles) {

    }
}
