/*
 * Orders countries by indexLetter only: "@" first, "#" last, others by String order, so "@" < "A"
 * < "Z" < "#"; names sharing a letter compare equal.
 */
package com.meldavel.drarero.live.toolkit.country;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		return compareCountries((SortableCountry) o1, (SortableCountry) o2);
	}
	public int compareCountries(SortableCountry o1, SortableCountry o2 ) {
		if(o1.indexLetter.equals(o2.indexLetter)){
			return 0;
		}else if(o1.indexLetter.equals("@") || o2.indexLetter.equals("#")){
			return -1;
		}else if(o1.indexLetter.equals("#") || o2.indexLetter.equals("@")){
			return 1;
		}else{
			return o1.indexLetter.compareTo(o2.indexLetter);
		}
	}

}
