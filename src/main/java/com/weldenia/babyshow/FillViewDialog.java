/*
 * Shows one stored file full-screen, either as a still picture or as an animated GIF, and a tap on
 * the image dismisses it. For a GIF, all frames are decoded up front. nextFrame and showFrame then
 * take turns: each shown frame schedules the next one after its own delay. onStop removes the
 * pending callback, so the loop ends when the dialog goes away.
 */
package com.weldenia.babyshow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.weldenia.babyshow.util.CommonUtil;
import com.weldenia.babyshow.util.GifHelper;
import com.weldenia.babyshow.util.Global;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Full-screen view of a diary picture, or of its GIF played frame by frame. A tap closes it.
 */
public class FillViewDialog extends CustomerDialogNoTitle {
	private ImageView imageView;
	private GifHelper.GifFrame[] frames;
	private int frameIndex;
	private Handler handler = new Handler();

	private Runnable nextFrame = new Runnable() {
		public void run() {
			// Wraps after the last frame; with three frames the order is 0, 1, 2, 0, and so on.
			frameIndex = (frameIndex + 1) % frames.length;
			showFrame();
		}
	};

	public FillViewDialog(Context context, String title, boolean isPicture, int width, int height,
			String file) {
		super(context, R.layout.fill_view_dialog, width, height, title);
		imageView = (ImageView) findViewById(R.id.fill_image);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		if (isPicture) {
			imageView.setImageDrawable(Drawable.createFromPath(Global.getPath(file)));
		} else {
			try {
				frames = CommonUtil.getGif(new FileInputStream(Global.getPath(file)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// If the file is missing or yields no frames, the image stays empty and no loop
			// starts, so nextFrame never runs on an empty array.
			if (frames != null && frames.length > 0) {
				showFrame();
			}
		}
	}

	private void showFrame() {
		imageView.setImageBitmap(frames[frameIndex].image);
		// Delays below 20 ms are raised to 20, so a frame with delay 0 is still shown for 20 ms.
		handler.postDelayed(nextFrame, Math.max(frames[frameIndex].delay, 20));
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(nextFrame);
	}
}
