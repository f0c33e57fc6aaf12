/*
 * Keeps one shared in-memory list of IM contacts, which ChatManager empties and refills after each
 * successful load. release empties the list and sets it to null. findContact, addContact and
 * getContacts each recreate it when it is null, so they return or add to an empty list rather than
 * failing on null.
 */
package com.meldavel.drarero.live.im;

import com.meldavel.drarero.live.im.bean.KasImContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatSessionManager {
	private static final String TAG = "ChatSessionManager";
	
	public static final String SYSTEM_ID = "100";
	public static final String PREFIX_SYSTEM = "system_";
	public static final String PREFIX_GROUP = "group_";

	private static ChatSessionManager instance;
	
	/** 联系人列表 */
	private List<KasImContact> contacts = new ArrayList<KasImContact>();
	
	private ChatSessionManager() {
		
	}
	 
	public static ChatSessionManager getInstance() {
		if (instance == null) {
			synchronized (ChatSessionManager.class) {
				if (instance == null) {
					instance = new ChatSessionManager();
				}
			}
		}
		return instance;
	}
	
	public static void release() {
		if (instance != null) {
			instance.clear();
			instance = null;
		}
	}
	
	/**
	 * Called only from release, just before the instance itself is dropped.
	 */
	private void clear() {
		if (contacts != null) {
			contacts.clear();
			contacts = null;
		}
	}
	
	/**
	 * Linear scan that returns the first contact whose id equals userId, or null when none match
	 * or the list is empty.
	 */
	private KasImContact findContact (String userId) {
		if (contacts == null) {
			contacts = new ArrayList<KasImContact>();
		}
		Iterator<KasImContact> iterator = contacts.iterator();
		while (iterator.hasNext()) {
			KasImContact contact = iterator.next();
			if (contact.id.equals(userId)) {
				return contact;
			}
		}
		return null;
	}
	
	public void clearContacts() {
		if (contacts != null) {
			contacts.clear();
		}
	}

	/**
	 * Null contacts are ignored and duplicates are not checked, so callers empty the list before
	 * refilling it.
	 */
	public void addContact(KasImContact contact) {
		if (contact == null) return;
		if (contacts == null) {
			contacts = new ArrayList<KasImContact>();
		}
		contacts.add(contact);
	}

	/**
	 * Returns the list object itself, so later additions or clearContacts calls show through the
	 * reference the caller holds.
	 */
	public List<KasImContact> getContacts() {
		if (contacts == null) {
			contacts = new ArrayList<KasImContact>();
		}
		return contacts;
	}

}
