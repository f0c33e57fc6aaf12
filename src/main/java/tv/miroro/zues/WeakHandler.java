/*
 * Wraps an Android Handler so that queued work and the message callback are referenced only weakly
 * from the message queue. Each posted Runnable becomes a RunnableNode linked into a list headed by
 * runnableNodes, and only the node's ScheduledTask is posted. The task holds the Runnable and the
 * node weakly, while the list keeps them alive as long as this WeakHandler is reachable. Running a
 * task unlinks its node, and removeCallbacks finds a node by Runnable identity to remove its task.
 * Messages go straight to CallbackHandler, which forwards them to a weakly held callback.
 */
package tv.miroro.zues;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {

    private final Handler.Callback callback; // hard reference to Callback. We need to keep callback in memory
    private final CallbackHandler handler;
    /**
     * One lock is shared by the head and every node, so all list edits for this handler happen one
     * at a time. It must be reentrant, because findToken holds it while calling unlinkAndGetToken,
     * which locks it again.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Sentinel head with a null runnable that is never posted. New nodes are inserted just before
     * it through prev, so walking prev from here visits the newest posting first.
     */
    @VisibleForTesting
    final RunnableNode runnableNodes = new RunnableNode(lock, null);

    /**
     * Without a callback, handleMessage drops every message, although posted Runnables still run.
     * Handler's no-argument constructor binds to the calling thread's Looper.
     */
    public WeakHandler() {
        callback = null;
        handler = new CallbackHandler();
    }

    public WeakHandler(@Nullable Handler.Callback callback) {
        this.callback = callback; // Hard referecne to estabilish GC Root and prevent from GCing
        this.handler = new CallbackHandler(new WeakReference<>(callback));
    }

    public WeakHandler(@NonNull Looper looper) {
        callback = null;
        handler = new CallbackHandler(looper);
    }

    public WeakHandler(@NonNull Looper looper, @NonNull Handler.Callback callback) {
        this.callback = callback;
        this.handler = new CallbackHandler(looper, new WeakReference<>(callback));
    }

    public final boolean post(@NonNull Runnable runnable) {
        // The Handler only ever receives the ScheduledTask token, never the caller's Runnable, so
        // removing work by the original Runnable only works through removeCallbacks here.
        return handler.post(wrapRunnable(runnable));
    }

    public final boolean postAtTime(@NonNull Runnable runnable, long uptimeMillis) {
        return handler.postAtTime(wrapRunnable(runnable), uptimeMillis);
    }

    public final boolean postAtTimeWithToken(Runnable r, Object token, long uptimeMillis) {
        return handler.postAtTime(wrapRunnable(r), token, uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrapRunnable(r), delayMillis);
    }

    public final boolean postAtFrontOfQueue(Runnable r) {
        return handler.postAtFrontOfQueue(wrapRunnable(r));
    }

    /**
     * Removes one posting per call: the newest pending node whose Runnable is the same object as
     * r. If r was posted twice, the older posting stays queued. Nothing happens if r has no
     * pending node.
     */
    public final void removeCallbacks(Runnable r) {
        ScheduledTask token = runnableNodes.findToken(r);
        if (token != null) {
            handler.removeCallbacks(token);
        }
    }

    public final void removeCallbacksWithToken(Runnable r, Object token) {
        ScheduledTask t = runnableNodes.findToken(r);
        if (t != null) {
            handler.removeCallbacks(t, token);
        }
    }

    /**
     * Messages never touch the node list; they are delivered through
     * CallbackHandler.handleMessage.
     */
    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return handler.sendMessageAtTime(msg, uptimeMillis);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return handler.sendMessageAtFrontOfQueue(msg);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeMessagesWithToken(int what, Object token) {
        handler.removeMessages(what, token);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    public final boolean hasMessagesWithToken(int what, Object token) {
        return handler.hasMessages(what, token);
    }

    public final Message obtainMessage() {
        return handler.obtainMessage();
    }

    public final Message obtainMessageWhat(int what) {
        return handler.obtainMessage(what);
    }

    public final Looper getLooper() {
        return handler.getLooper();
    }
    /**
     * The explicit check turns a null argument into an immediate exception instead of a node whose
     * task does nothing. The node is linked before its token is returned for posting, so it can be
     * found as soon as it is queued.
     */
    private ScheduledTask wrapRunnable(@NonNull Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        RunnableNode node = new RunnableNode(lock, runnable);
        runnableNodes.insert(node);
        return node.token;
    }

    private static class CallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef;

        CallbackHandler() {
            this.callbackRef = null;
        }

        CallbackHandler(WeakReference<Handler.Callback> callbackWeakReference) {
            this.callbackRef = callbackWeakReference;
        }

        CallbackHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        CallbackHandler(Looper looper, WeakReference<Handler.Callback> callbackWeakReference) {
            super(looper);
            this.callbackRef = callbackWeakReference;
        }

        /**
         * A message is dropped when no callback was given, or when the callback has been collected
         * after the owning WeakHandler stopped holding it.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (callbackRef == null) {
                return;
            }

            final Handler.Callback callback = callbackRef.get();

            if (callback == null) {
                return;
            }

            callback.handleMessage(msg);
        }
    }

    /**
     * Represents {@link Runnable}, which can be linked to the list of nodes
     */
    static class RunnableNode {

        /**
         * Strong reference to watch, prevents this object from being garbage collected
         */
        @NonNull
        final Runnable runnable;

        /**
         * To unlink it, we need a lock
         */
        @NonNull
        Lock lock;

        /**
         * Token used as a normal Runnable to be posted via {@link Handler}
         */
        @NonNull
        final ScheduledTask token;

        @Nullable
        RunnableNode prev;
        @Nullable
        RunnableNode next;

        /**
         * The token references this node weakly while the node references the token strongly, so
         * the message queue alone never keeps a node alive.
         */
        public RunnableNode(@NonNull Lock lock, @NonNull Runnable referent) {

            this.runnable = referent;
            this.lock = lock;

            // Token references this node weakly, this node references its token strongly
            token = new ScheduledTask(new WeakReference<>(referent), new WeakReference<>(this));
        }

        /**
         * Unlinks node
         *
         * @return token, to remove it from the {@link Handler} 's queue
         */
        public ScheduledTask unlinkAndGetToken() {
            // Splices this node out by linking its neighbours to each other, then clears its own
            // links; a second call changes nothing and returns the same token.
            lock.lock();
            try {
                if (next != null) {
                    next.prev = prev;
                }
                if (prev != null) {
                    prev.next = next;
                }
                next = null;
                prev = null;
            } finally {
                lock.unlock();
            }
            return token;
        }

        /**
         * Inserts other node in list
         *
         * @param other node to insert
         */
        public void insert(@NonNull RunnableNode other) {
            // Places other immediately before this node. With head h and existing node A (h.prev
            // == A), inserting B sets A.next = B, B.prev = A, B.next = h and h.prev = B, which
            // gives A, B, h from oldest to head.
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = other;
                }
                other.prev = prev;
                other.next = this;
                prev = other;
            } finally {
                lock.unlock();
            }
        }

        @Nullable
        public ScheduledTask findToken(Runnable r) {
            lock.lock();
            try {
                RunnableNode curr = this.prev;
                while (curr != null) {
                    if (curr.runnable == r) {
                        return curr.unlinkAndGetToken();
                    }
                    curr = curr.prev;
                }
                return null;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Posted via underlying {@link Handler}, unlinks {@link RunnableNode} and call original runnable.
     * Can be cancelled, because it's {@link Runnable}, and {@link WeakReference} to {@link Runnable}
     */
    static class ScheduledTask implements Runnable {

        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;

        ScheduledTask(WeakReference<Runnable> r, WeakReference<RunnableNode> debugNodeWeakReference) {
            this.runnableRef = r;
            this.nodeRef = debugNodeWeakReference;
        }

        /**
         * Unlinking first drops the node from the list even if the Runnable has been collected, so
         * finished tasks do not stay reachable through runnableNodes. The Runnable can only be
         * gone once the list no longer holds it, and then the task does nothing.
         */
        @Override
        public void run() {
            Runnable originRunnable = runnableRef.get();
            RunnableNode n = nodeRef.get();

            if (n != null) {
                n.unlinkAndGetToken();
            }

            if (originRunnable != null) {
                originRunnable.run();
            }
        }
    }
}
