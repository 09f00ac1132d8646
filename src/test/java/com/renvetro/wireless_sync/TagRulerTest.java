/*
 * Checks TagRuler's tennis counting by building a ruler from a RuleConfig id and a starting score,
 * feeding points one team at a time, and reading back points, games, sets and the deuce, tie-break
 * and end flags. The helpers turn a digit string into points, so "00111" is three points to team 0
 * and then two to team 1. A final test checks RuleConfig's mapping of ids to board and tennis
 * settings and back to ids.
 */
package com.renvetro.wireless_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvetro.wireless_sync.middle.TagRuler;
import com.renvetro.wireless_sync.platform.data.TagTypes.AdvantageType;
import com.renvetro.wireless_sync.platform.data.TagTypes.BoardType;
import com.renvetro.wireless_sync.platform.data.TagTypes.NumOfGames;
import com.renvetro.wireless_sync.platform.data.TagTypes.NumOfSets;
import com.renvetro.wireless_sync.platform.data.TagTypes.RuleConfig;
import com.renvetro.wireless_sync.platform.data.TagTypes.TiebreakType;

import org.junit.Test;

/** The tennis rules the scoreboard counts by (TagRuler) and the rule ids the camera keeps. */
public class TagRulerTest {

    /** A ruler for rule id, from (point, game, set) of team 0 then team 1. */
    private static TagRuler ruler(int id, int p0, int g0, int s0, int p1, int g1, int s1) {
        // The constructor takes the config, then each team's point, game and set counts; p0 = 3
        // acts as 40, since one more point wins the game in the tests below.
        return new TagRuler(new RuleConfig(id), p0, g0, s0, p1, g1, s1);
    }

    /** One point per character, to team 0 or team 1. */
    private static TagRuler play(TagRuler r, String points) {
        // c - '0' turns the characters '0' and '1' into team index 0 or 1, so a string should hold
        // only those two digits.
        for (char c : points.toCharArray()) r.addPoint(c - '0', 1);
        return r;
    }

    private static String shown(TagRuler r) {
        // A hyphen joins the two displays, so an advantage reported as -1 reads as "-1-40".
        return r.getPointTennisExp(0) + "-" + r.getPointTennisExp(1);
    }

    @Test
    public void withAdvantageDeuceAndAdvantageGoBackAndForthUntilALeadOfTwo() {
        TagRuler r = play(ruler(3040, 0, 0, 0, 0, 0, 0), "0");
        assertEquals("15-0", shown(r));
        // From 15-0, two more points for team 0 and three for team 1 make three points each, the
        // first deuce.
        play(r, "00111");
        assertEquals("40-40", shown(r));
        assertTrue(r.isDeuce());
        play(r, "0");
        assertEquals("-1-40", shown(r)); // A for team 0
        play(r, "1");
        assertEquals("40-40", shown(r));
        assertTrue(r.isDeuce());
        // Two points in a row from deuce win the game for team 0, and both point displays reset.
        play(r, "00");
        assertEquals(1, r.getGame(0));
        assertEquals("0-0", shown(r));
    }

    @Test
    public void withoutAdvantageTheDecidingPointWinsAndSemiAdvantageAllowsOneAdvantage() {
        // Three points each, yet no deuce is reported, and the next point decides the game.
        TagRuler noAd = play(ruler(3046, 0, 0, 0, 0, 0, 0), "000111");
        assertFalse(noAd.isDeuce());
        play(noAd, "1");
        assertEquals(1, noAd.getGame(1));
        TagRuler semiAd = play(ruler(3052, 0, 0, 0, 0, 0, 0), "000111");
        assertTrue(semiAd.isDeuce());
        // One advantage each returns the score to 40-40, after which isDeuce is false and the next
        // point wins.
        play(semiAd, "01");
        assertEquals("40-40", shown(semiAd));
        assertFalse(semiAd.isDeuce());
        play(semiAd, "0");
        assertEquals(1, semiAd.getGame(0));
    }

    @Test
    public void sixGamesAllGoIntoATieBreakToSevenByTwoThatWinsTheSet() {
        // Team 0 starts at 40 with games at 5-6, so one point makes 6-6 and starts the ordinary
        // tie-break.
        TagRuler r = play(ruler(3040, 3, 5, 0, 0, 6, 0), "0");
        assertEquals(6, r.getGame(0));
        assertTrue(r.isOrdinaryTiebreak());
        play(r, "000000111111");
        assertEquals("6-6", shown(r)); // counted, not 15/30/40
        // At 7-6 the lead is one point, so the set stays open; 8-6 gives the two-point margin.
        play(r, "0");
        assertEquals(0, r.getSet(0));
        play(r, "0");
        assertEquals(1, r.getSet(0));
        // Winning the set clears the games and points of both teams.
        assertEquals(0, r.getGame(0) + r.getGame(1) + r.getPoint(0) + r.getPoint(1));
        assertFalse(r.isTiebreak());
    }

    @Test
    public void withoutATieBreakInTheFinalSetItIsWonByTwoGames() {
        // Sets are 1-1 and games 6-6 with no tie-break: four points make 7-6, four more make 8-6
        // and end the match.
        TagRuler r = ruler(3039, 0, 6, 1, 0, 6, 1);
        assertFalse(r.isTiebreak());
        play(r, "0000");
        assertEquals(7, r.getGame(0));
        play(r, "0000");
        assertEquals(2, r.getSet(0));
        assertTrue(r.isPlayEnd());
    }

    @Test
    public void theMatchTieBreakToTenIsTheWholeFinalSetAndEndsTheMatch() {
        TagRuler r = ruler(3043, 0, 0, 1, 0, 0, 1);
        assertTrue(r.isMatchTiebreak());
        // Nine points each show as counted numbers; 10-9 and then 10-10 leave the set open until
        // 12-10.
        play(r, "000000000111111111");
        assertEquals("9-9", shown(r));
        play(r, "01");
        assertEquals(1, r.getSet(0));
        play(r, "00");
        assertEquals(2, r.getSet(0));
        assertTrue(r.isPlayEnd());
        assertFalse(r.isMatchTiebreak());
    }

    @Test
    public void pointsAfterTheEndOfTheMatchCountNoMore() {
        TagRuler r = play(ruler(3009, 3, 5, 0, 0, 0, 0), "0"); // one set
        assertEquals(1, r.getSet(0));
        assertTrue(r.isPlayEnd());
        // Team 1's four points after the end leave all of its counts at zero.
        play(r, "1111");
        assertEquals(0, r.getPoint(1) + r.getGame(1) + r.getSet(1));
    }

    @Test
    public void ruleIdsMapToBoardsAndTennisRulesBothWays() {
        RuleConfig rule = new RuleConfig(3097);
        assertEquals(BoardType.Tennis, rule.boardType);
        assertEquals(NumOfSets.Sets5, rule.numOfSets);
        assertEquals(NumOfGames.Games6, rule.numOfGames);
        assertEquals(AdvantageType.WithAd, rule.advantageType);
        assertEquals(TiebreakType.MatchTiebreak10, rule.tiebreakType);
        assertEquals(3097, rule.getId());
        assertEquals(3040, new RuleConfig(3001).getId()); // an unknown tennis id keeps the defaults
        assertEquals(BoardType.WithSet, new RuleConfig(2001).boardType);
        assertEquals(1, new RuleConfig(0).getId());
    }
}
