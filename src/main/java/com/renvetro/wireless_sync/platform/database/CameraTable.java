/*
 * Describes the camera table: each row holds a unique name string and an autoincrement _ID, and
 * getOnCreateCmd hands its create statement to the open helper.
 */
package com.renvetro.wireless_sync.platform.database;

import android.provider.BaseColumns;

public class CameraTable implements BaseTable {
	public static final String TABLE_NAME = "CameraTable";
	/**
	 * The UNIQUE name column lets Database.insertCamera read back an existing id when the same
	 * name is inserted again.
	 */
	public static final String CMD_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns._COUNT + " INTEGER,"
			+ Columns.NAME + " TEXT UNIQUE"
			+ ");";

	public interface Columns extends BaseColumns {
		public static final String NAME = "camera_table_name";
	};
	
	@Override
	public String[] getOnCreateCmd() {
		final String[] ret = { CMD_CREATE_TABLE };
		return ret;
	};

}
