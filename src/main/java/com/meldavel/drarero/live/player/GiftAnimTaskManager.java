/*
 * Holds two first-in-first-out queues of GiftItem, a primary one and a secondary one, which
 * producers fill in batches and consumers drain one item at a time. Each queue is guarded by
 * synchronizing on the list object itself, so adding, polling and checking can run on different
 * threads. After clear() empties both queues and sets their fields to null, every add is dropped,
 * every poll returns null and every has-check returns false, so an instance cannot be reused after
 * clearing.
 */
package com.meldavel.drarero.live.player;

import com.meldavel.drarero.live.constants.GiftItem;

import java.util.ArrayList;
import java.util.LinkedList;

public class GiftAnimTaskManager {
    private static final String TAG = "GiftAnimTaskMgr";
    private LinkedList<GiftItem> giftQueue;
    private LinkedList<GiftItem> secondaryGiftQueue;

    public GiftAnimTaskManager() {
        giftQueue = new LinkedList<>();
        secondaryGiftQueue = new LinkedList<>();
    }

    /**
     * Each queue method reads the field into a local before locking, so the null check and the
     * lock use the same list. The field is nulled inside the lock, so a caller that already holds
     * the old list ends up working on an empty list.
     */
    public void clear(){
        LinkedList<GiftItem> queue = giftQueue;
        if(queue != null){
            synchronized (queue) {
                queue.clear();
                giftQueue = null;
            }
        }
        LinkedList<GiftItem> secondaryQueue = secondaryGiftQueue;
        if(secondaryQueue != null){
            synchronized (secondaryQueue) {
                secondaryQueue.clear();
                secondaryGiftQueue = null;
            }
        }
    }

    public void addGifts(ArrayList<GiftItem> gifts) {
        LinkedList<GiftItem> queue = giftQueue;
        if(queue != null) {
            synchronized (queue) {
                queue.addAll(gifts);
            }
        }
    }

    /**
     * Returns null both when the queue is empty and after clear(), so callers cannot tell these
     * cases apart.
     */
    public GiftItem pollGift() {
        GiftItem item = null;
        LinkedList<GiftItem> queue = giftQueue;
        if(queue != null){
            synchronized (queue) {
                if (queue.size() > 0) {
                    item = queue.removeFirst();
                }
            }
        }
        return item;
    }

    public boolean hasGift() {
        LinkedList<GiftItem> queue = giftQueue;
        if(queue != null) {
            synchronized (queue) {
                return queue.size() > 0;
            }
        }
        return false;
    }

    public void addSecondaryGifts(ArrayList<GiftItem> gifts) {
        LinkedList<GiftItem> queue = secondaryGiftQueue;
        if(queue != null) {
            synchronized (queue) {
                queue.addAll(gifts);
            }
        }
    }

    public GiftItem pollSecondaryGift() {
        GiftItem item = null;
        LinkedList<GiftItem> queue = secondaryGiftQueue;
        if(queue != null){
            synchronized (queue) {
                if (queue.size() > 0) {
                    item = queue.removeFirst();
                }
            }
        }
        return item;
    }

    public boolean hasSecondaryGift() {
        LinkedList<GiftItem> queue = secondaryGiftQueue;
        if(queue != null) {
            synchronized (queue) {
                return queue.size() > 0;
            }
        }
        return false;
    }
}
