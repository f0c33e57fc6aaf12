/*
 * Parses every emoji XML asset listed in ChatEmojiMenu.EMOJI_TABLE on an AsyncTask worker thread,
 * one file after another. parseAll builds a group list per file and one combined map into private
 * containers, and deliverResult then copies them into the containers given to the constructor on
 * the main thread and notifies the optional ParseListener. A file that cannot be opened is
 * skipped, and its group number is left unused.
 */
package tv.miroro.zues.widget.emoji;

import android.os.AsyncTask;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import tv.miroro.zues.utils.IoUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;

/**
 * 解析XML
 * <p>
 * 注意:这里使用串行解析XML资源。
 * </p>
 *
 */
class ParserTask extends AsyncTask<String, Integer, Integer> {

    /**
     * 解析返回监听
     */
    interface ParseListener {
        /**
         * 所有的XML加载/解析成功回调
         *
         * @param resultCode 0:所有表情解析成功;-1 失败
         */
        void onParsed(int resultCode);
    }

    /**
     * Log tag.
     */
    private static final String TAG = "ParserTask";

    /**
     * 解析成功
     */
    private static final int SUCCESS = 0;

    /**
     * 解析失败
     */
    private static final int FAILURE = -1;

    /**
     * 所有emoji的map列表
     */
    private Map<String, Emojicon> emojiMap = null;

    /**
     * emoji分组列表
     */
    private SparseArray<List<Emojicon>> emojiGroups = null;

    /**
     * 解析回调监听
     */
    private ParseListener manager = null;

    /**
     * Filled by parseAll on the worker thread and read only by deliverResult after it.
     */
    private Map<String, Emojicon> parsedMap;
    private SparseArray<List<Emojicon>> parsedGroups;

    @Override
    protected Integer doInBackground(String... params) {
        return parseAll(params);
    }

    @Override
    protected void onPostExecute(Integer data) {
        deliverResult(data);
    }

    /**
     * The map and groups belong to the caller and are written only in deliverResult; manager may
     * be null, as EmojiManager passes it.
     */
    ParserTask(Map<String, Emojicon> emojiMap, SparseArray<List<Emojicon>> emojiGroups, ParseListener manager) {
        this.emojiGroups = emojiGroups;
        this.emojiMap = emojiMap;
        this.manager = manager;
    }

    protected Integer parseAll(String... params) {
        // Parsed into local containers here; deliverResult copies them into the shared ones on the
        // main thread, so readers never see them half filled.
        parsedMap = new HashMap<>();
        parsedGroups = new SparseArray<>();
        List<String> xmls = new ArrayList<>();
        Object[][] infos = ChatEmojiMenu.EMOJI_TABLE;
        // The asset path is the first element of each table row; params from execute() are not
        // used for the file list.
        for (Object[] info : infos) {
            xmls.add((String) info[0]);
        }

        for (int i = 0; i < xmls.size(); i++) {
            String xml = xmls.get(i);
            EmojiXmlParser parser = null;
            InputStream in = null;
            try {
                in = StringUtils.appContext.getAssets().open(xml);
                parser = parseStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(in);
            }

            // 读取失败的XML跳过
            if (parser != null) {
                if (emojiGroups != null) {
                    // Group keys start at 1 and follow table order, so the third file becomes
                    // group 3 even when an earlier file was skipped.
                    parsedGroups.put(i + 1, parser.getEmojis());
                } else {
                    return FAILURE;
                }
                if (emojiMap != null) {
                    // Files are merged in order, so a code repeated in a later file replaces the
                    // earlier entry.
                    parsedMap.putAll(parser.getEmojiMap());
                } else {
                    return FAILURE;
                }
            }
        }
        return SUCCESS;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Called from onPostExecute, so it runs on the main thread; a cancelled AsyncTask calls
     * onCancelled instead, and the shared containers then stay untouched.
     */
    protected void deliverResult(Integer data) {
        super.onPostExecute(data);
        if (parsedMap != null && emojiMap != null) {
            emojiMap.putAll(parsedMap);
        }
        if (parsedGroups != null && emojiGroups != null) {
            for (int i = 0; i < parsedGroups.size(); i++) {
                emojiGroups.put(parsedGroups.keyAt(i), parsedGroups.valueAt(i));
            }
        }
        if (manager != null) {
            manager.onParsed(data);
        }
    }

    /**
     * 解析XML
     *
     * @param is 读取XML资源的输入流
     * @return 包含所有emoji的XML解析类
     */
    private EmojiXmlParser parseStream(InputStream is) {
        // Returns null only for a null stream; after a parse error the handler is still returned
        // with whatever it had built before the error.
        EmojiXmlParser handler = null;
        if (is != null) {
            handler = new EmojiXmlParser(StringUtils.appContext);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler matches elements by localName, which is only filled in namespace mode.
            factory.setNamespaceAware(true);
            try {
                SAXParser parser = factory.newSAXParser();
                parser.parse(is, handler);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return handler;
    }
}
