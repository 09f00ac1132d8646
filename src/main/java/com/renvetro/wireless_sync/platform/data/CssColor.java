package com.renvetro.wireless_sync.platform.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * CSS color names and "#rrggbb" codes for the team colors.
 */
public class CssColor {

	/** The names offered by the team color picker. */
	private static final String[] RECOMMEND = {
		"red", "orange", "gold", "yellow", "lime", "green", "teal", "aqua",
		"blue", "navy", "purple", "fuchsia", "pink", "brown", "maroon", "olive",
		"black", "gray", "silver", "white",
	};

	/** CSS names that Color.parseColor does not know. */
	private static final Map<String, Integer> EXTRA = new HashMap<String, Integer>();
	static {
		EXTRA.put("orange", 0xFFFFA500);
		EXTRA.put("gold", 0xFFFFD700);
		EXTRA.put("pink", 0xFFFFC0CB);
		EXTRA.put("brown", 0xFFA52A2A);
		// Color.parseColor's green is CSS lime, which the list also offers.
		EXTRA.put("green", 0xFF008000);
	}

	/**
	 * Parses a CSS color name or "#rrggbb". Unknown text and null throw IllegalArgumentException.
	 */
	public static int parseColor(String color) {
		if (color == null) {
			throw new IllegalArgumentException("no color");
		}
		Integer extra = EXTRA.get(color.toLowerCase(Locale.US));
		if (extra != null) {
			return extra;
		}
		return Color.parseColor(color);
	}

	/** Red, orange and yellow hues. */
	public static boolean isWarm(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[1] > 0.2f && (hsv[0] < 70f || hsv[0] >= 330f);
	}

	/** Colors on which white text reads better than black. */
	public static boolean isDark(int color) {
		return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
	}

	public static String[] getRecommendColorNames() {
		return RECOMMEND.clone();
	}

	/** The same rounded board background as TagTeamBoardView draws. */
	public static Drawable getTeamBoardBgDrawable(int color, float r) {
		final float[] outerR = {r, r, r, r, r, r, r, r};
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		drawable.getPaint().setColor(color);
		return drawable;
	}
}
