/*
 * Checks the four slot machines by setting the reels directly through restoreState with the byte
 * layout built by SlotsJobsTest.state. rig finds stops that show the wanted symbols on the pay
 * line, and the tests then check pay tables, the award of holds and nudges, nudging, the 35-byte
 * saved state, the printed statistics and the odds of getting holds. The machines in MACHINES are
 * shared by all the tests, so the tests that depend on casino mode set it themselves. The
 * statistics and save checks use fresh instances where the state must start clean.
 */
package net.ixtalio.casinopack.slots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import net.ixtalio.casinopack.menu.FruityFrenzy;
import net.ixtalio.casinopack.menu.LuckySevenMachine;
import net.ixtalio.casinopack.menu.RedWhiteBlueMachine;
import net.ixtalio.casinopack.menu.SlotMachine;
import net.ixtalio.casinopack.menu.ThirdMachine;

/** The rules of the four machines, on reels set through restoreState. */
public class SlotMachinesTest {
    static final SlotMachine[] MACHINES = {new LuckySevenMachine(), new RedWhiteBlueMachine(), new ThirdMachine(), new FruityFrenzy()};
    // per machine: a winning and a losing line of symbol ids
    static final int[][] WIN = {{0, 0, 0}, {4, 5, 6}, {0, 0, 0}, {3, 3, 3}};
    static final int[][] LOSE = {{3, 4, 5}, {0, 1, 0}, {5, 0, 0}, {2, 2, 5}};
    // per machine: a losing line where no pay line has two of its own symbols
    static final int[][] FAR = {{3, 4, 5}, {4, 0, 2}, {5, 4, 5}, {2, 4, 5}};
    // per machine: a losing line with two symbols of a pay line (LOSE but for Lucky 777)
    static final int[][] NEAR = {{3, 3, 5}, {0, 1, 0}, {5, 0, 0}, {2, 2, 5}};
    /**
     * The number of stops on each machine's reels, used to step through every combination of three
     * stops.
     */
    static final int[] STOPS = {20, 64, 20, 64};

    /** Sets the reels (now and before) to the first stops that show the symbols, with holds, nudges and held reels. */
    static SlotMachine rig(SlotMachine m, int[] symbols, int nudges, int holds, boolean... held) throws Exception {
        // Reels are searched one at a time. Each earlier reel keeps the stop already found while
        // the next reel's stop counts up until its line symbol matches.
        int[] stops = new int[3];
        for (int r = 0; r < 3; r++) {
            while (true) {
                m.restoreState(SlotsJobsTest.state(stops, new boolean[3], 0, 0));
                if (m.symbolAt(r, 0) == symbols[r]) break;
                stops[r]++;
            }
        }
        // A held flag is applied only when three are given, so passing none leaves every reel
        // free.
        m.restoreState(SlotsJobsTest.state(stops, held.length == 3 ? held : new boolean[3], nudges, holds));
        return m;
    }

    static void pays(SlotMachine m, int s0, int s1, int s2, int... coins) throws Exception {
        rig(m, new int[] {s0, s1, s2}, 0, 0);
        // Expected value c is the payout for c+1 coins. For example, Lucky Seven's 0,0,0 pays 500,
        // 1000 and 2000 for one, two and three coins.
        for (int c = 0; c < coins.length; c++) assertEquals(m.getName() + " " + s0 + s1 + s2, coins[c], m.payoutForCoins(c + 1));
    }

    @Test
    public void payoutRulesOfEachMachine() throws Exception {
        SlotMachine lucky = MACHINES[0], rwb = MACHINES[1], dt = MACHINES[2], fruity = MACHINES[3];
        pays(lucky, 0, 0, 0, 500, 1000, 2000);
        pays(lucky, 1, 1, 1, 10);
        pays(lucky, 1, 1, 3, 5);
        pays(lucky, 1, 5, 5, 2);
        pays(lucky, 4, 4, 4, 1, 2, 3);
        pays(lucky, 3, 4, 5, 0);
        pays(rwb, 4, 5, 6, 2400, 4800, 8000);
        pays(rwb, 4, 4, 4, 1200);
        pays(rwb, 5, 4, 6, 80);
        pays(rwb, 1, 2, 3, 50);
        pays(rwb, 4, 2, 6, 20);
        pays(rwb, 0, 0, 0, 1, 2, 3);
        pays(rwb, 0, 1, 0, 0);
        pays(dt, 0, 0, 0, 1000, 2000, 4000);
        pays(dt, 0, 0, 4, 8);
        pays(dt, 0, 1, 2, 2);
        pays(dt, 4, 4, 5, 2);
        pays(dt, 4, 4, 4, 8, 16, 24);
        pays(dt, 5, 0, 0, 0);
        pays(fruity, 3, 3, 3, 5000, 10000, 15000);
        pays(fruity, 1, 1, 1, 1000);
        pays(fruity, 0, 1, 1, 10);
        pays(fruity, 1, 0, 0, 2);
        pays(fruity, 2, 2, 5, 0);
    }

    @Test
    public void holdsAndNudgesOnlyAfterALosingSpinWithNothingHeld() throws Exception {
        for (int k = 0; k < MACHINES.length; k++) {
            SlotMachine m = MACHINES[k];
            m.setCasinoMode(false);
            // A winning spin awards nothing. A losing spin with a reel held awards nothing either
            // and also releases the hold.
            rig(m, WIN[k], 0, 0).awardHoldsAndNudges();
            assertEquals(0, m.getHoldsRemaining() + m.getNudgesRemaining());
            rig(m, LOSE[k], 0, 0, true, false, false).awardHoldsAndNudges();
            assertEquals(0, m.getHoldsRemaining() + m.getNudgesRemaining());
            assertFalse(m.isHeld(0));
            Set<Integer> holds = new HashSet<>(), nudges = new HashSet<>();
            // Across 400 losing spins, three different hold counts and four different nudge counts
            // must turn up.
            for (int n = 0; n < 400; n++) {
                rig(m, LOSE[k], 0, 0).awardHoldsAndNudges();
                holds.add(m.getHoldsRemaining());
                nudges.add(m.getNudgesRemaining());
            }
            assertEquals(m.getName(), 3, holds.size());
            assertEquals(m.getName(), 4, nudges.size());
            // Turning casino mode on clears any holds and nudges left.
            m.setCasinoMode(true);
            assertEquals(0, m.getHoldsRemaining() + m.getNudgesRemaining());
        }
    }

    @Test
    public void nudgeBringsTheSymbolAboveOntoTheLine() throws Exception {
        for (int k = 0; k < MACHINES.length; k++) {
            SlotMachine m = rig(MACHINES[k], LOSE[k], 1, 0);
            // With one nudge, reel 1 drops the symbol from the row above onto the line, and the
            // previous view shows the same symbol. A second nudge fails and leaves the line as it
            // is.
            int above = m.symbolAt(1, -1);
            assertTrue(m.nudge(1));
            assertEquals(m.getName(), above, m.symbolAt(1, 0));
            assertEquals(above, m.prevSymbolAt(1, 0));
            assertFalse(m.nudge(1));
            assertEquals(above, m.symbolAt(1, 0));
        }
    }

    @Test
    public void saveAndRestoreKeepTheWholeState() throws Exception {
        for (int k = 0; k < MACHINES.length; k++) {
            SlotMachine m = rig(MACHINES[k], LOSE[k], 3, 2);
            m.setCasinoMode(false);
            // Holding a reel uses one of the two holds, and the spin that follows keeps the rest:
            // one hold and three nudges.
            m.toggleHold(1);
            m.spin();
            byte[] data = m.toByteArray();
            assertEquals(35, data.length);
            SlotMachine copy = MACHINES[k].getClass().newInstance();
            // The copy is put in the same mode before restoring, so both machines keep their
            // counters under the same rules.
            copy.setCasinoMode(false);
            copy.restoreState(data);
            assertArrayEquals(data, copy.toByteArray());
            for (int r = 0; r < 3; r++) {
                for (int y = -1; y <= 1; y++) {
                    assertEquals(m.symbolAt(r, y), copy.symbolAt(r, y));
                    assertEquals(m.prevSymbolAt(r, y), copy.prevSymbolAt(r, y));
                }
                assertEquals(m.isHeld(r), copy.isHeld(r));
            }
            assertEquals(m.payoutForCoins(3), copy.payoutForCoins(3));
            assertEquals(1, copy.getHoldsRemaining());
            assertEquals(3, copy.getNudgesRemaining());
        }
    }

    @Test
    public void fruityFrenzyFillsEveryStopAsWeighted() throws Exception {
        // cherry weights per reel: 3 + 2, 2 + 2, 1 + 1; no stop is left to default to a cherry
        int[] cherries = {5, 4, 2};
        SlotMachine m = new FruityFrenzy();
        for (int r = 0; r < 3; r++) {
            int n = 0;
            for (int stop = 0; stop < 64; stop++) {
                m.restoreState(SlotsJobsTest.state(new int[] {stop, stop, stop}, new boolean[3], 0, 0));
                if (m.symbolAt(r, 0) == 1) n++;
            }
            assertEquals("reel " + r, cherries[r], n);
        }
    }

    @Test
    public void printedStatsAreThoseOfPlay() throws Exception {
        for (int k = 0; k < MACHINES.length; k++) {
            SlotMachine m = MACHINES[k].getClass().newInstance();
            int n = STOPS[k];
            long paid = 0, wins = 0;
            // i is read as three base-n digits. With n=20, i=421 gives stops {1, 1, 1}.
            for (int i = 0; i < n * n * n; i++) {
                m.restoreState(SlotsJobsTest.state(new int[] {i % n, i / n % n, i / n / n}, new boolean[3], 0, 0));
                int coins = m.payoutForCoins(1);
                paid += coins;
                if (coins > 0) wins++;
            }
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            PrintStream out = System.out;
            // Output is captured in a buffer and put back in finally, so a failing printStats
            // still leaves System.out as it was.
            System.setOut(new PrintStream(printed, true));
            try {
                m.printStats();
            } finally {
                System.setOut(out);
            }
            String stats = printed.toString();
            // Both figures are truncated integers over the n³ spins. The payout is printed after
            // "0." in ten-thousandths, and the win rate is printed as a whole percentage.
            assertTrue(m.getName() + stats, stats.contains("Total Payout=0." + paid * 10000 / (n * n * n) + "\n"));
            assertTrue(m.getName() + stats, stats.contains("Winning spins: " + wins * 100 / (n * n * n) + "%"));
        }
    }

    /** Share of losing spins that award no hold: 40% when rolled out of 100, 60% out of 150. */
    static double noHolds(SlotMachine m, int[] line) throws Exception {
        // Each of the 2000 trials starts again from the same saved losing state, so only the
        // random award changes.
        byte[] data = rig(m, line, 0, 0).toByteArray();
        int none = 0;
        for (int i = 0; i < 2000; i++) {
            m.restoreState(data);
            m.awardHoldsAndNudges();
            if (m.getHoldsRemaining() == 0) none++;
        }
        return none / 2000.0;
    }

    @Test
    public void onlyTwoSymbolsOfALineLowerTheHoldOdds() throws Exception {
        for (int k = 0; k < MACHINES.length; k++) {
            SlotMachine m = MACHINES[k];
            m.setCasinoMode(false);
            assertEquals(m.getName(), 0, rig(m, FAR[k], 0, 0).payoutForCoins(1));
            assertEquals(m.getName(), 0, rig(m, NEAR[k], 0, 0).payoutForCoins(1));
            // Both lines lose, but only the line holding two symbols of one pay line pushes the
            // share of spins with no holds above one half.
            assertTrue(m.getName(), noHolds(m, FAR[k]) < 0.5);
            assertTrue(m.getName(), noHolds(m, NEAR[k]) > 0.5);
        }
    }
}
