/*
 * Builds a horizontally scrollable chart by inflating a frame layout, adding a fixed y-axis strip
 * sized and coloured from Axis, and placing a MyCanvas inside the scroll view's content layout.
 * refreshHigh hides the content, redraws data through the canvas, then keeps the old scroll
 * position in proportion to the new content width. It does this by posting a message to a handler
 * that scrolls and reveals the content again. getRootView returns the inflated frame for the
 * caller to attach.
 */
package com.weldenia.babyshow.line;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weldenia.babyshow.R;
import com.weldenia.babyshow.util.Global;

import java.util.List;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class ChartView {
	private View coordinateYLayout;
	private HorizontalScrollView myscrollview;
	private ViewGroup viewgroup;
	private RelativeLayout myscrollview_layout;
	private MyCanvas mc;
	private View coordinateY ; 
	private Axis axis;
	
	// Message 0 carries the target scroll x in arg1; handling it scrolls, reveals the content
	// hidden by refreshHigh, and redraws.
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int scleft = msg.arg1;
				myscrollview.scrollTo(scleft, 0);
				myscrollview.getChildAt(0).setVisibility(View.VISIBLE);
				myscrollview.invalidate();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	public ChartView(Context context, Axis axis){
		this.axis=axis; 
		// The context is cast to Activity to reach its layout inflater.
		viewgroup = (ViewGroup) ((Activity) context).getLayoutInflater().inflate(R.layout.activity_viewfram, null);
		coordinateYLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.activity_ylayout, null);
		 coordinateY  = coordinateYLayout.findViewById(R.id.coorY);
		ViewGroup.LayoutParams layoutParams=coordinateY.getLayoutParams();
		layoutParams.width=(int)axis.getCoordinateLineStrokeWidth();  
		coordinateY.setLayoutParams(layoutParams);
		// The wrapper is half the stroke plus one wide and fills the parent's height.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(axis.getCoordinateLineStrokeWidth()/2)+1, LinearLayout.LayoutParams.MATCH_PARENT);
		coordinateYLayout.setLayoutParams(llp);
		viewgroup.addView(coordinateYLayout);
		myscrollview = (HorizontalScrollView) viewgroup.findViewById(R.id.myscrollview);
		myscrollview_layout = (RelativeLayout) myscrollview.findViewById(R.id.myscrollview_layout);
		// Over-scroll mode is only set on API levels that support it.
		if (Global.getAndroidSDKVersion() >= Build.VERSION_CODES.GINGERBREAD) {
			myscrollview.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		}
		mc = new MyCanvas(context);
		mc.setAxis(axis);
		coordinateY.setBackgroundColor(axis.getCoordinateLineColor());
		myscrollview_layout.addView(mc);
	}
	
	public View getRootView(){
		return viewgroup; 
	}
	public void refreshHigh(List<DataLine> dt,  int weekcount, int lastday, int type) {
		// Hidden so the jump to the new position is not seen; the handler makes it visible again.
		myscrollview.getChildAt(0).setVisibility(View.INVISIBLE);
		// Position and width are read before drawData, which may change the content width.
		long scleft = myscrollview.getScrollX();
		long sclength = myscrollview.getChildAt(0).getWidth();
		mc.drawData(dt, weekcount,lastday, type, coordinateYLayout);
		if (sclength > 0) {
			int sl3 = 0;
			// keep the same relative scroll position in the redrawn content width
			switch (type) {
			case 0:
				// Estimated new content width for this type; with xSpace 100, type 0 gives 33510.
				sl3 = (int) (axis.getCoordinateXSpace() * 335 + 10);
				break;
			case 1:
				sl3 = (int) (axis.getCoordinateXSpace() * 78 + 10);
				break;
			case 2:
				sl3 = (int) (axis.getCoordinateXSpace() * 13 + 10);
				break;
			case 3:
				sl3 = (int) (axis.getCoordinateXSpace() * 5 + 10);
				break;
			default:
				sl3 = (int) (axis.getCoordinateXSpace() * 335 + 10);
				break;
			}

			// Keeps the same fraction: scroll 500 of width 2000 at type 2 (width 1310) gives 0.25
			// × 1310 = 327.
			sl3 = (int) ((float) scleft / sclength * sl3);
			// Drops any pending delayed scroll, so only the latest refresh applies.
			handler.removeMessages(0);
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = sl3;
			handler.sendMessageDelayed(msg, 100);
		} else {
			// With no earlier width, arg1 stays 0, so the view scrolls to the start at once.
			handler.sendEmptyMessage(0);
		}
	}

}
