/*
 * Collects a baby's profile and body measurements, then stores them and opens IndexActivity. The
 * birth date comes from a date dialog that only accepts days within the ten years before today.
 * The avatar comes from the gallery (request 2) or the camera (request 0, then a crop under
 * request 3). Both paths reserve a timestamped file name in defaultPath and move it into
 * avatarPath once an image arrives. On commit, the handler checks name, height and weight in that
 * order, each failure stopping with an alert. It then saves a Profile and a BodyMessage through
 * DataService, sets Global.profile and schedules an alarm from the birth text.
 */
package com.weldenia.babyshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.model.BodyMessage;
import com.weldenia.babyshow.model.Profile;
import com.weldenia.babyshow.util.Global;
import com.weldenia.babyshow.util.SaveOrUpdateAlarm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ProfileInfoActivity extends Activity {
	private EditText infoNameEditText;
	private RadioGroup sexGroup;
	private TextView infoBirthEditText;
	private EditText infoHeightEditText;
	private EditText infoWeightEditText;
	private ImageView avatar;

	/**
	 * File name of the current avatar, always resolved through Global.getPath. It is stored in the
	 * profile as is, and null means no avatar file.
	 */
	private String avatarPath;
	private BodyMessage bodyMessage;

	/**
	 * Timestamped name reserved for an image that is still being picked or captured. When a result
	 * arrives it moves into avatarPath and is then set to null.
	 */
	private String defaultPath;

	private Calendar c;
	/**
	 * Birth date shown in infoBirthEditText, with _month zero-based as in Calendar.
	 */
	private int _year;
	private int _month;
	private int _day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_editor_info);

		// The birth date starts as today, so a user who never opens the dialog saves today's date.
		c = Calendar.getInstance();
		_year = c.get(Calendar.YEAR);
		_month = c.get(Calendar.MONTH);
		_day = c.get(Calendar.DAY_OF_MONTH);
		infoNameEditText = (EditText) this
				.findViewById(R.id.info_name_editText);
		sexGroup = (RadioGroup) this.findViewById(R.id.sexGroup);
		infoBirthEditText = (TextView) this
				.findViewById(R.id.info_bri_editText);
		// Calendar months start at 0, so MONTH 0 is shown as month 1.
		infoBirthEditText.setText(_year + "年" + (_month + 1) + "月" + _day + "日");
		infoHeightEditText = (EditText) this.findViewById(R.id.shengao_editText);
		infoWeightEditText = (EditText) this.findViewById(R.id.tizhong_editText);
		avatar = (ImageView) this.findViewById(R.id.editor_babyHead);

		infoBirthEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DatePickerDialog dialog = new DatePickerDialog(
						ProfileInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// 得到当前时间并与选择时间相比较，若当前时间在选择时间之后，并且选择时间在当前时间之前的10年之内，则采用选择时间
								// 否则将时间赋值为当前时间
								String currentDay = Global
										.getCurrentDate("yyyy年MM月dd日");
								DateFormat df = new SimpleDateFormat(
										"yyyy年MM月dd日");
								Calendar c1 = Calendar.getInstance();
								try {
									// Formatting today and parsing it back gives today at
									// midnight. If the picked day is today, c2 keeps the current
									// time and is later than c1, so the else branch runs and still
									// yields today.
									c1.setTime(df.parse(currentDay));
									Calendar c2 = Calendar.getInstance();
									c2.set(year, monthOfYear, dayOfMonth);

									Calendar c3 = Calendar.getInstance();
									// c3 is the picked day ten years on, so the test passes only
									// for a day in the past ten years. Example: picking twelve
									// years back puts c3 two years before today, so today is not
									// before c3 and the fields fall back to today.
									c3.set(year + 10, monthOfYear, dayOfMonth);
									if ((c1.after(c2)) && (c1.before(c3))) {
										_year = c2.get(Calendar.YEAR);
										_month = c2.get(Calendar.MONTH);
										_day = c2.get(Calendar.DAY_OF_MONTH);
									} else {
										_year = c1.get(Calendar.YEAR);
										_month = c1.get(Calendar.MONTH);
										_day = c1.get(Calendar.DAY_OF_MONTH);
									}
								} catch (ParseException e) {
									// On a parse failure the fields keep their previous values,
									// and the label below is rewritten with them.
									e.printStackTrace();
								}
								infoBirthEditText.setText(_year + "年"
										+ (_month + 1) + "月" + _day + "日");
							}
						}, _year, _month, _day);
				dialog.show();
			}
		});

		// 提交
		this.findViewById(R.id.commit_but).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each empty or out-of-range field shows an alert and returns before
						// anything is saved, so a failed check leaves stored data untouched.
						if ((infoNameEditText.getText().toString() == null)
								|| (infoNameEditText.getText().toString()
										.equals(""))) {
							Dialog dialog = new AlertDialog.Builder(
									ProfileInfoActivity.this)
									.setIcon(R.drawable.ic_launcher)
									.setTitle("提示")
									.setMessage("姓名不能为空")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create();
							dialog.show();
							return;
						} else {
							if ((infoHeightEditText.getText().toString() == null)
									|| (infoHeightEditText.getText().toString()
											.equals(""))) {

								Dialog dialog = new AlertDialog.Builder(
										ProfileInfoActivity.this)
										.setIcon(R.drawable.ic_launcher)
										.setTitle("提示")
										.setMessage("身高不能为空")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).create();
								dialog.show();
								return;
							} else if ((Global.getFloat(infoHeightEditText
									.getText().toString()) > Global.MAX_HEIGHT)
									|| (Global.getFloat(infoHeightEditText
											.getText().toString()) <= 0)) {
								// Shown when Global.getFloat gives more than Global.MAX_HEIGHT or
								// a value at or below zero, so 0 or -5 is rejected here.
								Dialog dialog = new AlertDialog.Builder(
										ProfileInfoActivity.this)
										.setIcon(R.drawable.ic_launcher)
										.setTitle("提示")
										.setMessage("请输入真实的身高体重")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).create();
								dialog.show();
								return;
							}
							// bodyMessage is created on first use and then reused, so a commit
							// after a failed weight check keeps the height already set.
							if (bodyMessage == null) {
								bodyMessage = new BodyMessage();
							}
							bodyMessage.setHeight(Float
									.parseFloat(infoHeightEditText.getText()
											.toString()));
						}
						if ((infoWeightEditText.getText().toString() == null)
								|| (infoWeightEditText.getText().toString()
										.equals(""))) {
							Dialog dialog = new AlertDialog.Builder(
									ProfileInfoActivity.this)
									.setIcon(R.drawable.ic_launcher)
									.setTitle("提示")
									.setMessage("体重不能为空")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create();
							dialog.show();
							return;
						} else if ((Global.getFloat(infoWeightEditText
								.getText().toString()) > Global.MAX_WEIGHT)
								|| (Global.getFloat(infoWeightEditText
										.getText().toString()) <= 0)) {
							// Same range rule as height, bounded by Global.MAX_WEIGHT.
							Dialog dialog = new AlertDialog.Builder(
									ProfileInfoActivity.this)
									.setIcon(R.drawable.ic_launcher)
									.setTitle("提示")
									.setMessage("请输入真实的身高体重")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create();
							dialog.show();
							return;
						}
						if (bodyMessage == null) {
							bodyMessage = new BodyMessage();
						}
						bodyMessage.setWeight(Float.parseFloat(infoWeightEditText
								.getText().toString()));

						DataService dataService = new DataService(ProfileInfoActivity.this);
						Profile profile = new Profile();
						// A fixed id "1" makes every commit write the same profile record. The
						// body message below takes its uid from this id.
						profile.setId("1");
						profile.setName(infoNameEditText.getText().toString());
						// Only the sex_nan button selects the first value; any other choice, or no
						// choice, selects the second.
						profile.setGender(sexGroup.getCheckedRadioButtonId() == R.id.sex_nan ? "男"
								: "女");
						profile.setBirth(infoBirthEditText.getText().toString());
						// The start time is the same birth text, in the format set by the date
						// dialog.
						profile.setStartTime(infoBirthEditText.getText().toString());
						profile.setAvatar(avatarPath);
						profile.setEmail("user@mail.example");
						try {
							// If saveProfile throws ParseException, Global.profile is not set and
							// no alarm is added. The body message is still saved and the screen
							// still moves on.
							dataService.saveProfile(profile, true);
							Global.profile = profile;
							SaveOrUpdateAlarm.addAlarm(ProfileInfoActivity.this, Global.profile.getBirth());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (bodyMessage != null) {
							bodyMessage.setUid(profile.getId());
							// The measurement is stamped with the birth text, not with the current
							// time.
							bodyMessage.setTimeData(profile.getBirth());
							try {
								dataService.saveOrUpdateBodyMessage(
										bodyMessage, false);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						Intent intent = new Intent();
						intent.setClass(ProfileInfoActivity.this,
								IndexActivity.class);
						ProfileInfoActivity.this.startActivity(intent);
						// finish() takes this screen off the back stack, so Back from
						// IndexActivity does not return to the form.
						finish();

					}
				});

		avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ProfileInfoActivity.this)
						.setTitle("选取图片")
						.setPositiveButton("本地",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Any earlier avatar file is removed before a new name is
										// reserved, so repeated picks do not leave old files
										// behind.
										deleteFile();
										defaultPath = String.valueOf(System
												.currentTimeMillis()) + ".jpg";
										File file = new File(
												Global.VOICE_PATH);
										// When nothing exists at Global.VOICE_PATH, opening a
										// stream on the target creates an empty file there. A
										// failure is only logged.
										if (!file.exists()) {
											try {
												new FileOutputStream(
														Global.getPath(defaultPath));
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
										}
										// 调用相册
										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT);
										intent.setType("image/*");
										// EXTRA_OUTPUT and the crop extras ask the picker for a
										// 150 by 150 square written to the reserved file. The
										// result is handled in setPicImageToView.
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Global.getPath(defaultPath))));
										intent.putExtra("crop", "true");
										intent.putExtra("aspectX", 1);
										intent.putExtra("aspectY", 1);
										intent.putExtra("outputX", 150);
										intent.putExtra("outputY", 150);
										intent.putExtra("outputFormat",
												"JPEG");
										startActivityForResult(intent, 2);
									}
								})
						.setNegativeButton("拍照",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										deleteFile();
										defaultPath = String.valueOf(System
												.currentTimeMillis()) + ".jpg";
										File file = new File(
												Global.VOICE_PATH);
										if (!file.exists()) {
											try {
												new FileOutputStream(
														Global.getPath(defaultPath));
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
										}
										// 调用相机
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Global.getPath(defaultPath))));
										intent.putExtra(
												MediaStore.EXTRA_VIDEO_QUALITY,
												0);
										// Request 0 is handled in onActivityResult, which sends
										// the captured file to the crop step when the file exists.
										startActivityForResult(intent, 0);
									}
								}).create().show();
			}
		});
		// The default head image is shown until a picked or cropped image replaces it.
		setAvatarImage();

	}

	public void setAvatarImage() {
		avatar.setImageResource(R.drawable.profile_default_head_edit_image);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled crop still shows the file at avatarPath. A landscape image
		// is rotated 90 degrees so the avatar is taller than it is wide, then written back to
		// avatarPath.
		if (requestCode == 3 && resultCode == Activity.RESULT_CANCELED) {
			// A cancelled crop still has the camera file that request 0 stored in avatarPath. If
			// that file is gone, the avatar name is dropped.
			if (Global.preparPath() && avatarPath != null) {
				File file = new File(Global.getPath(avatarPath));
				if (file.exists()) {
					Bitmap photo = Global.getImageInCache(Global
							.getPath(avatarPath));
					if (photo.getWidth() > photo.getHeight()) {
						Matrix m = new Matrix();
						// Rotating about the corner (width, height) is undone by createBitmap,
						// which shifts the result to the origin. A 300 by 200 image becomes 200 by
						// 300.
						m.setRotate(90f, photo.getWidth(), photo.getHeight());
						Bitmap bm2 = Bitmap.createBitmap(photo, 0, 0,
								photo.getWidth(), photo.getHeight(), m, true);
						photo.recycle();
						photo = bm2;
					}
					avatar.setImageBitmap(photo);
					// The rotated image overwrites the file at avatarPath, so the saved avatar
					// matches what is shown.
					saveFileToSdcard(photo);
				} else {
					avatarPath = null;
				}
			}
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The camera writes to the reserved file instead of returning data. The file is
				// adopted as the avatar before cropping, so a cancelled crop can still use it.
				File temp = new File(Global.getPath(defaultPath));
				if (temp.exists()) {
					avatarPath = defaultPath;
					startPhotoZoom(Uri.fromFile(temp));
					defaultPath = null;
				} else {
					avatarPath = null;
				}
				break;
			case 2:
				if (data != null) {
					setPicImageToView(data);
				}
				break;
			case 3:
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Requests a 1:1 crop scaled to 150 by 150. With return-data set, the result comes back as a
	 * bitmap extra under request 3.
	 */
	public void startPhotoZoom(Uri uri) {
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
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// With return-data set, the cropped bitmap arrives under the "data" extra. It is
			// written to avatarPath, which request 0 set to the camera file.
			Bitmap photo = bundle.getParcelable("data");
			avatar.setImageBitmap(photo);
			saveFileToSdcard(photo);
		}
	}

	private void setPicImageToView(Intent picdata) {
		Log.e("tag", "picdata == " + picdata);
		Log.e("tag", "picdata.getData() == " + picdata.getData());
		// No Uri means the picker wrote straight to the reserved file, so that file becomes the
		// avatar.
		if (picdata.getData() == null) {
			File temp = new File(Global.getPath(defaultPath));
			if (temp.exists()) {
				avatarPath = defaultPath;
				Bitmap photo = BitmapFactory.decodeFile(Global
						.getPath(defaultPath));
				avatar.setImageBitmap(photo);
				defaultPath = null;
			} else {
				avatarPath = null;
			}
		} else {
			Uri uri = picdata.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				Bitmap photo = BitmapFactory.decodeStream(in);
				in.close();
				if (photo != null) {
					// avatarPath must be set before saveFileToSdcard, which writes to the file
					// named by avatarPath.
					avatarPath = defaultPath;
					avatar.setImageBitmap(photo);
					saveFileToSdcard(photo);
					defaultPath = null;
				} else {
					avatarPath = null;
				}
			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
	}

	private void saveFileToSdcard(Bitmap photo) {
		try {
			FileOutputStream out = new FileOutputStream(
					Global.getPath(avatarPath));
			// The bitmap is written as PNG, for which the quality argument 90 is ignored. Any
			// failure, including a null avatarPath, is only logged.
			photo.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the current avatar file only when Global.preparPath() returns true and avatarPath is
	 * set, and drops its name.
	 */
	private void deleteFile() {
		if (Global.preparPath() && avatarPath != null) {
			File delFile = new File(Global.getPath(avatarPath));
			if (delFile.exists()) {
				Log.i("PATH", delFile.getAbsolutePath());
				delFile.delete();
			}
			// The name is dropped even when no file existed at that path.
			avatarPath = null;
		}
	}

}
