/*
 * Shows dictionary entries that match the text just published, as a list below a header. onCreate
 * reads the "tittle" extra and fills the shared list from DataService.qryDictionaryByKeywords
 * before the adapter is attached. The list stays empty when that text is absent or empty. The
 * header's link and the back button both close the screen. Tapping a row closes the screen and
 * broadcasts "activity_change" with the entry's name.
 */
package com.weldenia.babyshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.model.YingYu;

import java.util.ArrayList;
import java.util.List;

/**
 * 日记发布成功页面,显示与内容相关的词条列表
 * 
 */
public class DairyPublishSuccess extends Activity {
    private ListView listView;
    private List<YingYu> list = new ArrayList<YingYu>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dairy_publish_success);
	String tittle = null;
	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
	    tittle = bundle.getString("tittle");
	}
	if (tittle != null && !tittle.equals("")) {
	    DataService dataService = new DataService(this);
	    list.clear();
	    list.addAll(dataService.qryDictionaryByKeywords(tittle));
	}
	listView = (ListView) findViewById(R.id.listView);
	View headView = getLayoutInflater().inflate(
		R.layout.dairy_publish_success_head, null);
	// The header is added before setAdapter. ListView then shifts positions, so the adapter still
	// sees indexes from 0.
	listView.addHeaderView(headView);
	headView.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {

	    }
	});
	headView.findViewById(R.id.qukankan).setOnClickListener(
		new View.OnClickListener() {
		    public void onClick(View v) {
			DairyPublishSuccess.this.finish();
		    }
		});
	findViewById(R.id.backButton).setOnClickListener(
		new View.OnClickListener() {
		    public void onClick(View v) {
			DairyPublishSuccess.this.finish();
		    }
		});
	listView.setCacheColorHint(Color.TRANSPARENT);
	PublishAdapter adapter = new PublishAdapter();
	listView.setAdapter(adapter);
    }

    class PublishAdapter extends BaseAdapter {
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
	    YingYu yingYu = list.get(position);
	    if (convertView == null) {
		convertView = getLayoutInflater().inflate(R.layout.yin_yu_type_item,
			null);
	    }
	    TextView titleView = (TextView) convertView.findViewById(R.id.title);
	    titleView.setText(yingYu.getName());
	    // The tag and listener are reset on every bind, so a recycled row always reports the entry
	    // it shows now.
	    convertView.setTag(yingYu);
	    convertView.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    YingYu yingYu = (YingYu) v.getTag();
		    // The broadcast carries the tapped entry's name. The screen is finished just before it
		    // is sent.
		    Intent intent = new Intent("activity_change");
		    intent.putExtra("name", yingYu.getName());
		    DairyPublishSuccess.this.finish();
		    sendBroadcast(intent);
		}
	    });
	    return convertView;
	}
    }
}
