/*
 * Searches users for a query string and groups the contact matches into lists keyed by category: 3
 * for id, 4 for remark and 6 for name. Regex metacharacters are stripped from the trimmed query
 * first. An all-digit query is matched as a plain substring of each contact's remark, id and name.
 * Any other query is converted to pinyin and tested against each name as a prefix of the
 * normalized name or anywhere in the name's pinyin. Only KasImContact entries are considered, and
 * empty groups are left out of the map.
 */
package com.meldavel.drarero.live.im;

import com.meldavel.drarero.live.im.bean.KasImContact;
import com.meldavel.drarero.live.im.bean.KasImUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.miroro.zues.utils.PinyinUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.TextUtil;

public class ContactSearch {
    /**
     * Returns an empty map, never null, when the query or user list is empty or the query holds
     * nothing but stripped characters.
     */
    public static HashMap<Integer, ArrayList<KasImUser>> search(String qc, ArrayList<KasImUser> users) {
        HashMap<Integer, ArrayList<KasImUser>> result = new HashMap<>();
        if (StringUtils.isEmpty(qc) || StringUtils.isEmpty(users)) return result;
        // Removes | . \ ^ $ + ? * [ ] - ( ) { } so the query can later be compiled as a regex in
        // matchesUser; for example " 12-3 " trims and becomes "123".
        String pattern = "\\||\\.|\\\\|\\^|\\$|\\+|\\?|\\*|\\[|\\]|\\-|\\(|\\)|\\{|\\}";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(qc.trim());
        qc = m.replaceAll("");
        if (StringUtils.isEmpty(qc)) return result;

        // matches() needs the whole query to be digits: "123" takes the substring branch, "12a"
        // the pinyin branch.
        String digitRegex = "[0-9]*";
        Pattern digitPattern = Pattern.compile(digitRegex);
        Matcher matcher2 = digitPattern.matcher(qc);

        ArrayList<KasImUser> matchedUserByName = new ArrayList<>();
        ArrayList<KasImUser> matchedUserByIds = new ArrayList<>();
        ArrayList<KasImUser> matchedUserByRemarks = new ArrayList<>();
        ArrayList<KasImUser> matchedUserByRoom = new ArrayList<>();

        if (matcher2.matches()) {
            for (KasImUser user : users) {
                if (user instanceof KasImContact) {
                    KasImContact contact = (KasImContact) user;
                    // Each group checks contains() before adding, so a user that appears twice in
                    // the input is listed once per group.
                    if (contact.remark.contains(qc) && !matchedUserByRemarks.contains(contact)) {
                        matchedUserByRemarks.add(contact);
                    }
                    if (contact.id.contains(qc) && !matchedUserByIds.contains(contact)) {
                        matchedUserByIds.add(contact);
                    }
                    if (contact.name.contains(qc) && !matchedUserByName.contains(contact)) {
                        matchedUserByName.add(contact);
                    }
                }
            }
        } else {
            // The query is converted once; each name is converted inside matchesUser.
            String q = toPinyin(qc);
            for (KasImUser user : users) {
                if (user instanceof KasImContact) {
                    KasImContact contact = (KasImContact) user;
                    if (matchesUser(q, contact) && !matchedUserByName.contains(contact)) {
                        matchedUserByName.add(contact);
                    }
                }
            }
        }

        // Only non-empty groups are put, so a present key always maps to at least one user.
        if (matchedUserByIds.size() != 0) result.put(3, matchedUserByIds);
        if (matchedUserByRemarks.size() != 0) result.put(4, matchedUserByRemarks);
        if (matchedUserByRoom.size() != 0) result.put(5, matchedUserByRoom);
        if (matchedUserByName.size() != 0) result.put(6, matchedUserByName);
        return result;
    }

    /**
     * Concatenates the tokens, using only the initial for type-2 tokens and the full pinyin for
     * all others, then lower-cases the result.
     */
    private static String toPinyin(String text) {
        ArrayList<PinyinUtils.PinyinToken> pinyinTokens = PinyinUtils.getInstance().toTokens(text);
        StringBuilder pinyin = new StringBuilder();
        if (pinyinTokens != null && pinyinTokens.size() > 0) {
            for (PinyinUtils.PinyinToken token : pinyinTokens) {
                if (2 == token.type) {
                    pinyin.append(token.initial);
                } else {
                    pinyin.append(token.pinyin);
                }
            }
        }

        return pinyin.toString().toLowerCase();
    }

    private static boolean matchesUser(String q, KasImUser user) {
        boolean matches = false;
        if (StringUtils.isEmpty(q) || user == null)
            return matches;
        // A query of up to 5 characters is first tried as a case-insensitive prefix of the
        // normalized name; a 6-character query goes straight to the pinyin check.
        if (q.length() < 6) {
            String asciiName = TextUtil.normalize(user.name);
            matches = Pattern.compile("^" + q, Pattern.CASE_INSENSITIVE).matcher(asciiName).find();
        }
        // Fallback: q may occur anywhere in the name's pinyin, not just at its start.
        if (!matches) {
            matches = Pattern.compile(q, Pattern.CASE_INSENSITIVE).matcher(toPinyin(user.name)).find();
        }
        return matches;
    }
}
