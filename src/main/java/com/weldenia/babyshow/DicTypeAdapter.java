/*
 * Fills a grid with six category images. Tapping a cell passes that position's Chinese category
 * label to MainTabActivity.showTypeDicView. The context must be a MainTabActivity, because the
 * constructor casts it and uses it for inflating and callbacks.
 */
package com.weldenia.babyshow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据百科类型列表页
 */
public class DicTypeAdapter extends BaseAdapter {

	private MainTabActivity activity;
	private List<Integer> imageList;

	public DicTypeAdapter(Context context) {
		imageList = new ArrayList<Integer>();
		// Throws ClassCastException for any other kind of context.
		activity = (MainTabActivity) context;
		imageList.add(R.drawable.type1);
		imageList.add(R.drawable.type2);
		imageList.add(R.drawable.type3);
		imageList.add(R.drawable.type4);
		imageList.add(R.drawable.type5);
		imageList.add(R.drawable.type6);
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the drawable resource id itself.
		return imageList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int imageId = imageList.get(position);
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.dic_grid_item, null);
		}
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.type_image);
		imageView.setImageResource(imageId);
		// The position is stored in the tag, so the listener reads the row this recycled view
		// currently shows.
		convertView.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String type;
				// Positions 0 to 5 map to labels in the same order as the images. Any other value
				// falls back to the first label.
				switch ((Integer) v.getTag()) {
				case 0:
					type = "护理";
					break;
				case 1:
					type = "喂养";
					break;
				case 2:
					type = "早教";
					break;
				case 3:
					type = "疾病";
					break;
				case 4:
					type = "饮食";
					break;
				case 5:
					type = "关爱";
					break;
				default:
					type = "护理";
					break;
				}

				activity.showTypeDicView(type);

			}
		});
		return convertView;
	}

}
