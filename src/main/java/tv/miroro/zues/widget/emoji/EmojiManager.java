/*
 * Keeps one shared, lazily created registry of chat emoji, filled in the background from the XML
 * assets by ParserTask, and answers lookups against it. load() hands fresh map and group
 * containers to a new ParserTask, which fills them on the main thread when parsing ends; until
 * then the map is empty and the lookups return early. buildSpannable and measureEmoji scan text
 * for bracketed codes and look each one up in the map, findGroupIds and getGroup read the groups,
 * and encodeEmojicon turns a special emoji into a JSON string. release() clears the state and
 * drops the singleton, so load() must run again afterwards.
 */
package tv.miroro.zues.widget.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.DrawableSpan;
import tv.miroro.zues.widget.span.SpanBuilder;

/**
 * Emoji表情的管理类.
 *
 * <p>
 * Emojicon的type取值:
 * <ul>
 * <li>{@code 0}:普通表情(默认)</li>
 * <li>{@code 1}、{@code 2}:特殊的表情文案，发送时编码成含type字段的JSON</li>
 * </ul>
 * </p>
 */
public class EmojiManager {

    public static final String BACKSPACE = "backspace";

    public static final String SPACE = "space";

    /**
     * Emoji传递时的JSON的KEY:result id
     */
    public static final String KEY_RESULT_ID = "resultid";

    /**
     * Emoji传递时的JSON的KEY:emoji type
     */
    public static final String KEY_TYPE = "type";//文案类型

    /**
     * 查找所有Emoji分组的条件
     */
    public static final String GROUP_ALL = "-1";

    /**
     * 普通表情的默认type
     */
    public static final String TYPE_DEFAULT = "0";

    /**
     * txt result细分标签1
     */
    public static final String TYPE_RESULT_1 = "1";

    /**
     * txt result细分标签2
     */
    public static final String TYPE_RESULT_2 = "2";

    /**
     * measureEmoji找到表情后延时触发的回调
     */
    public interface LoadCallback {
        /**
         * 延时到达时回调
         */
        void onLoaded();
    }

    /**
     * Matches a bracketed run of word characters such as "[smile]" or "[]"; a code with a space or
     * other punctuation, such as "[a b]", is never matched.
     */
    private static final String EMOJI_PATTERN = "\\[\\w*\\]";

    /**
     * Log tag.
     */
    private static final String TAG = "EmojiManager";

    /**
     * Created on first use by getInstance and set back to null by release.
     */
    private static EmojiManager instance;

    /**
     * 所有emoji的map列表
     */
    private Map<String, Emojicon> emojiMap = null;

    /**
     * emoji分组列表
     */
    private SparseArray<List<Emojicon>> emojiGroups = null;

    /**
     * 解析加载emoji的任务
     */
    private ParserTask loadTask = null;

    /**
     * Ui线程消息Handler
     */
    private WeakHandler uiHandler = new WeakHandler(StringUtils.appContext.getMainLooper(), new Handler.Callback() {
        // Only what 1 is handled; its obj must be the LoadCallback that measureEmoji posted.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ((LoadCallback) msg.obj).onLoaded();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private EmojiManager() {
    }

    /**
     * 获取Emoji管理类的单例
     *
     * @return Emoji管理类
     */
    public static EmojiManager getInstance() {
        // Checks null again inside the lock so two threads racing past the first check build only
        // one instance.
        if (instance == null) {
            synchronized (EmojiManager.class) {
                if (instance == null) {
                    instance = new EmojiManager();
                }
            }
        }
        return instance;
    }

    /**
     * 解析XML加载Emoji列表
     */
    public void load() {
        // Each load replaces both containers with new empty ones, so the data stays empty until
        // the new task delivers its result.
        if (emojiGroups != null) {
            emojiGroups.clear();
            emojiGroups = null;
        }
        if (emojiMap != null) {
            emojiMap.clear();
            emojiMap = null;
        }
        emojiMap = new HashMap<>();
        emojiGroups = new SparseArray<>();
        loadTask = new ParserTask(emojiMap, emojiGroups, null);
        loadTask.execute();
    }

    /**
     * 寻找符合条件的GroupId列表
     *
     * @param condition 必须等于分组中首个Emojicon的type;GROUP_ALL表示全部分组
     * @return 符合要求的Id组成的列表
     */
    public List<Integer> findGroupIds(String condition) {
        // Groups are visited in ascending key order and empty groups are skipped. Example: group 1
        // starts with type "0" and group 2 with type "1"; condition "1" gives [2] and GROUP_ALL
        // gives [1, 2].
        if (emojiGroups != null && emojiGroups.size() > 0) {
            List<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < emojiGroups.size(); i++) {
                List<Emojicon> list = emojiGroups.valueAt(i);
                if (list != null && list.size() != 0) {
                    if (GROUP_ALL.equals(condition)) {
                        ids.add(emojiGroups.keyAt(i));
                    } else {
                        if (condition.equals(list.get(0).type)) {
                            ids.add(emojiGroups.keyAt(i));
                        }
                    }
                }
            }
            return ids;
        }
        return Collections.emptyList();
    }

    /**
     * 获取id对应的Emojicon分组
     *
     * @param id 分组Id
     * @return 对应id的Emojicon列表
     */
    public List<Emojicon> getGroup(int id) {
        // Returns null before load() has run, after release(), or when no group has this id.
        if (emojiGroups != null) {
            return emojiGroups.get(id);
        }
        return null;
    }

    /**
     * Emojicon插入光标所在的Text
     *
     * @param editText 待插入的edit text
     * @param emojicon 插入对象
     */
    public static void insertEmojicon(EditText editText, Emojicon emojicon) {
        if(editText == null || emojicon == null) {
            return;
        }

        // The selection can run backwards, so min/max order the replaced range; a start of -1
        // means there is no cursor, and the code is appended at the end instead.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        int length = emojicon.code.length();
        if (start < 0) {
            editText.append(emojicon.code);
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.code, 0, length);
        }
    }

    /**
     * 向edit text发送删除键事件
     *
     * @param editText 待删除的edit text
     */
    public static void deleteBackward(EditText editText) {
        // Only a key-down DEL event is sent, marked as coming from the soft keyboard, so the
        // EditText handles it like one backspace press.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    /**
     * 获取带Emoji的span
     *
     * @param context     用于获取resource
     * @param text        待查找emoji的字符串
     * @param textSize    span的文字大小
     * @param gifCallback 不为空时加载gif并设置此回调
     * @return 带Emoji的span
     */
    public SpanBuilder buildSpannable(Context context, String text, int textSize, Drawable.Callback gifCallback) {
        // Returns null for empty text, but a plain builder with no spans when the emoji are not
        // loaded yet or context is null.
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        SpanBuilder builder = new SpanBuilder(text);
        if (emojiMap == null || emojiMap.size() == 0) {
            return builder;
        }
        if (context == null) {
            return builder;
        }
        Matcher matcher = Pattern.compile(EMOJI_PATTERN).matcher(text);
        while (matcher.find()) {
            // The whole match, brackets included, is the map key, so a bracketed word that is not
            // a known code stays plain text.
            if (emojiMap.containsKey(matcher.group())) {
                Drawable gif;
                if (gifCallback != null) {
                    // With a callback the resource is decoded as an animated GifDrawable from the
                    // pl.droidsonroids library so the callback can redraw frames; without one a
                    // plain Drawable is loaded.
                    gif = pl.droidsonroids.gif.GifDrawable.createFromResource(context.getResources(), emojiMap.get(matcher.group()).gifResId);
                } else {
                    gif = context.getResources().getDrawable(emojiMap.get(matcher.group()).gifResId);
                }
                if (gif != null) {
                    if (gifCallback != null) {
                        gif.setCallback(gifCallback);
                    }
                    int width = gif.getIntrinsicWidth();
                    int height = gif.getIntrinsicHeight();
                    // The emoji is made a little taller than the text and its width is scaled to
                    // keep the aspect ratio. Example: textSize 40 and 18 from applyDimension give
                    // size 58, so a 64x48 gif gets bounds 77x58 (3712/48 rounded down).
                    int size = textSize + (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, StringUtils.appContext);
                    gif.setBounds(0, 0, width * size / height, size);
                    // The span covers exactly the matched code, and EXCLUSIVE_EXCLUSIVE keeps text
                    // typed next to it out of the span.
                    builder.setSpan(new DrawableSpan(gif), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    /**
     * 获取对应Emoji的资源ID
     *
     * @param context   用于获取resource
     * @param text      待查找emoji的字符串
     * @param filter    emoji过滤用的resultId
     * @param callback  找到表情后延时2.5秒触发的回调
     * @param loadAlter true:取gif的资源ID;false:有替换gif时取替换gif的资源ID
     * @return 对应的资源int[]
     */
    public int[] measureEmoji(Context context, String text, String filter, LoadCallback callback, boolean loadAlter) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        if (emojiMap == null || emojiMap.size() == 0) {
            return null;
        }
        if (context == null) {
            return null;
        }
        // Stays null unless a known code is found; only the first known code in the text is used,
        // because the loop breaks after it.
        int[] s = null;
        Matcher matcher = Pattern.compile(EMOJI_PATTERN).matcher(text);
        while (matcher.find()) {
            if (emojiMap.containsKey(matcher.group())) {
                s = new int[2];
                Emojicon e = emojiMap.get(matcher.group());
                Emojicon.ResultItem result = null;
                // The result is picked by comparing filter with each ResultItem id; with no filter
                // or no results, s[1] ends up 0.
                if (!StringUtils.isEmpty(e.results) && !StringUtils.isEmpty(filter)) {
                    for (Emojicon.ResultItem res : e.results) {
                        if (res.id.equals(filter)) {
                            result = res;
                            break;
                        }
                    }
                }
                // Example: altGifResId 7 with loadAlter false gives 7, loadAlter true gives
                // gifResId; with altGifResId 0 it is always gifResId. The name ids follow the same
                // rule using name2ResId.
                if (e.altGifResId > 0) {
                    s[0] = loadAlter ? e.gifResId : e.altGifResId;
                } else {
                    s[0] = e.gifResId;
                }
                if (result != null) {
                    if (result.name2ResId > 0) {
                        s[1] = loadAlter ? result.nameResId : result.name2ResId;
                    } else {
                        s[1] = result.nameResId;
                    }
                } else {
                    s[1] = 0;
                }
                break;
            }
        }
        // The callback fires 2500 ms later on the main looper, and only when a code was found.
        if (callback != null && s != null) {
            Message m = uiHandler.obtainMessageWhat(1);
            m.obj = callback;
            uiHandler.sendMessageDelayed(m, 2500);
        }
        return s;
    }

    /**
     * 将Emojicon转换成聊天输入的字符串
     *
     * @param e 待转换的Emojicon
     * @return 文本字符串
     */
    public static String encodeEmojicon(Emojicon e) {
        // Only types "1" and "2" are encoded; null input and all other types give null. Example:
        // type "1" with results "a" and "b" gives {"type":"1","resultid":"b"} or the same with
        // "a", chosen at random; with no results only the type key is written.
        if (e == null) {
            return null;
        }

        if (!StringUtils.isEmpty(e.type)) {
            if (e.type.equals(TYPE_RESULT_2) || e.type.equals(TYPE_RESULT_1)) {
                String filter = null;
                if (!StringUtils.isEmpty(e.results)) {
                    int size = e.results.size();
                    String[] ids = new String[size];
                    for (int i = 0; i < size; i++) {
                        ids[i] = e.results.get(i).id;
                    }
                    filter = ids[new Random().nextInt(size)];
                }
                //编码成JSON
                JSONObject json = new JSONObject();
                try {
                    json.put(KEY_TYPE, e.type);
                    if (filter != null) {
                        json.put(KEY_RESULT_ID, filter);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return json.toString();
            }
        }
        return null;
    }

    /**
     * Clears everything held by the current instance; the next getInstance builds a new empty
     * manager, which needs load() again.
     */
    public static void release() {
        if (instance != null) {
            instance.releaseResources();
        }
        instance = null;
    }

    /**
     * Removing pending messages stops delayed LoadCallbacks from firing after release, and
     * cancelling the task stops its onPostExecute from filling containers.
     */
    private void releaseResources() {
        if (emojiMap != null) {
            emojiMap.clear();
            emojiMap = null;
        }
        if (emojiGroups != null) {
            emojiGroups.clear();
            emojiGroups = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

}
