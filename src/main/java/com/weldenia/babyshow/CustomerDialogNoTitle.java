/*
 * Builds a title-less dialog with a transparent window that closes on outside taps, and places a
 * caller's layout inside a shared frame layout. The constructor must request the no-title feature
 * before init calls setContentView, because Android accepts window features only before content is
 * set. init inflates the frame, then inflates the caller's layout into the frame's child with id
 * linearLayout, giving both the same width and height. The background setters change only that
 * inner content view.
 */
package com.weldenia.babyshow;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public abstract class CustomerDialogNoTitle extends Dialog {
	protected OnCloseListener onCloseListener;
	private View content;
	private Context contexts;
	protected View closeButton;


	public CustomerDialogNoTitle(Context context, int layoutId, int width,
			int height, String tittle) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);// 点击对话框外部时关闭
		contexts = context;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Arguments are passed in init's order of height before width. Passing width first would
		// swap the dialog's size.
		init(context, layoutId, height, width, tittle);
	}

	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	private void init(Context context, int layoutId, int height, int width,
			String tittle) {
		LinearLayout dialogLayout = (LinearLayout) View.inflate(context,
				R.layout.customer_dialog_notitle, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(
				width, height);
		setContentView(dialogLayout, layoutParams);
		content = View.inflate(context, layoutId, null);
		((ViewGroup) findViewById(R.id.linearLayout))
				.addView(content, layoutParamsView);
	}

	public static interface OnCloseListener {
		boolean onClose(CustomerDialogNoTitle dialog);
	}
	/**
	 * 设置背景色
	 * @param color
	 */
	public void setBackGroudColor(int color){
		// Colors the inner content rather than the frame, so the transparent window and frame stay
		// unchanged.
		content.setBackgroundColor(color);
	}
	public void setBackgroundResource(int resource){
		content.setBackgroundResource(resource);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
