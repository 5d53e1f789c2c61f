package com.weldenia.babyshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldenia.babyshow.util.GifUtil;
import com.weldenia.babyshow.util.Global;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes camera preview frames, one every FRAME_INTERVAL ms from the start button until the second
 * tap or Global.GIF_IMAGE_MAX frames, saves each as a JPG under Global.VOICE_PATH and joins them
 * into a GIF. Returns result code 10 with extra "gifPath", the GIF's name.
 */
public class GifCameraActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private static final int FRAME_INTERVAL = 200;
	private Camera camera;
	private boolean recording;
	private long lastFrame;
	private String name;
	private List<String> pictures = new ArrayList<String>();
	private TextView numText;
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		((SurfaceView) findViewById(R.id.surfaceview)).getHolder().addCallback(this);
		numText = (TextView) findViewById(R.id.pic_num_text);
		startButton = (Button) findViewById(R.id.bt_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!recording) {
					Global.preparPath();
					name = String.valueOf(System.currentTimeMillis());
					recording = true;
					startButton.setText("停止");
				} else {
					saveGif();
				}
			}
		});
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		long now = SystemClock.uptimeMillis();
		if (!recording || now - lastFrame < FRAME_INTERVAL) {
			return;
		}
		lastFrame = now;
		Camera.Size size = camera.getParameters().getPreviewSize();
		String picture = Global.getPath(name + "_" + pictures.size() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(picture);
			new YuvImage(data, ImageFormat.NV21, size.width, size.height, null).compressToJpeg(
					new Rect(0, 0, size.width, size.height), 80, out);
			out.close();
			pictures.add(picture);
		} catch (IOException e) {
			e.printStackTrace();
		}
		numText.setText(pictures.size() + "/" + Global.GIF_IMAGE_MAX);
		if (pictures.size() >= Global.GIF_IMAGE_MAX) {
			saveGif();
		}
	}

	private void saveGif() {
		recording = false;
		if (!pictures.isEmpty()) {
			String gifPath = name + ".gif";
			GifUtil.jpgToGif(pictures.toArray(new String[pictures.size()]), Global.getPath(gifPath),
					FRAME_INTERVAL);
			Intent data = new Intent();
			data.putExtra("gifPath", gifPath);
			setResult(10, data);
		}
		finish();
	}
}
