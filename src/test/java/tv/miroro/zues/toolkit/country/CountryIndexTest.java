package tv.miroro.zues.toolkit.country;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "en-rUS")
public class CountryIndexTest {

    private static SortedCountry country(String name, String code) {
        CountryIndex index = new CountryIndex();
        SortedCountry c = new SortedCountry(name, code, PinyinHelper.getInstance().getPinyin(name));
        c.sortLetter = index.getSortLetter(name);
        return c;
    }

    @Test
    public void countriesSortByLetterWithSymbolsLast() {
        List<SortedCountry> list = new ArrayList<>();
        list.add(country("Thailand", "+66"));
        list.add(country("1 Unknown", "+0"));
        list.add(country("Brazil", "+55"));
        list.add(country("Indonesia", "+62"));
        list.add(country("Bahamas", "+1 242"));
        list.add(country("2 Other", "+9"));
        Collections.sort(list, new PinyinComparator());
        assertEquals("B", list.get(0).sortLetter);
        assertEquals("B", list.get(1).sortLetter);
        assertEquals("Indonesia", list.get(2).name);
        assertEquals("Thailand", list.get(3).name);
        assertEquals("#", list.get(4).sortLetter);
        assertEquals("#", list.get(5).sortLetter);
    }

    @Test
    public void searchMatchesDialCodeOrName() {
        List<SortedCountry> list = new ArrayList<>();
        list.add(country("Thailand", "+66"));
        list.add(country("Bahamas", "+1 242"));
        list.add(country("Indonesia", "+62"));
        CountryIndex index = new CountryIndex();

        List<SortedCountry> byCode = index.searchCountries("+1242", list);
        assertEquals(1, byCode.size());
        assertEquals("Bahamas", byCode.get(0).name);

        assertEquals(2, index.searchCountries("+6", list).size());

        List<SortedCountry> byName = index.searchCountries("thai", list);
        assertEquals(1, byName.size());
        assertEquals("Thailand", byName.get(0).name);
    }
}
