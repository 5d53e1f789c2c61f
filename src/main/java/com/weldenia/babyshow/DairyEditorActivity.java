/*
 * Lets the user compose a diary entry from text, a cropped camera photo, a GIF and a voice
 * recording, then saves it through DataService. Attachments are held as file names resolved with
 * Global.getPath. The camera flow stores a shot, crops it and overwrites the file with the result,
 * while GifCameraActivity and DairyRecordActivity hand back names through onActivityResult. Each
 * preview image starts hidden, becomes visible when its attachment arrives, and asks before
 * deleting the file and clearing its field. Launch extras may preload a photo and a recording.
 */
package com.weldenia.babyshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.model.DairyBean;
import com.weldenia.babyshow.util.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;

/**
 * 日迹编辑页面
 */
public class DairyEditorActivity extends Activity {
    private View cancelButton, saveButton, cameraButton, videoCameraButton,
	    microphoneButton;
    private EditText editText;
    private ImageView camera_imageView, gif_imageView, play_imageView;
    /**
     * File names relative to Global.getPath, where null means no attachment of that kind.
     * defaultPath holds the name of a capture in progress until the camera result arrives.
     */
    private String imagePath, defaultPath, audio, gifPath;
    /**
     * Created on the first part found during save, so its id is the time of the save click.
     */
    private DairyBean dairyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dairy_editor);
	imagePath = null;
	camera_imageView = (ImageView) findViewById(R.id.camera_imageView);
	gif_imageView = (ImageView) findViewById(R.id.gif_imageView);
	play_imageView = (ImageView) findViewById(R.id.play_imageView);
	cancelButton = findViewById(R.id.cancelButton);
	saveButton = findViewById(R.id.saveButton);
	editText = (EditText) findViewById(R.id.editText);
	videoCameraButton = findViewById(R.id.video_camera_image);
	cameraButton = findViewById(R.id.camera_image);
	microphoneButton = findViewById(R.id.microphone_image);
	cameraButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// Discards any earlier photo first, so an entry holds at most one picture.
		deleteFile();
		// Names the shot after the current millisecond count, so a click at time 1234 gives
		// 1234.jpg.
		defaultPath = String.valueOf(System.currentTimeMillis()) + ".jpg";
		File file = new File(Global.VOICE_PATH);
		// When the folder at Global.VOICE_PATH is absent, an output stream is opened on the target
		// path to create the file. A failure here is only printed and the camera still starts.
		if (!file.exists()) {
		    try {
			new FileOutputStream(Global.getPath(defaultPath));
		    } catch (FileNotFoundException e) {
			e.printStackTrace();
		    }
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
			Uri.fromFile(new File(Global.getPath(defaultPath))));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		// Request code 0 leads to the crop step in onActivityResult once the shot exists.
		startActivityForResult(intent, 0);
	    }
	});
	videoCameraButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(DairyEditorActivity.this,
			GifCameraActivity.class);
		intent.putExtra("type", 1);
		// The GIF comes back through result code 10 in onActivityResult, which does not check this
		// request code.
		startActivityForResult(intent, 10);
	    }
	});
	microphoneButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(DairyEditorActivity.this,
			DairyRecordActivity.class);
		intent.putExtra("type", 1);
		// The recording comes back through result code 11 in onActivityResult, which does not
		// check this request code.
		startActivityForResult(intent, 11);
	    }
	});
	cancelButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// Removes the current photo file, including one passed in by extras, before leaving. GIF
		// and audio files are kept.
		deleteFile();
		finish();
	    }
	});
	saveButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		String title = editText.getText().toString();
		long id = System.currentTimeMillis();
		// Only non-empty text opens the publish-success page, which looks up dictionary words for
		// this text. That page starts before the entry is saved below.
		if (title != null && !title.equals("")) {
		    if (dairyBean == null) {
			dairyBean = new DairyBean();
			dairyBean.setId(String.valueOf(id));
		    }
		    dairyBean.setContent(title);
		    // Each later attachment overwrites the type, so the saved type is the last one present
		    // in the order text, image, audio, gif. For example, text with a photo and a recording
		    // is saved as audio.
		    dairyBean.setType("text");
		    Intent intent = new Intent();
		    intent.setClass(DairyEditorActivity.this,
			    DairyPublishSuccess.class);
		    intent.putExtra("tittle", title);
		    startActivity(intent);

		}
		Log.e("tag", "imagePath!=null------" + (imagePath != null));
		if (imagePath != null) {
		    if (dairyBean == null) {
			dairyBean = new DairyBean();
			dairyBean.setId(String.valueOf(id));
		    }
		    dairyBean.setPicture(imagePath);
		    dairyBean.setType("image");
		}
		if (audio != null) {
		    if (dairyBean == null) {
			dairyBean = new DairyBean();
			dairyBean.setId(String.valueOf(id));
		    }
		    dairyBean.setAudio(audio);
		    dairyBean.setType("audio");
		}
		if (gifPath != null) {
		    if (dairyBean == null) {
			dairyBean = new DairyBean();
			dairyBean.setId(String.valueOf(id));
		    }
		    dairyBean.setGif(gifPath);
		    dairyBean.setType("gif");
		}
		// dairyBean is still null only when there is no text and no attachment. That case shows
		// the warning and keeps the editor open.
		if (dairyBean != null) {
		    dairyBean.setTitle(Global.getCurrentTime());
		    DataService dataService = new DataService(
			    DairyEditorActivity.this);
		    try {
			// A ParseException is only printed, and the editor closes either way.
			dataService.saveDairy(dairyBean, false);
		    } catch (ParseException e) {
			e.printStackTrace();
		    }
		    finish();
		} else {
		    Dialog dialog = new AlertDialog.Builder(
			    DairyEditorActivity.this).setIcon(
			    R.drawable.ic_launcher).setTitle("提示")
			    .setMessage("您的日记没有内容，不能发布！").setPositiveButton(
				    "确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int which) {
					    dialog.dismiss();
					}
				    }).create();
		    dialog.show();
		}
	    }
	});
	// Hidden previews take no taps, so an empty slot cannot open a delete prompt.
	camera_imageView.setVisibility(View.INVISIBLE);
	gif_imageView.setVisibility(View.INVISIBLE);
	play_imageView.setVisibility(View.INVISIBLE);
	camera_imageView.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		Dialog delDialog = new AlertDialog.Builder(
			DairyEditorActivity.this)
			.setIcon(R.drawable.ic_launcher).setTitle("提示")
			.setMessage("是否要删除图片？").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
				    public void onClick(
					    DialogInterface dialog, int which) {
					if (imagePath != null) {
					    File delFile = new File(Global
						    .getPath(imagePath));
					    if (delFile.exists()) {
						delFile.delete();
					    }
					}
					imagePath = null;
					camera_imageView
						.setImageDrawable(null);
					camera_imageView
						.setVisibility(View.INVISIBLE);
					dialog.dismiss();
				    }
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
				    public void onClick(
					    DialogInterface dialog, int which) {
					dialog.dismiss();
				    }
				}).create();
		delDialog.show();
	    }
	});
	gif_imageView.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		Dialog delDialog = new AlertDialog.Builder(
			DairyEditorActivity.this)
			.setIcon(R.drawable.ic_launcher).setTitle("提示")
			.setMessage("是否要删除gif？").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
				    public void onClick(
					    DialogInterface dialog, int which) {
					if (gifPath != null) {
					    File delFile = new File(Global
						    .getPath(gifPath));
					    if (delFile.exists()) {
						delFile.delete();
					    }
					}
					gifPath = null;
					gif_imageView.setImageDrawable(null);
					gif_imageView.setVisibility(View.INVISIBLE);
					dialog.dismiss();
				    }
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
				    public void onClick(
					    DialogInterface dialog, int which) {
					dialog.dismiss();
				    }
				}).create();
		delDialog.show();
	    }
	});
	play_imageView.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		Dialog delDialog = new AlertDialog.Builder(
			DairyEditorActivity.this)
			.setIcon(R.drawable.ic_launcher).setTitle("提示")
			.setMessage("是否要删除录音？").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
				    public void onClick(
					    DialogInterface dialog, int which) {
					if (audio != null) {
					    File delFile = new File(Global
						    .getPath(audio));
					    if (delFile.exists()) {
						delFile.delete();
					    }
					}
					// Only the visibility is reset here. setPlayView sets the icon again for the
					// next recording.
					audio = null;
					play_imageView
						.setVisibility(View.INVISIBLE);
					dialog.dismiss();
				    }
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
				    public void onClick(
					    DialogInterface dialog, int which) {
					dialog.dismiss();
				    }
				}).create();
		delDialog.show();
	    }
	});
	// Runs last because it writes into the preview views bound above.
	initData();
    }

    @Override
    protected void onStop() {
	super.onStop();
	// Hides the keyboard whenever the screen leaves the foreground, so it does not stay open over
	// the next screen.
	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
	super.onPause();
	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void initData() {
	// Only a photo and a recording can be preloaded. A GIF arrives only from GifCameraActivity.
	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
	    imagePath = bundle.getString("imagePath");
	    audio = bundle.getString("audio");
	    if (imagePath != null)
		setImageOnView();
	    if (audio != null)
		setPlayView();
	}
    }

    private void deleteFile() {
	// Does nothing when Global.preparPath() fails, and imagePath then stays set.
	if (Global.preparPath() && imagePath != null) {
	    File delFile = new File(Global.getPath(imagePath));
	    if (delFile.exists()) {
		Log.i("PATH", delFile.getAbsolutePath());
		delFile.delete();
	    }
	    // The deleted photo is no longer attached or shown.
	    imagePath = null;
	    camera_imageView.setImageDrawable(null);
	}
    }

    private void setImageOnView() {
	if (Global.preparPath()) {
	    if (imagePath != null) {
		File file = new File(Global.getPath(imagePath));
		if (file.exists()) {
		    camera_imageView.setVisibility(View.VISIBLE);
		    camera_imageView.setImageDrawable(Drawable
			    .createFromPath(Global.getPath(imagePath)));
		} else {
		    // A missing file drops the name, so save will not attach a picture that isn't there.
		    imagePath = null;
		}
	    }
	}
    }

    private void setGifImage() {
	// Has no null check and relies on gifPath having just been set from a result.
	gif_imageView.setVisibility(View.VISIBLE);
	gif_imageView.setImageDrawable(Drawable.createFromPath(Global
		.getPath(gifPath)));
    }

    private void setPlayView() {
	play_imageView.setVisibility(View.VISIBLE);
	play_imageView.setImageResource(R.drawable.dairy_listitem_play);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// A cancelled crop request uses the full camera image instead.
	if (requestCode == 3 && resultCode == RESULT_CANCELED) {
	    if (Global.preparPath() && imagePath != null) {
		File file = new File(Global.getPath(imagePath));
		Bitmap photo;
		if (file.exists()) {
		    photo = Global.getImageInCache(Global.getPath(imagePath));
		    // Turns a landscape shot into portrait, so a 640x480 photo becomes 480x640. The
		    // original bitmap is recycled only after the rotated copy exists.
		    if (photo.getWidth() > photo.getHeight()) {
			Matrix m = new Matrix();
			m.setRotate(90, photo.getWidth(),
				photo.getHeight());// 横图旋转90度
			Bitmap bm2 = Bitmap.createBitmap(photo, 0, 0,
				photo.getWidth(), photo.getHeight(), m, true);
			photo.recycle();
			photo = bm2;
		    }
		    camera_imageView.setVisibility(View.VISIBLE);
		    camera_imageView.setImageBitmap(photo);
		    // Overwrites the captured file with the shown bitmap, so the stored photo matches the
		    // preview.
		    saveFileToSdcard(photo);
		} else {
		    imagePath = null;
		}
	    }
	    Log.e("tag", "!!!!!!!!imagePath = " + imagePath);
	}
	if (resultCode == RESULT_OK) {
	    switch (requestCode) {
	    case 0:
		File temp = new File(Global.getPath(defaultPath));
		if (temp.exists()) {
		    // The photo counts as attached as soon as the file exists, before cropping.
		    // defaultPath is cleared because the name now lives in imagePath.
		    imagePath = defaultPath;
		    startPhotoZoom(Uri.fromFile(temp));
		    defaultPath = null;
		} else {
		    imagePath = null;
		}
		break;
	    case 3:
		if (data != null) {
		    // A successful crop replaces the stored photo with the cropped bitmap.
		    setPicToView(data);
		}
		break;
	    default:
		break;
	    }
	}
	// These two checks use the result codes 11 and 10 set by the recording and GIF screens,
	// whatever the request code was.
	if (resultCode == 11) {
	    if (data != null) {
		audio = data.getStringExtra("audio");
		setPlayView();
	    }
	}

	if (resultCode == 10) {
	    if (data != null) {
		gifPath = data.getStringExtra("gifPath");
		setGifImage();
	    }
	}
    }

    public void startPhotoZoom(Uri uri) {
	// Asks the system crop activity for a square 150x150 crop. With return-data the bitmap comes
	// back in the result's "data" extra instead of a file, and code 3 routes it back here.
	Intent intent = new Intent("com.android.camera.action.CROP");
	intent.setDataAndType(uri, "image/*");
	intent.putExtra("crop", "true");
	intent.putExtra("aspectX", 1);
	intent.putExtra("aspectY", 1);
	intent.putExtra("outputX", 150);
	intent.putExtra("outputY", 150);
	intent.putExtra("return-data", true);
	startActivityForResult(intent, 3);
    }

    private void setPicToView(Intent picdata) {
	Bundle extras = picdata.getExtras();
	if (extras != null) {
	    // The cropped bitmap, sized as requested in startPhotoZoom.
	    Bitmap photo = extras.getParcelable("data");
	    camera_imageView.setVisibility(View.VISIBLE);
	    camera_imageView.setImageBitmap(photo);
	    saveFileToSdcard(photo);
	}
    }

    private void saveFileToSdcard(Bitmap bitmap) {
	try {
	    // Writes under the imagePath name and replaces the camera's file. Any failure is printed,
	    // while the preview keeps showing the bitmap.
	    FileOutputStream out = new FileOutputStream(Global.getPath(imagePath));
	    // PNG is lossless, so the quality value 90 has no effect, although the file name still
	    // ends in .jpg.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
	    out.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
