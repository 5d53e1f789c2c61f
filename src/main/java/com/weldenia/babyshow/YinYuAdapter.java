/*
 * Lists YingYu entries, showing a letter heading above the first row of each run of equal letters.
 * The list is meant to be sorted by letter. Tapping a row's title layout calls
 * MainTabActivity.showDictDetailView with that entry. refresh replaces the contents, and
 * getPositionForSection maps a SideBar section to a position.
 */
package com.weldenia.babyshow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.weldenia.babyshow.model.YingYu;
import com.weldenia.babyshow.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class YinYuAdapter extends BaseAdapter implements SectionIndexer{
	/**
	 * Owned copy of the entries. refresh refills it, so later changes to the caller's list are not
	 * seen.
	 */
	private List<YingYu> list = new ArrayList<YingYu>();
	private MainTabActivity mContext;
	public YinYuAdapter(Context mContext){
		// The context must be a MainTabActivity, or this cast throws ClassCastException.
		this.mContext = (MainTabActivity) mContext;
	}
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.yin_yu_item, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.tvTitleLayout = convertView.findViewById(R.id.title_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final YingYu yingYu = this.list.get(position);
		
		// Headings compare each letter with the previous row's letter exactly, case included.
		// Letters A, A, B show headings on rows 0 and 2 only.
		if(position == 0){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(yingYu.getLetter());
		}else{
			String lastCatalog = this.list.get(position - 1).getLetter();
			if (yingYu.getLetter().equals(lastCatalog)) {
				viewHolder.tvLetter.setVisibility(View.GONE);
			} else {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(yingYu.getLetter());
			}
		}
		
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		viewHolder.tvTitleLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mContext.showDictDetailView(yingYu);
			}
		});
		// An empty listener takes clicks outside the title layout, so they do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		View tvTitleLayout;
	}
	public Object[] getSections() {
		return null;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Compares the upper-cased first char of each letter with section, so every letter must be
	 * non-empty. A match returns its index plus one: if section 'B' first matches at index 3, the
	 * result is 4. SideBar's search section returns 0, and no match returns -1.
	 */
	public int getPositionForSection(int section) {
		char first = 0; 
		if(section != SideBar.SEARCH_SECTION){
			int length = this.getCount();
			for (int i = 0; i < length; i++) {
				YingYu m = this.list.get(i);
				String letter = m.getLetter();  
				first = letter.toUpperCase().charAt(0);    
				if (first == section) {
					return i + 1;
				}
			}
			return -1;
		}
		return 0;
	}
	public void refresh(List<YingYu> list){
		this.list.clear();
		this.list.addAll(list);
		// Re-renders the list after the copy, so headings are recomputed against the new
		// neighbours.
		notifyDataSetChanged();
	}

}
