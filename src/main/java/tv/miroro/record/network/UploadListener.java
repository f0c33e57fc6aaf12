/*
 * Upload callback base in which success and error are required, tagged errors are ignored unless
 * overridden, and cancelling is allowed by default.
 */
package tv.miroro.record.network;

public abstract class UploadListener<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(int code, String msg);

    public void onErrorWithTag(int code, String msg, T tag) {

    }

    public boolean canCancel() {
        return true;
    }
}
