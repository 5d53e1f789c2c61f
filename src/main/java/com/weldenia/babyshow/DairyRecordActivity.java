/*
 * Records one voice note per visit. The recorder field is the only state the button checks: when
 * it is null, a tap builds and starts a MediaRecorder; when it is set, a tap stops it and returns
 * the file name. A Handler runs tick once a second to update the mm:ss label. stopRecording is the
 * single teardown path, used both by the second tap and by onDestroy.
 */
package com.weldenia.babyshow;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldenia.babyshow.util.Global;

import java.io.IOException;

/**
 * Records a voice note into a new file under Global.VOICE_PATH. The record button starts, the
 * second tap stops and returns result code 11 with extra "audio", the file's name.
 */
public class DairyRecordActivity extends Activity {
	private MediaRecorder recorder;
	private String audio;
	private TextView timeText;
	private int seconds;
	private Handler handler = new Handler();

	/**
	 * Reposts itself every 1000 ms until stopRecording removes it, so seconds counts whole ticks
	 * since the start.
	 */
	private Runnable tick = new Runnable() {
		public void run() {
			seconds++;
			showTime();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dairy_record);
		timeText = (TextView) findViewById(R.id.record_time_text);
		showTime();
		findViewById(R.id.record_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// recorder is non-null exactly between startRecording and stopRecording, so it
				// tells whether this is the first or the second tap.
				if (recorder == null) {
					startRecording();
					((Button) v).setText("停止录音");
				} else {
					stopRecording();
					Intent data = new Intent();
					data.putExtra("audio", audio);
					setResult(11, data);
					finish();
				}
			}
		});
	}

	private void startRecording() {
		Global.preparPath();
		// Only the bare name is kept in audio and returned; Global.getPath turns it into the full
		// path for the recorder.
		audio = System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		// MediaRecorder needs source, then output format, then encoder, then output file, all
		// before prepare; another order makes these setters throw IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(Global.getPath(audio));
		try {
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		recorder.start();
		seconds = 0;
		handler.postDelayed(tick, 1000);
	}

	private void stopRecording() {
		// The tick is removed before the recorder is released, so the label stops changing once
		// recording ends.
		handler.removeCallbacks(tick);
		recorder.stop();
		recorder.release();
		// Clearing the field tells onDestroy there is nothing left to release.
		recorder = null;
	}

	private void showTime() {
		// For example, 75 seconds shows "01:15"; minutes are not capped, so 6000 seconds shows
		// "100:00".
		timeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving without the second tap still stops and releases the recorder, but no result is
		// set, so the caller gets the default RESULT_CANCELED.
		if (recorder != null) {
			stopRecording();
		}
	}
}
