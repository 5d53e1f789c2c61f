/*
 * A dialog that shows a city name: OK asks the hosting MainTabActivity to show hospitals for that
 * city and then closes, and Cancel just closes.
 */
package com.weldenia.babyshow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class CityDialog extends CustomerDialogNoTitle {
	private MainTabActivity activity;
	private String city;
	private TextView city_name;

	public CityDialog(Context context, String city) {
		super(context, R.layout.city_dialog, 364, 253, "");
		// The context must be a MainTabActivity, or this cast throws ClassCastException.
		activity = (MainTabActivity) context;
		this.city = city;
		initView();
	}

	private void initView() {
		setBackgroundResource(R.drawable.city_dialog_bg);
		city_name = (TextView) findViewById(R.id.city_name);
		city_name.setText(city);
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showHospitalList(city);
				dismiss();
			}
		});
	}

}
