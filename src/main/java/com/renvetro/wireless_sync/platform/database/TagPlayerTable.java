/*
 * Defines the player table's name, its name column and the SQL that creates it, and supplies a
 * statement list that creates the table and then inserts four starter players.
 */
package com.renvetro.wireless_sync.platform.database;

import android.provider.BaseColumns;

/**
 * Player table.
 */
public class TagPlayerTable implements BaseTable {

    /** table name */
    final static public String TABLE_NAME = "PlayerTable";

    /** The list of columns. */
    public interface Columns extends BaseColumns {

        /** Player Name */
        public static final String NAME = "player_table_name";

    }

    /** Command to create table. */
    public static final String CMD_CREATE_TABLE = String.format("CREATE TABLE %s (%s %s, %s %s);",
            TABLE_NAME,
            Columns._ID, "INTEGER PRIMARY KEY AUTOINCREMENT",
            Columns.NAME, "TEXT NOT NULL"
    );
    
    /** Initial record command. */
    public static final String CMD_INIT_RECORD_0 = String.format(
            "insert into %s ( %s ) values ( '%s' );", TABLE_NAME,
            Columns.NAME, "P01");
    /**
     * The seed statements differ only in the quoted name. On a fresh AUTOINCREMENT table, run in
     * array order, they receive _id 1 through 4.
     */
    public static final String CMD_INIT_RECORD_1 = String.format(
            "insert into %s ( %s ) values ( '%s' );", TABLE_NAME,
            Columns.NAME, "P02");
    public static final String CMD_INIT_RECORD_2 = String.format(
            "insert into %s ( %s ) values ( '%s' );", TABLE_NAME,
            Columns.NAME, "P03");
    public static final String CMD_INIT_RECORD_3 = String.format(
            "insert into %s ( %s ) values ( '%s' );", TABLE_NAME,
            Columns.NAME, "P04");

    /**
     * Returns the create SQL statements.
     *
     * @return SQL statements.
     */
    @Override
    public String[] getOnCreateCmd() {
        // The CREATE statement comes first because the inserts after it need PlayerTable to exist.
        // It expands to CREATE TABLE PlayerTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,
        // player_table_name TEXT NOT NULL);
        String[] ret = { CMD_CREATE_TABLE, CMD_INIT_RECORD_0,
                CMD_INIT_RECORD_1, CMD_INIT_RECORD_2, CMD_INIT_RECORD_3 };

        return ret;
    }
}
