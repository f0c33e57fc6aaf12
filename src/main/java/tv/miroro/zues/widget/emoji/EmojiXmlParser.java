/*
 * Streams one emoji XML document through SAX callbacks and builds Emojicon objects from it,
 * collected both in document order and in a map keyed by code. startElement and endElement switch
 * boolean flags through setFlag so that characters() knows which field the current text belongs
 * to. Text for resource names is buffered and turned into ids through ScreenUtils.resolveString
 * only when the element closes, while code, title, type and result id are appended straight to the
 * current objects. Each instance holds the state of one parse and is read through getEmojis and
 * getEmojiMap afterwards.
 */
package tv.miroro.zues.widget.emoji;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;

class EmojiXmlParser extends DefaultHandler {

    /**
     * Both are created fresh in startDocument, so the results hold only the latest document parsed
     * with this handler.
     */
    private List<Emojicon> emojis = null;
    private Map<String, Emojicon> emojiMap = null;

    /**
     * The emoji and result whose elements are open; each is replaced when a new emoji or result
     * element starts.
     */
    private Emojicon currentEmoji = null;
    private Emojicon.ResultItem currentResult = null;

    /**
     * Text can reach characters() in several pieces, so each name is collected here and cleared
     * after it is resolved at its closing tag.
     */
    private boolean inGifName = false;
    private String gifNameText = "";
    private boolean inGifName2 = false;
    private String gifName2Text = "";
    private boolean inStaticName = false;
    private String staticNameText = "";
    private boolean inValue = false;
    private boolean inTitle = false;
    private boolean inType = false;
    private boolean inResultList = false;
    private boolean inResult = false;
    private boolean inResultId = false;
    private boolean inResultName = false;
    private String resultNameText = "";
    private boolean inResultName2 = false;
    private String resultName2Text = "";
    private boolean inResultTitle = false;
    private boolean inEmojis = false;
    private boolean inEmoji = false;

    private Context context;

    EmojiXmlParser(Context context) {
        this.context = context;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.emojis = new ArrayList<Emojicon>();
        this.emojiMap = new HashMap<String, Emojicon>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Flags are set before the element is handled, so text arriving right after the start tag
        // goes to the right field.
        setFlag(localName, true);
        if (localName.equals("emoji")) {
            currentEmoji = new Emojicon();
        } else if (localName.equals("resultlist")) {
            // The list is created once per emoji, so several resultlist elements in one emoji
            // append to the same list.
            if (currentEmoji != null && currentEmoji.results == null) {
                currentEmoji.results = new ArrayList<Emojicon.ResultItem>();
            }
        } else if (localName.equals("result")) {
            currentResult = new Emojicon.ResultItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);

        // Text counts only inside emojis and emoji, and the first true flag in this chain wins.
        // Whitespace between child tags, with no field flag set, is dropped, and resulttitle text
        // has no branch, so it is ignored.
        if (inEmojis) {
            String valueOfchar = new String(ch, start, length);
            if (inEmoji) {
                if (inGifName) {
                    gifNameText += valueOfchar;
                } else if (inGifName2) {
                    gifName2Text += valueOfchar;
                } else if (inStaticName) {
                    staticNameText += valueOfchar;
                } else if (inValue) {
                    currentEmoji.code += valueOfchar;
                } else if (inTitle) {
                    currentEmoji.title += valueOfchar;
                } else if (inType) {
                    currentEmoji.type += valueOfchar;
                } else if (inResultList) {
                    if (inResult) {
                        if (inResultId) {
                            currentResult.id += valueOfchar;
                        } else if (inResultName) {
                            resultNameText += valueOfchar;
                        } else if (inResultName2) {
                            resultName2Text += valueOfchar;
                        }
                    }
                }
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // The flag is cleared first; the text for this element has already been collected.
        setFlag(localName, false);
        if (localName.equals("gifname")) {
            // The buffered name is turned into the id stored in gifResId, and the buffer is reset
            // for the next emoji.
            currentEmoji.gifResId = ScreenUtils.resolveString(context, gifNameText);
            gifNameText = "";
        } else if (localName.equals("gifname2")) {
            currentEmoji.altGifResId = ScreenUtils.resolveString(context, gifName2Text);
            gifName2Text = "";
        } else if (localName.equals("staticname")) {
            currentEmoji.staticResId = ScreenUtils.resolveString(context, staticNameText);
            staticNameText = "";
        } else if (localName.equals("emoji")) {
            // An emoji with no type text gets TYPE_DEFAULT, which findGroupIds and encodeEmojicon
            // rely on.
            if (StringUtils.isEmpty(currentEmoji.type)) {
                currentEmoji.type = EmojiManager.TYPE_DEFAULT;
            }
            emojis.add(currentEmoji);
            // Keyed by code: with a duplicate code the map keeps the later emoji while the list
            // keeps both.
            emojiMap.put(currentEmoji.code, currentEmoji);
        } else if (localName.equals("resultname")) {
            currentResult.nameResId = ScreenUtils.resolveString(context, resultNameText);
            resultNameText = "";
        } else if (localName.equals("resultname2")) {
            currentResult.name2ResId = ScreenUtils.resolveString(context, resultName2Text);
            resultName2Text = "";
        } else if (localName.equals("result")) {
            currentEmoji.results.add(currentResult);
        }

    }

    /**
     * Any element name not listed here leaves every flag unchanged.
     */
    private void setFlag(String localName, boolean flag) {
        if (localName.equals("gifname")) {
            inGifName = flag;
        } else if (localName.equals("staticname")) {
            inStaticName = flag;
        } else if (localName.equals("value")) {
            inValue = flag;
        } else if (localName.equals("title")) {
            inTitle = flag;
        } else if (localName.equals("type")) {
            inType = flag;
        } else if (localName.equals("resultlist")) {
            inResultList = flag;
        } else if (localName.equals("result")) {
            inResult = flag;
        } else if (localName.equals("resultid")) {
            inResultId = flag;
        } else if (localName.equals("resultname")) {
            inResultName = flag;
        } else if (localName.equals("resulttitle")) {
            inResultTitle = flag;
        } else if (localName.equals("emojis")) {
            inEmojis = flag;
        } else if (localName.equals("emoji")) {
            inEmoji = flag;
        } else if (localName.equals("resultname2")) {
            inResultName2 = flag;
        } else if (localName.equals("gifname2")) {
            inGifName2 = flag;
        }

    }

    List<Emojicon> getEmojis() {
        return this.emojis;
    }

    Map<String, Emojicon> getEmojiMap() {
        return this.emojiMap;
    }

}
