package com.renvetro.wireless_sync.platform.database;

import android.provider.BaseColumns;

/**
 * Team table.
 */
public class TagTeamTable implements BaseTable {

    /** table name */
    final static public String TABLE_NAME = "TeamTable";

    /** The list of columns. */
    public interface Columns extends BaseColumns {

        /** Team Name */
        public static final String NAME = "team_table_name";

        /** Team Color (CSS color name) */
        public static final String COLOR = "team_table_color";

        /** Team Players (each name followed by a line feed) */
        public static final String PLAYERS = "team_table_players";

    }

    /** Command to create table. */
    public static final String CMD_CREATE_TABLE = String.format("CREATE TABLE %s (%s %s, %s %s, %s %s, %s %s);",
            TABLE_NAME,
            Columns._ID, "INTEGER PRIMARY KEY AUTOINCREMENT",
            Columns.NAME, "TEXT NOT NULL",
            Columns.COLOR, "TEXT",
            Columns.PLAYERS, "TEXT"
    );

    /** Initial record command. */
    public static final String CMD_INIT_RECORD_0 = String.format(
            "insert into %s ( %s ) values ( '%s' );", TABLE_NAME,
            Columns.NAME, "TEAM01");
    public static final String CMD_INIT_RECORD_1 = String.format(
            "insert into %s ( %s ) values ( '%s' );", TABLE_NAME,
            Columns.NAME, "TEAM02");

    /**
     * Returns the create SQL statements.
     *
     * @return SQL statements.
     */
    @Override
    public String[] getOnCreateCmd() {
        // A fresh table gets the two teams TEAM01 and TEAM02, which the team list keeps
        // undeletable.
        String[] ret = { CMD_CREATE_TABLE, CMD_INIT_RECORD_0, CMD_INIT_RECORD_1 };

        return ret;
    }
}
