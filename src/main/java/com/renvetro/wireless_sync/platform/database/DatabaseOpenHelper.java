/*
 * Opens the SQLite file under the given name at schema version 1, and builds the schema when the
 * file is first created. onCreate runs each table's create statements in array order: cameras,
 * formats, media, then the two tag tables. onUpgrade does nothing, so raising VERSION would reopen
 * an existing file without changing its tables.
 */
package com.renvetro.wireless_sync.platform.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static final boolean D = false;
	private static final String TAG = "DatabaseOpenHelper";
	
	public DatabaseOpenHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        BaseTable[] tables = {
        		new CameraTable(), 
        		new FormatsTable(), 
        		new MediaTable(),
        		new TagTeamTable(),
        		new TagPlayerTable(),
        };
        
		if (null != tables) {
			for (BaseTable table : tables) {
		        final String[] cmds = table.getOnCreateCmd();
		        if (null != cmds) {
		        	for (String cmd : cmds) {
						db.execSQL(cmd);
		        	}
		        }
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static final int VERSION = 1;
}
