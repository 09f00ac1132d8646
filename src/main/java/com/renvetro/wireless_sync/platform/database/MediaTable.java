package com.renvetro.wireless_sync.platform.database;

import android.provider.BaseColumns;

/**
 * Thumbnail data table.
 */
public class MediaTable implements BaseTable {
    /** Table name constant. */
    public static final String TABLE_NAME = "MediaTable";

    /** Index name constant. */
    public static final String INDEX_NAME = "MediaIndex";

    /** The list of columns. */
    public interface Columns extends BaseColumns {

        /** Format Id(include mode) */
        public static final String FORMAT_ID = "media_table_format_id";

        /** Datetime of file. */
        public static final String DATETIME = "media_table_datetime";

        /** Index of file. */
        public static final String INDEX = "media_table_index";

        /** mp4 file duration. */
        public static final String DURATION = "media_table_duration";

        /** mp4 file digest count. */
        public static final String DIGEST_COUNT = "media_table_digest_count";
        
        /** Thumbnail data.*/
        public static final String THUMBNAIL_DATA = "media_table_thumbnail_data";
    }

    /** Command to create table. */
    public static final String CMD_CREATE_TABLE =
              "CREATE TABLE "
            + TABLE_NAME
            + "("
            + Columns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns._COUNT
            + " INTEGER,"
            + Columns.FORMAT_ID
            + " INTEGER,"
            + Columns.DATETIME
            + " TEXT,"
            + Columns.INDEX
            + " INTEGER,"
            + Columns.DURATION
            + " INTEGER,"
            + Columns.DIGEST_COUNT
            + " INTEGER,"
            + Columns.THUMBNAIL_DATA
            + " BLOB"
            + ");";

    /** Command to create index. */
    public static final String CMD_CREATE_INDEX =
            "CREATE INDEX "
            + INDEX_NAME
            + " ON "
            + TABLE_NAME
            + "(" + Columns.INDEX + ");";

    /**
     * Returns the create SQL statements.
     * @return SQL statements.
     */
    @Override
    public String[] getOnCreateCmd() {
        // Statements run in this order, and the table must exist before the index on it can be
        // created. The index covers Columns.INDEX, so queries filtering by media index can use it.
        // _COUNT comes from BaseColumns.
        String[] ret = { CMD_CREATE_TABLE, CMD_CREATE_INDEX };
        return ret;
    }
            
}
