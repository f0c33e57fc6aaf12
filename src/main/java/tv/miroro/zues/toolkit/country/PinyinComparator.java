/*
 * Orders countries by their sort letter alone, for sorting the list shown in the indexed adapter.
 */
package tv.miroro.zues.toolkit.country;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        SortedCountry m1 = (SortedCountry) o1;
        SortedCountry m2 = (SortedCountry) o2;
        return comparePinyin(m1, m2);
    }


    /**
     * 通过拼音排序
     */
    public int comparePinyin(SortedCountry m1, SortedCountry m2) {
        if (m1.sortLetter.equals(m2.sortLetter)) {
            return 0;
        } else if (m1.sortLetter.equals("@")
                || m2.sortLetter.equals("#")) {
            return -1;
        } else if (m1.sortLetter.equals("#")
                || m2.sortLetter.equals("@")) {
            return 1;
        } else {
            return m1.sortLetter.compareTo(m2.sortLetter);
        }

    }

}
