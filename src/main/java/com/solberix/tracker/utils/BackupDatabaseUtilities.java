package com.solberix.tracker.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the SQLite file of a zip backup: table periods (yyyymmdd, type) and table notes
 * (yyyymmdd, sex, comment, weight, temperature, symptom, mood). Each day found in either table
 * becomes one Bean.
 */
public class BackupDatabaseUtilities {
	private static final String QUERY = "SELECT d.yyyymmdd, p.type, n.sex, n.comment, n.weight, n.temperature, n.symptom, n.mood"
			+ " FROM (SELECT yyyymmdd FROM periods UNION SELECT yyyymmdd FROM notes) d"
			+ " LEFT JOIN periods p ON p.yyyymmdd = d.yyyymmdd LEFT JOIN notes n ON n.yyyymmdd = d.yyyymmdd ORDER BY d.yyyymmdd";

	private SQLiteDatabase database;

	public BackupDatabaseUtilities(Context context, String dir, String dbFile) throws IOException {
		File file = new File(dir, dbFile);
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		try {
			database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// A file that is no database is reported as corrupt by getAllBackupData.
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file cannot be read as a backup.
	 */
	public ArrayList<Bean> getAllBackupData() {
		if (database == null) {
			return null;
		}
		ArrayList<Bean> list = new ArrayList<Bean>();
		try (Cursor c = database.rawQuery(QUERY, null)) {
			while (c.moveToNext()) {
				list.add(new Bean(c.getInt(0), c.isNull(1) ? -1 : c.getInt(1), c.getInt(2), text(c, 3), c.getFloat(4),
						c.getFloat(5), text(c, 6), text(c, 7)));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	private static String text(Cursor c, int column) {
		return c.isNull(column) ? "" : c.getString(column);
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * One day of the backup. type is -1 when the day has no period entry.
	 */
	public static class Bean {
		private final int date;
		private final int type;
		private final int sex;
		private final String comment;
		private final float weight;
		private final float temperature;
		private final String symptom;
		private final String mood;

		Bean(int date, int type, int sex, String comment, float weight, float temperature, String symptom, String mood) {
			this.date = date;
			this.type = type;
			this.sex = sex;
			this.comment = comment;
			this.weight = weight;
			this.temperature = temperature;
			this.symptom = symptom;
			this.mood = mood;
		}

		public int getDate() {
			return date;
		}

		public int getType() {
			return type;
		}

		public int isSex() {
			return sex;
		}

		public String getComment() {
			return comment;
		}

		public float getWeight() {
			return weight;
		}

		public float getTemperature() {
			return temperature;
		}

		public String getSymptom() {
			return symptom;
		}

		public String getMood() {
			return mood;
		}
	}
}
