/*
 * Fills a timeline list with diary entries loaded through DataService, building each row from an
 * entry's text, picture, audio and gif fields and showing only the sections that entry has. All
 * rows share one MediaPlayer and one PlayBean. The row whose position matches PlayBean.index gets
 * pause/resume and stop controls and a seek bar fed from the player. Every other audio row offers
 * a play button that releases the current player and starts its own clip. While a clip plays, the
 * handler redraws the list every 500 ms so the seek bar follows playback, and stop or completion
 * ends that loop. refush reloads entries from storage, a row tap opens the entry's detail view,
 * and getBitmapFromFile decodes an image scaled down to a target size.
 */
package com.weldenia.babyshow;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.model.DairyBean;
import com.weldenia.babyshow.util.Global;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DairyTimeLineAdapter extends BaseAdapter {
	/**
	 * Rows shown by the adapter, replaced as a whole by refush; getView indexes it directly by
	 * position.
	 */
	private List<DairyBean> list = new ArrayList<DairyBean>();
	private MainTabActivity activity;
	/**
	 * Set false while a FillViewDialog opened from a picture or gif is showing and back to true
	 * when it is dismissed, so a second tap cannot open another dialog on top.
	 */
	private boolean isClick = true;//防止点击事件冲突
	private PlayBean playBean;
	/**
	 * What 0 does: redraws every row and reposts itself after 500 ms, so the playing row's seek
	 * bar is re-read twice a second until a removeMessages(0) breaks the chain. What 1 does: marks
	 * the clip as playing and not paused and stops that loop. What 2 does: only stops the loop.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DairyTimeLineAdapter.this.notifyDataSetChanged();
				handler.sendEmptyMessageDelayed(0, 500);
				break;
			case 1:
				playBean.isPlaying = true;
				playBean.isPlayOrPause = false;
				handler.removeMessages(0);
				DairyTimeLineAdapter.this.notifyDataSetChanged();
				break;
			case 2:
				handler.removeMessages(0);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * The single player for all rows; it is released and set to null on stop, on completion and
	 * when prepare fails, so a null value means no clip is loaded.
	 */
	private MediaPlayer mPlayer = null;
	public DairyTimeLineAdapter(Context context) {
		// The context must be a MainTabActivity, since the cast fails for any other type and the
		// adapter later calls that activity's inflater and its detail and refresh methods.
		this.activity = (MainTabActivity) context;
		playBean = new PlayBean();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DairyBean dairyBean = list.get(position);
		final int viewPosition=position;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.dairy_list_item, null);
		}

		String type = dairyBean.getType();
		
		ImageView iconImage = (ImageView) convertView
				.findViewById(R.id.timeline_icon_image);
		
		TextView dairy_data_text = (TextView)convertView.findViewById(R.id.dairy_data_text);
		TextView dairy_day_text = (TextView)convertView.findViewById(R.id.dairy_day_text);
		String tittle = dairyBean.getTitle();
		
		dairy_data_text.setText(tittle);//时间的字符串
		// The title string is passed with the profile's birth value to Global.getOldInfo; on a
		// ParseException the text stays as it was, which on a recycled row is the previous entry's
		// value.
		try {
			dairy_day_text.setText(Global.getOldInfo(Global.profile.getBirth(), tittle));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}//计算年龄

		String content = dairyBean.getContent();

		TextView textView = (TextView) convertView
				.findViewById(R.id.timeline_title_text);

		if ((content != null && !content.equals(""))) {
			textView.setVisibility(View.VISIBLE);
			if (content.length() > 200) {

				// Text longer than 200 characters is cut to its first 199 characters before
				// display.
				content = content.substring(0, 199);

			}
			textView.setText(content);
		} else {
			
			textView.setVisibility(View.GONE);

		}
		//静态图片
		final String picture = dairyBean.getPicture();
		View image_layout = convertView.findViewById(R.id.image_layout);
		if (picture != null && !picture.equals("")) {
			image_layout.setVisibility(View.VISIBLE);
			ImageView static_image_view = (ImageView) image_layout
					.findViewById(R.id.static_image_view);
			// The click listener reads the image path back from this tag.
			static_image_view.setTag(picture);
			static_image_view.setImageDrawable(Drawable.createFromPath(Global.getPath(picture)));
			static_image_view.setOnClickListener(new OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if(!isClick){
						return;
					}
					isClick = false;
					DisplayMetrics dm = new DisplayMetrics();

					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					//图片
					FillViewDialog dialog = new FillViewDialog(activity, "",
							true, width, height, (String)v.getTag());
							
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							isClick = true;
						}
					});
				}
			});
		} else {
			image_layout.setVisibility(View.GONE);
		}
		//音频
		View voice_layout = convertView.findViewById(R.id.voice_layout);
		String audio = dairyBean.getAudio();
		if (audio != null && !audio.equals("")) {
			voice_layout.setVisibility(View.VISIBLE);
			
			LinearLayout play_or_pause_but = (LinearLayout)convertView.findViewById(R.id.play_or_pause_but);//播放或暂停按钮
			SeekBar videoSeekBar = (SeekBar)convertView.findViewById(R.id.videoSeekBar);//进度条
			play_or_pause_but.setTag(audio);
			// Only the row whose position equals playBean.index reads from mPlayer; other audio
			// rows are reset to an empty seek bar and a play button.
			if(playBean.isPlaying){
				if(playBean.index == viewPosition){
					videoSeekBar.setMax(mPlayer.getDuration());
					videoSeekBar.setProgress(mPlayer.getCurrentPosition());
					//显示可暂停或继续播放
					if(playBean.isPlayOrPause){
						play_or_pause_but.setBackgroundResource(R.drawable.dairy_listitem_play);
						
						play_or_pause_but.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mPlayer.start();
								playBean.isPlayOrPause = false;
								DairyTimeLineAdapter.this.notifyDataSetChanged();
							}
						});
					}else{
						play_or_pause_but.setBackgroundResource(R.drawable.dairy_listitem_pause);
						
						play_or_pause_but.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mPlayer.pause();
								playBean.isPlayOrPause = true;
								DairyTimeLineAdapter.this.notifyDataSetChanged();
							
							}
						});
					}
					convertView.findViewById(R.id.stop_but).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							handler.removeMessages(0);
							Log.d("tag", "stop play video");
							// The flags are cleared before notifyDataSetChanged so that the redraw
							// shows every row in its idle state.
							playBean.isPlaying = false;
							playBean.isPlayOrPause = false;
							if (mPlayer != null) {
								mPlayer.release();
								mPlayer = null;
								DairyTimeLineAdapter.this.notifyDataSetChanged();
							}
							handler.sendEmptyMessage(2);
						}
					});
				}else{
					videoSeekBar.setMax(0);
					videoSeekBar.setProgress(0);
					play_or_pause_but.setBackgroundResource(R.drawable.dairy_listitem_play);
					//显示播放按钮
					play_or_pause_but.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Starting a new clip first stops the refresh loop and releases any
							// player still holding another row's clip, so only one clip plays at a
							// time.
							handler.removeMessages(0);
							if (mPlayer != null) {
								mPlayer.release();
							}
							mPlayer = new MediaPlayer();

							try {
								playBean.path = Global.getPath((String)v.getTag());
								mPlayer.setDataSource(playBean.path);
								// prepare() is synchronous, so start() can follow at once; an
								// IOException from either setDataSource or prepare lands in the
								// catch below.
								mPlayer.prepare();
								mPlayer.start();
								playBean.isPlaying = true;
								playBean.index = viewPosition;
								
								// Starts the 500 ms redraw loop that moves this row's seek bar.
								handler.sendEmptyMessage(0);
								mPlayer.setOnCompletionListener(new OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										playBean.isPlaying = false;
										playBean.isPlayOrPause = false;
										
										if (mPlayer != null) {
											mPlayer.release();
											mPlayer = null;
											DairyTimeLineAdapter.this.notifyDataSetChanged();
										}
										handler.sendEmptyMessage(2);
									}
								});
							} catch (IOException e) {
								Log.e("tag", "prepare() failed");
								// The clip that played is released, so no row shows it any more.
								playBean.isPlaying = false;
								mPlayer.release();
								mPlayer = null;
								DairyTimeLineAdapter.this.notifyDataSetChanged();
							}

						}
					});
					
					// A recycled view may still carry the stop listener of the playing row, so it
					// is replaced with one that does nothing.
					convertView.findViewById(R.id.stop_but).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						
							
						}
					});
				}
				
			}else{
				play_or_pause_but.setBackgroundResource(R.drawable.dairy_listitem_play);
				videoSeekBar.setMax(0);
				videoSeekBar.setProgress(0);
				//显示播放按钮
				play_or_pause_but.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handler.removeMessages(0);
						if (mPlayer != null) {
							mPlayer.release();
						}
						mPlayer = new MediaPlayer();

						try {
							playBean.path = Global.getPath((String)v.getTag());
							mPlayer.setDataSource(playBean.path);
							mPlayer.prepare();
							mPlayer.start();
							playBean.isPlaying = true;
							playBean.index = viewPosition;
							handler.sendEmptyMessage(0);
							
							mPlayer.setOnCompletionListener(new OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									playBean.isPlaying = false;
									playBean.isPlayOrPause = false;
									
									if (mPlayer != null) {
										mPlayer.release();
										mPlayer = null;
										DairyTimeLineAdapter.this.notifyDataSetChanged();
									}
									handler.sendEmptyMessage(2);
								}
							});
						} catch (IOException e) {
							Log.e("tag", "prepare() failed");
							// The clip that played is released, so no row shows it any more.
							playBean.isPlaying = false;
							mPlayer.release();
							mPlayer = null;
							DairyTimeLineAdapter.this.notifyDataSetChanged();
						}

					}
				});
				
				
				// Same reason as above: this overwrites any stop listener that a recycled view
				// kept from the playing row.
				convertView.findViewById(R.id.stop_but).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
				
						
					}
				});
				
			}
			
			
			
			
			
		} else {
			voice_layout.setVisibility(View.GONE);
		}
		//gif图片
		View gif_layout = convertView.findViewById(R.id.gif_layout);
		final String gifPath = dairyBean.getGif();
		
		if (gifPath != null && !gifPath.equals("")) {
			gif_layout.setVisibility(View.VISIBLE);
			
			ImageView gif_image_view = (ImageView)convertView.findViewById(R.id.gif_image_view);
			gif_image_view.setTag(gifPath);
			gif_image_view.setOnClickListener(new OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if(!isClick){
						return;
					}
					isClick = false;
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					//图片
					FillViewDialog dialog = new FillViewDialog(activity, "",
							false, width, height, (String)v.getTag());
					
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							isClick = true;
						}
					});
				}
			});
			gif_image_view.setImageDrawable(Drawable.createFromPath(Global.getPath(gifPath)));
		}else{
			gif_layout.setVisibility(View.GONE);
		}
		 
		// gif and image entries share the same small icon; a type matching none of the four leaves
		// the icon the recycled view already had.
		if (type.equals("gif")) {
			iconImage.setImageResource(R.drawable.timeline_image_small);
		}
		if (type.equals("audio")) {
			iconImage.setImageResource(R.drawable.timeline_voice_small);
		}
		if (type.equals("image")) {
			iconImage.setImageResource(R.drawable.timeline_image_small);
		}
		if (type.equals("text")) {
			iconImage.setImageResource(R.drawable.timeline_text_small);
		}

		// Click and long-click read the entry from this tag, so a recycled view always acts on the
		// entry of its current row.
		convertView.setTag(dairyBean);

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showDairyDetailView((DairyBean) v.getTag());
			}
		});
		
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final DairyBean bean = (DairyBean)v.getTag();
				
				AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("提示").setMessage("是否删除？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DataService dataService = new DataService(activity);
						try {
							dataService.deleteDairy(bean);
							// After a successful delete the activity refreshes the diary view; on
							// a ParseException the stack trace is printed and the dialog is still
							// dismissed.
							activity.refushDairyView();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				dialog.show();
				
				// Returning true consumes the long press, so the row's plain click listener does
				// not also open the detail view.
				return true;
			}
		});
		return convertView;
	}

	public void refush() {
		// If the query throws, the old entries are kept, because clear is only reached on success,
		// and the empty list is appended, adding nothing.
		List<DairyBean> dairyBeanList = new ArrayList<DairyBean>();
		DataService dataService = new DataService(activity);
		try {
			dairyBeanList = dataService.qryDairyList();	
			list.clear();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		list.addAll(dairyBeanList);

		this.notifyDataSetChanged();
	}
	
	public Bitmap getBitmapFromFile(String path, int width, int height){
		Options opts = null;
		// With a zero or negative size opts stays null and the file is decoded at full size.
		// Otherwise a first pass with inJustDecodeBounds only fills outWidth and outHeight, which
		// feed the sample size for the real decode.
		if(width > 0 && height >0){
			opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			
			final int minSideLength = Math.min(width, height);
			opts.inSampleSize = computeSampleSize(opts, minSideLength, width*height);
			opts.inJustDecodeBounds =false;
			opts.inInputShareable = true;
			opts.inPurgeable = true;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		
		return bitmap;
		
	}
	/**
	 * Small factors are rounded up to a power of two and larger ones up to a multiple of 8. For
	 * example, 3 steps 1, 2, 4 to give 4, 5 gives 8, and 13 gives (13 + 7) / 8 * 8 = 16.
	 */
	public static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(Options options,int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest factor that brings the pixel count under maxNumOfPixels.
        // upperBound is the largest factor that keeps both sides at least minSideLength, and -1
        // turns either limit off. Example: a 4000x3000 image with minSideLength 1080 and
        // maxNumOfPixels 1080*1920 gives lowerBound ceil(sqrt(12000000 / 2073600)) = 3 and
        // upperBound min(3, 2) = 2. The method returns 3, which computeSampleSize rounds to 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128: (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));
        // When the two limits conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
    
    //播放音频对象
    class PlayBean{
    	/**
    	 * True while a clip is loaded, even when it is paused.
    	 */
    	boolean isPlaying = false;
    	/**
    	 * True when the loaded clip is paused.
    	 */
    	boolean isPlayOrPause = false;
    	/**
    	 * List position of the row whose clip is loaded.
    	 */
    	int index;
    	int position;
    	String path;
    }
	
}
