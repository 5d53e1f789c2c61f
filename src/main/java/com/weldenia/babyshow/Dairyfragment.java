/*
 * Shows the diary timeline list inside the activity's fragment_frame2 container and starts the
 * capture flows: camera, then crop, then DairyEditorActivity; voice recording, then the editor; or
 * the editor directly. Tapping into an entry builds a detail view on top of the hidden list and
 * records both steps on mystack. The detail view can play the entry's audio with a MediaPlayer,
 * and a Handler polls its position every 100 ms to drive the progress bar. mPlayer, seekBar and
 * play_or_pause_but are shared by the click listeners and the handler, and always refer to the
 * most recently shown detail. The list reloads on each onStart.
 */
package com.weldenia.babyshow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldenia.babyshow.fragment.MyFragment;
import com.weldenia.babyshow.fragment.MyStack;
import com.weldenia.babyshow.model.DairyBean;
import com.weldenia.babyshow.util.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

public class Dairyfragment extends MyFragment {

	private ListView dairyListView;
	private DairyTimeLineAdapter adapter;
	private View headView;
	/**
	 * Null until the first play tap in a detail. It is released and set back to null on stop, on a
	 * failed prepare, when a new detail opens and in onDestroy, so a null value means the next tap
	 * builds a fresh player.
	 */
	private MediaPlayer mPlayer = null;
	private ProgressBar seekBar;
	/**
	 * File name of the last camera capture, made from the current millisecond time plus ".jpg" and
	 * resolved through Global.getPath. It must survive until the camera and crop results come
	 * back.
	 */
	private String imagePath;
	private LinearLayout play_or_pause_but;
	/**
	 * Shared by the gif and picture listeners, so only one full-screen dialog can be open at a
	 * time. Its dismiss listener sets it back to true.
	 */
	private boolean isClick = true;
	private FrameLayout fragment_frame2;
	/**
	 * Message 0 polls the playback position, message 1 resets the controls after playback ends or
	 * is stopped, and message 2 stops polling and shows the play icon.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Stop, completion, a new detail and onDestroy all remove pending message 0 before
				// mPlayer is released or nulled, so this call does not run on a released player.
				if (mPlayer.isPlaying()) {
					// The position is in milliseconds, the same unit as the bar's max taken from
					// getDuration. A position of 3000 in a 6000 ms clip fills half the bar.
					int position = mPlayer.getCurrentPosition();
					seekBar.setProgress(position);
					handler.sendEmptyMessageDelayed(0, 100);
				} else {
					// The player is no longer playing but no pause tap removed this message.
					// Polling stops here, and message 1 resets the controls only when the flag is
					// set.
					if (mStartPlaying) {
						handler.sendEmptyMessage(1);
					}
				}
				break;
			case 1:
				// Flips the flag on each reset instead of setting it to a fixed value.
				mStartPlaying = mStartPlaying ? false : true;
				play_or_pause_but
						.setBackgroundResource(R.drawable.dairy_listitem_play);
				seekBar.setProgress(0);
				break;
			case 2:
				handler.removeMessages(0);
				play_or_pause_but
						.setBackgroundResource(R.drawable.dairy_listitem_play);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Polling is removed before release, so a queued message 0 cannot reach the released
		// player.
		handler.removeMessages(0);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dairy_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView looks up fragment_frame2 through the activity, so it can only run once the
		// activity's views exist.
		initView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the list each time the fragment starts, for example after returning from
		// DairyEditorActivity.
		refush();
	}

	/**
	 * 刷新列表
	 */
	public void refush() {
		adapter.refush();
		// The header row is shown only when there is at least one entry. A count of 0 hides it.
		if (adapter.getCount() > 0) {
			headView.setVisibility(View.VISIBLE);
		} else {
			headView.setVisibility(View.GONE);
		}
	}

	/**
	 * 拍照返回后启动日志编辑
	 * 
	 * @param cropped the crop's picture, or null to use the photo itself
	 */
	private void toDairyEditor(Bitmap cropped) {
		// Uses the crop's returned bitmap, or reloads the full camera photo when the crop was
		// cancelled.
		Bitmap photo = cropped != null ? cropped : Global.getImageInCache(Global.getPath(imagePath));
		FileOutputStream out = null;
		try {
			// Writes the bitmap back over the capture file, so the editor, which receives only the
			// name, reads the cropped image. PNG is lossless, so the quality argument 90 has no
			// effect. If opening the file fails, the trace is printed and the editor still opens.
			out = new FileOutputStream(Global.getPath(imagePath));
			photo.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putString("imagePath", imagePath);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(getActivity(), DairyEditorActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 3 is the crop. A cancelled crop still opens the editor with the uncropped photo.
		if (requestCode == 3 && resultCode == Activity.RESULT_CANCELED) {
			toDairyEditor(null);
		}
		// Request 0 is the camera. On success the saved file is handed to the crop step.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				File temp = new File(Global.getPath(imagePath));
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 3:
				if (data != null) {
					toDairyEditor(data.getParcelableExtra("data"));
				}
				break;
			}
		}
		Log.e("tag", "requestCode = " + requestCode);
		Log.e("tag", "resultCode = " + resultCode);
		// Matches on the result code, not the request code. Any result 11 that carries an "audio"
		// extra opens the editor with that audio.
		if (resultCode == 11 && data != null) {
			String audio = data.getStringExtra("audio");
			Intent intent = new Intent();
			intent.putExtra("audio", audio);
			intent.setClass(getActivity(), DairyEditorActivity.class);
			startActivity(intent);
		}
		// A result of 1000 is only logged.
		if (resultCode == 1000 && data != null) {
			String name = data.getStringExtra("name");
			Log.e("tag", name);
		}
	}

	/***
	 * 截图
	 **/
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 150 by 150 image, with the bitmap returned
		// inline in the "data" extra that request 3 reads back.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// 不直接保存，返回时使用
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * dairyView is the list screen and dairyDetailView is the most recently built detail screen.
	 * Both are added straight into fragment_frame2.
	 */
	View dairyView;
	View dairyDetailView;

	/**
	 * 初始化
	 */
	private void initView() {
		// The list screen lives in the activity's fragment_frame2, not in the layout returned by
		// onCreateView.
		dairyView = getActivity().getLayoutInflater().inflate(R.layout.dairy,
				null);
		fragment_frame2 = (FrameLayout) getActivity().findViewById(
				R.id.fragment_frame2);
		fragment_frame2.addView(dairyView);
		// 返回按钮
		dairyView.findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		initData();
		headView = getActivity().getLayoutInflater().inflate(
				R.layout.dairy_list_head, null);
		dairyListView = (ListView) dairyView.findViewById(R.id.dairy_listView);
		// The header is added before setAdapter, which ListView required before API 19.
		dairyListView.addHeaderView(headView);
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		dairyListView.setCacheColorHint(Color.TRANSPARENT);
		// 适配器
		adapter = new DairyTimeLineAdapter(getActivity());
		dairyListView.setAdapter(adapter);
		// 拍照
		dairyView.findViewById(R.id.photo_but).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The millisecond time gives each capture its own file name.
						imagePath = String
								.valueOf(System.currentTimeMillis()) + ".jpg";
						// Global.VOICE_PATH is created before the camera writes to it.
						Global.preparPath();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Global.getPath(imagePath))));
						intent.putExtra(
								MediaStore.EXTRA_VIDEO_QUALITY,
								0);

						// The result comes back to onActivityResult as request 0.
						startActivityForResult(intent, 0);
					}
				});
		// Hidden, though its listener opens the editor just like log_but does.
		dairyView.findViewById(R.id.addLogBtn).setVisibility(View.GONE);
		dairyView.findViewById(R.id.addLogBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								DairyEditorActivity.class);
						startActivity(intent);
					}
				});
		dairyView.findViewById(R.id.log_but).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								DairyEditorActivity.class);
						startActivity(intent);
					}
				});
		dairyView.findViewById(R.id.voice_but).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intl = new Intent();
						intl.setClass(getActivity(), DairyRecordActivity.class);
						intl.putExtra("type", 0);
						// Request 11 goes to the recorder. onActivityResult checks for result code
						// 11 to open the editor with the recording.
						startActivityForResult(intl, 11);
					}
				});
	}

	/**
	 * 显示详细
	 */
	public void showDairyDetailView(final DairyBean dairyBean) {
		// A player left from an earlier detail holds that diary's audio.
		handler.removeMessages(0);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		dairyView.setVisibility(View.GONE);
		// The list is hidden and pushed with "hide", then the detail is added and pushed with
		// "add", so mystack holds the list entry before the detail entry.
		mystack.add(new MyStack(fragment_frame2, dairyView, "hide"));
		dairyDetailView = getActivity().getLayoutInflater().inflate(
				R.layout.dairy_detail, null);
		fragment_frame2.addView(dairyDetailView);
		mystack.add(new MyStack(fragment_frame2, dairyDetailView, "add"));
		dairyDetailView.findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		((TextView) dairyDetailView.findViewById(R.id.dairy_data_text))
				.setText(dairyBean.getTitle());
		try {
			((TextView) dairyDetailView.findViewById(R.id.dairy_day_text))
					.setText(Global.getOldInfo(Global.profile.getBirth(),
							dairyBean.getTitle()));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		TextView dairy_content = (TextView) dairyDetailView
				.findViewById(R.id.dairy_content);
		View voice_layout = dairyDetailView.findViewById(R.id.voice_layout);
		View gif_layout = dairyDetailView.findViewById(R.id.gif_layout);
		View image_layout = dairyDetailView.findViewById(R.id.image_layout);
		// Each of the text, voice, gif and picture sections is hidden when its field is null or
		// empty.
		if (dairyBean.getContent() != null && !dairyBean.getContent().equals("")) {
			dairy_content.setText(dairyBean.getContent());
		} else {
			dairy_content.setVisibility(View.GONE);
		}
		if (dairyBean.getAudio() != null && !dairyBean.getAudio().equals("")) {
			// Overwrites the shared fields that the handler writes to, so the handler only ever
			// updates this detail's controls.
			seekBar = (ProgressBar) voice_layout
					.findViewById(R.id.videoSeekBar);
			play_or_pause_but = (LinearLayout) voice_layout
					.findViewById(R.id.play_or_pause_but);
			play_or_pause_but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first tap builds and prepares the player synchronously. Later taps
					// toggle between pause and resume on the same player.
					if (mPlayer == null) {
						mPlayer = new MediaPlayer();
						try {
							mPlayer.setDataSource(Global.getPath(dairyBean.getAudio()));
							mPlayer.prepare();
							// The bar's max is the clip length in milliseconds, so positions from
							// getCurrentPosition map onto it directly.
							seekBar.setMax(mPlayer.getDuration());
							seekBar.setProgress(0);
							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									// Stops polling first, then message 1 shows the play icon and
									// clears the bar.
									handler.removeMessages(0);
									handler.sendEmptyMessage(1);
								}
							});
						} catch (IOException e) {
							Log.e("tag", "prepare() failed");
							mPlayer.release();
							mPlayer = null;
							// With the player back at null, the next tap tries to prepare again.
							return;
						}
						mPlayer.start();
						play_or_pause_but
								.setBackgroundResource(R.drawable.dairy_listitem_pause);
						handler.sendEmptyMessage(0);
					} else {
						if (mPlayer.isPlaying()) {
							play_or_pause_but
									.setBackgroundResource(R.drawable.dairy_listitem_play);
							mPlayer.pause();
							handler.removeMessages(0);
						} else {
							play_or_pause_but
									.setBackgroundResource(R.drawable.dairy_listitem_pause);
							mPlayer.start();
							handler.sendEmptyMessage(0);
						}
					}
				}
			});
			voice_layout.findViewById(R.id.stop_but).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handler.removeMessages(0);
							Log.d("tag", "stop play video");
							if (mPlayer != null) {
								mPlayer.release();
								mPlayer = null;
							}
							// Resets the controls through message 1 even when nothing was playing.
							handler.sendEmptyMessage(1);
						}
					});
		} else {
			voice_layout.setVisibility(View.GONE);
		}
		if (dairyBean.getGif() != null && !dairyBean.getGif().equals("")) {
			ImageView gif_image = (ImageView) gif_layout
					.findViewById(R.id.gif_image);
			gif_image.setImageDrawable(Drawable.createFromPath(Global.getPath(dairyBean.getGif())));
			gif_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isClick) {
						isClick = false;
						DisplayMetrics dm = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay()
								.getMetrics(dm);
						int width = dm.widthPixels;
						int height = dm.heightPixels;
						// Passes the screen size and the gif's stored name. The picture listener
						// differs only in the boolean argument and the name it passes.
						FillViewDialog dialog = new FillViewDialog(getActivity(), "", false,
								width, height, dairyBean.getGif());
						dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								isClick = true;
							}
						});
					}
				}
			});
		} else {
			gif_layout.setVisibility(View.GONE);
		}

		if (dairyBean.getPicture() != null
				&& !dairyBean.getPicture().equals("")) {
			ImageView image_image = (ImageView) image_layout
					.findViewById(R.id.image_image);
			image_image.setImageDrawable(Drawable.createFromPath(Global.getPath(dairyBean.getPicture())));
			image_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isClick) {
						isClick = false;
						DisplayMetrics dm = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay()
								.getMetrics(dm);
						int width = dm.widthPixels;
						int height = dm.heightPixels;
						FillViewDialog dialog = new FillViewDialog(getActivity(), "", true,
								width, height, dairyBean.getPicture());
						dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								isClick = true;
							}
						});
					}
				}
			});
		} else {
			image_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts false and is changed only by message 1, which flips it.
	 */
	private boolean mStartPlaying = false;

	private void initData() {


	}

}
