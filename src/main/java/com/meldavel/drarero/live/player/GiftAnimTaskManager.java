package com.meldavel.drarero.live.player;

import com.meldavel.drarero.live.constants.GiftItem;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Two FIFO gift queues, each locked on its own list. After clear() both queues are null, so adds
 * are ignored, polls return null and has-checks return false for good.
 */
public class GiftAnimTaskManager {
    private static final String TAG = "GiftAnimTaskMgr";
    private LinkedList<GiftItem> giftQueue;
    private LinkedList<GiftItem> secondaryGiftQueue;

    public GiftAnimTaskManager() {
        giftQueue = new LinkedList<>();
        secondaryGiftQueue = new LinkedList<>();
    }

    public void clear(){
        if(giftQueue != null){
            giftQueue.clear();
            giftQueue = null;
        }
        if(secondaryGiftQueue != null){
            secondaryGiftQueue.clear();
            secondaryGiftQueue = null;
        }
    }

    /**
     * gifts must not be null. They are appended in order at the tail.
     */
    public void addGifts(ArrayList<GiftItem> gifts) {
        if(giftQueue != null) {
            synchronized (giftQueue) {
                giftQueue.addAll(gifts);
            }
        }
    }

    /**
     * Returns null when the queue is empty or cleared.
     */
    public GiftItem pollGift() {
        GiftItem item = null;
        if(giftQueue != null){
            synchronized (giftQueue) {
                if (giftQueue.size() > 0) {
                    item = giftQueue.removeFirst();
                }
            }
        }
        return item;
    }

    public boolean hasGift() {
        if(giftQueue != null) {
            synchronized (giftQueue) {
                return giftQueue.size() > 0;
            }
        }
        return false;
    }

    public void addSecondaryGifts(ArrayList<GiftItem> gifts) {
        if(secondaryGiftQueue != null) {
            synchronized (secondaryGiftQueue) {
                secondaryGiftQueue.addAll(gifts);
            }
        }
    }

    /**
     * Returns null when the queue is empty or cleared.
     */
    public GiftItem pollSecondaryGift() {
        GiftItem item = null;
        if(secondaryGiftQueue != null){
            synchronized (secondaryGiftQueue) {
                if (secondaryGiftQueue.size() > 0) {
                    item = secondaryGiftQueue.removeFirst();
                }
            }
        }
        return item;
    }

    public boolean hasSecondaryGift() {
        if(secondaryGiftQueue != null) {
            synchronized (secondaryGiftQueue) {
                return secondaryGiftQueue.size() > 0;
            }
        }
        return false;
    }
}
