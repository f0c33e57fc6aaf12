/*
 * Country entry carrying pinyin search data and a sort letter for the indexed list.
 */
package tv.miroro.zues.toolkit.country;

public class SortedCountry  extends Country {

  /**
   * @param code   拨号码，如 "+66"
   * @param pinyin 名称的拼音，用于搜索
   */
  public SortedCountry(String name, String code, String pinyin){
    // The code serves as both short code and dial code. sortLetter starts null and must be set
    // before the comparator or the adapter reads it.
    super(name,code,code);
    if (pinyin != null) {
      pinyinInfo.pinyin = pinyin;
      pinyinInfo.pinyinFull = pinyin;
    }
  }

  /**
   * 该国家对应的拼音
   */
  public PinyinInfo pinyinInfo=new PinyinInfo();


  /**
   * 索引按照的名称
   */
  public String sortLetter;



}
