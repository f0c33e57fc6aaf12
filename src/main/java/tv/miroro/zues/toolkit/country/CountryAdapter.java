/*
 * Backs a country list with a section index keyed by each country's sort letter. getView reuses
 * rows through a ViewHolder and shows the letter header only on the first row of each letter
 * group, which it finds by asking getPositionForSection for the row's own section. The list passed
 * in is kept as given, not copied, and a null list becomes an empty one.
 */
package tv.miroro.zues.toolkit.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.miroro.zues.R;

public class CountryAdapter extends BaseAdapter implements SectionIndexer {

  LayoutInflater inflater;

  /**
   * Each entry's sortLetter must be non-null and non-empty, because the section methods read its
   * first character.
   */
  private List<SortedCountry> countries;

  private Context context;


  public CountryAdapter(Context context, List<SortedCountry> countries) {
    super();
    this.context = context;
    if (countries == null) {
      this.countries = new ArrayList<SortedCountry>();
    } else {
      this.countries = countries;
    }
  }


  public int getCount() {
    return this.countries.size();
  }


  public Object getItem(int position) {
    return this.countries.get(position);
  }


  public long getItemId(int position) {
    return position;
  }


  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    final SortedCountry country = countries.get(position);
    if (convertView == null) {
      holder = new ViewHolder();
      convertView =
          LayoutInflater.from(context).inflate(R.layout.zues_activity_country_item, null);
      holder.catalog = (TextView) convertView.findViewById(R.id.country_catalog);
      holder.name = (TextView) convertView.findViewById(R.id.country_name);
      holder.number = (TextView) convertView.findViewById(R.id.country_number);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // 根据position获取分类的首字母的Char ascii值
    int section = getSectionForPosition(position);

    // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
    if (position == getPositionForSection(section)) {
      holder.catalog.setVisibility(View.VISIBLE);
      holder.catalog.setText(country.sortLetter);
    } else {
      holder.catalog.setVisibility(View.GONE);
    }

    holder.name.setText(this.countries.get(position).name);
    holder.number.setText(this.countries.get(position).code);
    return convertView;
  }

  public static class ViewHolder {

    public TextView catalog;

    public TextView name;

    public TextView number;

  }


  public int getPositionForSection(int section) {
    // 42 is '*', which maps to the first position
    if (section != 42) {
      // Linear scan that returns the first position whose upper-cased sort letter starts with the
      // section character, or -1 if none does.
      for (int i = 0; i < getCount(); i++) {
        String sortStr = this.countries.get(i).sortLetter;
        char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
        if (firstChar == section) {
          return i;
        }
      }
      return -1;
    }

    return 0;
  }


  public int getSectionForPosition(int position) {
    // The section is the character code of the first letter as stored, so 'A' gives 65.
    return this.countries.get(position).sortLetter.charAt(0);
  }


  public void setCountries(List<SortedCountry> countries) {
    if (countries == null) {
      this.countries = new ArrayList<SortedCountry>();
    } else {
      this.countries = countries;
    }
    // Makes attached lists redraw from the new data.
    notifyDataSetChanged();
  }


  public Object[] getSections() {
    return null;
  }



}
