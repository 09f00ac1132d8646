/*
 * Stores cameras, their recording formats and per-media records in one SQLite database, and runs
 * lookups, inserts, updates and deletes on them. Every public method is synchronized and follows
 * the same cycle: open the database through the helper, run one statement (or an insert followed
 * by a query), close the cursor and the database, then in finally close the helper and reset the
 * fields. The fields database, cursor and values are shared by all methods, so the lock lets only
 * one call use them at a time. Any SQLiteException reaches the caller as an IOException, and most
 * lookups return -1 or null when no row matches.
 */
package com.renvetro.wireless_sync.platform.database;

import static android.provider.BaseColumns._ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import com.renvetro.wireless_sync.platform.storage.ExternalStorage;

import java.io.File;
import java.io.IOException;

public class Database {
	private static final boolean D = false;
	private static final String TAG = "EVERIO Database";

	/**
	 * Relative directory passed with DB_NAME to ExternalStorage.getFile; the resulting path is
	 * used on API levels above 7.
	 */
	private static final String DIR = "Android/data/com.renvetro.wireless_sync/cache/";
	public static final String DB_NAME = "mediaDB";
	
	/**
	 * Opened again by every call and closed in each finally block, so no connection stays open
	 * between calls.
	 */
	private final DatabaseOpenHelper openHelper;
	/**
	 * Reused by every insert and update. It is cleared before it is filled and again in finally,
	 * so no column from an earlier call leaks into the next one.
	 */
	private final ContentValues values;
	/**
	 * Set during one synchronized call and reset to null before the call returns.
	 */
	private SQLiteDatabase database;
	private Cursor cursor;
	
	/**
	 * On API levels above 7, the database file lives at the path ExternalStorage.getFile returns
	 * for DIR and DB_NAME, and a null result stops construction with an IOException. On older
	 * levels the bare DB_NAME is passed, so the helper uses the context's own database location.
	 * The constructor opens nothing; the first access happens in a method call.
	 */
	public Database(Context context) throws IOException {
		if (Build.VERSION.SDK_INT > 7) {
			final File file = ExternalStorage.getFile(DIR, DB_NAME);
			if (null == file) {
				throw new IOException("file open error");
			}
			
			values = new ContentValues();
			openHelper = new DatabaseOpenHelper(context, file.toString());
			database = null;
			cursor = null;
		} else {
			values = new ContentValues();
			openHelper = new DatabaseOpenHelper(context, DB_NAME);
			database = null;
			cursor = null;
		}
	}

    /**
     * Reads the MediaTable row whose _ID is id and passes its index, datetime, duration, digest
     * count and thumbnail blob to data.set, with true as the last argument. If no row matches,
     * data is left as it was.
     */
    public synchronized void getMediaData(int id, boolean isAll, MediaData data) throws IOException {
    	// Arguments are bound as strings. Comparing them with an integer column still matches,
    	// because SQLite converts a bound value that has no affinity to the column's numeric
    	// affinity.
    	final String whereClause = _ID + " = ?";
		try {
	    	database = openHelper.getReadableDatabase();
	    	if (null != database) {
	    		cursor = database.query(
	    				"MediaTable", 
	    				new String[] {
	    					"media_table_index", 
	    					"media_table_duration", 
	    					"media_table_datetime", 
	    					"media_table_digest_count", 
	    					"media_table_thumbnail_data"
	    				}, 
	    				whereClause, new String[] { String.valueOf(id) }, 
	    				null, null, null, "1");

	    		// カーソルが検索できるかチェック
	    		if (   (null != cursor)
	    			&& (1 == cursor.getCount())
	    		) {
	    			// The query's LIMIT of 1 caps the count at 1, so a count of 1 means the row
	    			// was found.
	    			cursor.moveToFirst();
	        		final String datetime = cursor.getString(cursor.getColumnIndex("media_table_datetime"));
	        		final int index = cursor.getInt(cursor.getColumnIndex("media_table_index"));
	        		final int duration = cursor.getInt(cursor.getColumnIndex("media_table_duration"));
	        		final int count = cursor.getInt(cursor.getColumnIndex("media_table_digest_count"));
	        		final byte[] thumbnail = cursor.getBlob(cursor.getColumnIndex("media_table_thumbnail_data"));
	        		data.set(index, datetime, duration, count, thumbnail, true);
	    		}
	    		if (null != cursor) {
	    			cursor.close();
	    		}
	    		database.close();
	    	}
		} catch (SQLiteException e) {
			// SQLite errors are rethrown as IOException carrying only the exception's text, so
			// callers handle storage and database failures the same way.
			throw new IOException(e.toString());
		} finally {
	    	// Runs on success and on failure. Closing the helper releases the connection even when
	    	// the query threw, and nulling the fields keeps a stale cursor from reaching the next
	    	// call.
	    	openHelper.close();
	    	database = null;
	    	cursor = null;
		}
    }

    /**
     * Returns the _ID of the camera whose name column equals uuid, or -1 when there is none. The
     * name column is UNIQUE, so at most one row can match.
     */
    public synchronized int getCameraId(String uuid) throws IOException {
		int id = -1;
		try {
			database = openHelper.getReadableDatabase();
			final String whereClause = CameraTable.Columns.NAME + " = ?";
			if (null != database) {
				cursor = database.query(
						CameraTable.TABLE_NAME, 
						new String[] { _ID }, 
						whereClause, new String[] { uuid }, 
						null, null, null, "1");
				if (null != cursor) {
					if (1 == cursor.getCount()) {
						cursor.moveToFirst();
						id = cursor.getInt(cursor.getColumnIndex(_ID));
					}
					cursor.close();
				}
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			database = null;
			cursor = null;
		}
		return id;
	}

    /**
     * Adds a camera named uuid and gets its _ID by querying afterwards rather than from the
     * insert's result. Because the name column is UNIQUE, a uuid that already exists is rejected;
     * SQLiteDatabase.insert reports that by returning -1 instead of throwing. The follow-up query
     * then still finds the existing row, so the call returns that id either way. It returns -1
     * only when no row with that name can be read back.
     */
    public synchronized int insertCamera(String uuid) throws IOException {
		int id = -1;
		final String whereClause = CameraTable.Columns.NAME + " = ?";
		try {
			database = openHelper.getWritableDatabase();
			if (null != database) {
				values.clear();
				values.put(CameraTable.Columns.NAME, uuid);
				database.insert(CameraTable.TABLE_NAME, null, values);
				
				cursor = database.query(
						CameraTable.TABLE_NAME,
				 		new String[] { _ID }, 
						whereClause, new String[] { uuid }, 
						null, null, null, "1");
				if (null != cursor) {
					if (1 == cursor.getCount()) {
						cursor.moveToFirst();
						id = cursor.getInt(cursor.getColumnIndex(_ID));
					}
					cursor.close();
				}
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			values.clear();
			database = null;
			cursor = null;
		}
		return id;
	}

    /**
     * Removes the camera row with this _ID; an unknown id changes nothing. FormatsTable rows that
     * refer to the camera stay until deleteFormatFromCamera is called.
     */
    public synchronized void deleteCamera(int id) throws IOException {
		try {
			database = openHelper.getWritableDatabase();
			final String whereClause = _ID + " = ?";
			if (null != database) {
				database.delete(CameraTable.TABLE_NAME, whereClause, new String[] { String.valueOf(id) });
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			database = null;
		}
	}
	
    /**
     * Returns the mode strings of the FormatsTable rows whose _ID equals formatId, one array slot
     * per row, or null when no row matches. Because _ID is the table's autoincrement primary key,
     * the array holds at most one name.
     */
    public synchronized String[] getFormatNames(int formatId) throws IOException {
    	String[] names = null;
		try {
			database = openHelper.getReadableDatabase();
			final String whereClause = _ID + " = ?";
			if (null != database) {
				cursor = database.query(
						FormatsTable.TABLE_NAME, 
						new String[] { FormatsTable.Columns.MODE }, 
						whereClause, new String[] { String.valueOf(formatId) }, 
						null, null, null);
				if (null != cursor) {
					int count = cursor.getCount();
					if (0 < count) {
						names = new String[count];
						for (@SuppressWarnings("unused") String name : names) {
						}
					}
					if (null != names) {
						cursor.moveToFirst();
						// Fills the array in cursor order. The moveToNext check stops the loop if
						// the cursor runs out before count rows.
						for (int index = 0; index < count; ++index) {
							names[index] = cursor.getString(cursor.getColumnIndex(FormatsTable.Columns.MODE));
							if (false == cursor.moveToNext()) {
								break;
							}
						}
					}
					cursor.close();
				}
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			database = null;
			cursor = null;
		}
		return names;
	}

    /**
     * Finds the format row for a camera id and mode name and returns its _ID, or -1 when no row
     * has that pair.
     */
    public synchronized int getFormatId(int cameraId, String name) throws IOException {
		int id = -1;
		try {
			database = openHelper.getReadableDatabase();
    		final String whereClause = FormatsTable.Columns.CAMERA_ID + " = ? AND " + FormatsTable.Columns.MODE + " = ?";
    		if (null != database) {
    			cursor = database.query(
    					FormatsTable.TABLE_NAME, 
    					new String[] { _ID }, 
    					whereClause, new String[] { String.valueOf(cameraId), name },
    					null, null, null, "1");
        		if (1 == cursor.getCount()) {
        			cursor.moveToFirst();
        			id = cursor.getInt(cursor.getColumnIndex(_ID));
        			cursor.close();
        		}
    			database.close();
    		}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			database = null;
			cursor = null;
		}
		return id;
	}
	
    /**
     * Inserts a format row for cameraId and name, then reads back an _ID for that pair. The schema
     * does not make the pair unique, so every call adds a row. If the pair already existed, the
     * LIMIT 1 query may return the older row's id rather than the new one.
     */
    public synchronized int insertFormat(int cameraId, String name) throws IOException {
		int id = -1;
		try {
			database = openHelper.getWritableDatabase();
    		final String whereClause = FormatsTable.Columns.CAMERA_ID + " = ? AND " + FormatsTable.Columns.MODE + " = ?";
    		if (null != database) {
    			values.clear();
    			values.put(FormatsTable.Columns.CAMERA_ID, cameraId);
    			values.put(FormatsTable.Columns.MODE, name);
    			database.insert(FormatsTable.TABLE_NAME, null, values);
    			cursor = database.query(
    					FormatsTable.TABLE_NAME, 
    					new String[] { _ID }, 
    					whereClause, new String[] { String.valueOf(cameraId), name },
    					null, null, null, "1");
    			if (null != cursor) {
        			if (1 == cursor.getCount()) {
        				cursor.moveToFirst();
        				id = cursor.getInt(cursor.getColumnIndex(_ID));
        			}
        			cursor.close();
    			}
    			database.close();
    		}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			values.clear();
			database = null;
			cursor = null;
		}
		return id;
	}

    /**
     * Overwrites the total and last-date columns of the format with this _ID in one update; an
     * unknown id updates no rows and raises no error. A null lastDate stores NULL, after which
     * getFormatLastDate returns null.
     */
    public synchronized void updateFormatTotalInfo(int formatId, int total, String lastDate) throws IOException {
		try {
			database = openHelper.getWritableDatabase();
    		final String whereClause = _ID + " = ?";
			if (null != database) {
    			values.clear();
    			values.put(FormatsTable.Columns.TOTAL, total);
    			values.put(FormatsTable.Columns.LAST_DATE, lastDate);
				database.update(FormatsTable.TABLE_NAME, values, whereClause, new String[] { String.valueOf(formatId) });
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			values.clear();
			database = null;
		}
	}

    /**
     * Returns the stored last date of the format, or null when the row is missing or the column
     * holds NULL.
     */
    public synchronized String getFormatLastDate(int formatId) throws IOException {
		String date = null;
		final String whereClause = _ID + " = ?";
		try {
			database = openHelper.getReadableDatabase();
			if (null != database) {
	    		cursor = database.query(
	    				FormatsTable.TABLE_NAME, 
	    				new String[] { FormatsTable.Columns.LAST_DATE }, 
	    				whereClause, new String[] { String.valueOf(formatId) },
	    				null, null, null, "1");
        		if (null != cursor) {
        			if (1 == cursor.getCount()) {
        				cursor.moveToFirst();
        				date = cursor.getString(cursor.getColumnIndex(FormatsTable.Columns.LAST_DATE));
        			}
        			cursor.close();
        		}
	    		database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
	    	openHelper.close();
	    	database = null;
	    	cursor = null;
		}
		return date;
	}
	
    /**
     * Returns the total column of the format, or -1 when the row is missing. The value is whatever
     * updateFormatTotalInfo last stored, not a count of MediaTable rows.
     */
    public synchronized int getFormatMediaCount(int formatId) throws IOException {
		int count = -1;
		final String whereClause = _ID + " = ?";
		try {
			database = openHelper.getReadableDatabase();
			if (null != database) {
	    		cursor = database.query(
	    				FormatsTable.TABLE_NAME, 
	    				new String[] { FormatsTable.Columns.TOTAL }, 
	    				whereClause, new String[] { String.valueOf(formatId) }, 
	    				null, null, null, "1");
        		if (null != cursor) {
        			if (1 == cursor.getCount()) {
        				cursor.moveToFirst();
        				count = cursor.getInt(cursor.getColumnIndex(FormatsTable.Columns.TOTAL));
        			}
        			cursor.close();
        		}
	    		database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
	    	openHelper.close();
	    	database = null;
	    	cursor = null;
		}
		return count;
	}
	
    /**
     * Deletes one format row by _ID. Its MediaTable rows stay until deleteMediaInfoFromFormatId is
     * called with the same id.
     */
    public synchronized void deleteFormat(int formatId) throws IOException {
		try {
			database = openHelper.getWritableDatabase();
			final String whereClause = _ID + " = ?";
			if (null != database) {
				database.delete(FormatsTable.TABLE_NAME, whereClause, new String[] { String.valueOf(formatId) });
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			database = null;
		}
	}
	
    /**
     * Deletes every format row of the camera. The MediaTable rows of those formats are not touched
     * here.
     */
    public synchronized void deleteFormatFromCamera(int cameraId) throws IOException {
		try {
			database = openHelper.getWritableDatabase();
			final String whereClause = FormatsTable.Columns.CAMERA_ID + " = ?";
			if (null != database) {
				database.delete(FormatsTable.TABLE_NAME, whereClause, new String[] { String.valueOf(cameraId) });
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			database = null;
		}
	}
	
    /**
     * Maps a format id and a media index to the MediaTable row _ID, or -1 when no row has that
     * pair.
     */
    public synchronized int getMediaInfoId(int formatId, int index) throws IOException {
		int id = -1;
		try {
			database = openHelper.getReadableDatabase();
	    	final String whereClause = "media_table_format_id = ? AND media_table_index = ?";
			if (null != database) {
	    		cursor = database.query(
	    				"MediaTable",
	    				new String[] { _ID },
	    				whereClause, new String[] { String.valueOf(formatId), String.valueOf(index) }, 
	    				null, null, null, "1");
				if (null != cursor) {
					if (1 == cursor.getCount()) {
						cursor.moveToFirst();
						id = cursor.getInt(cursor.getColumnIndex(_ID));
					}
					cursor.close();
				}
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			database = null;
			cursor = null;
		}
		return id;
	}
	
    /**
     * Inserts a media row with format id, datetime, index and duration, and returns the _ID read
     * back for the format id and index pair. No thumbnail is written here;
     * updateMediaInfoThumbnail stores it later. If several rows share the pair, the LIMIT 1 query
     * returns one of them, which need not be the new row.
     */
    public synchronized int insertMediaInfo(int formatId, String datetime, int index, int duration) throws IOException {
		int id = -1;
    	final String whereClause = "media_table_format_id = ? AND media_table_index = ?";
		try {
			database = openHelper.getWritableDatabase();
			if (null != database) {
    			values.clear();
    			values.put("media_table_format_id", formatId);
    			values.put("media_table_datetime", datetime);
    			values.put("media_table_index", index);
    			values.put("media_table_duration", duration);
    			database.insert("MediaTable", null, values);
    			
    			cursor = database.query(
	    				"MediaTable",
	    				new String[] { _ID, "media_table_index" },
	    				whereClause, new String[] { String.valueOf(formatId), String.valueOf(index) }, 
	    				null, null, null, "1");
				if (null != cursor) {
					if (1 == cursor.getCount()) {
						cursor.moveToFirst();
						id = cursor.getInt(cursor.getColumnIndex(_ID));
					}
					cursor.close();
				}
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			values.clear();
			database = null;
			cursor = null;
		}
		return id;
	}

    /**
     * Sets the index of every media row in the format to -1. After updateMediaInfoIndex gives
     * current rows their indices, any row still at -1 was not renumbered.
     * deleteMediaInfoFromIndex(-1) removes such rows, but it matches -1 in every format.
     */
    public synchronized void initMediaInfoIndex(int formatId, int index) throws IOException {
		try {
			database = openHelper.getWritableDatabase();
    		final String whereClause = "media_table_format_id = ?";
			if (null != database) {
    			values.clear();
    			values.put("media_table_index", -1);
				database.update("MediaTable", values, whereClause, new String[] { String.valueOf(formatId) });
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			values.clear();
			database = null;
		}
	}

    /**
     * Sets the index of one media row by _ID. It does not check whether another row of the same
     * format already has that index.
     */
    public synchronized void updateMediaInfoIndex(int id, int index) throws IOException {
		try {
			database = openHelper.getWritableDatabase();
    		final String whereClause = _ID + " = ?";
			if (null != database) {
    			values.clear();
    			values.put("media_table_index", index);
				database.update("MediaTable", values, whereClause, new String[] { String.valueOf(id) });
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			values.clear();
			database = null;
		}
	}

    /**
     * Returns the _IDs of all media rows in the format, ordered by index from highest to lowest.
     * For indices 3, 7 and 5, the ids come back in the order of 7, 5, 3, and rows reset to -1 come
     * last. No matching rows give an empty array, because a count of 0 skips the loop; null comes
     * back only when the database or the cursor could not be obtained.
     */
    public synchronized int[] getMediaInfoIdArray(int formatId) throws IOException {
		int[] ids = null;
		final String whereClause = "media_table_format_id = ?";
		final String orderBy = "media_table_index DESC";
		try {
			database = openHelper.getReadableDatabase();
			if (null != database) {
	    		cursor = database.query(
	    				"MediaTable", 
	    				new String[] { _ID }, 
	    				whereClause, new String[] { String.valueOf(formatId) }, 
	    				null, null, orderBy, null);
				if (null != cursor) {
					int count = cursor.getCount();
    				ids = new int[count];
    				cursor.moveToFirst();
					for (int index = 0; index < count; ++index) {
						ids[index] = cursor.getInt(cursor.getColumnIndex(_ID));
						if (false == cursor.moveToNext()) {
							break;
						}
					}
    				cursor.close();
				}
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
	    	openHelper.close();
	    	database = null;
	    	cursor = null;
		}
		return ids;
	}
	
    /**
     * Returns the stored index of a media row, or -1 when the row is missing. initMediaInfoIndex
     * also writes -1, so the result alone cannot tell a missing row from one that was reset.
     */
    public synchronized int getMediaInfoIndex(int id) throws IOException {
		int index = -1;
		final String whereClause = _ID + " = ?";
		try {
			database = openHelper.getReadableDatabase();
			if (null != database) {
	    		cursor = database.query(
	    				"MediaTable", 
	    				new String[] { "media_table_index" }, 
	    				whereClause, new String[] { String.valueOf(id) }, 
	    				null, null, null, "1");
				if (null != cursor) {
					if (1 == cursor.getCount()) {
						cursor.moveToFirst();
						index = cursor.getInt(cursor.getColumnIndex("media_table_index"));
					}
					cursor.close();
				}
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
	    	openHelper.close();
	    	database = null;
	    	cursor = null;
		}
		return index;
	}

	/**
	 * Tells whether the media row exists and holds a non-NULL thumbnail. The test sits in the
	 * WHERE clause, so only the row count matters and no column value is read.
	 */
	public synchronized boolean hasMediaInfoThumbnail(int id) throws IOException {
		boolean ret = false;
		final String whereClause = _ID + " = ? AND media_table_thumbnail_data IS NOT NULL";
		try {
			database = openHelper.getReadableDatabase();
			if (null != database) {
	    		cursor = database.query(
	    				"MediaTable", 
	    				new String[] {}, 
	    				whereClause, new String[] { String.valueOf(id) }, 
	    				null, null, null, "1");
				if (null != cursor) {
					if (1 == cursor.getCount()) {
						ret = true;
					}
					cursor.close();
				}
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
	    	openHelper.close();
	    	database = null;
	    	cursor = null;
		}
		return ret;
	}

    /**
     * Stores the thumbnail bytes on one media row. Passing null writes NULL, after which
     * hasMediaInfoThumbnail returns false for that row.
     */
    public synchronized void updateMediaInfoThumbnail(int id, byte[] thumbnail) throws IOException {
		try {
			database = openHelper.getWritableDatabase();
    		final String whereClause = _ID + " = ?";
			if (null != database) {
    			values.clear();
    			values.put("media_table_thumbnail_data", thumbnail);
				database.update("MediaTable", values, whereClause, new String[] { String.valueOf(id) });
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			values.clear();
			database = null;
		}
	}

    /**
     * Deletes a single media row by _ID; an unknown id changes nothing.
     */
    public synchronized void deleteMediaInfo(int id) throws IOException {
		try {
			database = openHelper.getWritableDatabase();
			final String whereClause = _ID + " = ?";
			if (null != database) {
				database.delete("MediaTable", whereClause, new String[] { String.valueOf(id) });
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			database = null;
		}
	}
	
    /**
     * Removes all media rows of one format. Called together with deleteFormat, it removes a format
     * along with its media.
     */
    public synchronized void deleteMediaInfoFromFormatId(int formatId) throws IOException {
		try {
			database = openHelper.getWritableDatabase();
			final String whereClause = "media_table_format_id = ?";
			if (null != database) {
				database.delete("MediaTable", whereClause, new String[] { String.valueOf(formatId) });
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			database = null;
		}
	}
	
    /**
     * Deletes media rows by index alone, in every format. For example, index -1 removes each row
     * that initMediaInfoIndex reset and that was not renumbered afterwards.
     */
    public synchronized void deleteMediaInfoFromIndex(int index) throws IOException {
		try {
			database = openHelper.getWritableDatabase();
			final String whereClause = "media_table_index = ?";
			if (null != database) {
				database.delete("MediaTable", whereClause, new String[] { String.valueOf(index) });
				database.close();
			}
		} catch (SQLiteException e) {
			throw new IOException(e.toString());
		} finally {
			openHelper.close();
			database = null;
		}
	}
}
