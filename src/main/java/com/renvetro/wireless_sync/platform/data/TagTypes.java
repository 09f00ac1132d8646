/*
 * Defines the fixed choice lists a scoring screen offers, each constant holding Android string
 * resource ids for its label. It also holds a rule configuration that converts to and from a
 * numeric id through a lookup table, and a status snapshot of flags, display lengths, two teams
 * and a rule. RuleConfig and TagStatus implement Parcelable, so they can travel in Android
 * Parcels; TagStatus writes its rule as a nested parcelable. Enum constants cross a parcel by
 * name, so renaming a constant breaks reading older parcels. Integer lookups by ordinal depend on
 * declaration order, so reordering constants changes which constant a number selects.
 */
package com.renvetro.wireless_sync.platform.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvetro.wireless_sync.R;

/**
 * Has no instance state; callers reach the nested types, the static tennis table and the join
 * helper through the class name.
 */
public class TagTypes {

	
	/**
	 * Each constant pairs a label resource with a second number exposed by getTid; the order of
	 * the nine constants fixes both the ordinals accepted by valueOf(int) and the array order of
	 * getStrResIds.
	 */
	public enum MarkType
	{
		Good(R.string.SS401, 60),
		Check(R.string.SS402, 96),
		Free(R.string.SS403, 40),
		Subst(R.string.SS404, 84),
		Goal(R.string.SS504, 56),
		Homerun(R.string.SS505, 65),
		Ace(R.string.SS506, 3),
		Win(R.string.SS507, 98),
		Fineplay(R.string.SS508, 35);
		private final int strResId;
		/**
		 * Stored as passed to the constructor and only returned by getTid; nothing in this code
		 * reads or interprets it.
		 */
		private final int tid;
		private MarkType(int strResId, int tid) {
			this.strResId = strResId;
			this.tid = tid;
		}
		public int getStrResId() {
			return strResId;
		}
		public int getTid() {
			return tid;
		}
		/**
		 * Overloads, not replaces, the built-in valueOf(String). It scans values() for a matching
		 * ordinal, so valueOf(0) is Good and valueOf(8) is Fineplay; any other int, such as -1 or
		 * 9, ends the loop and throws IllegalArgumentException with no message.
		 */
		public static MarkType valueOf(int ordinal) {
			for (MarkType el : values()) {
				if (el.ordinal() == ordinal) return el;
			}
			throw new IllegalArgumentException();
		}
		/**
		 * Builds a new array on each call with one slot per constant, slot i holding the label of
		 * the constant whose ordinal is i; a position picked from a list built on this array can
		 * therefore be turned back into a constant with valueOf(int).
		 */
		public static int[] getStrResIds() {
			MarkType[] values = values();
			int[] strResIds = new int[values.length];
			for (int i=0; i < strResIds.length; i++) {
				strResIds[i] = values[i].strResId;
			}
			return strResIds;
		}
	}

	/**
	 * Its value decides how RuleConfig maps to and from an id: only Tennis uses the table, and the
	 * other two map to fixed ids.
	 */
	public enum BoardType
	{
		WithSet(R.string.SS407),
		NoSet(R.string.SS408),
		Tennis(R.string.SS409)
		;

		private final int strResId;

		private BoardType(int strResId) {
			this.strResId = strResId;
		}
		public int getStrResId() {
			return strResId;
		}

		/**
		 * Same ordinal scan as in MarkType; only 0, 1 and 2 succeed, and anything else throws
		 * IllegalArgumentException.
		 */
		public static BoardType valueOf(int ordinal) {
			for (BoardType el : values()) {
				if (el.ordinal() == ordinal) return el;
			}
			throw new IllegalArgumentException();
		}
		/**
		 * Array order follows declaration order, so index 1 holds the label of NoSet.
		 */
		public static int[] getStrResIds() {
			BoardType[] values = values();
			int[] resIds = new int[values.length];
			for (int i=0; i < resIds.length; i++) {
				resIds[i] = values[i].strResId;
			}
			return resIds;
		}
	}
	/**
	 * Forms one column of the tennis table, where its three values split the ids into blocks: Set1
	 * covers 3002 to 3019, Sets3 3020 to 3073, Sets5 3074 to 3127.
	 */
	public enum NumOfSets
	{
		Set1(R.string.SS452),
		Sets3(R.string.SS453),
		Sets5(R.string.SS454)
		;

		private final int strResId;

		private NumOfSets(int strResId) {
			this.strResId = strResId;
		}
		public int getStrResId() {
			return strResId;
		}

		/**
		 * Valid ordinals are 0 to 2; others throw IllegalArgumentException.
		 */
		public static NumOfSets valueOf(int ordinal) {
			for (NumOfSets el : values()) {
				if (el.ordinal() == ordinal) return el;
			}
			throw new IllegalArgumentException();
		}
		public static int[] getStrResIds() {
			NumOfSets[] values = values();
			int[] resIds = new int[values.length];
			for (int i=0; i < resIds.length; i++) {
				resIds[i] = values[i].strResId;
			}
			return resIds;
		}
	}
	/**
	 * Each constant carries a label resource and a separate summary resource; only the labels go
	 * into getStrResIds.
	 */
	public enum NumOfGames
	{
		Games4(R.string.SS474, R.string.SS466),
		Games6(R.string.SS475, R.string.SS467),
		Games8(R.string.SS476, R.string.SS477),
		;

		private final int strResId;
		/**
		 * Available only per constant through getSummaryResId; there is no array helper for
		 * summaries.
		 */
		private final int summaryResId;

		private NumOfGames(int strResId, int summaryResId) {
			this.strResId = strResId;
			this.summaryResId = summaryResId;
		}
		public int getStrResId() {
			return strResId;
		}
		public int getSummaryResId() {
			return summaryResId;
		}

		/**
		 * Valid ordinals are 0 to 2; others throw IllegalArgumentException.
		 */
		public static NumOfGames valueOf(int ordinal) {
			for (NumOfGames el : values()) {
				if (el.ordinal() == ordinal) return el;
			}
			throw new IllegalArgumentException();
		}
		/**
		 * Returns label ids only, in declaration order; summary ids are not included.
		 */
		public static int[] getStrResIds() {
			NumOfGames[] values = values();
			int[] resIds = new int[values.length];
			for (int i=0; i < resIds.length; i++) {
				resIds[i] = values[i].strResId;
			}
			return resIds;
		}
	}
	/**
	 * Like NumOfGames, each constant carries a label and a summary resource; its three values form
	 * the third column of the tennis table.
	 */
	public enum AdvantageType
	{
		WithAd(R.string.SS455, R.string.SS470),
		NoAd(R.string.SS462, R.string.SS471),
		SemiAd(R.string.SS469, R.string.SS472),
		;
		private final int strResId;
		private final int summaryResId;

		private AdvantageType(int strResId, int summaryResId) {
			this.strResId = strResId;
			this.summaryResId = summaryResId;
		}
		public int getStrResId() {
			return strResId;
		}
		public int getSummaryResId() {
			return summaryResId;
		}

		/**
		 * Valid ordinals are 0 to 2; others throw IllegalArgumentException.
		 */
		public static AdvantageType valueOf(int ordinal) {
			for (AdvantageType el : values()) {
				if (el.ordinal() == ordinal) return el;
			}
			throw new IllegalArgumentException();
		}
		public static int[] getStrResIds() {
			AdvantageType[] values = values();
			int[] resIds = new int[values.length];
			for (int i=0; i < resIds.length; i++) {
				resIds[i] = values[i].strResId;
			}
			return resIds;
		}
	}
	/**
	 * Six choices in declaration order; the tennis table pairs Set1 only with No and AllSet7Point,
	 * while Sets3 and Sets5 rows use all six.
	 */
	public enum TiebreakType
	{
		No(R.string.SS456),
		ExcludeFinalSet(R.string.SS457),
		AllSet7Point(R.string.SS458),
		FinalSet10Point(R.string.SS459),
		MatchTiebreak7(R.string.SS460),
		MatchTiebreak10(R.string.SS461),
		;
		private final int strResId;

		private TiebreakType(int strResId) {
			this.strResId = strResId;
		}
		public int getStrResId() {
			return strResId;
		}

		/**
		 * Valid ordinals are 0 to 5; others throw IllegalArgumentException.
		 */
		public static TiebreakType valueOf(int ordinal) {
			for (TiebreakType el : values()) {
				if (el.ordinal() == ordinal) return el;
			}
			throw new IllegalArgumentException();
		}
		public static int[] getStrResIds() {
			TiebreakType[] values = values();
			int[] resIds = new int[values.length];
			for (int i=0; i < resIds.length; i++) {
				resIds[i] = values[i].strResId;
			}
			return resIds;
		}
	}
	/**
	 * A mutable rule choice whose five public fields are written directly by callers; getId and
	 * the int constructor convert between it and a numeric id, and a null field is allowed and
	 * survives parceling.
	 */
	public static class RuleConfig implements Parcelable {
		/**
		 * Chooses which branch getId and the int constructor take; the other four fields only
		 * affect the id when this is Tennis.
		 */
		public BoardType boardType;
		
		public NumOfSets numOfSets;
		public NumOfGames numOfGames;
		
		public AdvantageType advantageType;
		public TiebreakType tiebreakType;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes each constant's name rather than its ordinal, so reordering constants does
			// not change the parcel, but renaming one makes it unreadable and the field comes back
			// null; a null field is written as a null string.
			dest.writeString((boardType == null) ? null : boardType.name());
			dest.writeString((numOfSets == null) ? null : numOfSets.name());
			dest.writeString((numOfGames == null) ? null : numOfGames.name());
			dest.writeString((advantageType == null) ? null : advantageType.name());
			dest.writeString((tiebreakType == null) ? null : tiebreakType.name());
		}

		/**
		 * Required by Parcelable under exactly this name; the Android framework looks it up by
		 * reflection to rebuild instances.
		 */
		public static final Parcelable.Creator<RuleConfig> CREATOR
		= new Parcelable.Creator<RuleConfig>() {
			public RuleConfig createFromParcel(Parcel in) {
				return new RuleConfig(in);
			}

			public RuleConfig[] newArray(int size) {
				return new RuleConfig[size];
			}
		};
		/**
		 * Does not call this(), so fields start null and stay null when a name cannot be read;
		 * reads must follow the same five-field order as writeToParcel.
		 */
		private RuleConfig(Parcel in) {
			// readString runs before valueOf can fail, so the parcel position always advances by
			// one string and later fields stay aligned. Because readString returns a String, the
			// built-in valueOf(String) is used; it throws NullPointerException for a null name and
			// IllegalArgumentException for an unknown one, and both leave the field null.
			try { boardType = BoardType.valueOf(in.readString()); } catch (NullPointerException | IllegalArgumentException e) {}
			try { numOfSets = NumOfSets.valueOf(in.readString()); } catch (NullPointerException | IllegalArgumentException e) {}
			try { numOfGames = NumOfGames.valueOf(in.readString()); } catch (NullPointerException | IllegalArgumentException e) {}
			try { advantageType = AdvantageType.valueOf(in.readString()); } catch (NullPointerException | IllegalArgumentException e) {}
			try { tiebreakType = TiebreakType.valueOf(in.readString()); } catch (NullPointerException | IllegalArgumentException e) {}
		}

		/**
		 * Defaults apply to every public way of building a RuleConfig; if boardType is later set
		 * to Tennis, these values match table row 3040.
		 */
		public RuleConfig() {
			boardType = BoardType.WithSet;
			numOfSets = NumOfSets.Sets3;
			numOfGames = NumOfGames.Games6;
			advantageType = AdvantageType.WithAd;
			tiebreakType = TiebreakType.AllSet7Point;
		}
		
		/**
		 * Starts from the defaults so a null argument yields a default config; otherwise all five
		 * fields are copied, including any nulls in the source.
		 */
		public RuleConfig(RuleConfig another) {
			this();
			if (another != null) {
				boardType = another.boardType;
				numOfSets = another.numOfSets;
				numOfGames = another.numOfGames;
				advantageType = another.advantageType;
				tiebreakType = another.tiebreakType;
			}
		}
		/**
		 * Sets boardType from the id range and keeps defaults for the rest unless a tennis row
		 * matches, so ids are not preserved: new RuleConfig(1500).getId() returns 1.
		 */
		public RuleConfig(int id) {
			this();
			// Both ranges, 1 to 1000 and 1001 to 2000, lead to NoSet, so together they cover 1 to
			// 2000.
			if ((1 <= id && id <= 1000) || (1001 <= id && id <= 2000)) {
				boardType = BoardType.NoSet;
			} else if (2001 <= id && id <= 3000) {
				boardType = BoardType.WithSet;
			} else if (3001 <= id && id <= 4000) {
				boardType = BoardType.Tennis;
				// Linear search; the return stops at the first match. An id in 3001 to 4000 with
				// no row, such as 3001 or 3200, keeps Sets3, Games6, WithAd and AllSet7Point, so
				// getId then reports 3040.
				for (Object[] row : TENNIS_ID_TABLE) {
					if ((Integer)row[0] == id) {
						numOfSets       = (NumOfSets)      row[1];
						numOfGames      = (NumOfGames)     row[2];
						advantageType   = (AdvantageType)  row[3];
						tiebreakType    = (TiebreakType)   row[4];
						return;
					}
				}
			} else {
				// Reached for zero, negative ids and ids above 4000.
				boardType = BoardType.NoSet;
			}
		}
		/**
		 * Maps NoSet to 1 and WithSet to 2001 whatever the other fields hold; for Tennis it
		 * returns the id of the table row matching all four fields, and otherwise 0.
		 */
		public int getId() {
			if (boardType == BoardType.NoSet) {
				return 1;
			} else if (boardType == BoardType.WithSet) {
				return 2001;
			} else if (boardType == BoardType.Tennis) {
				for (Object[] row : TENNIS_ID_TABLE) {
					// All four fields must match with ==, so a combination missing from the table,
					// such as Set1 with ExcludeFinalSet or any null field, falls through to 0.
					// Each combination occurs in at most one row, so the first match is the only
					// one.
					if ((NumOfSets)     row[1] == numOfSets
							&& (NumOfGames)   row[2] == numOfGames
							&& (AdvantageType)row[3] == advantageType
							&& (TiebreakType) row[4] == tiebreakType
							) {
						// found
						return (Integer)row[0];
					}
				}
			}
			// Also reached when boardType is null.
			return 0;
		}
	}
	/**
	 * 126 rows with consecutive ids 3002 to 3127, each holding id, sets, games, advantage and
	 * tiebreak in that order. For Sets3 and Sets5 the id is the block start plus games ordinal
	 * times 18, plus advantage ordinal times 6, plus tiebreak ordinal; Sets3, Games6, NoAd,
	 * FinalSet10Point gives 3020 + 18 + 6 + 3 = 3047. Set1 rows step by 6 per games value and by 2
	 * per advantage value, with only two tiebreak values. Adding a row here is enough for both the
	 * int constructor and getId to use it.
	 */
	private static final Object[][] TENNIS_ID_TABLE = {
			{3002, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.No},
			{3003, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.AllSet7Point},
			{3004, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.No},
			{3005, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.AllSet7Point},
			{3006, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.No},
			{3007, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
			{3008, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.No},
			{3009, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.AllSet7Point},
			{3010, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.No},
			{3011, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.AllSet7Point},
			{3012, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.No},
			{3013, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
			{3014, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.No},
			{3015, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.AllSet7Point},
			{3016, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.No},
			{3017, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.AllSet7Point},
			{3018, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.No},
			{3019, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
			{3020, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.No},
			{3021, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
			{3022, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.AllSet7Point},
			{3023, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
			{3024, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
			{3025, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
			{3026, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.No},
			{3027, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.ExcludeFinalSet},
			{3028, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.AllSet7Point},
			{3029, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.FinalSet10Point},
			{3030, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.MatchTiebreak7},
			{3031, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.MatchTiebreak10},
			{3032, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.No},
			{3033, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
			{3034, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
			{3035, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
			{3036, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
			{3037, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
			{3038, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.No},
			{3039, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
			{3040, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.AllSet7Point},
			{3041, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
			{3042, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
			{3043, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
			{3044, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.No},
			{3045, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.ExcludeFinalSet},
			{3046, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.AllSet7Point},
			{3047, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.FinalSet10Point},
			{3048, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.MatchTiebreak7},
			{3049, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.MatchTiebreak10},
			{3050, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.No},
			{3051, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
			{3052, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
			{3053, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
			{3054, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
			{3055, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
			{3056, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.No},
			{3057, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
			{3058, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.AllSet7Point},
			{3059, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
			{3060, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
			{3061, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
			{3062, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.No},
			{3063, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.ExcludeFinalSet},
			{3064, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.AllSet7Point},
			{3065, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.FinalSet10Point},
			{3066, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.MatchTiebreak7},
			{3067, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.MatchTiebreak10},
			{3068, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.No},
			{3069, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
			{3070, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
			{3071, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
			{3072, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
			{3073, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
			{3074, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.No},
			{3075, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
			{3076, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.AllSet7Point},
			{3077, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
			{3078, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
			{3079, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
			{3080, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.No},
			{3081, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.ExcludeFinalSet},
			{3082, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.AllSet7Point},
			{3083, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.FinalSet10Point},
			{3084, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.MatchTiebreak7},
			{3085, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd,   TiebreakType.MatchTiebreak10},
			{3086, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.No},
			{3087, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
			{3088, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
			{3089, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
			{3090, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
			{3091, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
			{3092, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.No},
			{3093, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
			{3094, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.AllSet7Point},
			{3095, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
			{3096, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
			{3097, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
			{3098, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.No},
			{3099, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.ExcludeFinalSet},
			{3100, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.AllSet7Point},
			{3101, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.FinalSet10Point},
			{3102, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.MatchTiebreak7},
			{3103, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd,   TiebreakType.MatchTiebreak10},
			{3104, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.No},
			{3105, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
			{3106, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
			{3107, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
			{3108, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
			{3109, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
			{3110, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.No},
			{3111, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
			{3112, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.AllSet7Point},
			{3113, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
			{3114, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
			{3115, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
			{3116, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.No},
			{3117, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.ExcludeFinalSet},
			{3118, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.AllSet7Point},
			{3119, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.FinalSet10Point},
			{3120, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.MatchTiebreak7},
			{3121, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd,   TiebreakType.MatchTiebreak10},
			{3122, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.No},
			{3123, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
			{3124, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
			{3125, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
			{3126, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
			{3127, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
		};

	/**
	 * A mutable snapshot whose fields are public and set directly; writeToParcel and the parcel
	 * constructor must list fields in the same order.
	 */
	public static class TagStatus implements Parcelable {

		/**
		 * These three flags travel as one boolean array of length 3, so adding a flag to this
		 * group means changing both the writer and the reader size.
		 */
		public boolean videoRec,
				devFull,
				devProtect;

		/**
		 * Six button flags sent as one boolean array of length 6.
		 */
		public boolean isEnabledMarkButton,
				isEnabledGameStartButton,
				isEnabledGameEndButton,
				isEnabledScoreButton,
				isEnabledCaptionButton,
				isEnabledUndoButton;

		/**
		 * Four game state flags sent as one boolean array of length 4.
		 */
		public boolean isGameStarted,
				isTiebreak,
				isDelaying,
				isMarksDelaying;

		public int nameDispLen,
				playerNameDispLen,
				playerNamesDispCount,
				gameTitleDispLen,
				captionDispLen;

		/**
		 * Team 0 fields; the team 1 fields below mirror them and are written and read right after
		 * them.
		 */
		public int    teamId0;
		public String teamName0;
		public String teamColor0;
		public String[] teamMember0;
		/**
		 * Three scores per team; toString prints them as score/L2/L3, for example 3/1/0.
		 */
		public int    teamScore0,
					teamScore0_L2, // 2nd line
					teamScore0_L3; // 3rd line

		public int    teamId1;
		public String teamName1;
		public String teamColor1;
		public String[] teamMember1;
		public int    teamScore1,
					teamScore1_L2, // 2nd line
					teamScore1_L3; // 3rd line

		public String gameTitle;
		public String caption;

		/**
		 * Left null by the default constructor; toString and parceling both accept null.
		 */
		public RuleConfig rule;
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The array lengths 3, 6 and 4 must equal the sizes the reader allocates;
			// Parcel.readBooleanArray throws a RuntimeException when the stored length differs.
			dest.writeBooleanArray(new boolean[] {
					videoRec,
					devFull,
					devProtect,
			});
			dest.writeBooleanArray(new boolean[] {
					isEnabledMarkButton,
					isEnabledGameStartButton,
					isEnabledGameEndButton,
					isEnabledScoreButton,
					isEnabledCaptionButton,
					isEnabledUndoButton,
			});
			dest.writeBooleanArray(new boolean[] {
					isGameStarted,
					isTiebreak,
					isDelaying,
					isMarksDelaying,
			});
			dest.writeInt(nameDispLen);
			dest.writeInt(playerNameDispLen);
			dest.writeInt(playerNamesDispCount);
			dest.writeInt(gameTitleDispLen);
			dest.writeInt(captionDispLen);
			dest.writeInt(teamId0);
			dest.writeString(teamName0);
			dest.writeString(teamColor0);
			// A null member array is written as a marker, and createStringArray on the reading
			// side gives back null.
			dest.writeStringArray(teamMember0);
			dest.writeInt(teamScore0);
			dest.writeInt(teamScore0_L2);
			dest.writeInt(teamScore0_L3);
			dest.writeInt(teamId1);
			dest.writeString(teamName1);
			dest.writeString(teamColor1);
			dest.writeStringArray(teamMember1);
			dest.writeInt(teamScore1);
			dest.writeInt(teamScore1_L2);
			dest.writeInt(teamScore1_L3);
			dest.writeString(gameTitle);
			dest.writeString(caption);
			// writeParcelable records RuleConfig's class name before its own fields, and a null
			// rule is written as a null marker.
			dest.writeParcelable(rule, flags);
		}
		
		public static final Parcelable.Creator<TagStatus> CREATOR
		= new Parcelable.Creator<TagStatus>() {
			public TagStatus createFromParcel(Parcel in) {
				return new TagStatus(in);
			}

			public TagStatus[] newArray(int size) {
				return new TagStatus[size];
			}
		};
		private TagStatus(Parcel in){
			// Sized to match the three-element array written first; the next two arrays are sized
			// 6 and 4 for the same reason.
			boolean[] recstates = new boolean[3];
			in.readBooleanArray(recstates);
			videoRec = recstates[0];
			devFull = recstates[1];
			devProtect = recstates[2];
			boolean[] buttonstates = new boolean[6];
			in.readBooleanArray(buttonstates);
			isEnabledMarkButton = buttonstates[0];
			isEnabledGameStartButton = buttonstates[1];
			isEnabledGameEndButton = buttonstates[2];
			isEnabledScoreButton = buttonstates[3];
			isEnabledCaptionButton = buttonstates[4];
			isEnabledUndoButton = buttonstates[5];
			boolean[] gamestatus = new boolean[4];
			in.readBooleanArray(gamestatus);
			isGameStarted = gamestatus[0];
			isTiebreak = gamestatus[1];
			isDelaying = gamestatus[2];
			isMarksDelaying = gamestatus[3];
			nameDispLen = in.readInt();
			playerNameDispLen = in.readInt();
			playerNamesDispCount = in.readInt();
			gameTitleDispLen = in.readInt();
			captionDispLen = in.readInt();
			teamId0 = in.readInt();
			teamName0 = in.readString();
			teamColor0 = in.readString();
			// Builds a new array from the parcel rather than filling an existing one, so no
			// preallocation is needed here.
			teamMember0 = in.createStringArray();
			teamScore0 = in.readInt();
			teamScore0_L2 = in.readInt();
			teamScore0_L3 = in.readInt();
			teamId1 = in.readInt();
			teamName1 = in.readString();
			teamColor1 = in.readString();
			teamMember1 = in.createStringArray();
			teamScore1 = in.readInt();
			teamScore1_L2 = in.readInt();
			teamScore1_L3 = in.readInt();
			gameTitle = in.readString();
			caption = in.readString();
			// RuleConfig's class loader is used to find the class from the name stored by
			// writeParcelable; a null rule comes back as null.
			rule = in.readParcelable(RuleConfig.class.getClassLoader());
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("TagStatus");
			sb.append("\n  videoRec=");
			sb.append(videoRec);
			sb.append("\n  devFull=");
			sb.append(devFull);
			sb.append("\n  devProtect=");
			sb.append(devProtect);
			sb.append("\n  isEnabledMarkButton=");
			sb.append(isEnabledMarkButton);
			sb.append("\n  isEnabledGameStartButton=");
			sb.append(isEnabledGameStartButton);
			sb.append("\n  isEnabledGameEndButton=");
			sb.append(isEnabledGameEndButton);
			sb.append("\n  isEnabledScoreButton=");
			sb.append(isEnabledScoreButton);
			sb.append("\n  isEnabledCaptionButton=");
			sb.append(isEnabledCaptionButton);
			sb.append("\n  isEnabledUndoButton=");
			sb.append(isEnabledUndoButton);
			sb.append("\n  isGameStarted=");
			sb.append(isGameStarted);
			sb.append("\n  isTiebreak=");
			sb.append(isTiebreak);
			sb.append("\n  isDelaying=");
			sb.append(isDelaying);
			sb.append("\n  isMarksDelaying=");
			sb.append(isMarksDelaying);
			sb.append("\n  nameDispLen=");
			sb.append(nameDispLen);
			sb.append("\n  playerNameDispLen=");
			sb.append(playerNameDispLen);
			sb.append("\n  playerNamesDispCount=");
			sb.append(playerNamesDispCount);
			sb.append("\n  gameTitleDispLen=");
			sb.append(gameTitleDispLen);
			sb.append("\n  captionDispLen=");
			sb.append(captionDispLen);
			sb.append("\n  team0");
			sb.append("\n    id=");
			sb.append(teamId0);
			sb.append("\n    name=");
			sb.append(teamName0);
			sb.append("\n    color=");
			sb.append(teamColor0);
			sb.append("\n    score=");
			sb.append(      teamScore0+
					"/"+teamScore0_L2+
					"/"+teamScore0_L3);
			sb.append("\n    members=");
			// The null check is needed because join loops over the array and would throw on null.
			sb.append((teamMember0==null)? "null" : join(teamMember0, "/"));
			sb.append("\n  team1");
			sb.append("\n    id=");
			sb.append(teamId1);
			sb.append("\n    name=");
			sb.append(teamName1);
			sb.append("\n    color=");
			sb.append(teamColor1);
			sb.append("\n    score=");
			sb.append(      teamScore1+
					"/"+teamScore1_L2+
					"/"+teamScore1_L3);
			sb.append("\n    members=");
			sb.append((teamMember1==null)? "null" : join(teamMember1, "/"));
			sb.append("\n  gameTitle=");
			sb.append(gameTitle);
			sb.append("\n  caption=");
			sb.append(caption);
			sb.append("\n  sportsId=");
			// Prints getId rather than the fields, so a WithSet rule always shows 2001 and an
			// unmatched tennis rule shows 0.
			sb.append((rule==null)? "null" : rule.getId());
			
			return sb.toString();
		}

		/**
		 * All flags false, ints 0 and references null, including rule.
		 */
		public TagStatus() {}
	}
	/**
	 * Joins elements with glue, printing null elements as "null": {"A","B"} with "/" gives "A/B",
	 * and an empty array gives "". The arr parameter must not be null.
	 */
	public static String join(String[] arr, String glue) {
		StringBuilder sb = new StringBuilder();
		for (String e : arr) {
			// Glue is added only once the builder is non-empty, so leading empty strings add no
			// separator: {"","B"} gives "B".
			if (sb.length() > 0) sb.append(glue);
			sb.append(e);
		}
		return sb.toString();
	}
}
