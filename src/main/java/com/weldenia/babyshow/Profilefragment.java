/*
 * Shows a baby's profile header and a chart of recorded height and weight plotted against
 * reference curves, plus two sub-screens: one edits the profile and the birth measurements, the
 * other adds a measurement for the current time. Sub-screens are inflated into the activity's
 * fragment_frame3 and pushed onto mystack as a "hide" entry for profileView followed by an "add"
 * entry for the new view, for the back handling inherited from MyFragment. After a successful
 * save, onBackPressed runs first and then refushView, which re-reads Global.profile and the
 * database and redraws the chart. The avatar is taken from the gallery (request 2) or the camera
 * (request 0, followed by a crop with request 3), and the resulting bitmap is written to
 * avatarPath under Global.getPath.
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
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.fragment.MyFragment;
import com.weldenia.babyshow.fragment.MyStack;
import com.weldenia.babyshow.line.Axis;
import com.weldenia.babyshow.line.BobyData;
import com.weldenia.babyshow.line.ChartView;
import com.weldenia.babyshow.line.DataLine;
import com.weldenia.babyshow.line.LineConfigure;
import com.weldenia.babyshow.model.BodyMessage;
import com.weldenia.babyshow.model.ReferenceBodyMessage;
import com.weldenia.babyshow.util.Global;
import com.weldenia.babyshow.util.SaveOrUpdateAlarm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the views, the chart and the working data of the profile screen. bodyMessages is refilled
 * by initData on every chart draw and read by getBirthBodyMessage, so the edit screen sees the
 * records loaded by the most recent draw.
 */
public class Profilefragment extends MyFragment {
	/**
	 * profileView is created once in initView; the editor and add-record views are inflated anew
	 * each time their sub-screen opens.
	 */
	View profileView,profileEditorInfoView,profileAddRecordView;
	private FrameLayout  fragment_frame3;
	//趋线布局
	private RelativeLayout quxian_layout;
	//数据库操作类()
	private DataService dataService;
	//趋线图形
	private ChartView chartView;
	/**
	 * Chart display mode, kept between 0 and 3 by the plus and minus buttons; the value 1 switches
	 * initHighData and initWeightData to monthly interpolation. It is passed to refreshHigh
	 * together with weekCount and currentWeek, which this class never changes.
	 */
	private int type=0;
	private int currentWeek = 0;
	private int weekCount = 7;
	/**
	 * Measurement records from qryBodyMessageList; cleared and reloaded by initData. The record at
	 * index 0 is treated as the birth record.
	 */
	private List<BodyMessage> bodyMessages=new ArrayList<BodyMessage>();
	private EditText infoNameEditText;
    private RadioGroup sexGroup;
    private TextView infoBirthEditText;
    private EditText infoHeightEditText;
    private EditText infoWeightEditText;
    private ImageView avatar;
    /**
     * birthBodyMessage is the record edited on the info screen; bodyMessage is the pending new
     * record on the add screen and is reset to null after a successful save.
     */
    private BodyMessage birthBodyMessage;
    private BodyMessage bodyMessage;
    private EditText addRecordHeightEditText;
    private EditText addRecordWeightEditText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// Inflated with attachToRoot false and returned as the fragment's view; the visible
		// content is added later to the activity's fragment_frame3 in initView.
		return inflater.inflate(R.layout.profile_fragment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// DataService must exist before initView, because initView ends in refushView, which
		// queries it through initData.
		dataService = new DataService(getActivity());
		//初始化界面
		initView();
	}


	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView(){
		// The screen is attached to the activity's fragment_frame3, not to the view returned by
		// onCreateView, so the activity layout must contain that id or addView fails on null.
		profileView = getActivity().getLayoutInflater().inflate(R.layout.profile, null);
		fragment_frame3 =  (FrameLayout) getActivity().findViewById(R.id.fragment_frame3);
		fragment_frame3.addView(profileView);
		profileView.findViewById(R.id.backButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button on the main screen closes the whole activity instead of popping
				// a sub-screen.
				getActivity().finish();
			}
		});
		profileView.findViewById(R.id.addRecordBut).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddRecordView();
			}
		});
		profileView.findViewById(R.id.editInfoBut).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditorInfoView();
			}
		});
		
		profileView.findViewById(R.id.unit_add).setOnClickListener(new OnClickListener() {//increase
			@Override
			public void onClick(View v) {
				
				// Upper bound 3: with type at 3, a tap leaves it unchanged and does not redraw;
				// otherwise the new value is drawn at once.
				if(type<3){
					type++;							
					drawCurve(type);
				}
				
			}
		});
		profileView.findViewById(R.id.unit_minus).setOnClickListener(new OnClickListener() {//reduce
			@Override
			public void onClick(View v) {
				
				// Lower bound 0, mirroring the plus button.
				if(type>0){
					type--;							
					drawCurve(type);
				}
					
			}
		});
		
		// 曲线布局
		quxian_layout = (RelativeLayout) profileView.findViewById(R.id.quxian_layout);
		// 用于定制chartView外观的对象
		Axis axis = new Axis();
		axis.setCoordinateYHeight(-1f);// 设置纵坐标的长度
		axis.setCoordinateLineColor(Color.BLACK);// 坐标轴颜色
		axis.setCoordinateLineStrokeWidth(3f);// 坐标轴粗细
		chartView = new ChartView(getActivity(), axis);
		// Cleared first so the chart is the only child of quxian_layout.
		quxian_layout.removeAllViews();
		quxian_layout.addView(chartView.getRootView());
		// Fills the header and draws the first chart with type 0.
		refushView();
	}
	
	/**
	 * 显示信息编辑界面
	 */
	public void showEditorInfoView(){
		// Hiding instead of removing profileView keeps it in fragment_frame3; both stack entries
		// name the frame so the inherited back handling has the container of each view.
		profileView.setVisibility(View.GONE);
		mystack.add(new MyStack(fragment_frame3,profileView,"hide"));
		profileEditorInfoView = getActivity().getLayoutInflater().inflate(R.layout.profile_editor_info, null);
		fragment_frame3.addView(profileEditorInfoView);
		mystack.add(new MyStack(fragment_frame3,profileEditorInfoView,"add"));
		editorInfoView();
	}
	
	/**
	 * Date shown in the birth field and used as the date picker's start value; _month is
	 * zero-based as in Calendar, so every text built from it adds 1.
	 */
	private int _year;

    private int _month;

    private int _day;

    private Calendar calendar;

    /**
     * File name, resolved through Global.getPath, of the avatar being chosen. It is written to the
     * profile on commit only when non-empty and is then cleared.
     */
    private String avatarPath;

    /**
     * File name reserved for the next picker or camera output; cleared once a picture has been
     * taken over into avatarPath.
     */
    private String defaultPath;

	//编辑信息界面
	private void editorInfoView(){
		profileEditorInfoView.findViewById(R.id.backButton).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        // Today's values are only a starting point; setData replaces them with the stored birth
        // date two steps later.
        calendar = Calendar.getInstance();
        _year = calendar.get(Calendar.YEAR);
        _month = calendar.get(Calendar.MONTH);
        _day = calendar.get(Calendar.DAY_OF_MONTH);
        
        infoNameEditText = (EditText)profileEditorInfoView.findViewById(R.id.info_name_editText);
        sexGroup = (RadioGroup)profileEditorInfoView.findViewById(R.id.sexGroup);
        infoBirthEditText = (TextView)profileEditorInfoView.findViewById(R.id.info_bri_editText);
        infoHeightEditText = (EditText)profileEditorInfoView.findViewById(R.id.shengao_editText);
        infoWeightEditText = (EditText)profileEditorInfoView.findViewById(R.id.tizhong_editText);
        avatar = (ImageView)profileEditorInfoView.findViewById(R.id.editor_babyHead);
        
        // setData splits the birth text at 年, 月 and 日, so a stored month of 3 gives _month 2.
        setData(Global.profile.getBirth());
        // Written back one-based and without zero padding, the same form that setData reads and
        // that commit stores.
        infoBirthEditText.setText(_year + "年" + (_month + 1) + "月" + _day + "日");
        infoNameEditText.setText(Global.profile.getName());
        // With no stored gender, neither radio button is checked; "男" checks sex_nan and any other
        // value checks sex_nv.
        if(Global.profile.getGender()!=null)
        	sexGroup.check(Global.profile.getGender().equals("男") ? R.id.sex_nan: R.id.sex_nv);
        
        infoBirthEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialogtmp = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Today is formatted and parsed again so that rightNow holds midnight of
						// the current day.
						String today = Global.getCurrentDate("yyyy年MM月dd日");
						DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
						Calendar rightNow = Calendar.getInstance();
						try {
							rightNow.setTime(df.parse(today));
							Calendar _rightNow = Calendar.getInstance();
							// The picked date keeps the current time of day, so picking today
							// gives a moment after midnight and the test below fails; the field
							// then falls back to today, which is the same day.
							_rightNow.set(year, monthOfYear, dayOfMonth);
							Calendar _max = Calendar.getInstance();
							//设置最大日期
							_max.set(year+10, monthOfYear, dayOfMonth);
							//判断日期是否在合理范围内							
							if(rightNow.after(_rightNow) && rightNow.before(_max)){
								_year = _rightNow.get(Calendar.YEAR);
								_month = _rightNow.get(Calendar.MONTH);
								_day = _rightNow.get(Calendar.DAY_OF_MONTH);							
							}else{
								_year = rightNow.get(Calendar.YEAR);
								_month = rightNow.get(Calendar.MONTH);
								_day = rightNow.get(Calendar.DAY_OF_MONTH);
							}
						} catch (ParseException e) {
							// On a parse failure the three fields keep their previous values and
							// the text below shows them again.
							e.printStackTrace();
						}
						infoBirthEditText.setText(_year + "年" + (_month + 1) + "月" + _day + "日");
					}
				}, _year, _month, _day);
				// The picker opens on the current _year, _month and _day, so a second opening
				// starts on the last accepted date.
				dialogtmp.show();				
			}
		});
        
        // Takes the first record loaded by the last chart draw, or an empty BodyMessage when there
        // are none.
        getBirthBodyMessage();
        
        infoHeightEditText.setText(String.valueOf(birthBodyMessage.getHeight()));
        infoWeightEditText.setText(String.valueOf(birthBodyMessage.getWeight()));
        
        profileEditorInfoView.findViewById(R.id.commit_but).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read before the profile's birth text is replaced below, so the body-message
				// update gets the birth date as it was before this save.
				String oldTime=Global.profile.getBirth();
				Log.e("tag", "oldTime = "+ oldTime);
				// Checks run in order: name, empty height, height range, empty weight, weight
				// range. The first failure shows a dialog and nothing is saved; toString never
				// returns null, so only the empty test decides.
				if(infoNameEditText.getText().toString()==null || infoNameEditText.getText().toString().equals("")){
					Dialog dialog = new AlertDialog.Builder(getActivity())  
                    .setIcon(R.drawable.ic_launcher)  
                    .setTitle("提示")  
                    .setMessage("姓名不能为空")  
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                        	dialog.dismiss();
                        }  
                    }).create();
            		dialog.show();
				}else{
					if(infoHeightEditText.getText().toString()==null || infoHeightEditText.getText().toString().equals("")){
						Dialog dialog = new AlertDialog.Builder(getActivity())  
	                    .setIcon(R.drawable.ic_launcher)  
	                    .setTitle("提示")  
	                    .setMessage("身高不能为空")  
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	                        @Override  
	                        public void onClick(DialogInterface dialog, int which) {  
	                        	dialog.dismiss();
	                        }  
	                    }).create();
	            		dialog.show();
					}else{
						// Accepted heights lie above 0 and up to Global.MAX_HEIGHT.
						if(Global.getFloat(infoHeightEditText.getText().toString())>Global.MAX_HEIGHT || Global.getFloat(infoHeightEditText.getText().toString())<=0.0f){
							Dialog dialog = new AlertDialog.Builder(getActivity())  
		                    .setIcon(R.drawable.ic_launcher)  
		                    .setTitle("提示")  
		                    .setMessage("请输入真实的身高体重")  
		                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		                        @Override  
		                        public void onClick(DialogInterface dialog, int which) {  
		                        	dialog.dismiss();
		                        }  
		                    }).create();
		            		dialog.show();
						}else{

							if(birthBodyMessage == null){
								birthBodyMessage = new BodyMessage();
							}
							// The height is written to birthBodyMessage before the weight is
							// checked, so a rejected weight still leaves the new height in memory.
							birthBodyMessage.setHeight(Float.parseFloat(infoHeightEditText.getText().toString()));
							if(infoWeightEditText.getText().toString()==null || infoWeightEditText.getText().toString().equals("")){
								Dialog dialog = new AlertDialog.Builder(getActivity())  
			                    .setIcon(R.drawable.ic_launcher)  
			                    .setTitle("提示")  
			                    .setMessage("体重不能为空")  
			                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			                        @Override  
			                        public void onClick(DialogInterface dialog, int which) {  
			                        	dialog.dismiss();
			                        }  
			                    }).create();
			            		dialog.show();
							}else{
								// Accepted weights lie above 0 and up to Global.MAX_WEIGHT.
								if(Global.getFloat(infoWeightEditText.getText().toString())>Global.MAX_WEIGHT || Global.getFloat(infoWeightEditText.getText().toString())<=0.0f){
									Dialog dialog = new AlertDialog.Builder(getActivity())  
				                    .setIcon(R.drawable.ic_launcher)  
				                    .setTitle("提示")  
				                    .setMessage("请输入真实的身高体重")  
				                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				                        @Override  
				                        public void onClick(DialogInterface dialog, int which) {  
				                        	dialog.dismiss();
				                        }  
				                    }).create();
				            		dialog.show();
								}else{
	
									if(birthBodyMessage == null){
										birthBodyMessage = new BodyMessage();
									}
									birthBodyMessage.setWeight(Float.parseFloat(infoWeightEditText.getText().toString()));
									
									Global.profile.setName(infoNameEditText.getText().toString());
									// Any selection other than sex_nan is saved as "女".
									Global.profile.setGender( sexGroup.getCheckedRadioButtonId() == R.id.sex_nan ? "男": "女");
									Log.e("tag", "infoBirthEditText.getText().toString() = "+ infoBirthEditText.getText().toString());
									// The birth is stored as the displayed text, in the form
									// setData parses.
									Global.profile.setBirth(infoBirthEditText.getText().toString());
									if(avatarPath != null && !avatarPath.equals("")){//如果设置了就要存入数据库表，否则不操作
										Global.profile.setAvatar(avatarPath);
								        avatarPath = null;
									}
									try {
										// The alarm is set from the new birth date only after the
										// profile update; a ParseException from either skips the
										// rest of this block, but the body record below is still
										// saved.
										dataService.updateProfile(Global.profile,false);
										SaveOrUpdateAlarm.addAlarm(getActivity(),Global.profile.getBirth());
									} catch (ParseException e) {
										e.printStackTrace();
									}
									
									if(birthBodyMessage != null){
										// The birth record is tied to the profile id and dated on
										// the birth day, so a changed birth date moves it.
										birthBodyMessage.setUid(Global.profile.getId());
										Log.e("tag", "Global.profile.getBirth() = "+ Global.profile.getBirth());
										birthBodyMessage.setTimeData(Global.profile.getBirth());
										try {
											dataService.saveOrUpdateBodyMessageByTimeData(oldTime,birthBodyMessage,false);
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
									// The sub-screen is left first, then the main screen is
									// redrawn from the updated profile and database.
									onBackPressed();
									refushView();
								}
							}
						}
					}
		        }
			}
		});
        
        // 选取头像
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
            	// "本地" opens the gallery with request code 2 and "拍照" opens the camera with
            	// request code 0.
            	AlertDialog.Builder  choice=new AlertDialog.Builder(getActivity()).setTitle("选取图片");
            	choice.setPositiveButton("本地", new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any file at the current avatarPath is removed before a new picture is
						// taken; a new name is built from the current milliseconds only when no
						// avatar is pending, otherwise the same name is reused.
						deleteFile();
						 if(avatarPath == null){
					        	defaultPath = String.valueOf(System.currentTimeMillis())+".jpg";   
					        }else{//修改
					        	defaultPath = avatarPath;
					        }
					        // The app's folder is made first, so the picture can be written into it.
					        Global.preparPath();
				            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);   
				            intent.setType("image/*");
				            // The extras ask the picker for a square 150 by 150 JPEG written to
				            // the reserved file; the result is handled by setPicImageToView.
				            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Global.getPath(defaultPath))));
				            intent.putExtra("crop", "true");
				            intent.putExtra("aspectX", 1);
				            intent.putExtra("aspectY", 1);
				            intent.putExtra("outputX", 150);
				            intent.putExtra("outputY", 150);
				            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				            startActivityForResult(intent, 2);
					}
				}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFile();
						 if(avatarPath == null){
					        	defaultPath = String.valueOf(System.currentTimeMillis())+".jpg";   
					        }else{//修改
					        	defaultPath = avatarPath;
					        }
					        // The app's folder is made first, so the picture can be written into it.
					        Global.preparPath();
				            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				            // The camera writes its picture to the reserved file; on RESULT_OK,
				            // case 0 then starts the crop.
				            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Global.getPath(defaultPath))));
				            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); 
				            startActivityForResult(intent, 0);
					}
				}).create().show();
            }
        });
        
        // Shows the stored avatar file, or the default head image when none is set.
        setAvatarImage();
        
	}
	
	/**
	 * 获取宝宝初始身高体重
	 */
	private void getBirthBodyMessage(){
		// An empty record is the fallback, so the editor fields show its default height and weight
		// when no records are loaded.
		birthBodyMessage = new BodyMessage();
		if(bodyMessages.size()>0){
			birthBodyMessage = bodyMessages.get(0);
		}
		Log.e("tag", "birthBodyMessage.getWeight() = "+ birthBodyMessage.getWeight());
		Log.e("tag", "birthBodyMessage.getHeight() = "+ birthBodyMessage.getHeight());
	}
	
	/**
	 * 设置头像
	 */
	private void setAvatarImage(){
		// A null or empty avatar name selects the bundled default image.
		if(Global.profile.getAvatar() != null && !Global.profile.getAvatar().equals("")){
            avatar.setImageDrawable(Drawable.createFromPath(Global.getPath(Global.profile.getAvatar())));
        }else{
            avatar.setImageResource(R.drawable.profile_default_head_edit_image);
        }
	}
	
	/**
	 * 显示添加记录界面
	 */
	public void showAddRecordView(){
		profileView.setVisibility(View.GONE);
		mystack.add(new MyStack(fragment_frame3,profileView,"hide"));
		// Same hide-then-add stack pattern as showEditorInfoView.
		profileAddRecordView = getActivity().getLayoutInflater().inflate(R.layout.profile_add_record, null);
		fragment_frame3.addView(profileAddRecordView);
		mystack.add(new MyStack(fragment_frame3,profileAddRecordView,"add"));
		addRecordView();
	}
	
	//添加记录界面
	private void addRecordView(){
		profileAddRecordView.findViewById(R.id.backButton).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView data_text = (TextView)profileAddRecordView.findViewById(R.id.data_text);
		// The label and the saved timeData come from the same call, so the shown time matches the
		// record's time format.
		data_text.setText(Global.timeChangeString(System.currentTimeMillis()));
		
		addRecordHeightEditText = (EditText)profileAddRecordView.findViewById(R.id.shengao_editText);
		addRecordWeightEditText = (EditText)profileAddRecordView.findViewById(R.id.tizhong_editText);
		
		profileAddRecordView.findViewById(R.id.commit_but).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same check order as the info screen: empty height, height range, empty weight,
				// weight range.
				if(addRecordHeightEditText.getText().toString()==null || addRecordHeightEditText.getText().toString().equals("")){
					Dialog dialog = new AlertDialog.Builder(getActivity())  
                    .setIcon(R.drawable.ic_launcher)  
                    .setTitle("提示")  
                    .setMessage("身高不能为空")  
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                        	dialog.dismiss();
                        }  
                    }).create();
            		dialog.show();
				}else{
					// Heights above 133 or at most 0 are rejected here; the info screen bounds
					// height by Global.MAX_HEIGHT instead.
					if(Global.getFloat(addRecordHeightEditText.getText().toString())>133.0f || Global.getFloat(addRecordHeightEditText.getText().toString())<=0.0f){
						Dialog dialog = new AlertDialog.Builder(getActivity())  
	                    .setIcon(R.drawable.ic_launcher)  
	                    .setTitle("提示")  
	                    .setMessage("请输入真实的身高体重")  
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	                        @Override  
	                        public void onClick(DialogInterface dialog, int which) {  
	                        	dialog.dismiss();
	                        }  
	                    }).create();
	            		dialog.show();
					}else{

						if(bodyMessage == null){
							bodyMessage = new BodyMessage();
						}
						bodyMessage.setHeight(Float.parseFloat(addRecordHeightEditText.getText().toString()));
						if(addRecordWeightEditText.getText().toString()==null || addRecordWeightEditText.getText().toString().equals("")){
							Dialog dialog = new AlertDialog.Builder(getActivity())  
		                    .setIcon(R.drawable.ic_launcher)  
		                    .setTitle("提示")  
		                    .setMessage("体重不能为空")  
		                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		                        @Override  
		                        public void onClick(DialogInterface dialog, int which) {  
		                        	dialog.dismiss();
		                        }  
		                    }).create();
		            		dialog.show();
						}else{
							if(Global.getFloat(addRecordWeightEditText.getText().toString())>Global.MAX_WEIGHT || Global.getFloat(addRecordWeightEditText.getText().toString())<=0.0f){
								Dialog dialog = new AlertDialog.Builder(getActivity())  
			                    .setIcon(R.drawable.ic_launcher)  
			                    .setTitle("提示")  
			                    .setMessage("请输入真实的身高体重")  
			                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			                        @Override  
			                        public void onClick(DialogInterface dialog, int which) {  
			                        	dialog.dismiss();
			                        }  
			                    }).create();
			            		dialog.show();
							}else{

								if(bodyMessage == null){
									bodyMessage = new BodyMessage();
								}
								bodyMessage.setWeight(Float.parseFloat(addRecordWeightEditText.getText().toString()));
								if(bodyMessage != null){
									// The new record is stored with uid "1" and the current time
									// as its timeData.
									bodyMessage.setUid("1");
									bodyMessage.setTimeData(Global.timeChangeString(System.currentTimeMillis()));
									try {
										dataService.saveOrUpdateBodyMessage(bodyMessage,false);
										// Cleared only after a successful save; after a
										// ParseException the same object is kept and its fields
										// are overwritten by the next attempt.
										bodyMessage=null;
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								onBackPressed();
								refushView();
							}
						}
					}
				}
			}
		});
		
	
	}
	/**
	 * 绘制曲线
	 * @param type 曲线显示类型
	 */
	private void drawCurve(int type){
		
		
		// initData re-queries the database on every call, so each plus or minus tap reloads all
		// records.
		chartView.refreshHigh(initData(),weekCount, currentWeek,type);
	}
	
	//刷新界面
		private void refushView(){	
			// Header avatar uses the same rule as setAvatarImage: a stored file name or the
			// default image.
			if(Global.profile.getAvatar() != null && !Global.profile.getAvatar().equals("")){
				 ((ImageView) profileView.findViewById(R.id.babyHead)).setImageDrawable(Drawable.createFromPath(Global.getPath(Global.profile.getAvatar())));
		    }else{
		    	 ((ImageView) profileView.findViewById(R.id.babyHead)).setImageResource(R.drawable.profile_default_head_edit_image);
		    }
			((TextView) profileView.findViewById(R.id.baby_name)).setText(Global.profile.getName());		
			// On a ParseException the age text keeps whatever it showed before.
			try {
				((TextView) profileView.findViewById(R.id.baby_age)).setText(Global.getOldInfo(Global.profile.getBirth()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			((ImageView) profileView.findViewById(R.id.avatar_icon)).setImageResource(Global.profile.getGender().equals("男") ? R.drawable.nan_icon : R.drawable.nv_icon);
			// Redraws with the current type, so a save keeps the chosen chart mode.
			drawCurve(type);
		}

	/**
	 * Returns four lines in this order: measured height, measured weight, dotted reference height
	 * and dotted reference weight. Each call also reloads bodyMessages, which the edit screen
	 * reads later.
	 */
	private List<DataLine> initData() {
		// Cleared before addAll so repeated draws do not append the same records again.
		bodyMessages.clear();
		
		List<ReferenceBodyMessage> referenceBodyMessages=new ArrayList<ReferenceBodyMessage>();
		List<ReferenceBodyMessage> referenceBodyMessageDetails=new ArrayList<ReferenceBodyMessage>();
		// If a query throws, the later queries are skipped and their lists stay empty, so the
		// matching lines are drawn without points.
		try {
			bodyMessages.addAll(dataService.qryBodyMessageList());
			// The gender picks the reference set: "男" selects one table, any other value the
			// other.
			referenceBodyMessages=dataService.qryReferenceBodyMessageList(Global.profile.getGender().equals("男"));
			referenceBodyMessageDetails=dataService.qryReferenceBodyMessageDetailList(Global.profile.getGender().equals("男"));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		List<DataLine> bodyDataList = new ArrayList<DataLine>();		
		// These two read bodyMessages and type, so they must run after the queries above.
		bodyDataList.add(initHighData(referenceBodyMessageDetails));
		bodyDataList.add(initWeightData(referenceBodyMessageDetails));
		
		DataLine dataline1 = new DataLine();
		DataLine dataline2 = new DataLine();
		
		List<BobyData> highList = new ArrayList<BobyData>();
		List<BobyData> weightList = new ArrayList<BobyData>();
		// Each reference row yields one height point and one weight point on the same day number.
		for (int i = 0; i < referenceBodyMessages.size(); i++) {
			ReferenceBodyMessage bodyMessage = referenceBodyMessages.get(i);
			// 身高
			BobyData high = new BobyData();
			high.setDayNumber(bodyMessage.getDayNumber());
			high.setData(bodyMessage.getHeight());
			high.setUnit("cm");
			highList.add(high);
			// 体重
			BobyData weight = new BobyData();
			weight.setDayNumber(bodyMessage.getDayNumber());
			weight.setData(bodyMessage.getWeight());
			weight.setUnit("kg");
			weightList.add(weight);
		}
		
		// 配置身高线条参数
		LineConfigure lineConfigure1 = new LineConfigure();
		// Alpha 179 of 255 makes the reference line about 70 percent opaque in the same colour as
		// the measured height line.
		lineConfigure1.setLineColor(Color.argb(179, 231, 184, 78));
		dataline1.setDatalist(highList);
		dataline1.setDottedLine(true);
		dataline1.setLineConfigure(lineConfigure1);
		dataline1.setY_max(Global.MAX_HEIGHT);
		// 配置体重线条
		LineConfigure lineConfigure2 = new LineConfigure();
		lineConfigure2.setLineColor(Color.argb(179, 255, 130, 130));
		dataline2.setDatalist(weightList);
		dataline2.setDottedLine(true);
		dataline2.setLineConfigure(lineConfigure2);
		dataline2.setY_max(Global.MAX_WEIGHT);

		bodyDataList.add(dataline1);
		bodyDataList.add(dataline2);

		return bodyDataList;
	}
	// 初始化身高信息
	private DataLine initHighData(List<ReferenceBodyMessage> list) {
		DataLine dataline = new DataLine();
		List<BobyData> highList = new ArrayList<BobyData>();

		
		int size = bodyMessages.size();
		if(type==1){
			int dayNumberTemp = 0;
			BobyData highTemp = null;
			for (int i = 0; i < size; i++) {
				BobyData high = new BobyData();
				int dayNumber = Global.getCurrentDayNum(Global.profile.getBirth(), bodyMessages.get(i).getTimeData());
				
				// Inserts a point when there is a previous record, the current day is not itself a
				// multiple of 30, and the current day falls into a later 30-day block than the
				// previous one. Only one boundary is filled: previous day 20 and current day 100
				// give a single point at day 30.
				if(highTemp != null && (dayNumber % 30) != 0 && (dayNumberTemp / 30) < (dayNumber / 30)){
					// First multiple of 30 after the previous day; a previous day of 20 gives 30
					// and a previous day of 30 gives 60.
					int tempMonthDay = ((dayNumberTemp / 30) + 1 ) * 30;
					highTemp.setDayNumber(tempMonthDay);
					//标准线数据
					for (int j = 0; j < list.size(); j++) {
						ReferenceBodyMessage standardData = list.get(j);
						if(highTemp.getDayNumber() == standardData.getDayNumber()){
							highTemp.setStandardData(standardData.getHeight());
							break;
						}
					}															
					// Linear interpolation: previous day 20 at 50 cm and current day 45 at 55 cm
					// give a slope of 5/25 = 0.2 per day, so 0.2 times (30 - 20) = 2 and the point
					// at day 30 is 52.0.
					float interpolatedData = ((bodyMessages.get(i).getHeight() - highTemp.getData()) / (dayNumber - dayNumberTemp) ) * (tempMonthDay - dayNumberTemp);
					interpolatedData = highTemp.getData() + interpolatedData;
					// Rounds to two decimals by scaling by 100, rounding and dividing back.
					interpolatedData = Math.round(interpolatedData * 100) / 100F;
					highTemp.setData(interpolatedData);
					highList.add(highTemp);
				}
				
				high.setDayNumber(dayNumber);
				// Updated only after the boundary check, so the check compares against the
				// previous record.
				dayNumberTemp = dayNumber;
				//标准线数据
				for (int j = 0; j < list.size(); j++) {
					ReferenceBodyMessage standardData = list.get(j);
					if(dayNumber == standardData.getDayNumber()){
						high.setStandardData(standardData.getHeight());
						break;
					}
				}
				
				high.setData(bodyMessages.get(i).getHeight());
				high.setUnit("cm");
				highList.add(high);
				
				// A copy, so the next boundary insertion can change its day and value without
				// touching the real point already added to the list.
				highTemp = new BobyData();
				highTemp.setData(high.getData());
				highTemp.setDayNumber(high.getDayNumber());
				highTemp.setStandardData(high.getStandardData());
				highTemp.setUnit(high.getUnit());
			}
		}else {
			// Modes other than 1 plot the records as they are, without inserted points.
			for (int i = 0; i < size; i++) {
				BobyData high = new BobyData();
				int dayNumber = Global.getCurrentDayNum(Global.profile.getBirth(), bodyMessages.get(i).getTimeData());
				high.setDayNumber(dayNumber);
				//标准线数据
				for (int j = 0; j < list.size(); j++) {
					ReferenceBodyMessage standardData = list.get(j);
					if(dayNumber == standardData.getDayNumber()){
						high.setStandardData(standardData.getHeight());
						break;
					}
				}
				
				high.setData(bodyMessages.get(i).getHeight());
				high.setUnit("cm");
				highList.add(high);
			}
		}
		

		LineConfigure lineConfigure = new LineConfigure();
		lineConfigure.setLineColor(Color.rgb(231, 184, 78));
		// Height points use point type 1 and weight points use point type 0.
		lineConfigure.setPointType(1);
		dataline.setDatalist(highList);
		dataline.setLineConfigure(lineConfigure);
		dataline.setY_max(Global.MAX_HEIGHT);

		return dataline;

	}

	// 初始化体重
	private DataLine initWeightData(List<ReferenceBodyMessage> list) {
		// Mirrors initHighData using getWeight, the reference weights and the unit kg.
		DataLine dataline = new DataLine();
		List<BobyData> weightList = new ArrayList<BobyData>();
		int size = bodyMessages.size();
		if(type==1){
			int dayNumberTemp = 0;
			BobyData weightTemp = null;
			for (int i = 0; i < size; i++) {
				BobyData weight = new BobyData();
				int dayNumber = Global.getCurrentDayNum(Global.profile.getBirth(), bodyMessages.get(i).getTimeData());
				
				// Same monthly interpolation as initHighData, applied to weight.
				if(weightTemp != null && (dayNumber % 30) != 0 && (dayNumberTemp / 30) < (dayNumber / 30)){
					int tempMonthDay = ((dayNumberTemp / 30) + 1 ) * 30;
					weightTemp.setDayNumber(tempMonthDay);
					//标准线数据
					for (int j = 0; j < list.size(); j++) {
						ReferenceBodyMessage standardData = list.get(j);
						if(weightTemp.getDayNumber() == standardData.getDayNumber()){
							weightTemp.setStandardData(standardData.getWeight());
							break;
						}
					}															
					// Previous day 10 at 4.0 kg and current day 40 at 5.5 kg give 1.5/30 = 0.05
					// per day, so 0.05 times (30 - 10) = 1.0 and the point at day 30 is 5.0.
					float interpolatedData = ((bodyMessages.get(i).getWeight() - weightTemp.getData()) / (dayNumber - dayNumberTemp) ) * (tempMonthDay - dayNumberTemp);
					interpolatedData = weightTemp.getData() + interpolatedData;
					interpolatedData = Math.round(interpolatedData * 100) / 100F;
					weightTemp.setData(interpolatedData);
					weightList.add(weightTemp);
				}
				
				weight.setDayNumber(dayNumber);
				dayNumberTemp = dayNumber;
				//标准线数据
				for (int j = 0; j < list.size(); j++) {
					ReferenceBodyMessage standardData = list.get(j);
					if(dayNumber == standardData.getDayNumber()){
						weight.setStandardData(standardData.getWeight());
						break;
					}
				}
				weight.setData(bodyMessages.get(i).getWeight());
				weight.setUnit("kg");
				weightList.add(weight);
				// Copied for the same reason as highTemp, so the real point in the list stays
				// unchanged.
				weightTemp = new BobyData();
				weightTemp.setData(weight.getData());
				weightTemp.setDayNumber(weight.getDayNumber());
				weightTemp.setStandardData(weight.getStandardData());
				weightTemp.setUnit(weight.getUnit());
			}	
		}else {
			for (int i = 0; i < size; i++) {
				BobyData weight = new BobyData();
				int dayNumber = Global.getCurrentDayNum(Global.profile.getBirth(), bodyMessages.get(i).getTimeData());
				weight.setDayNumber(dayNumber);
				//标准线数据
				for (int j = 0; j < list.size(); j++) {
					ReferenceBodyMessage standardData = list.get(j);
					if(dayNumber == standardData.getDayNumber()){
						weight.setStandardData(standardData.getWeight());
						break;
					}
				}
				weight.setData(bodyMessages.get(i).getWeight());
				weight.setUnit("kg");
				weightList.add(weight);
			}
		}
		
		LineConfigure lineConfigure = new LineConfigure();

		lineConfigure.setLineColor(Color.rgb(255, 130, 130));
		lineConfigure.setPointType(0);
		dataline.setDatalist(weightList);
		dataline.setLineConfigure(lineConfigure);
		dataline.setY_max(Global.MAX_WEIGHT);

		return dataline;

	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled crop (request code 3): the image at avatarPath is loaded
        // again, turned to portrait if needed, and saved. This check runs before the RESULT_OK
        // test below.
        if (requestCode == 3 && resultCode == Activity.RESULT_CANCELED) {
            // After a cancelled crop the full camera picture is still at avatarPath, which case 0
            // set before starting the crop.
            Bitmap photo = Global.getImageInCache(Global.getPath(avatarPath));
            if (photo.getWidth() > photo.getHeight()) {
                Matrix m = new Matrix();
                // Rotates 90 degrees so a landscape picture is stored in portrait, and recycles
                // the original once the rotated copy exists.
                m.setRotate(90, photo.getWidth(), photo.getHeight());
                Bitmap bm2 = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
                photo.recycle();
                photo = bm2;
            }
            avatar.setImageBitmap(photo);
            // The possibly rotated bitmap replaces the camera file at avatarPath.
            saveFileToSdcard(photo);
        }
        // After any result other than RESULT_OK, a cancelled pick or photo drops avatarPath,
        // whose file was deleted before the picker opened; defaultPath is left unchanged.
        if (resultCode != Activity.RESULT_OK) {//出错  
            if (requestCode != 3) {
                avatarPath = null;
            }
            return;  
        } else {  
            switch (requestCode) {
                case 0:
                        // A successful photo is taken over only if the camera actually wrote the
                        // reserved file; the crop then runs on it with request code 3.
                        File temp = new File(Global.getPath(defaultPath));
                        if (temp.exists()) {
                            avatarPath = defaultPath;
                            startPhotoZoom(Uri.fromFile(temp));
                            defaultPath = null;
                        }else{
                            avatarPath = null;
                        }
                    break;
                case 2:
                    // 提取图片
                    if (data != null) {
                        // Gallery results go through setPicImageToView, which handles both a file
                        // result and a content Uri.
                        setPicImageToView(data);
                    }
                    break;
                case 3:
                    // 提取图片
                    if (data != null) {
                        // Crop results carry the cropped bitmap in their extras.
                        setPicToView(data);
                    }
                    break;
                default:  
            }  
        }  
    }
    /**
     * Asks for a square 150 by 150 crop returned as data, which case 3 hands to setPicToView; a
     * cancelled crop keeps the uncropped photo.
     */
    public void startPhotoZoom(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 裁剪框的比例，1：1
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);

        // 开启一个带有返回值的Activity，请求码为3
        startActivityForResult(intent, 3);
    }
    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Intent picdata) {
        // With no extras nothing is shown or saved, and avatarPath keeps the camera file.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            avatar.setImageBitmap(photo);
            saveFileToSdcard(photo);
        }
    }

    /**
     * Without a Uri the picker is expected to have written the reserved file, which is shown
     * directly; with a Uri the image is decoded from the content resolver and saved to the
     * reserved name.
     */
    private void setPicImageToView(Intent picdata) {
        Log.e("tag", "picdata == " + picdata);
        Log.e("tag", "picdata.getData() == " + picdata.getData());
        // This path only displays the file; it is not re-encoded, because it already sits at the
        // reserved name.
        if(picdata.getData() == null){
            File temp = new File(Global.getPath(defaultPath));
            if (temp.exists()) {//文件存在则直接显示
                avatarPath = defaultPath;
                Bitmap photo = BitmapFactory.decodeFile(Global.getPath(defaultPath));
                avatar.setImageBitmap(photo);
                defaultPath = null;
            }else{
                avatarPath = null;
            }
        }else{
            // 通过返回的结果Uri加载图片
            Uri uri = picdata.getData();
            ContentResolver cr = getActivity().getContentResolver();
            try {
                InputStream in = cr.openInputStream(uri);
                Bitmap photo = BitmapFactory.decodeStream(in);
                in.close();
                if (photo != null) {
                    // avatarPath must be set before saveFileToSdcard, which writes to that name.
                    avatarPath = defaultPath;
                    avatar.setImageBitmap(photo);
                    saveFileToSdcard(photo);
                    defaultPath = null;
                }else{
                    // A Uri that does not decode to a bitmap leaves no pending avatar, so commit
                    // keeps the old one.
                    avatarPath = null;
                }
            } catch (IOException e) {
                // After an I/O error avatarPath and defaultPath keep their values.
                Log.e("Exception", e.getMessage(), e);
            }
        }
    }

    /**
     * Writes the bitmap to the avatarPath file, replacing its contents; PNG is lossless, so the
     * quality value 90 has no effect. Errors are only printed.
     */
    private void saveFileToSdcard(Bitmap photo) {
        try {
            FileOutputStream out = new FileOutputStream(Global.getPath(avatarPath));
            photo.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the file of the pending avatar, if any, before a new one is taken; the result of
     * delete is not checked.
     */
    private void deleteFile() {
        if (avatarPath != null) {
            File delFile = new File(Global.getPath(avatarPath));
            if (delFile.exists()) {
                Log.i("PATH", delFile.getAbsolutePath());
                delFile.delete();
            }
        }
    }
    //设置当前选中的年月日
    private void setData(String birth){
        String year = birth.substring(0, birth.indexOf("年"));
        String month = birth.substring(birth.indexOf("年") + 1, birth.indexOf("月"));
        String day = birth.substring(birth.indexOf("月") + 1, birth.indexOf("日"));
        this._year = Integer.valueOf(year);
        this._month = Integer.valueOf(month) - 1;
        this._day = Integer.valueOf(day);
    }

}
