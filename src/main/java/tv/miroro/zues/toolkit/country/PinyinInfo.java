/*
 * Holds the pinyin strings that text search matches against.
 */
package tv.miroro.zues.toolkit.country;

public class PinyinInfo {
  public String pinyin = "";
  public String pinyinFull = "";
  public String pinyinInitials = "";
}
