/*
 * Lists YingYu entries by title. refresh copies a new list in and notifies the view. getView
 * stores each row's entry in its tag, so the shared click handler reads the tag and passes that
 * entry to MainTabActivity.showTypeDetailView. The constructor casts the context, so any other
 * context throws ClassCastException.
 */
package com.weldenia.babyshow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldenia.babyshow.model.YingYu;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries of one category or of a search, one title per row; a tap opens the entry's detail. The
 * context must be a MainTabActivity.
 */
public class TypeYinYuAdapter extends BaseAdapter {
	private List<YingYu> list = new ArrayList<YingYu>();
	private MainTabActivity activity;

	public TypeYinYuAdapter(Context context) {
		activity = (MainTabActivity) context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.yin_yu_type_item, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(list.get(position).getName());
		// The tag is set on every bind, so a recycled row opens the entry it shows now, not the
		// one it first showed.
		convertView.setTag(list.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showTypeDetailView((YingYu) v.getTag());
			}
		});
		return convertView;
	}

	/**
	 * Copies the entries, so later changes to the caller's list do not reach the adapter.
	 */
	public void refresh(List<YingYu> list) {
		// An empty list empties the adapter; notifyDataSetChanged then redraws the rows.
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
