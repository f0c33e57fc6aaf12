/*
 * Keeps one shared instance that pages through the current user's subscriptions over HTTP and
 * mirrors everything loaded so far into ChatSessionManager as IM contacts. loadContacts sends the
 * stored cursor. An empty cursor means a first page, which replaces the stored records; a
 * non-empty cursor appends to them. Each success stores the next cursor and the server total,
 * refills the session manager's contact list from every stored record, and hands the converted
 * list to the caller. release resets the cursor and unregisters from the event bus before dropping
 * the instance.
 */
package com.meldavel.drarero.live.im;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.PlayRecord;
import com.meldavel.drarero.live.im.bean.KasImContact;
import com.meldavel.drarero.live.im.bean.KasImUser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.StringUtils;

public class ChatManager {
    private static final String TAG = "ChatManager";
    private static ChatManager instance;

    /**
     * Subscription records from every page loaded since the cursor was last empty; public and
     * changed in place by the success handler.
     */
    public List<PlayRecord> contacts = new ArrayList<>();

    /**
     * Paging token from the last successful response; empty means the next load asks for the first
     * page.
     */
    private String cursor = "";
    /**
     * Set from every parsed response before its code is checked, so a failed response still
     * overwrites it.
     */
    private int total = 0;
    private boolean loading = false;


    private ChatManager() {
        EventBus.register(this);
    }

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calls onStart synchronously before the request, then reports onSuccess or onError from the
     * HTTP callback; callback may be null.
     */
    public void loadContacts(final ChatCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        HttpManager.getInstance().getSubscriptions(PrefsManager.getInstance().getUserId(), cursor,
                new ResultCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        ApiResponse apiResponse = UserParser.parseFollowList(response);
                        int code = apiResponse.code;
                        total = apiResponse.total;
                        String message = apiResponse.message;
                        // A non-zero code or null data goes through onFailure, so the caller gets
                        // onError with the server's own code and message.
                        if (code == 0 && apiResponse.data != null) {
                            // Clearing happens only on a first-page load, so later pages add to
                            // earlier ones.
                            if (StringUtils.isEmpty(cursor)) {
                                contacts.clear();
                            }
                            List<PlayRecord> data = (List<PlayRecord>) apiResponse.data;
                            if (!StringUtils.isEmpty(data)) {
                                contacts.addAll(data);
                            }
                            // The cursor moves only after data is merged; on failure it stays, so
                            // the next call asks for the same page again.
                            cursor = apiResponse.tag;
                            List<KasImUser> result = new ArrayList<KasImUser>();
                            // The session list is emptied and refilled from all stored records,
                            // not just the new page, so after each success it holds one entry per
                            // record.
                            ChatSessionManager.getInstance().clearContacts();
                            for (PlayRecord contact : contacts) {
                                KasImContact imContact = LiveApiParser.toKasImContact(contact);
                                result.add(imContact);
                                ChatSessionManager.getInstance().addContact(imContact);
                            }
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            onFailure(code, message);
                        }
                    }
                });
    }

    /**
     * Last server-reported total; the contact list header shows this count, not the number of
     * loaded rows.
     */
    public int getTotal() {
        return total;
    }

    /**
     * Unregisters and resets the current instance before dropping it, so a later getInstance
     * builds a new one.
     */
    public static void release() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    private void reset() {
        EventBus.unregister(this);
        cursor = "";
    }

}
