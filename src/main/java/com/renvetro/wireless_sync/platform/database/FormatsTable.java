/*
 * Describes the SQLite table of recording formats. Each row ties a camera id to a mode name and
 * keeps a media total and a last date, and getOnCreateCmd hands the create statement to the open
 * helper.
 */
package com.renvetro.wireless_sync.platform.database;

import android.provider.BaseColumns;

public class FormatsTable implements BaseTable {
	public static final String TABLE_NAME = "FormatsTable";
	public static final String CMD_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns._COUNT + " INTEGER,"
			+ Columns.CAMERA_ID + " INTEGER,"
			+ Columns.MODE + " TEXT,"
			+ Columns.TOTAL + " INTEGER,"
			+ Columns.LAST_DATE + " TEXT"
			+ ");";

	/**
	 * Column names that Database uses in its queries; _ID and _COUNT come from BaseColumns.
	 * Nothing in the schema makes the pair of camera id and mode unique.
	 */
	public interface Columns extends BaseColumns {
		public static final String CAMERA_ID = "format_table_camera_id";
		public static final String MODE = "format_table_mode";
		public static final String TOTAL = "format_table_total";
		public static final String LAST_DATE = "format_table_last_date";
	};
	
	@Override
	public String[] getOnCreateCmd() {
		final String[] ret = { CMD_CREATE_TABLE };
		return ret;
	};


}
