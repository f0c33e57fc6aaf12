package tv.miroro.zues.toolkit.country;

/**
 * sortLetter starts null and must be set before sorting or display.
 */
public class SortedCountry  extends Country {

  public SortedCountry(String name, String code, String dialCode){
    super(name,code,dialCode);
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
