/*
 * Serializable holder for one comment: its id, the author's uid, nickname, avatar and gender, a
 * relative time string and the text.
 */
package com.meldavel.drarero.live.bean.dynamic;

import java.io.Serializable;

@SuppressWarnings("unused")
public class CommentBean implements Serializable {
	public String commentId;
	public String uid;
	public String nickname;

	/**
	 * 距离当前时间的一个时间
	 */
	public String time;
	public String content;
	public String avatar;
	public String gender;

	@Override
	public String toString() {
		// String fields are quoted in the output, and a null one prints as the word null inside
		// the quotes.
		final StringBuilder sb = new StringBuilder("CommentBean{");
		sb.append("commentId='").append(commentId).append('\'');
		sb.append(", uid='").append(uid).append('\'');
		sb.append(", nickname='").append(nickname).append('\'');
		sb.append(", time='").append(time).append('\'');
		sb.append(", content='").append(content).append('\'');
		sb.append(", avatar='").append(avatar).append('\'');
		sb.append(", gender='").append(gender).append('\'');
		sb.append('}');
		return sb.toString();
	}


}
