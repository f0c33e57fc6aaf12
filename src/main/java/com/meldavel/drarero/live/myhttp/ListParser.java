/*
 * Turns JSON responses into ApiResponse values for search keywords, hot games with hot words,
 * navigation panels, live lists and game tabs. Each public method copies "code" and "message" from
 * the top-level object into the response and puts the parsed "data" payload into its data field.
 * parseKeywords, parseHotGames and parseLiveList parse the payload only when the code is 0 and
 * swallow exceptions. parseNavPanels and parseGameTabs read the payload whatever the code and rely
 * on opt accessors instead. Single entries are built by LiveApiParser.parseListItem or
 * GameParser.parseGameTab, and parseNavPanels hands its panels to parsePanelItems.
 */
package com.meldavel.drarero.live.myhttp;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.BannerItem;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.GameZoneItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.LiveList;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.constants.SectionGroup;
import com.meldavel.drarero.live.constants.SectionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.StringUtils;

public class ListParser {
	private static final String TAG = "Parser_List";

	 /**
	  * Returns the keyword strings as a list that is never null, left empty when the code is not 0
	  * or "data" or "keywords" is absent.
	  */
	 public static ApiResponse parseKeywords(JSONObject jsonObject) {
		 
		List<String> list = new ArrayList<String>();
		String msg = "";
		int rc = -1;

		try
		{
			// getInt throws when "code" is missing or not numeric, and the empty catch then leaves
			// rc at -1 with no keywords.
			rc = jsonObject.getInt("code");
			msg = jsonObject.optString("message");

			if (rc == 0){
				if (jsonObject.has("data")){
					JSONObject data = jsonObject.getJSONObject("data");
					if (data != null && data.has("keywords"))
					{
						JSONArray keywords = data.getJSONArray("keywords");
						for(int i = 0; i<keywords.length(); i++){
							// Each element is stored as its string form whatever its JSON type, so
							// a number 7 becomes "7".
							list.add(keywords.get(i).toString());
						}
					}
				}
			}
		}
		catch(Exception e){

		}
		 // Reached after an exception as well, so a failure part way returns the keywords read so
		 // far with the code already set.
		 ApiResponse res = new ApiResponse();
		 res.data = list;
		 res.code = rc;
		 res.message = msg;
		 return res;
	 }

	 /**
	  * Builds one SectionGroup whose bottom items come from "hotGames" and whose top items come
	  * from "hotWords"; either stays unset when its key is absent.
	  */
	 public static ApiResponse parseHotGames(JSONObject jsonObject) {
		 // The null check guards only the log call; a null input makes the optInt below throw, and
		 // the catch then returns code -1 with an empty group.
		 if (jsonObject!=null)
			 LogUtils.debug(TAG, "parseList :" + jsonObject.toString());

		 int rc = -1;
		 String msg = "";
		 SectionGroup group = new SectionGroup();
		 List<SectionItem> items = new ArrayList<>();
		 ArrayList<BannerItem> words = new ArrayList<>();
		 try {
			 // optInt yields 0 for a missing "code", so a response without one is parsed as a
			 // success here, unlike parseKeywords where it gives -1.
			 rc = jsonObject.optInt("code");
			 msg = jsonObject.optString("message");
			 LogUtils.info(TAG, "rc = " + rc + " msg=" + msg);

			 if (rc == 0)
			 {
				 JSONObject data = jsonObject.optJSONObject("data");
				 if (data != null)
				 {
					 if (data.has("hotGames"))
					 {
						 JSONArray games = data.optJSONArray("hotGames");
						 for(int i = 0; i<games.length(); i++)
						 {
							 SectionItem si = new SectionItem();
							 // Every entry must be an object: a non-object entry makes game null,
							 // the next call throws, and the catch ends parsing before the bottom
							 // items are stored.
							 JSONObject game = games.optJSONObject(i);
							 // The locale game id goes into title and the game name into desc,
							 // while "tag" becomes sort and defaults to 0.
							 si.setTitle(game.optString("localeGameId"));
							 si.setSubtitle(game.optString("tagIcon"));
							 si.setIcon(game.optString("icon"));
							 si.setSort(game.optInt("tag", 0));
							 si.setDesc(game.optString("localeGameName"));

							 if (game.has("subNavList"))
							 {
								 List<ListItem> items_sub = new ArrayList<ListItem>();
								 JSONArray tabs = game.optJSONArray("subNavList");
								 if (tabs != null)
								 {
									 for(int j = 0; j<tabs.length(); j++)
									 {
										 JSONObject obj = tabs.optJSONObject(j);
										 if (obj != null)
										 {
											 ListItem item = LiveApiParser.parseListItem(obj);
											 if (item != null)
											 {
												 // Position is the index in subNavList, so skipped
												 // entries leave gaps: a non-object entry at index 1
												 // gives the others positions 0 and 2.
												 item.position = j;
												 items_sub.add(item);
											 }
										 }
									 }
									 si.setItems(items_sub);
								 }
							 }
							 items.add(si);
						 }

						 // Stored only after the whole loop finishes, so the group holds either
						 // every game or none.
						 group.setBottomItems(items);
					 }

					 if (data.has("hotWords"))
					 {
						 JSONArray hotwords = data.optJSONArray("hotWords");
						 for (int i = 0; i < hotwords.length(); i++)
						 {
							JSONObject item = hotwords.optJSONObject(i);
							BannerItem word = new BannerItem();
							word.markIcon = item.optString("tagIcon");
							word.id = item.optString("id");
							word.state = item.optInt("state");
							word.markType = item.optInt("tag", 0);
							word.changeIcon = item.optString("stateIcon");
							word.keyword = item.optString("content");
							word.order = item.optInt("order", 0);
							// Hot word positions start at 1, unlike the 0-based sub-nav positions,
							// so the third word gets 3.
							word.position = i + 1;
							words.add(word);
						 }
						 group.setTopItems(words);
					 }
				 }
			 }
		 }
		 catch (Exception e) {
			 LogUtils.error(TAG, "error " + e.toString());
		 }
		 // Hot words are set only if the games loop finished, since an exception there skips the
		 // whole "hotWords" block.
		 ApiResponse res = new ApiResponse();
		 res.data = group;
		 res.code = rc;
		 res.message = msg;
		 return res;
	 }
	 
	 /**
	  * Panels go into data and the data-level sub-nav items into extra; both lists are never null
	  * and stay empty on a null input, where the code stays -1.
	  */
	 public static ApiResponse parseNavPanels(JSONObject jsonObject) {
		 List<PannelItem> panels = new ArrayList<>();
		 List<ListItem> items = new ArrayList<>();
		 int rc = -1;
		 String msg = "";

		 if (jsonObject != null)
		 {
			 rc = jsonObject.optInt("code", -1);
			 msg = jsonObject.optString("message", "");

			 JSONObject data = jsonObject.optJSONObject("data");
			 if (data != null)
			 {
				 JSONArray pannels = data.optJSONArray("panels");
				 if (pannels != null)
				 {
					 // parsePanelItems drops panels that have no nav items, so panels can hold
					 // fewer entries than the array.
					 ArrayList<PannelItem> item_panels = parsePanelItems(pannels);
					 panels.addAll(item_panels);
				 }

				 JSONArray sub_navs = data.optJSONArray("subNavList");
				 if (sub_navs != null)
				 {
					 for (int i = 0; i < sub_navs.length(); i++) {
						 JSONObject obj = sub_navs.optJSONObject(i);
						 if (obj != null)
						 {
							 ListItem item = LiveApiParser.parseListItem(obj);
							 if (item != null) {
								 item.position = i;
								 items.add(item);
							 }
						 }
					 }
				 }
			 }
		 }
		 ApiResponse res = new ApiResponse();
		 res.code = rc;
		 res.message = msg;
		 res.data = panels;
		 res.extra = items;
		 return res;
	 }

	 /**
	  * The response tag carries the "breakpoint" cursor, the same value as nextCursor, and data is
	  * null unless the code is 0 and "data" is present.
	  */
	 public static ApiResponse parseLiveList(String source, JSONObject jsonObject) {
		 // jsonObject must not be null: this call sits outside the try, so a null input throws to
		 // the caller.
		 LogUtils.debug(TAG, "jsonObject = " + jsonObject.toString());
		 String tag = "";
		 int rc = -1;
		 String msg = "";
		 LiveList list = null;
		 try {
			 rc = jsonObject.getInt("code");
			 msg = jsonObject.optString("message");

			 if (rc == 0) 
			 {				
				 if (jsonObject.has("data")) {
					 // once created, the list is returned even if parsing fails part way
					 list = new LiveList();
					 JSONObject data = jsonObject.getJSONObject("data");
					 list.nextCursor = data.optString("breakpoint", "");
					 // The "count" text is copied into every nav and followed item, with no
					 // position set on followed items.
					 String os = data.optString("count");
					 tag = data.optString("breakpoint");
					 list.subTitle = data.optString("subTitle", "");
					 list.title = data.optString("name", "");

					 if (data.has("navItemCount"))
					 	list.navItemCount = data.optInt("navItemCount", 0);

					 if (data.has("subNavList")) {
						 // get accessors throw on a missing or mistyped field, which ends parsing
						 // of every later key while the list is still returned.
						 JSONArray sub_navs = data.getJSONArray("subNavList");
						 int len = sub_navs.length();
						 for (int j = 0; j < len; j++) {
							 JSONObject po = sub_navs.getJSONObject(j);
							 GameTabItem item = GameParser.parseGameTab(po);

							 list.tabs.add(item);
						 }
					 }

						 // Items from navList.navItemList go into navItems, and so do data-level
						 // navItemList items when no "panels" key is present, so navItems can
						 // combine both.
						 if (data.has("navList"))
							{
								JSONObject nav_list = data.getJSONObject("navList");
								if (nav_list != null && nav_list.has("navItemList")) 
								{
									JSONArray nav_item_list = nav_list.getJSONArray("navItemList");
									int len = nav_item_list.length();
									for (int j = 0; j < len; j++) {
										JSONObject po = nav_item_list.getJSONObject(j);
										ListItem item = LiveApiParser.parseListItem(po);
										if (item!=null) {
											item.position = j;
											item.count = os;
											list.navItems.add(item);
										}
									}
								}
							}

						 // "panels" and a data-level "navItemList" are exclusive: when both exist
						 // only the panels are parsed.
						 if (data.has("panels"))
						 {
							 JSONArray panels = data.optJSONArray("panels");
							 if (panels != null) {
								 ArrayList<PannelItem> pis = LiveApiParser.parsePannelItems(panels);
								 list.panels = pis;
							 }
						 }
						 else if (data.has("navItemList"))
						 {
							 JSONArray nav_item_list = data.getJSONArray("navItemList");
							 int len = nav_item_list.length();
							 for (int j = 0; j < len; j++)
							 {
								 JSONObject po = nav_item_list.getJSONObject(j);
								 ListItem item = LiveApiParser.parseListItem(po);
								 if (item != null) {
									 item.position = j;
									 item.count = os;
									 list.navItems.add(item);
								 }
							 }
						 }

						 if (data.has("items"))
						 {
							 JSONArray itms = data.getJSONArray("items");
								int len = itms.length();
								for (int j = 0; j < len; j++)
								{
									JSONObject po = itms.getJSONObject(j);
									ListItem item = LiveApiParser.parseListItem(po);

									if (item!=null)
									{
										item.count = os;
										list.followList.add(item);
									}
								}
						 }

						 // Poster items get neither position nor count.
						 if (data.has("poster"))
						 {
							 JSONArray posters = data.optJSONArray("poster");
							 if (posters != null)
							 {
								 for (int i = 0; i < posters.length(); i++) {
									 JSONObject obj = posters.optJSONObject(i);
									 ListItem item = LiveApiParser.parseListItem(obj);
										if (item!=null)
											list.recommendList.add(item);
								 }
							 }
						 }

						 // The zone is filled from "gameZone" and "room" and attached only when it
						 // gets a game id or a room id.
						 GameZoneItem zone = new GameZoneItem();
						 if (data.has("gameZone"))
						 {
							JSONObject gameZone = data.getJSONObject("gameZone");
							// The gift URL comes from "libaoUrl" on data itself, not on gameZone.
							zone.giftUrl = data.optString("libaoUrl", "");
							if (gameZone != null) {
								zone.gameId = gameZone.optString("gameId");
								zone.gameName = gameZone.optString("name");
								zone.name = gameZone.optString("caterotyName");
								zone.cover = gameZone.optString("poster");
								zone.gameIcon = gameZone.optString("icon");
								zone.size = gameZone.optString("size");
								// getString throws when "detailUrl" is missing, so no later field
								// is read, and the zone is never attached because the check below
								// is not reached.
								zone.link = gameZone.getString("detailUrl");
								zone.downloadUrl = gameZone.optString("downloadUrl");
								zone.packageName = gameZone.optString("packageName");
								zone.downloadType = gameZone.optString("dowloadType");
							}
						}

						 if (data.has("room"))
						 {
							 JSONObject room = data.getJSONObject("room");
							 zone.roomId = room.optString("id", "");
							 zone.roomName = room.optString("name", "");
							 zone.subscriberCount = room.optLong("subscriberCount", 0);
							 if (room.has("creator")) {
								 JSONObject creator = room.getJSONObject("creator");
								 zone.hostNickname = creator.optString("nickname", "");
							 }
							 else
								 zone.hostNickname = "";
						 }

						 // A gameZone without gameId next to a room with id "12" still attaches
						 // the zone, since one non-empty id is enough.
						 if (!StringUtils.isEmpty(zone.gameId) || !StringUtils.isEmpty(zone.roomId))
							 list.gameZone = zone;
					}
			}
		} 
		catch (Exception e) 
		{
		} 

		ApiResponse res = new ApiResponse();
		res.data = list;
		res.code = rc;
		res.tag = tag;
		res.message = msg;
		return res;		
	}
	
	
	
	/**
	 * Flattens every panel into one list: a header item and then one item per category, so
	 * {name:"A", items:[x,y]} gives [header A, x, y]; data is null when "data" or "panels" is
	 * missing.
	 */
	public static ApiResponse parseGameTabs(JSONObject jsonObject) {
		 String msg = "";
		 int rc = -1;
		 List<GameTabItem> items = null;
		 if (jsonObject != null) {
			 rc = jsonObject.optInt("code", -1);
			 msg = jsonObject.optString("message", "");

			 JSONObject data = jsonObject.optJSONObject("data");
			 if (data != null) {
				 JSONArray panels = data.optJSONArray("panels");
				 if (panels != null)
				 {
					 items = new ArrayList<>();
					 for (int i = 0; i < panels.length(); i++) {
						 JSONObject panel = panels.optJSONObject(i);
						 if (panel != null)
						 {
							 // The header is added even without a "name", leaving its title and
							 // description unset.
							 GameTabItem header = new GameTabItem();
							 if (panel.has("name")) {
								header.title = panel.optString("name");
							    // Only header rows get the "Header" description; category items
							    // leave it unset, and this tells the two kinds apart.
							    header.description = "Header";
							 }
							 items.add(header);

							 JSONArray cates = panel.optJSONArray("items");
							 if (cates != null)
							 {
								 for (int j = 0; j < cates.length(); j++) {
									 JSONObject concrete = cates.optJSONObject(j);
									 if (concrete != null)
									 {
										 GameTabItem item = new GameTabItem();
										 item.title = concrete.optString("name");
										 // "targetKey" becomes the item id and "cornerImage" its
										 // icon, and groupName repeats the panel name on each
										 // item.
										 item.id = concrete.optString("targetKey");
										 item.groupName = panel.optString("name");
										 item.icon = concrete.optString("cornerImage");
										 items.add(item);
									 }
								 }
							 }
						 }
					 }
				 }
			 }
		 }
		 ApiResponse res = new ApiResponse();
		 res.code = rc;
		 res.message = msg;
		 res.data = items;
		 return res;
	 }

	 /**
	  * Never returns null; panels that are not objects or have a missing or empty navItemList are
	  * skipped, so an input of length 0 gives an empty list.
	  */
	 static ArrayList<PannelItem> parsePanelItems(JSONArray pannels)
	 {				
		 ArrayList<PannelItem> items = new ArrayList<>();
		 if (pannels == null || pannels.length() == 0) {
			 return items;
		 }

		 for (int i = 0; i < pannels.length(); i++) {
			 JSONObject po = pannels.optJSONObject(i);
			 if (po != null)
			 {
				 JSONArray navItemList = po.optJSONArray("navItemList");					 
				 if (navItemList != null
						 && navItemList.length() != 0) {
					 PannelItem item = new PannelItem();
					 item.icon = po.optString("icon", "");
					 item.headerTitle = po.optString("name", "");
					 item.subtitle = po.optString("type", "");

					 for (int j = 0; j < navItemList.length(); j++) {
						 JSONObject obj = navItemList.optJSONObject(j);
						 if (obj != null) {
							 ListItem nav_item = LiveApiParser.parseListItem(obj);
							 if (nav_item != null) {
								 // Position is the index in navItemList, counting skipped entries.
								 nav_item.position = j;
								 // Items whose type is the string "5" show their name as
								 // displayName.
								 if ("5".equals(nav_item.type))
								 	nav_item.displayName = nav_item.name;
								 
								 item.items.add(nav_item);
							 }
						 }
					 }
					 
					 JSONObject moreNav = po.optJSONObject("moreNav");
					 if (moreNav != null)
					 {
						 // The "moreNav" object, when present, is parsed into the panel header.
						 item.header = LiveApiParser.parseListItem(moreNav);
					 }

					 items.add(item);
				 }
			 }
		 }		
		 return items;
	 }
}
