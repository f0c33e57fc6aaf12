/*
 * Plain data holder for sign-in status, the novice period start and end values, and the count of
 * consecutive sign-in days.
 */
package com.meldavel.drarero.live.bean;

@SuppressWarnings("unused")
public class SignBean {

	public boolean hasSigned;
	public long noviceEndTime;
	public long noviceStartTime;
	public boolean isNovice;
	/**
	 * 连续签到天数
	 */
	public int continuousDays;

	@Override
	public String toString() {
		// Prints all five fields in declaration order.
		final StringBuilder sb = new StringBuilder("SignBean{");
		sb.append("hasSigned=").append(hasSigned);
		sb.append(", noviceEndTime=").append(noviceEndTime);
		sb.append(", noviceStartTime=").append(noviceStartTime);
		sb.append(", isNovice=").append(isNovice);
		sb.append(", continuousDays=").append(continuousDays);
		sb.append('}');
		return sb.toString();
	}
}
