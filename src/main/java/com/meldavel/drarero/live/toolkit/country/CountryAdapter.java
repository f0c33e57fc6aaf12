/*
 * Feeds SortableCountry rows to a ListView, showing name and dial code, plus a letter header above
 * the first row of each indexLetter group. getView finds the row's letter with
 * getSectionForPosition and the first row carrying it with getPositionForSection. For this to
 * work, the list must already be grouped by letter, as PinyinComparator ordering gives.
 * setCountries swaps the backing list and redraws.
 */
package com.meldavel.drarero.live.toolkit.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.meldavel.drarero.live.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up on the next
	 * redraw.
	 */
	private List<SortableCountry> countries;
	LayoutInflater inflater;
	
	public CountryAdapter(Context context, List<SortableCountry> countries){
		this.context = context;
		if (countries == null) {
			this.countries = new ArrayList<>();
		} else {
			this.countries = countries;
		}
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		CountryViewHolder viewHolder;
		SortableCountry country = countries.get(position);

		// Rows are recycled: a view is inflated once and its three TextViews cached in a
		// CountryViewHolder tag, so reused views skip findViewById.
		if (convertView == null) {
			viewHolder = new CountryViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.activity_country_item, null);
			viewHolder.catalogView = (TextView) view.findViewById(R.id.country_catalog);
			viewHolder.nameView = (TextView) view.findViewById(R.id.country_name);
			viewHolder.numberView = (TextView) view.findViewById(R.id.country_number);
			view.setTag(viewHolder);

		} else {
			view = convertView;
			viewHolder = (CountryViewHolder) view.getTag();
		}

		// Header only on a group's first row: for letters A, A, B, row 1 maps to section 'A',
		// first found at row 0, so its header hides; row 2 maps to 'B', first at row 2, so it
		// shows.
		int categoryPosition = getPositionForSection(getSectionForPosition(position));
		if(position == categoryPosition){
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(country.indexLetter);
		}else{
			viewHolder.catalogView.setVisibility(View.GONE);
		}
		viewHolder.nameView.setText(countries.get(position).name);
		viewHolder.numberView.setText(countries.get(position).dialCode);

		return view;
	}

	/**
	 * Linear scan returning the first row whose upper-cased leading letter equals the section's
	 * char code, 0 for section 42, and -1 when nothing matches.
	 */
	public int getPositionForSection(int sectionIndex) {
		if(sectionIndex != 42){
			for(int i = 0; i < getCount(); i++){
				if(countries.get(i).indexLetter.toUpperCase(Locale.CHINESE).charAt(0) == sectionIndex){
					return i;
				}
			}
		}else{
			return 0;
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		return countries.get(position).indexLetter.charAt(0);
	}
	
	public void setCountries(List<SortableCountry> countries) {
		if (countries == null) {
			this.countries = new ArrayList<>();
		} else {
			this.countries = countries;
		}
		notifyDataSetChanged();
	}
	@Override
	public Object[] getSections() {
		return null;
	}

	public static class CountryViewHolder{
		public TextView catalogView;
		public TextView nameView;
		public TextView numberView;
	}
}
