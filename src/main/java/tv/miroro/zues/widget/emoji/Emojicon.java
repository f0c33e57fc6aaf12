/*
 * Plain serializable data for one emoji and its optional results, filled in by EmojiXmlParser. The
 * strings start empty so the parser can add text to them in pieces.
 */
package tv.miroro.zues.widget.emoji;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Emotion Bean <br/>
 * 
 */
public class Emojicon implements Serializable {
	
	private static final long serialVersionUID = -1366068165500212477L;
	
	public int gifResId;//gif的资源ID
	public int altGifResId;//替换的gif的资源ID
	public int staticResId;//帧图片的资源ID
	public String code="";//代码串
	public String title="";//标题
	public String type="";//文案type
	public ArrayList<ResultItem> results;//子结果

	public void clearResults(){
		if(results !=null){
			results.clear();
			results = null;
		}
	}

	public static class ResultItem implements Serializable{
		private static final long serialVersionUID = -7048692757792493493L;
		public int nameResId;
		public int name2ResId;
		public String id="";//结果ID

	}

}
