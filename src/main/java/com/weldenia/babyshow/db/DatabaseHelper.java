/*
 * Creates the app database on first open from a bundled SQL script. The raw resource is split into
 * statements by a Scanner, and each non-blank statement runs through execSQL inside
 * SQLiteOpenHelper's creation step. The schema version is fixed at 1 and onUpgrade does nothing,
 * so the script runs only when the database file does not exist yet.
 */
package com.weldenia.babyshow.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldenia.babyshow.R;
import com.weldenia.babyshow.util.Global;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Opens Global.DATABASE_FILENAME. On first use the database is built by running the statements of
 * the raw resource R.raw.data (schema and reference data), each ending with ";" at a line end.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private Context context;

	public DatabaseHelper(Context context) {
		super(context, Global.DATABASE_FILENAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		InputStream in = context.getResources().openRawResource(R.raw.data);
		// A statement ends only where ";" is followed by optional whitespace and a newline, so in
		// "INSERT INTO a VALUES('1;2');\n" the inner ";" does not split it.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
		while (scanner.hasNext()) {
			String sql = scanner.next().trim();
			// Blank chunks, such as empty lines at the end of the script, are skipped.
			if (sql.length() > 0) {
				db.execSQL(sql);
			}
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
