/*
 * Shows a searchable, letter-indexed list of countries with their calling codes. When a country is
 * chosen, it saves the name and code to preferences and opens a web page. Entries come from a
 * string array: each is split into name and code, given a pinyin form and a sort letter, then
 * sorted with PinyinComparator. The search box switches the adapter between the full list and a
 * filtered one, and the side bar jumps to the first entry for a letter. The "type" extra picks
 * which page opens after a country is chosen.
 */
package tv.miroro.record.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.network.ApiPaths;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.zues.toolkit.country.CountryAdapter;
import tv.miroro.zues.toolkit.country.CountryIndex;
import tv.miroro.zues.toolkit.country.PinyinComparator;
import tv.miroro.zues.toolkit.country.PinyinHelper;
import tv.miroro.zues.toolkit.country.SideBar;
import tv.miroro.zues.toolkit.country.SortedCountry;

public class Rec_Activity_Country extends Activity {

    private ListView countryList;
    private CountryAdapter adapter;
    private EditText searchEdit;
    private TextView titleView;
    private ImageView backIcon;
    private ImageView clearIcon;
    private SideBar sideBar;

    private PinyinComparator comparator;
    private CountryIndex countryFilter;
    private PinyinHelper pinyinHelper;
    private List<SortedCountry> countries;
    /**
     * Holds the "type" intent extra. "certified_anchor" opens the anchor verification page, and
     * any other value opens the phone number page.
     */
    private String selectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_country);
        selectType = getIntent().getStringExtra("type");
        initViews();
        bindListeners();
        loadCountries();
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.country_et_search);
        countryList = (ListView) findViewById(R.id.country_lv_list);
        titleView = (TextView) findViewById(R.id.tittle_name);
        titleView.setText(R.string.csrec_country_title);

        backIcon = (ImageView) findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rec_Activity_Country.this.finish();
            }
        });
        sideBar = (SideBar) findViewById(R.id.country_sidebar);
        clearIcon = (ImageView) findViewById(R.id.country_iv_cleartext);

        countries = new ArrayList<>();
        comparator = new PinyinComparator();
        countryFilter = new CountryIndex();
        pinyinHelper = new PinyinHelper();
        // The countries list is still empty here; loadCountries fills and sorts it after the
        // listeners are bound.
        Collections.sort(countries, comparator);
        adapter = new CountryAdapter(this, countries);
        countryList.setAdapter(adapter);
    }

    private void bindListeners() {
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher, which restores the full list and the
                // side bar.
                searchEdit.setText("");
                Collections.sort(countries, comparator);
                adapter.setCountries(countries);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = searchEdit.getText().toString();
                // The clear icon shows only while there is text.
                if (query.equals("")) {
                    clearIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
                if (query.length() > 0) {
                    // The letter index only applies to the full list, so it is hidden while
                    // filtering.
                    sideBar.setVisibility(View.INVISIBLE);
                    ArrayList<SortedCountry> filterdCountries = (ArrayList<SortedCountry>) countryFilter.searchCountries(query, countries);
                    adapter.setCountries(filterdCountries);
                } else {
                    sideBar.setVisibility(View.VISIBLE);
                    adapter.setCountries(countries);
                }
                // Scrolls back to the top after each change.
                countryList.setSelection(0);
            }
        });
        sideBar.setOnLetterChangedListener(new SideBar.LetterListener() {
            @Override
            public void onLetterChanged(String letter) {
                // Jumps to the first entry for the letter's first character. A result of -1 means
                // there is no such entry, and the list does not move.
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    countryList.setSelection(position);
                }
            }
        });
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The filter runs again with the current query so the clicked position indexes the
                // same list the adapter shows.
                String query = searchEdit.getText().toString();
                String name, number;
                if (query.length() > 0) {
                    ArrayList<SortedCountry> filtered = (ArrayList<SortedCountry>) countryFilter.searchCountries(query, countries);
                    name = filtered.get(position).name;
                    number = filtered.get(position).code;
                } else {
                    name = countries.get(position).name;
                    number = countries.get(position).code;
                }
                AppPreferences.getInstance().setCountryName(name);
                AppPreferences.getInstance().setCountryNumber(number);

                // Both branches open WebViewActivity with FLAG_ACTIVITY_CLEAR_TOP; only the path
                // after the API base URL differs.
                if (selectType.equals("certified_anchor")) {
                    Intent intentCertiFiedAnchor = new Intent(Rec_Activity_Country.this, WebViewActivity.class);
                    intentCertiFiedAnchor.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri uriCertiFiedAnchor = Uri.parse(ApiPaths.apiBaseUrl + ApiPaths.PATH_ANCHOR_VERIFY);
                    intentCertiFiedAnchor.setData(uriCertiFiedAnchor);
                    startActivity(intentCertiFiedAnchor);
                } else {
                    Intent intent = new Intent(Rec_Activity_Country.this, WebViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri uri = Uri.parse(ApiPaths.apiBaseUrl+ ApiPaths.PATH_PHONE_NUM);
                    intent.setData(uri);
                    startActivity(intent);
                }

                // Closes the picker after launching the page.
                finish();

            }
        });
    }

    private void loadCountries() {
        //get the numbers array
        String[] arrayCounsties = getResources().getStringArray(R.array.csrec_country_code_list);
        for (String tmpStr : arrayCounsties) {
            // Each entry has the form "name*code". For example, "Name * 12" gives the name "Name"
            // and the code "12" after trimming.
            String[] tmp = tmpStr.split("\\*");
            String name = tmp[0].trim();
            String number = tmp[1].trim();
            String pinyin = pinyinHelper.getPinyin(name);
            SortedCountry country = new SortedCountry(name, number, pinyin);
            // The sort letter is taken from the pinyin, falling back to the raw name when that
            // returns null.
            String sortLetter = countryFilter.getSortLetterSafe(pinyin);
            if (null == sortLetter) {
                sortLetter = countryFilter.getSortLetterSafe(name);
            }

            country.sortLetter = sortLetter;
            countries.add(country);
        }
        // Sorts once after all entries are added, then hands the list to the adapter.
        Collections.sort(countries, comparator);
        adapter.setCountries(countries);
    }
}
