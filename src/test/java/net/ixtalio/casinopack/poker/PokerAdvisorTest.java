/*
 * Checks PokerAdvisor on five-card hands built from space-separated card codes. evaluate returns a
 * rank code from 0 (jacks or better) up to 8 (royal flush), or -1 when nothing pays. The same call
 * sets the strategy name, description and hold indexes that the other getters read, so each check
 * evaluates its hand first. One advisor instance serves all the checks in a test.
 */
package net.ixtalio.casinopack.poker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Hand ranks and the advised holds. */
public class PokerAdvisorTest {
    private final PokerAdvisor advisor = new PokerAdvisor();

    private static CardGroup hand(String cards) {
        CardGroup group = new CardGroup();
        for (String c : cards.split(" ")) group.addCard(new Card(c));
        return group;
    }

    private int rank(String cards) {
        return advisor.evaluate(hand(cards));
    }

    private int[] holds(String cards) {
        CardGroup group = hand(cards);
        advisor.evaluate(group);
        int[] holds = advisor.getHoldIndexes(group);
        // Sorting lets the checks ignore the order in which the indexes are returned.
        Arrays.sort(holds);
        return holds;
    }

    @Test
    public void ranksEachPayingHandAndNothingBelowJacks() {
        // Each hand's position in the array is its expected code, from 0 for a pair of jacks up to
        // 8 for a royal flush.
        String[] byRank = {"Jc Jd 3h 5s 8c", "4c 4d 9h 9s Kc", "5c 5d 5h 9s Kc", "Ac 2d 3h 4s 5c", "2d 7d 9d Jd Kd",
            "3c 3d 3h 9s 9c", "7c 7d 7h 7s 2c", "Ac 2c 3c 4c 5c", "Th Jh Qh Kh Ah"};
        for (int r = 0; r < byRank.length; r++) assertEquals(byRank[r], r, rank(byRank[r]));
        assertEquals("ace-high straight", 3, rank("Tc Jd Qh Ks Ad"));
        assertEquals("aces are a high pair", 0, rank("Ac 3h Ad 5s 8c"));
        assertEquals("tens do not pay", -1, rank("Tc Td 3h 5s 8c"));
        assertEquals("no straight round the ace", -1, rank("Qc Kd Ah 2s 3c"));
    }

    @Test
    public void eachStrategyExampleGetsItsAdvice() {
        // Entry 0 and empty entries are skipped. Example i must give strategy name i and the
        // description stored at index i.
        for (int i = 1; i < PokerAdvisor.exampleHands.length; i++) {
            if (PokerAdvisor.exampleHands[i].length() == 0) continue;
            rank(PokerAdvisor.exampleHands[i]);
            assertEquals(PokerAdvisor.exampleHands[i], PokerAdvisor.strategyNames[i], advisor.getStrategy());
            assertEquals(PokerAdvisor.exampleHands[i], i, Arrays.asList(PokerAdvisor.strategyDescriptions).indexOf(advisor.getDescription()));
        }
    }

    @Test
    public void holdsPointAtTheAdvisedCardsInDealOrder() {
        // Four to a royal keeps positions 1-4, a low pair of 6s keeps 1 and 2, four kings keep
        // every card but the 2, a full house keeps all five, and a hand with nothing keeps none.
        assertArrayEquals(new int[] {1, 2, 3, 4}, holds("7d Th Jh Qh Kh"));
        assertArrayEquals(new int[] {1, 2}, holds("2s 6d 6s Jh 9d"));
        assertArrayEquals(new int[] {0, 1, 3, 4}, holds("Kh Kd 2c Ks Kc"));
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, holds("3c 3d 9h 3s 9c"));
        assertArrayEquals(new int[] {}, holds("3s 7c 4d 9d Th"));
    }

    @Test
    public void anOffSuitCardInTheWindowHidesNoSuitedDraw() {
        // A flush draw is still found when an off-suit card sits between its cards or when the
        // hand already pays, as with the pair of jacks in Jh Qh Kh Ah Jc.
        String[][] advice = {{"Jh Qh Kh Ah Ts", "4 to a royal flush"}, {"Jh Qh Kh Ah Jc", "4 to a royal flush"},
            {"Kh Qh Jh Ts 4c", "3 to a royal flush"}, {"5h 6h 7h 8h 5c", "4 to a straight flush"},
            {"Ah 2h 3h 5s 9c", "3 to a straight flush"}};
        for (String[] a : advice) {
            rank(a[0]);
            assertEquals(a[0], a[1], advisor.getStrategy());
        }
        assertArrayEquals(new int[] {0, 1, 2, 3}, holds("Jh Qh Kh Ah Ts"));
        assertArrayEquals(new int[] {0, 1, 2}, holds("Kh Qh Jh Ts 4c"));
    }

    @Test
    public void removingTheLastCardLeavesAnEmptyGroup() {
        CardGroup group = hand("Ah 3c");
        // The cards removed are new Card objects, so removeCard must match cards by their code
        // rather than by identity.
        group.removeCard(new Card("3c"));
        group.removeCard(new Card("Ah"));
        assertEquals(0, group.size());
    }
}
