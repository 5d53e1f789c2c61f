/*
 * Captures a short GIF from the camera preview. The surface callbacks own the camera:
 * surfaceCreated opens it and makes this activity the preview callback, and surfaceDestroyed
 * releases it. The start tap sets a shared base name and turns on recording. From then on,
 * onPreviewFrame keeps at most one frame per FRAME_INTERVAL, converts it from NV21, writes it as
 * name_i.jpg and updates the counter. saveGif runs on the second tap or once the limit is reached:
 * it turns recording off, joins the JPGs into name.gif and finishes.
 */
package com.weldenia.babyshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
	/**
	 * Starts at 0, so the first preview frame after the start tap passes the interval check at
	 * once.
	 */
	private long lastFrame;
	private String name;
	/**
	 * Full JPG paths in capture order; the list size at each write gives the next index, so files
	 * are name_0.jpg, name_1.jpg, and so on.
	 */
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
					// One name is shared by every JPG of this take and by the final GIF, e.g.
					// name_0.jpg through name_4.jpg and name.gif.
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
			// The callback is cleared before stopping and releasing, so no further frame is
			// delivered for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		long now = SystemClock.uptimeMillis();
		// Frames arriving 120 ms after the last kept one are dropped; one arriving at 210 ms is
		// kept and becomes the new reference.
		if (!recording || now - lastFrame < FRAME_INTERVAL) {
			return;
		}
		lastFrame = now;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The index is read before the add below, so a failed write leaves the count unchanged and
		// the next frame reuses that index.
		String picture = Global.getPath(name + "_" + pictures.size() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(picture);
			toBitmap(data, size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			// Added only after the JPG is written and closed, so the GIF is built only from files
			// that exist.
			pictures.add(picture);
		} catch (IOException e) {
			e.printStackTrace();
		}
		numText.setText(pictures.size() + "/" + Global.GIF_IMAGE_MAX);
		// Once the limit is reached, saveGif turns recording off, so frames that arrive before the
		// activity finishes are dropped by the check above.
		if (pictures.size() >= Global.GIF_IMAGE_MAX) {
			saveGif();
		}
	}

	/** Converts an NV21 preview frame (the default preview format) to a bitmap. */
	private static Bitmap toBitmap(byte[] nv21, int width, int height) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int luma = nv21[y * width + x] & 0xff;
				// Chroma starts after the width*height luma bytes as interleaved V,U pairs, one
				// pair per 2x2 pixel block; x & ~1 rounds x down to even. For width 4, height 2
				// and pixel (3,1): luma index 7, uv = 8 + 0*4 + 2 = 10, so V is byte 10 and U is
				// byte 11.
				int uv = width * height + (y / 2) * width + (x & ~1);
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				// Each channel is clamped to 0..255, because luma plus a chroma term can fall
				// outside the byte range.
				int r = Math.max(0, Math.min(255, luma + (int) (1.402f * v)));
				int g = Math.max(0, Math.min(255, luma - (int) (0.344f * u + 0.714f * v)));
				int b = Math.max(0, Math.min(255, luma + (int) (1.772f * u)));
				// Alpha is fully opaque, and red, green and blue are packed into bits 16, 8 and 0
				// to match ARGB_8888.
				argb[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	private void saveGif() {
		// Cleared first, so preview frames arriving before finish neither write more JPGs nor call
		// saveGif again.
		recording = false;
		if (!pictures.isEmpty()) {
			String gifPath = name + ".gif";
			GifUtil.jpgToGif(pictures.toArray(new String[pictures.size()]), Global.getPath(gifPath),
					FRAME_INTERVAL);
			Intent data = new Intent();
			data.putExtra("gifPath", gifPath);
			setResult(10, data);
		}
		// With no frames captured, no result is set, so the caller sees the default canceled
		// result.
		finish();
	}
}
