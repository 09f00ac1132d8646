/*
 * Stores teams and players in an SQLite database file and converts rows to and from the nested
 * Team and Player value classes. Each public method asks the helper for a database, runs one
 * insert, update, delete or query, then closes the database and the helper in a finally block, so
 * no connection outlives a call. The mDb and mCursor fields hold handles only during that call and
 * are null afterwards. Queries order rows by _id. An SQLiteException from any operation is
 * rethrown as an IOException carrying its text. The list and name getters return null rather than
 * an empty result when no rows exist.
 */
package com.renvetro.wireless_sync.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * TagDatabase.
 */
public class TagDatabase {
    private static final boolean D = false;
    private static final String TAG = "EVERIO TagDatabase";

    /** The name of this DB. The file name is the same. */
    public static final String DB_NAME = "teamsDB";

    /** Member - SQLite database. */
    private SQLiteDatabase mDb;

    /** Database Open Helper. */
    private final DatabaseOpenHelper mHelper;

    /** Member - SQLite Cursor */
    private Cursor mCursor;

    /** Team table class. */
    public static class Team {

        /** group id. (Not use by Activity) */
        public int gid;
        
        /** team id. */
        public int teamId;

        /** team name. */
        public String name;

        /** team color. */
        public String color;

        /** Team players. */
        public String players;

        /** Constructor */
        public Team() {
            // -1 marks an id not read from the database. gid is never filled from a cursor here,
            // so loaded teams keep -1 unless it is assigned afterwards.
            this.gid = -1;
            this.teamId = -1;
            this.name = null;
            this.color = null;
            this.players = null;
        }

        /** Constructor. */
        public Team(Cursor c) {
            this();
            if (c != null) {
                // Columns are looked up by name, so the cursor must contain _id, team_table_name,
                // team_table_color and team_table_players. getTeam and getTeams pass a null column
                // list, which selects all of them.
                this.teamId = c.getInt(c.getColumnIndex("_id"));
                this.name = c
                        .getString(c.getColumnIndex("team_table_name"));
                this.color = c
                        .getString(c.getColumnIndex("team_table_color"));
                this.players = c
                        .getString(c.getColumnIndex("team_table_players"));
            }
        }

        /** Convert to string. */
        @Override
        public String toString() {
            // Newlines in players print as commas, e.g. "A\nB\n" prints as players=A,B,.
            return String.format("gid=%d teamId=%d name=%s color=%s players=%s",
                    this.gid, this.teamId, this.name, this.color,
                    (this.players == null) ? "null" : this.players.replace("\n",
                            ","));
        }

        /** Convert to content values. */
        public ContentValues toContentValues() {
            // teamId and gid are never written, so an insert lets AUTOINCREMENT assign _id and an
            // update never changes it.
            ContentValues values = new ContentValues();
            // A null name is left out rather than written as NULL, so updateTeam keeps the stored
            // name, while null color and players are explicitly cleared.
            if (this.name != null) {
                values.put("team_table_name", this.name);
            }
            if (this.color == null) {
                values.putNull("team_table_color");
            }
            else {
                values.put("team_table_color", this.color);
            }
            if (this.players == null) {
                values.putNull("team_table_players");
            }
            else {
                values.put("team_table_players", this.players);
            }
            return values;
        }

        /** Copy data. */
        public Team copy() {
            // Strings are copied into new String objects. players stays null, as set by the no-arg
            // constructor, when the source has none.
            Team ret = new Team();
            ret.gid = this.gid;
            ret.teamId = this.teamId;
            if (this.name != null) {
                ret.name = new String(this.name);
            } else {
                ret.name = null;
            }
            if (this.color != null) {
                ret.color = new String(this.color);
            } else {
                ret.color = null;
            }
            if (this.players != null) {
                ret.players = new String(this.players);
            }
            return ret;
        }

        /** Set players */
        public void setPlayersArray(String[] playerNames) {
            // Names are joined into one string, each followed by a newline, and null entries
            // become empty lines: {"A", null, "B"} becomes "A\n\nB\n". A null array stores null
            // and an empty array stores an empty string.
            if (playerNames != null) {
                StringBuilder sb = new StringBuilder();
                for (int i=0; i<playerNames.length; i++) {
                    if (playerNames[i] != null) {
                        sb.append(playerNames[i]);                        
                    }
                    sb.append("\n");
                }
                this.players = sb.toString();
            } else {
                this.players = null;
            }
        }

        /** Get players */
        public String[] getPlayersArray() {
            String[] ret = null;
            // String.split drops trailing empty strings, so "A\n\nB\n" reads back as {"A", "",
            // "B"}. Both null and "" return null, so an empty array given to setPlayersArray comes
            // back as null.
            if (this.players != null && !this.players.equals("")) {
                ret = this.players.split("\n");
            }
            return ret;
        }
    }

    /** Player table class. */
    public static class Player {

        /** player id. */
        public int playerId;

        /** player name. */
        public String name;

        /** Constructor */
        public Player() {
            // -1 marks a player not yet stored. toContentValues never writes playerId, so an
            // insert takes its id from AUTOINCREMENT.
            this.playerId = -1;
            this.name = null;
        }

        /** Constructor. */
        public Player(Cursor c) {
            this();
            if (c != null) {
                // Reads by the TagPlayerTable column names, so the cursor must include both _id
                // and the name column.
                this.playerId = c.getInt(c.getColumnIndex(TagPlayerTable.Columns._ID));
                this.name = c
                        .getString(c.getColumnIndex(TagPlayerTable.Columns.NAME));
            }
        }

        /** Convert to content values. */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            // A null name leaves the values with no name entry, while TagPlayerTable declares that
            // column NOT NULL.
            if (this.name != null) {
                values.put(TagPlayerTable.Columns.NAME, this.name);
            }
            return values;
        }

        /** Copy data. */
        public Player copy() {
            Player ret = new Player();
            if (this.name != null) {
                ret.name = new String(this.name);
            } else {
                ret.name = null;
            }
            ret.playerId = this.playerId;
            return ret;
        }
    }

    /**
     * Constructor.
     *
     * @param context
     *            Context
     */
    public TagDatabase(Context context) {
        // getDatabasePath resolves DB_NAME to the app's database file, and its full path is given
        // to the helper. Nothing is opened until a method asks the helper for a database.
        File f = context.getDatabasePath(DB_NAME);
        mHelper = new DatabaseOpenHelper(context, f.toString());
        mDb = null;
        mCursor = null;
    }

    /**
     * Insert team data.
     *
     * @param team
     *            Team data.
     * @exception IOException
     *                Database error occurred.
     */
    public void insertTeam(Team team) throws IOException {
        if (team != null) {
            try {
                // A writable database is requested on every call and released in finally, so each
                // insert runs on a freshly obtained connection.
                mDb = mHelper.getWritableDatabase();
                if (mDb != null) {
                    // insertOrThrow reports failure with an exception instead of returning -1 as
                    // insert does, which routes the error into the catch below.
                    mDb.insertOrThrow("TeamTable", null, team.toContentValues());
                }
            } catch (SQLiteException e) {
                // The catch closes the handles before rethrowing. finally still runs afterwards,
                // finds mDb already null, and only closes the helper a second time.
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
                // The SQLite error becomes an IOException whose message is the original
                // exception's toString(). The exception itself is not attached as the cause.
                IOException io = new IOException(e.toString());
                throw io;
            } finally {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
            }
        }
    }

    /**
     * Update team data.
     *
     * @param team
     *            Team data.
     * @exception IOException
     *                Database error occurred.
     */
    public void updateTeam(Team team) throws IOException {
        if (team != null) {
            try {
                // The numeric id is concatenated into the WHERE clause. The affected-row count is
                // ignored, so when no row has that _id the update matches nothing and completes
                // without error.
                String where = "_id = " + team.teamId;
                mDb = mHelper.getWritableDatabase();
                if (mDb != null) {
                    mDb.update("TeamTable",
                            team.toContentValues(), where, null);
                }
            } catch (SQLiteException e) {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
                IOException io = new IOException(e.toString());
                throw io;
            } finally {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
            }
        }
    }

    /**
     * Delete team data.
     *
     * @param team
     *            Team data.
     * @exception IOException
     *                Database error occurred.
     */
    public void deleteTeam(Team team) throws IOException {
        if (team != null) {
            try {
                // As in updateTeam, deleting a team whose id is absent, such as the -1 of an
                // unsaved Team, removes nothing and raises no error.
                String where = "_id = " + team.teamId;
                mDb = mHelper.getWritableDatabase();
                if (mDb != null) {
                    mDb.delete("TeamTable", where, null);
                }
            } catch (SQLiteException e) {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
                IOException io = new IOException(e.toString());
                throw io;
            } finally {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
            }
        }
    }

    /**
     * Get team data.
     *
     * @param teamName
     *            Team name.
     * @return Team data.
     * @exception IOException
     *                Database error occurred.
     */
    public Team getTeam(String teamName) throws IOException {
        Team ret = null;
        if (teamName != null) {
            try {
                // quote doubles single quotes, so a name such as it's becomes 'it''s' in the
                // clause.
                String where = "team_table_name = " + this.quote(teamName);
                mDb = mHelper.getReadableDatabase();
                if (mDb != null) {
                    // Rows are ordered by _id, so with duplicate names the lowest id wins. A null
                    // teamName skips the query and returns null.
                    mCursor = mDb.query("TeamTable", null, where, null, null, null,
                            "_id");
                    if (mCursor != null) {
                        if (mCursor.moveToFirst()) {
                            ret = new Team(mCursor);
                        }
                        // The cursor is closed before finally closes the database, and finally
                        // resets the field to null.
                        mCursor.close();
                    }
                }
            } catch (SQLiteException e) {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
                mCursor = null;
                IOException io = new IOException(e.toString());
                throw io;
            } finally {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
                mCursor = null;
            }
        }
        return ret;
    }

    /**
     * Get team data.
     *
     * @param teamId
     *            Team id.
     * @return Team data.
     * @exception IOException
     *                Database error occurred.
     */
    public Team getTeam(int teamId) throws IOException {
        Team ret = null;
        try {
            // Unlike the name lookup, this overload has no guard, so any int including -1 is
            // queried, and a missing row yields null.
            String where = "_id = " + teamId;
            mDb = mHelper.getReadableDatabase();
            if (mDb != null) {
                mCursor = mDb.query("TeamTable", null, where, null, null, null,
                        "_id");
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        ret = new Team(mCursor);
                    }
                    mCursor.close();
                }
            }
        } catch (SQLiteException e) {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
            IOException io = new IOException(e.toString());
            throw io;
        } finally {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
        }
        return ret;
    }

    /**
     * Get teams.
     *
     * @return List of Team data. If no data exists, this method result is null.
     * @exception IOException
     *                Database error occurred.
     */
    public ArrayList<Team> getTeams() throws IOException {
        // Stays null when the table is empty, so callers get null rather than an empty list.
        ArrayList<Team> ret = null;
        try {
            mDb = mHelper.getReadableDatabase();
            if (mDb != null) {
                mCursor = mDb
                        .query("TeamTable", null, null, null, null, null,
                                "_id");
                if (mCursor != null) {
                    // moveToFirst returns false for zero rows. Otherwise the do-while reads the
                    // first row before advancing with moveToNext, until moveToNext returns false
                    // past the last row.
                    if (mCursor.moveToFirst()) {
                        ret = new ArrayList<Team>();
                        do {
                            ret.add(new Team(mCursor));
                        } while (mCursor.moveToNext());
                    }
                    mCursor.close();
                }
            }
        } catch (SQLiteException e) {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
            IOException io = new IOException(e.toString());
            throw io;
        } finally {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
        }
        return ret;
    }

    /**
     * Get team names.
     *
     * @return List of team name. If no data exists, this method result is null.
     * @exception IOException
     *                Database error occurred.
     */
    public String[] getTeamNames() throws IOException {
        String[] ret = null;
        try {
            mDb = mHelper.getReadableDatabase();
            if (mDb != null) {
                // Only the name column is fetched, so names are read directly with getString;
                // Team(Cursor) would not find the other columns.
                String[] columns = new String[] {
                        "team_table_name"
                };
                mCursor = mDb
                        .query("TeamTable", columns, null, null, null, null,
                                "_id");
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        ArrayList<String> list = new ArrayList<String>();
                        do {
                            String name = mCursor.getString(mCursor
                                    .getColumnIndex("team_table_name"));
                            list.add(name);
                        } while (mCursor.moveToNext());
                        // toArray with a zero-length array allocates a String[] of the list's
                        // size. A team whose name is NULL contributes a null element.
                        String[] dummy = new String[0];
                        ret = list.toArray(dummy);
                    }
                    mCursor.close();
                }
            }
        } catch (SQLiteException e) {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
            IOException io = new IOException(e.toString());
            throw io;
        } finally {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
        }
        return ret;
    }
    
    /**
     * Insert player data.
     *
     * @param player
     *            Player data.
     * @exception IOException
     *                Database error occurred.
     */
    public void insertPlayer(Player player) throws IOException {
        if (player != null) {
            try {
                // Player writes follow the same open, act, close-in-finally pattern as the team
                // methods, but against TagPlayerTable.TABLE_NAME.
                mDb = mHelper.getWritableDatabase();
                if (mDb != null) {
                    mDb.insertOrThrow(TagPlayerTable.TABLE_NAME, null, player.toContentValues());
                }
            } catch (SQLiteException e) {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
                IOException io = new IOException(e.toString());
                throw io;
            } finally {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
            }
        }
    }

    /**
     * Update player data.
     *
     * @param player
     *            Player data.
     * @exception IOException
     *                Database error occurred.
     */
    public void updatePlayer(Player player) throws IOException {
        if (player != null) {
            try {
                // playerId is concatenated into the WHERE clause. With the default -1 nothing
                // matches and nothing changes.
                String where = TagPlayerTable.Columns._ID + " = " + player.playerId;
                mDb = mHelper.getWritableDatabase();
                if (mDb != null) {
                    mDb.update(TagPlayerTable.TABLE_NAME,
                            player.toContentValues(), where, null);
                }
            } catch (SQLiteException e) {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
                IOException io = new IOException(e.toString());
                throw io;
            } finally {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
            }
        }
    }

    /**
     * Delete player data.
     *
     * @param player
     *            Player data.
     * @exception IOException
     *                Database error occurred.
     */
    public void deletePlayer(Player player) throws IOException {
        if (player != null) {
            try {
                String where = TagPlayerTable.Columns._ID + " = " + player.playerId;
                mDb = mHelper.getWritableDatabase();
                if (mDb != null) {
                    mDb.delete(TagPlayerTable.TABLE_NAME, where, null);
                }
            } catch (SQLiteException e) {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
                IOException io = new IOException(e.toString());
                throw io;
            } finally {
                if (mDb != null) {
                    mDb.close();
                }
                mHelper.close();
                mDb = null;
            }
        }
    }

    /**
     * Get player data.
     *
     * @param playerName
     *            Player name.
     * @return Player data.
     * @exception IOException
     *                Database error occurred.
     */
    public Player getPlayer(String playerName) throws IOException {
        Player ret = null;
        try {
            // There is no null check before quote, so a null playerName throws
            // NullPointerException from String.replace. That is not an SQLiteException, so it
            // passes the catch unchanged, though finally still closes the handles.
            String where = TagPlayerTable.Columns.NAME + " = " + this.quote(playerName);
            mDb = mHelper.getReadableDatabase();
            if (mDb != null) {
                mCursor = mDb.query(TagPlayerTable.TABLE_NAME, null, where, null, null, null,
                        TagPlayerTable.Columns._ID);
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        ret = new Player(mCursor);
                    }
                    mCursor.close();
                }
            }
        } catch (SQLiteException e) {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
            IOException io = new IOException(e.toString());
            throw io;
        } finally {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
        }
        return ret;
    }

    /**
     * Get players.
     *
     * @return List of Player data. If no data exists, this method result is null.
     * @exception IOException
     *                Database error occurred.
     */
    public ArrayList<Player> getPlayers() throws IOException {
        ArrayList<Player> ret = null;
        try {
            mDb = mHelper.getReadableDatabase();
            if (mDb != null) {
                // As with getTeams, an empty table returns null, and players come back in
                // ascending _id order.
                mCursor = mDb
                        .query(TagPlayerTable.TABLE_NAME, null, null, null, null, null,
                                TagPlayerTable.Columns._ID);
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        ret = new ArrayList<Player>();
                        do {
                            ret.add(new Player(mCursor));
                        } while (mCursor.moveToNext());
                    }
                    mCursor.close();
                }
            }
        } catch (SQLiteException e) {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
            IOException io = new IOException(e.toString());
            throw io;
        } finally {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
        }
        return ret;
    }

    /**
     * Get player names.
     *
     * @return List of player name. If no data exists, this method result is null.
     * @exception IOException
     *                Database error occurred.
     */
    public String[] getPlayerNames() throws IOException {
        String[] ret = null;
        try {
            mDb = mHelper.getReadableDatabase();
            if (mDb != null) {
                String[] columns = new String[] {
                        TagPlayerTable.Columns.NAME
                };
                mCursor = mDb
                        .query(TagPlayerTable.TABLE_NAME, columns, null, null, null, null,
                                TagPlayerTable.Columns._ID);
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        ArrayList<String> list = new ArrayList<String>();
                        do {
                            String name = mCursor.getString(mCursor
                                    .getColumnIndex(TagPlayerTable.Columns.NAME));
                            list.add(name);
                        } while (mCursor.moveToNext());
                        // Same conversion as getTeamNames. Because the name column is NOT NULL, no
                        // element is null.
                        String[] dummy = new String[0];
                        ret = list.toArray(dummy);
                    }
                    mCursor.close();
                }
            }
        } catch (SQLiteException e) {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
            IOException io = new IOException(e.toString());
            throw io;
        } finally {
            if (mDb != null) {
                mDb.close();
            }
            mHelper.close();
            mDb = null;
            mCursor = null;
        }
        return ret;
    }
    
    /** Quotes a string as an SQL literal. */
    private String quote(String str) {
        // Wraps str in single quotes and doubles each embedded quote, the SQL escape for a string
        // literal: ab'c becomes 'ab''c'. A null str throws NullPointerException.
        return "'" + str.replace("'", "''") + "'";
    }
}
