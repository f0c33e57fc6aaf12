/*
 * Lets the user pick a country and its code from a searchable, letter-indexed list. Entries come
 * from a "name*code" string array, are given a pinyin sort key and letter, and are sorted by
 * PinyinComparator into countryList, which the adapter shows. The search box swaps in a filtered
 * list from CountryIndex, and the side bar jumps to a letter's section. A tap stores the name and
 * code in PrefsManager, then either opens a web page with the choice appended as JSON, when
 * started with a "jsInterface" extra, or just finishes.
 */
package com.meldavel.drarero.live.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.toolkit.country.CountryAdapter;
import tv.miroro.zues.toolkit.country.CountryIndex;
import tv.miroro.zues.toolkit.country.PinyinComparator;
import tv.miroro.zues.toolkit.country.PinyinHelper;
import tv.miroro.zues.toolkit.country.SideBar;
import tv.miroro.zues.toolkit.country.SortedCountry;

public class Activity_Country extends BaseActivity {
	
	private ImageView backIcon;
    private EditText searchEditText;
    private ListView countryListView;
    private ImageView clearTextButton;
    private SideBar sideBar;
    private CountryAdapter countryAdapter;
    private List<SortedCountry> countryList;
    private String callbackUrl;
    /**
     * Stays 0 unless a non-empty "jsInterface" extra is present, and reads -1 when that extra is
     * there but "type" is absent.
     */
    private int requestType;
    private PinyinComparator countryComparator;
    private CountryIndex countrySearcher;
    private TextView titleText;
    private PinyinHelper pinyinHelper;
    private String phoneNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



	@Override
	public void initTitleBar() {
		
	}

	@Override
	public void initData() {
        setContentView(R.layout.activity_country);

        // The phone number and type are read only together with a non-empty callback; without one
        // the tap path simply finishes.
        String callback = getIntent().getStringExtra("jsInterface");
        if (!TextUtils.isEmpty(callback)) {
            callbackUrl = callback;
            phoneNum = getIntent().getStringExtra("phoneNum");
            requestType = getIntent().getIntExtra("type", -1);
        }

        searchEditText = (EditText) findViewById(R.id.country_et_search);
        countryListView = (ListView) findViewById(R.id.country_lv_list);

        titleText = (TextView) findViewById(R.id.tittle_name);
        titleText.setText(R.string.country_title);

        backIcon = (ImageView) findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity_Country.this.finish();
            }
        });
        sideBar = (SideBar) findViewById(R.id.country_sidebar);
        clearTextButton = (ImageView) findViewById(R.id.country_iv_cleartext);
        countryList = new ArrayList<SortedCountry>();
        countryComparator = new PinyinComparator();
        countrySearcher = new CountryIndex();
        pinyinHelper = new PinyinHelper();

        // The list is still empty here; it is filled and sorted again in loadCountryCodes.
        Collections.sort(countryList, countryComparator);
        countryAdapter = new CountryAdapter(this, countryList);
        countryListView.setAdapter(countryAdapter);
        bindListeners();
        // Must come after the adapter, comparator, searcher and pinyin helper are created, since
        // loading uses all of them.
        loadCountryCodes();
    }

	@Override
	public void initViews() {
		
	}

    private void bindListeners() {
        clearTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchEditText.setText("");
                // Clearing the text also fires afterTextChanged with an empty keyword, which
                // restores the full list and side bar.
                Collections.sort(countryList, countryComparator);
                countryAdapter.setCountries(countryList);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty keyword hides the clear button, shows the side bar and the full list;
                // any non-empty keyword hides the side bar and shows only matches. Either way the
                // list scrolls back to the top.
                String keyword = searchEditText.getText().toString();
                if (keyword.equals("")) {
    				clearTextButton.setVisibility(View.INVISIBLE);
				} else {
					clearTextButton.setVisibility(View.VISIBLE);
				}
                if (keyword.length() > 0) {
                    sideBar.setVisibility(View.INVISIBLE);
                    ArrayList<SortedCountry> filteredCountries = (ArrayList<SortedCountry>) countrySearcher.searchCountries(keyword, countryList);
                    countryAdapter.setCountries(filteredCountries);
                } else {
                    sideBar.setVisibility(View.VISIBLE);
                    countryAdapter.setCountries(countryList);
                }
                countryListView.setSelection(0);
            }
        });

        sideBar.setOnLetterChangedListener(new SideBar.LetterListener() {

            @Override
            public void onLetterChanged(String letter) {
                // Only the letter's first character is looked up; -1 means no section starts with
                // it and the list is left where it is.
                int section = countryAdapter.getPositionForSection(letter.charAt(0));
                if (section != -1) {
                    countryListView.setSelection(section);
                }
            }
        });

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = searchEditText.getText().toString();
                String name;
                String code;
                // The search is run again with the current keyword so position indexes the same
                // filtered list the adapter was given; with no keyword the adapter shows
                // countryList itself.
                if (keyword.length() > 0) {
                    ArrayList<SortedCountry> filteredCountries = (ArrayList<SortedCountry>) countrySearcher.searchCountries(keyword, countryList);
                    name = filteredCountries.get(position).name;
                    code = filteredCountries.get(position).code;
                } else {
                    name = countryList.get(position).name;
                    code = countryList.get(position).code;
                }
                
                // Saved before either branch, so the choice persists whether the activity opens a
                // web page or finishes.
                PrefsManager.getInstance().setCountryName(name);
                PrefsManager.getInstance().setCountryNumber(code);

                // Opened from a web page: return to it with the selected country
                if (!TextUtils.isEmpty(callbackUrl)) {
                    JSONObject json = new JSONObject();
                    try {
                        try {
                            // The name is URL-encoded as UTF-8; if that fails, countryName is left
                            // out but the other keys are still added.
                            json.put("countryName", URLEncoder.encode(name, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        // Drops the code's first character, so code must have at least one, or
                        // substring throws.
                        json.put("countryCode", code.substring(1));
                        json.put("phoneNum", phoneNum);
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    String url = null;
                    String title = null;
                    // Type 10010 opens FIND_PASSWORD_PAGE with the find-password title. Any other
                    // value (default 0) opens VERIFY_STEP1_PAGE with the phone title.
                    if (requestType == 10010) {
                        url = HttpManager.getPageUrl(HttpManager.FIND_PASSWORD_PAGE);
                        title = getString(R.string.str_findpwd_title);
                    } else {
                        url = HttpManager.getPageUrl(HttpManager.VERIFY_STEP1_PAGE);
                        title = getString(R.string.user_phone);
                    }
                    // The JSON text is attached to the page URL by KasUtil.appendTrackParams
                    // before the page opens under the chosen title.
                    url = KasUtil.appendTrackParams(url, json.toString());
                    ActivityNavigator.openH5((Context) Activity_Country.this, url, title);
                } else {
                    finish();
                }
            }
        });
    }

    /** Builds the country list from "name*code" entries of the country_code_list array. */
    private void loadCountryCodes() {
        String[] originalCountries = getResources().getStringArray(R.array.country_code_list);
        for (String element : originalCountries) {
            // split takes a regex, so the asterisk is escaped; an entry "Name * 12" gives name
            // "Name" and code "12" after trimming. An entry with no asterisk fails at item[1] with
            // ArrayIndexOutOfBoundsException.
            String[] item = element.split("\\*");
            String name = item[0].trim();
            String code = item[1].trim();

            // The pinyin form is the sort key; the index letter is taken from it, and from the raw
            // name when that yields null.
            String chineseChar = pinyinHelper.getPinyin(name);
            SortedCountry sortedCountry = new SortedCountry(name, code, chineseChar);
            String sortLetter = countrySearcher.getSortLetterSafe(chineseChar);
            if (sortLetter == null) {
                sortLetter = countrySearcher.getSortLetterSafe(name);
            }
            sortedCountry.sortLetter = sortLetter;
            countryList.add(sortedCountry);
        }

        // Sorted once after every entry is added, then handed to the adapter so the list appears.
        Collections.sort(countryList, countryComparator);
        countryAdapter.setCountries(countryList);
    }
}
