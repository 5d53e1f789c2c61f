/*
 * Chooses the first screen at launch. Without a saved profile it opens the profile form and
 * finishes before any layout is set. Otherwise it loads profile "1" into Global.profile and binds
 * each section button to MainTabActivity, passing that button's index as tabIndex. If a
 * ParseException is thrown, the home screen is still shown and Global.profile keeps its earlier
 * value.
 */
package com.weldenia.babyshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.util.Global;

import java.text.ParseException;

/**
 * The launcher and home screen. Without a saved profile it opens the profile form instead;
 * otherwise it loads profile "1" into Global.profile and offers the five sections.
 */
public class IndexActivity extends Activity {
	/**
	 * Array order sets tabIndex: the first entry opens tab 0 and the last opens tab 4, so
	 * reordering changes which tab each button opens.
	 */
	private static final int[] SECTIONS = { R.id.yingyucidian, R.id.chengzhangriji,
			R.id.baobao_dangan, R.id.shiyonggongju, R.id.pinpaizhuanqu };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataService dataService = new DataService(this);
		try {
			if (!dataService.hasProfile()) {
				startActivity(new Intent(this, ProfileInfoActivity.class));
				finish();
				// Returning here skips setContentView and the button bindings for an activity that
				// is already finishing.
				return;
			}
			Global.profile = dataService.qryProfileById("1");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_index);
		for (int i = 0; i < SECTIONS.length; i++) {
			// A final copy per iteration, so each listener keeps its own index instead of the loop
			// variable.
			final int tabIndex = i;
			findViewById(SECTIONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this, MainTabActivity.class);
					intent.putExtra("tabIndex", tabIndex);
					startActivity(intent);
				}
			});
		}
	}
}
