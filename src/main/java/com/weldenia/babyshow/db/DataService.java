/*
 * Wraps the local SQLite database behind one method per query or write. Each method gets a
 * database from the shared DatabaseHelper, runs raw SQL, maps cursor rows onto model objects, and
 * closes the cursor and database before returning. Dates are stored in the tables as yyyy-MM-dd
 * text and handed to callers as yyyy年MM月dd日. Read methods convert stored text to that display
 * pattern, and write methods parse it back, so callers must pass dates in the display pattern or
 * get a ParseException. The dictionary, growth-standard, vaccine and hospital tables are only read
 * here, while profile, bodymessage and dairy rows are also written.
 */
package com.weldenia.babyshow.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldenia.babyshow.model.BodyMessage;
import com.weldenia.babyshow.model.City;
import com.weldenia.babyshow.model.DairyBean;
import com.weldenia.babyshow.model.Hospital;
import com.weldenia.babyshow.model.Profile;
import com.weldenia.babyshow.model.ReferenceBodyMessage;
import com.weldenia.babyshow.model.VaccineBean;
import com.weldenia.babyshow.model.YingYu;
import com.weldenia.babyshow.util.CityComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataService {

	private Context context;
	/**
	 * Created once in the constructor and used by every method; each method asks it for a database
	 * and closes that database itself before returning.
	 */
	private DatabaseHelper databaseHelper;

	/**
	 * Closes the shared helper once the caller has finished using this service.
	 */
	public void close() {
		databaseHelper.close();
	}

	public DataService(Context context) {
		this.context = context;
		databaseHelper = new DatabaseHelper(this.context);
	}

	/**
	 * Returns every dictionary row in whatever order SQLite yields them, since the query has no
	 * ORDER BY; an empty table gives an empty list.
	 */
	public List<YingYu> qryDictionary() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM dictionary", new String[] {});
		List<YingYu> arrayList = new ArrayList<YingYu>();
		while (cursor.moveToNext()) {
			YingYu yingYu = new YingYu();
			// Columns are looked up by name on each row, so the column order of the table does not
			// matter to the mapping.
			String letter = cursor.getString(cursor.getColumnIndex("letter"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String categories = cursor.getString(cursor.getColumnIndex("categories"));
			String definition = cursor.getString(cursor.getColumnIndex("definition"));
			String story = cursor.getString(cursor.getColumnIndex("story"));
			String comment = cursor.getString(cursor.getColumnIndex("comment"));
			String solution = cursor.getString(cursor.getColumnIndex("solution"));
			String tips = cursor.getString(cursor.getColumnIndex("comment"));

			yingYu.setCategories(categories);
			yingYu.setComment(comment);
			yingYu.setLetter(letter);
			yingYu.setStory(story);
			yingYu.setDefinition(definition);
			yingYu.setSolution(solution);
			yingYu.setTips(tips);
			yingYu.setName(name);
			arrayList.add(yingYu);
		}
		cursor.close();
		db.close();
		return arrayList;
	}

	/**
	 * Filters in Java rather than SQL: every row is read, its keywords column is split into
	 * tokens, and the row is kept when any token occurs inside the caller's keyword. The keyword
	 * must be non-null.
	 */
	public List<YingYu> qryDictionaryByKeywords(String keyword) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM dictionary", new String[] {});
		List<YingYu> arrayList = new ArrayList<YingYu>();
		while (cursor.moveToNext()) {
			boolean isHave = false;
			String keywords = cursor.getString(cursor.getColumnIndex("keywords"));
			// The bar is escaped because split takes a regular expression, where a bare | would
			// split the text between every character.
			String[] keys = keywords.split("\\|");
			for (int i = 0; i < keys.length; i++) {
				// The stored token is searched for inside the input, not the reverse, so with
				// keywords cough|fever the input "baby fever" matches while "fev" does not. An
				// empty token, as from a doubled bar, is found at index 0 of any input and so
				// matches everything.
				if (keyword.indexOf(keys[i]) != -1) {
					isHave = true;
				}
			}
			if (isHave) {
				String letter = cursor.getString(cursor.getColumnIndex("letter"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String categories = cursor.getString(cursor.getColumnIndex("categories"));
				String definition = cursor.getString(cursor.getColumnIndex("definition"));
				String story = cursor.getString(cursor.getColumnIndex("story"));
				String comment = cursor.getString(cursor.getColumnIndex("comment"));
				String solution = cursor.getString(cursor.getColumnIndex("solution"));
				String tips = cursor.getString(cursor.getColumnIndex("comment"));
				YingYu yingYu = new YingYu();
				yingYu.setCategories(categories);
				yingYu.setComment(comment);
				yingYu.setLetter(letter);
				yingYu.setStory(story);
				yingYu.setDefinition(definition);
				yingYu.setSolution(solution);
				yingYu.setTips(tips);
				yingYu.setName(name);
				arrayList.add(yingYu);
			}

		}
		cursor.close();
		db.close();
		return arrayList;
	}

	
	/**
	 * Returns rows whose categories text contains the given category anywhere, mapped the same way
	 * as the full dictionary list.
	 */
	public List<YingYu> qryDictionaryByCategory(String category) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Wrapping the argument in % turns the bound parameter into a contains-test; any % or _
		// inside the argument still acts as a LIKE wildcard.
		Cursor cursor = db.rawQuery("SELECT * FROM dictionary where categories like ?", new String[] { "%" + category + "%" });
		List<YingYu> arrayList = new ArrayList<YingYu>();
		while (cursor.moveToNext()) {

			YingYu yingYu = new YingYu();
			String letter = cursor.getString(cursor.getColumnIndex("letter"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String categories = cursor.getString(cursor.getColumnIndex("categories"));
			String definition = cursor.getString(cursor.getColumnIndex("definition"));
			String story = cursor.getString(cursor.getColumnIndex("story"));
			String comment = cursor.getString(cursor.getColumnIndex("comment"));
			String solution = cursor.getString(cursor.getColumnIndex("solution"));
			String tips = cursor.getString(cursor.getColumnIndex("comment"));
			yingYu.setCategories(categories);
			yingYu.setComment(comment);
			yingYu.setLetter(letter);
			yingYu.setStory(story);
			yingYu.setDefinition(definition);
			yingYu.setSolution(solution);
			yingYu.setTips(tips);
			yingYu.setName(name);
			arrayList.add(yingYu);

		}
		cursor.close();
		db.close();
		return arrayList;
	}

	/**
	 * Contains-match on the name column; SQLite's LIKE ignores case for ASCII letters by default,
	 * so "ab" also finds "AB".
	 */
	public List<YingYu> searchDictionary(String keywords) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM dictionary where name like ?", new String[] { "%" + keywords + "%" });
		List<YingYu> arrayList = new ArrayList<YingYu>();
		while (cursor.moveToNext()) {

			YingYu yingYu = new YingYu();
			String letter = cursor.getString(cursor.getColumnIndex("letter"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String categories = cursor.getString(cursor.getColumnIndex("categories"));
			String definition = cursor.getString(cursor.getColumnIndex("definition"));
			String story = cursor.getString(cursor.getColumnIndex("story"));
			String comment = cursor.getString(cursor.getColumnIndex("comment"));
			String solution = cursor.getString(cursor.getColumnIndex("solution"));
			String tips = cursor.getString(cursor.getColumnIndex("comment"));
			yingYu.setCategories(categories);
			yingYu.setComment(comment);
			yingYu.setLetter(letter);
			yingYu.setStory(story);
			yingYu.setDefinition(definition);
			yingYu.setSolution(solution);
			yingYu.setTips(tips);
			yingYu.setName(name);
			arrayList.add(yingYu);

		}
		cursor.close();
		db.close();
		return arrayList;
	}

	/**
	 * Exact name match. Only the first matching row is mapped, and null is returned when no row
	 * has that name.
	 */
	public YingYu qryDictionaryByName(String names) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM dictionary where name = ?", new String[] { names });
		YingYu yingYu = null;
		if (cursor.moveToFirst()) {
			yingYu = new YingYu();
			String letter = cursor.getString(cursor.getColumnIndex("letter"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String categories = cursor.getString(cursor.getColumnIndex("categories"));
			String definition = cursor.getString(cursor.getColumnIndex("definition"));
			String story = cursor.getString(cursor.getColumnIndex("story"));
			String comment = cursor.getString(cursor.getColumnIndex("comment"));
			String solution = cursor.getString(cursor.getColumnIndex("solution"));
			String tips = cursor.getString(cursor.getColumnIndex("comment"));
			yingYu.setCategories(categories);
			yingYu.setComment(comment);
			yingYu.setLetter(letter);
			yingYu.setStory(story);
			yingYu.setDefinition(definition);
			yingYu.setSolution(solution);
			yingYu.setTips(tips);
			yingYu.setName(name);
		}
		cursor.close();
		db.close();
		return yingYu;
	}

	/**
	 * Returns all body records oldest first. Ordering by timeData text is chronological because
	 * yyyy-MM-dd is fixed-width and zero-padded, so string order equals date order.
	 */
	public List<BodyMessage> qryBodyMessageList() throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT uid,timeData,height,weight,synced FROM bodymessage order by timeData", new String[] {});
		List<BodyMessage> arrayList = new ArrayList<BodyMessage>();
		while (cursor.moveToNext()) {
			BodyMessage bodyMessage = new BodyMessage();
			String uid = cursor.getString(cursor.getColumnIndex("uid"));
			String timeData = cursor.getString(cursor.getColumnIndex("timeData"));
			float height = cursor.getFloat(cursor.getColumnIndex("height"));
			float weight = cursor.getFloat(cursor.getColumnIndex("weight"));

			String synced = cursor.getString(cursor.getColumnIndex("synced"));

			bodyMessage.setUid(uid);
			// The stored yyyy-MM-dd value is reformatted into the display pattern; a stored value
			// in any other form makes parse throw ParseException.
			bodyMessage.setTimeData(sdf1.format(sdf2.parse(timeData)));
			bodyMessage.setHeight(height);
			bodyMessage.setWeight(weight);

			bodyMessage.setSynced(synced);
			arrayList.add(bodyMessage);
		}
		cursor.close();
		db.close();
		return arrayList;
	}

	/**
	 * Returns the timeData of the first row SQLite yields, converted to the display pattern. There
	 * is no ORDER BY, so this is not guaranteed to be the earliest date.
	 */
	public String qryBodyMessageinitDate() throws ParseException {
		String timedata = "";
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT uid,timeData,height,weight,synced FROM bodymessage", new String[] {});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			timedata = cursor.getString(cursor.getColumnIndex("timeData"));
		}
		cursor.close();
		db.close();

		return sdf1.format(sdf2.parse(timedata));
	}

	/**
	 * isMan chooses which pair of columns, man or women, is read from the summary standard table;
	 * both branches build the same kind of list.
	 */
	public List<ReferenceBodyMessage> qryReferenceBodyMessageList(boolean isMan) throws ParseException {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		if (isMan) {
			Cursor cursor = db.rawQuery("SELECT age,manWeight,manHeight FROM bodymessageStandard", new String[] {});
			List<ReferenceBodyMessage> arrayList = new ArrayList<ReferenceBodyMessage>();
			while (cursor.moveToNext()) {
				ReferenceBodyMessage bodyMessage = new ReferenceBodyMessage();

				int age = cursor.getInt(cursor.getColumnIndex("age"));
				// The age value is multiplied by 30 to get the day number, so age 6 becomes
				// dayNumber 180.
				int dayNumber = age * 30;
				float height = cursor.getFloat(cursor.getColumnIndex("manHeight"));
				float weight = cursor.getFloat(cursor.getColumnIndex("manWeight"));

				bodyMessage.setDayNumber(dayNumber);
				bodyMessage.setHeight(height);
				bodyMessage.setWeight(weight);
				arrayList.add(bodyMessage);
			}
			cursor.close();
			db.close();
			return arrayList;
		} else {
			Cursor cursor = db.rawQuery("SELECT age,womenWeight,womenHeight FROM bodymessageStandard", new String[] {});
			List<ReferenceBodyMessage> arrayList = new ArrayList<ReferenceBodyMessage>();
			while (cursor.moveToNext()) {
				ReferenceBodyMessage bodyMessage = new ReferenceBodyMessage();

				int age = cursor.getInt(cursor.getColumnIndex("age"));
				int dayNumber = age * 30;
				float height = cursor.getFloat(cursor.getColumnIndex("womenHeight"));
				float weight = cursor.getFloat(cursor.getColumnIndex("womenWeight"));
				bodyMessage.setDayNumber(dayNumber);
				bodyMessage.setHeight(height);
				bodyMessage.setWeight(weight);
				arrayList.add(bodyMessage);
			}
			cursor.close();
			db.close();
			return arrayList;
		}
	}

	/**
	 * Same mapping as the summary method, but reads the detail standard table.
	 */
	public List<ReferenceBodyMessage> qryReferenceBodyMessageDetailList(boolean isMan) throws ParseException {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		if (isMan) {
			Cursor cursor = db.rawQuery("SELECT age,manWeight,manHeight FROM bodymessageStandardDetail", new String[] {});
			List<ReferenceBodyMessage> arrayList = new ArrayList<ReferenceBodyMessage>();
			while (cursor.moveToNext()) {
				ReferenceBodyMessage bodyMessage = new ReferenceBodyMessage();

				int age = cursor.getInt(cursor.getColumnIndex("age"));
				// Unlike the summary table, age is used unchanged as the day number, so age 6
				// stays 6.
				int dayNumber = age;
				float height = cursor.getFloat(cursor.getColumnIndex("manHeight"));
				float weight = cursor.getFloat(cursor.getColumnIndex("manWeight"));

				bodyMessage.setDayNumber(dayNumber);
				bodyMessage.setHeight(height);
				bodyMessage.setWeight(weight);
				arrayList.add(bodyMessage);
			}
			cursor.close();
			db.close();
			return arrayList;
		} else {
			Cursor cursor = db.rawQuery("SELECT age,womenWeight,womenHeight FROM bodymessageStandardDetail", new String[] {});
			List<ReferenceBodyMessage> arrayList = new ArrayList<ReferenceBodyMessage>();
			while (cursor.moveToNext()) {
				ReferenceBodyMessage bodyMessage = new ReferenceBodyMessage();

				int age = cursor.getInt(cursor.getColumnIndex("age"));
				int dayNumber = age;
				float height = cursor.getFloat(cursor.getColumnIndex("womenHeight"));
				float weight = cursor.getFloat(cursor.getColumnIndex("womenWeight"));
				bodyMessage.setDayNumber(dayNumber);
				bodyMessage.setHeight(height);
				bodyMessage.setWeight(weight);
				arrayList.add(bodyMessage);
			}
			cursor.close();
			db.close();
			return arrayList;
		}
	}

	/**
	 * Looks up one profile by id and returns null when none exists. The id set on the result is
	 * the argument itself; birth and startTime are converted to the display pattern.
	 */
	public Profile qryProfileById(String id) throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id,email,startTime,name,gender,birth,synced,avatar FROM profile where id=?", new String[] { id });
		Profile profile = null;
		if (cursor.moveToFirst()) {
			profile = new Profile();
			String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
			String birth = cursor.getString(cursor.getColumnIndex("birth"));
			String synced = cursor.getString(cursor.getColumnIndex("synced"));
			String email = cursor.getString(cursor.getColumnIndex("email"));
			String gender = cursor.getString(cursor.getColumnIndex("gender"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
			profile.setAvatar(avatar);
			profile.setEmail(email);
			profile.setGender(gender);
			profile.setName(name);
			profile.setId(id);
			profile.setBirth(sdf1.format(sdf2.parse(birth)));
			profile.setStartTime(sdf1.format(sdf2.parse(startTime)));
			profile.setSynced(synced);

		}
		cursor.close();
		db.close();
		return profile;

	}
	
	/**
	 * count(id) counts rows with a non-null id, so the result is true exactly when at least one
	 * such profile row exists.
	 */
	public boolean hasProfile() throws ParseException {
		boolean flag = false;
		int count = 0;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT count(id) as count FROM profile", new String[] {});
		if (cursor.moveToFirst()) {
			 count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		db.close();
		if(count > 0){
			flag = true ;
		}
		return flag ;
	}

	/**
	 * When flag is true, the row with the same id and email is deleted first, so the following
	 * insert acts as a replace; when false, the insert runs on its own.
	 */
	public void saveProfile(Profile profile,boolean flag) throws ParseException {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
		if(flag){
			db.execSQL("delete from profile where id = ? and email=?", new Object[] { profile.getId(),profile.getEmail() });
		}
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		// synced is written as false on every insert, whatever the profile carries. Both dates are
		// parsed from the display pattern back into yyyy-MM-dd before storage.
		db.execSQL("insert into profile(id,email,startTime,name,gender,birth,synced,avatar) values(?,?,?,?,?,?,?,?)", new Object[] {
				profile.getId(), profile.getEmail(), sdf2.format(sdf1.parse(profile.getStartTime())), profile.getName(), profile.getGender(),
				sdf2.format(sdf1.parse(profile.getBirth())), false, profile.getAvatar() });
		db.close();
	}

	/**
	 * Both id and email must match, so a row with the same id but a different email is left in
	 * place.
	 */
	public void delProfile(Profile profile) throws ParseException {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from profile where id = ? and email=?", new Object[] { profile.getId(), profile.getEmail() });
		db.close();
	}

	/**
	 * Rewrites every editable column of the row matching both id and email, storing the given
	 * synced flag; if no row matches, nothing changes.
	 */
	public void updateProfile(Profile profile, boolean synced) throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("update profile set startTime=?,name=?,gender=?,birth=?,synced=?,avatar=? where id=? and email=?",
				new Object[] { sdf2.format(sdf1.parse(profile.getStartTime())), profile.getName(), profile.getGender(),
						sdf2.format(sdf1.parse(profile.getBirth())), synced, profile.getAvatar(), profile.getId(), profile.getEmail() });
		db.close();
	}

	/**
	 * Upsert keyed by uid plus date. The display-pattern date is converted to storage form, looked
	 * up, and then the existing row's height, weight and synced are updated, or a new row is
	 * inserted.
	 */
	public void saveOrUpdateBodyMessage(BodyMessage bodyMessage, boolean synced) throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SQLiteDatabase qdb = databaseHelper.getReadableDatabase();
		Cursor cursor = qdb.rawQuery("SELECT  uid FROM bodymessage where uid=? and timeData=?",
				new String[] { bodyMessage.getUid(), sdf2.format(sdf1.parse(bodyMessage.getTimeData())) });
		// getCount makes the query run, so the existence check is settled before either write
		// starts.
		if (cursor.getCount() > 0) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.execSQL("update bodymessage set height=?,weight=?,synced=? where uid=? and timeData=?", new Object[] { bodyMessage.getHeight(),
					bodyMessage.getWeight(), synced, bodyMessage.getUid(), sdf2.format(sdf1.parse(bodyMessage.getTimeData())) });
			db.close();
		} else {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.execSQL("insert into bodymessage(uid,timeData,height,weight,synced) values(?,?,?,?,?)", new Object[] { bodyMessage.getUid(),
					sdf2.format(sdf1.parse(bodyMessage.getTimeData())), bodyMessage.getHeight(), bodyMessage.getWeight(), synced });
			db.close();
		}
		cursor.close();
		qdb.close();
	}

	/**
	 * Saves a record whose date may have changed from oldDate. If a row already exists at the new
	 * date, it is updated; otherwise the row at oldDate is moved to the new date. In both cases,
	 * every earlier row for that uid is then removed.
	 */
	public void saveOrUpdateBodyMessageByTimeData(String oldDate,BodyMessage bodyMessage, boolean synced) throws ParseException {
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SQLiteDatabase qdb = databaseHelper.getReadableDatabase();
		Cursor cursor = qdb.rawQuery("SELECT  uid FROM bodymessage where uid=? and timeData=?",
				new String[] { bodyMessage.getUid(), sdf2.format(sdf1.parse(bodyMessage.getTimeData())) });
		if (cursor.getCount() > 0) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.execSQL("update bodymessage set height=?,weight=?,synced=? where uid=? and timeData=?", new Object[] { bodyMessage.getHeight(),
					bodyMessage.getWeight(), synced, bodyMessage.getUid(), sdf2.format(sdf1.parse(bodyMessage.getTimeData())) });
			// Deletes this uid's rows dated before the new date; the < comparison on yyyy-MM-dd
			// text is chronological for the same fixed-width reason as the sort.
			db.execSQL("delete from bodymessage where uid=? and timeData<?", new Object[] { bodyMessage.getUid(), sdf2.format(sdf1.parse(bodyMessage.getTimeData())) });
			db.close();
		} else {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// Moves the row at oldDate to the new date while updating its values. If no row has
			// oldDate, nothing is changed and nothing is inserted.
			db.execSQL("update bodymessage set height=?,weight=?,synced=?,timeData=? where uid=? and timeData=?", new Object[] { bodyMessage.getHeight(),
					bodyMessage.getWeight(), synced, sdf2.format(sdf1.parse(bodyMessage.getTimeData())),bodyMessage.getUid(),sdf2.format(sdf1.parse(oldDate)) });
			// Same pruning as the other branch, so after either path no row for this uid is dated
			// before the saved date.
			db.execSQL("delete from bodymessage where uid=? and timeData<?", new Object[] { bodyMessage.getUid(), sdf2.format(sdf1.parse(bodyMessage.getTimeData())) });

			db.close();
		}
		cursor.close();
		qdb.close();
	}
	
	/**
	 * title holds a yyyy-MM-dd date, so ordering by title descending lists the newest entries
	 * first, and entries on the same date fall back to id descending.
	 */
	public List<DairyBean> qryDairyList() throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id,title,type,content,picture,gif,audio FROM dairy order by title desc,id desc", new String[] {});
		List<DairyBean> arrayList = new ArrayList<DairyBean>();
		while (cursor.moveToNext()) {
			DairyBean dairy = new DairyBean();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String picture = cursor.getString(cursor.getColumnIndex("picture"));
			String gif = cursor.getString(cursor.getColumnIndex("gif"));
			String audio = cursor.getString(cursor.getColumnIndex("audio"));
			dairy.setId(id);
			// The stored date in title is returned in the display pattern.
			dairy.setTitle(sdf1.format(sdf2.parse(title)));
			dairy.setType(type);
			dairy.setContent(content);
			dairy.setPicture(picture);
			dairy.setGif(gif);
			dairy.setAudio(audio);
			arrayList.add(dairy);
		}
		cursor.close();
		db.close();
		return arrayList;
	}

	/**
	 * Inserts one entry with title parsed from the display pattern into storage form; a title in
	 * any other form throws ParseException before anything is written.
	 */
	public void saveDairy(DairyBean dairyBean, boolean synced) throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("insert into dairy(id,title,type,content,picture,gif,audio,synced) values(?,?,?,?,?,?,?,?)", new Object[] { dairyBean.getId(),
				sdf2.format(sdf1.parse(dairyBean.getTitle())), dairyBean.getType(), dairyBean.getContent(), dairyBean.getPicture(),
				dairyBean.getGif(), dairyBean.getAudio(), synced });
		db.close();
	}

	/**
	 * Deletes by id alone; the other fields of the bean are not consulted.
	 */
	public void deleteDairy(DairyBean dairyBean) throws ParseException {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from dairy where id = ?", new Object[] { dairyBean.getId() });
		db.close();
	}
	
	/**
	 * Maps every vaccine row as stored; time and displayTime are copied as plain text with no date
	 * conversion.
	 */
	public List<VaccineBean> qryVaccine() throws ParseException {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM vaccine", new String[] {});
		List<VaccineBean> arrayList = new ArrayList<VaccineBean>();
		while (cursor.moveToNext()) {
			VaccineBean vaccineBean = new VaccineBean();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String displayTime = cursor.getString(cursor.getColumnIndex("displayTime"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			vaccineBean.setId(id);
			vaccineBean.setTime(time);
			vaccineBean.setDisplayTime(displayTime);
			vaccineBean.setName(name);
			arrayList.add(vaccineBean);
		}
		cursor.close();
		db.close();
		return arrayList;
	}
	
	/**
	 * GROUP BY city yields one row per distinct city. The letter comes from one row of each group,
	 * chosen by SQLite, since letter is not aggregated.
	 */
	public List<City> qryCity() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT letter,city FROM hospital GROUP BY city", new String[] {});
		List<City> arrayList = new ArrayList<City>();
		while (cursor.moveToNext()) {

			City city = new City();
			String letter = cursor.getString(cursor.getColumnIndex("letter"));
			String cityName = cursor.getString(cursor.getColumnIndex("city"));
			city.setLetter(letter);
			city.setName(cityName);
			arrayList.add(city);
			// The list is re-sorted after each add, so it is in CityComparator order when
			// returned; no rows give an empty list.
			Collections.sort(arrayList, new CityComparator());
		}
		cursor.close();
		db.close();
		return arrayList;
	}

	
	/**
	 * Same as the unfiltered city list, but only cities whose name contains the keywords text are
	 * grouped and returned.
	 */
	public List<City> qryCity(String keywords) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT letter,city FROM hospital where city like ? GROUP BY city ", new String[] { "%" + keywords + "%"});
		List<City> arrayList = new ArrayList<City>();
		while (cursor.moveToNext()) {

			City city = new City();
			String letter = cursor.getString(cursor.getColumnIndex("letter"));
			String cityName = cursor.getString(cursor.getColumnIndex("city"));
			city.setLetter(letter);
			city.setName(cityName);
			arrayList.add(city);
			Collections.sort(arrayList, new CityComparator());
		}
		cursor.close();
		db.close();
		return arrayList;
	}

	/**
	 * Returns hospitals whose city contains the given text, so a short argument can match several
	 * cities.
	 */
	public List<Hospital> qryHospitalByCity(String city) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id,address,name,tel,latitude,longitude FROM hospital where city like ?", new String[] { "%" + city + "%"});
		List<Hospital> arrayList = new ArrayList<Hospital>();
		while (cursor.moveToNext()) {

			Hospital hospital = new Hospital();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String tel = cursor.getString(cursor.getColumnIndex("tel"));
			String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			// Rows whose name equals this literal are skipped and never reach the result list.
			if(!name.equals("无结果")){
			hospital.setId(id);
			hospital.setChineseName(name);
			hospital.setAddress(address);
			hospital.setTel(tel);
			// Latitude and longitude are stored as text and parsed here; non-numeric text throws
			// NumberFormatException and aborts the whole query.
			hospital.setLatitude(Double.valueOf(latitude));
			hospital.setLongitude(Double.valueOf(longitude));
			arrayList.add(hospital);
			}
		}
		cursor.close();
		db.close();
		return arrayList;
	}

}
