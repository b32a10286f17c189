package net.ixtalio.casinopack.menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import net.ixtalio.casinopack.common.HighScoreStore;

/**
 *
 * The best paying line is red 7, white 7, blue 7, the worst paying line is 3x blank.
 *
 * The reel strips are built from a weighting table: each entry holds a symbol
 * followed by its weight on each of the three reels. Pay lines are bit masks of
 * the symbols accepted on each reel.
 *
 * Payout is 87.96%
 *
 */
public class RedWhiteBlueMachine extends SlotMachine {

     /**
      * Indexed by the symbol number held in column 0 of reelWeights. The same index selects that
      * symbol's bit in symbolMasks.
      */
     public static final String[] symbolNames = {
        "Blank", // Symbols[0]
        "Bar Red", // Symbols[1]
        "Bar White", // Symbols[2]
        "Bar Blue", // Symbols[3]
        "Seven Red", // Symbols[4]
        "Seven White", // Symbols[5]
        "Seven Blue" // Symbols[6]
    };

    /**
     * Each row is {symbol, weight on reel 0, reel 1, reel 2}. Every weight column sums to 64,
     * which exactly fills reelStrip. A larger sum overruns the strip, and a smaller one leaves its
     * last positions pointing at row 0. Row order is also the order symbolAt walks for
     * neighbouring symbols.
     */
    private final int[][] reelWeights = {
        {2, 4, 2, 3}, // bar white
        {0, 2, 2, 3}, // blank
        {3, 2, 2, 1}, // bar blue
        {0, 3, 3, 4}, // blank
        {5, 6, 1, 6}, // white 7
        {0, 1, 1, 3}, // blank
        {1, 3, 4, 5}, // bar red
        {0, 5, 3, 4}, // blank
        {6, 6, 7, 1}, // blue 7
        {0, 3, 5, 1}, // blank
        {2, 2, 2, 4}, // bar white
        {0, 2, 2, 3}, // blank
        {3, 2, 2, 2}, // bar blue
        {0, 4, 4, 4}, // blank
        {4, 1, 3, 1}, // red 7
        {0, 1, 4, 1}, // blank
        {3, 3, 3, 3}, // bar blue
        {0, 2, 2, 2}, // blank
        {2, 2, 2, 4}, // bar white
        {0, 5, 3, 2}, // blank
        {1, 3, 4, 4}, // bar red
        {0, 2, 3, 3} // blank
    };

    /**
     * One bit per symbol index, so a pay-table cell can accept several symbols by OR-ing their
     * bits.
     */
    private int[] symbolMasks = {1, 2, 4, 8, 16, 32, 64};

    /**
     * Columns 0-2 are the accepted-symbol masks for each reel, and columns 3-5 are the payouts for
     * 1, 2 and 3 coins. payoutForCoins takes the first matching row, so a broader row placed above
     * a narrower one would take its wins. For example, the 777 rows must stay above "7, any
     * colour".
     */
    private final int[][] payTable = {
        {symbolMasks[4], symbolMasks[5], symbolMasks[6], 2400, 4800, 8000}, // red, white, blue 7
        {symbolMasks[4], symbolMasks[4], symbolMasks[4], 1200, 2400, 4000}, // red 777
        {symbolMasks[5], symbolMasks[5], symbolMasks[5], 200, 400, 600}, // white 777
        {symbolMasks[6], symbolMasks[6], symbolMasks[6], 150, 300, 450}, // blue 777
        {symbolMasks[4] | symbolMasks[6] | symbolMasks[5], symbolMasks[4] | symbolMasks[6] | symbolMasks[5], symbolMasks[4] | symbolMasks[6] | symbolMasks[5], 80, 160, 240}, // 7, any colour
        {symbolMasks[1], symbolMasks[2], symbolMasks[3], 50, 100, 150}, // barred red, white, blue
        {symbolMasks[3], symbolMasks[3], symbolMasks[3], 40, 80, 120}, // barred blue
        {symbolMasks[2], symbolMasks[2], symbolMasks[2], 25, 50, 75}, // barred white
        {symbolMasks[4] | symbolMasks[1], symbolMasks[5] | symbolMasks[2], symbolMasks[6] | symbolMasks[3], 20, 40, 60}, // red, white, blue in order, 7 or bar
        {symbolMasks[1], symbolMasks[1], symbolMasks[1], 10, 20, 30}, // barred red
        {symbolMasks[1] | symbolMasks[2] | symbolMasks[3], symbolMasks[1] | symbolMasks[2] | symbolMasks[3], symbolMasks[1] | symbolMasks[2] | symbolMasks[3], 5, 10, 15}, // any bar
        {symbolMasks[1] | symbolMasks[4], symbolMasks[1] | symbolMasks[4], symbolMasks[1] | symbolMasks[4], 2, 4, 6}, // any red
        {symbolMasks[2] | symbolMasks[5], symbolMasks[2] | symbolMasks[5], symbolMasks[2] | symbolMasks[5], 2, 4, 6}, // any white
        {symbolMasks[3] | symbolMasks[6], symbolMasks[3] | symbolMasks[6], symbolMasks[3] | symbolMasks[6], 2, 4, 6}, // any blue

        {symbolMasks[0], symbolMasks[0], symbolMasks[0], 1, 2, 3}, // blank
    };
    /**
     * The symbol indices currently appearing on the reels
     */
    private int[] symbols;
    /**
     * The reel positions for the current spin
     */
    private int[] stops;
    /**
     * The reel strips - indexed by strip position and reel, holding weighting table indices.
     */
    private int[][] reelStrip;
    /**
     * The reel positions in the previous spin
     */
    private int[] prevStops = null;
    /**
     * The previous symbols appearing on the reel
     */
    private int[] prevSymbols = null;
    /**
     * Initial reel positions.
     */
    private static final int[] startStops = {45, 9, 29};
    /**
     * The casino-wide high score
     */
    public int casinoHighScore = 0;
    /**
     * The home high score
     */
    public int homeHighScore = 0;
    /**
     * True if in casino mode
     */
    private boolean casinoMode = true;
    /**
     * The number of nudges remaining
     */
    private int nudges = 0;
    /**
     * The number of holds remaining.
     */
    private int holds = 0;
    /**
     * The hold array.
     */
    private boolean[] held = new boolean[3];

    /**
     * Expands the weighting table into a 64-stop strip per reel, with row i repeated as many times
     * as its weight on that reel. Example: reel 0 starts with four stops of row 0 (bar white),
     * then two of row 1.
     */
    public RedWhiteBlueMachine() {

        symbols = new int[3];
        stops = new int[3];
        prevStops = new int[3];
        prevSymbols = new int[3];


        int index = 0;
        reelStrip = new int[64][3];

        // build the reel strip
        for (int reel = 0; reel < 3; reel++) {
            // Each reel's strip is filled from stop 0 independently of the others.
            index = 0;
            for (int i = 0;
                    i < reelWeights.length;
                    i++) {
                for (int weight = 0; weight < reelWeights[i][reel + 1]; weight++) {
                    // Overruns the 64-row array if a reel's weights sum above 64.
                    reelStrip[index++][reel] = i;
                }
            }


        }

        // init
        reset();
    }

    /**
     * Reset the reels and the nudge and hold counters
     *
     */
    public void reset() {
        holds = 0;
        nudges = 0;

        // Stops 45, 9 and 29 fall on the single-weight rows for red 7, white 7 and blue 7, so the
        // reels open on the top-paying line.
        for (int reel = 0; reel < 3; reel++) {
            stops[reel] = startStops[reel];
            prevStops[reel] = stops[reel];
            symbols[reel] = reelWeights[reelStrip[stops[reel]][reel]][0];
            prevSymbols[reel] = symbols[reel];
            held[reel] = false;
        }
    }

    /**
     * Print the payout statistics of this machine.
     */
    public void printStats() {
        // For each pay line, the winning combinations are the weight products of the row triples
        // that fit it and no line above it, since payoutForCoins pays the first line that fits.
        // Example: red, white, blue 7 is 1 x 1 x 1 = 1 of 262144, paying 2400, and is not
        // counted again under 7, any colour.
        long[] payouts = new long[payTable.length];
        int winningCombos = 0;
        // 64 stops per reel, cubed; this must follow the reelStrip size.
        int totalCombinations = 64 * 64 * 64;

        System.out.println("--- " + getName() + " stats ------------------------");
        System.out.println("\tTotal Combinations=" + totalCombinations);

        long totalPayout = 0;
        long combos = 0;

        // each row triple counts once, for the first line it fits
        long[] lineCombos = new long[payTable.length];
        for (int r0 = 0; r0 < reelWeights.length; r0++) {
            for (int r1 = 0; r1 < reelWeights.length; r1++) {
                for (int r2 = 0; r2 < reelWeights.length; r2++) {
                    int first = 0;
                    while (first < payTable.length && !fits(first, r0, r1, r2)) {
                        first++;
                    }
                    if (first < payTable.length) {
                        lineCombos[first] += reelWeights[r0][1] * reelWeights[r1][2] * reelWeights[r2][3];
                    }
                }
            }
        }

        for (int payLine = 0; payLine < payTable.length; payLine++) {
            combos = lineCombos[payLine];
            winningCombos += combos;

            payouts[payLine] = combos * payTable[payLine][3];
            totalPayout += payouts[payLine];
            System.out.println("\tPayout " + payLine + " = " + payouts[payLine] + "/" + totalCombinations);
        }

        // Return in hundredths of a percent: an 87.96% return gives 8796, printed as 0.8796.
        combos = (totalPayout * 10000) / totalCombinations;

        if (combos > 10000) {
            System.out.println("\tTotal Payout=" + combos);
        } else {
            System.out.println("\tTotal Payout=0." + combos);
        }
        System.out.println("\tWinning spins: " + (winningCombos * 100 / totalCombinations) + "%");
    }

    /**
     * True when the symbols of reelWeights rows r0, r1 and r2 fit pay line payLine. A single-bit
     * symbol mask fits when its bit is among the reel's accepted bits.
     */
    private boolean fits(int payLine, int r0, int r1, int r2) {
        return (payTable[payLine][0] & symbolMasks[reelWeights[r0][0]]) != 0 &&
                (payTable[payLine][1] & symbolMasks[reelWeights[r1][0]]) != 0 &&
                (payTable[payLine][2] & symbolMasks[reelWeights[r2][0]]) != 0;
    }

    /**
     * Spin the reels that are not held.
     *
     */
    public void spin() {
        onSpin();

        // A held reel keeps its stop. Every stop must be below reelStrip.length (64) to index the
        // strip. All three symbols are recomputed afterwards through the strip row's symbol
        // column.
        if (!held[0]) {
            stops[0] = nextRandom(reelStrip.length);
        }
        if (!held[1]) {
            stops[1] = nextRandom(reelStrip.length);
        }
        if (!held[2]) {
            stops[2] = nextRandom(reelStrip.length);
        }
        symbols[0] = reelWeights[reelStrip[stops[0]][0]][0];
        symbols[1] = reelWeights[reelStrip[stops[1]][1]][0];
        symbols[2] = reelWeights[reelStrip[stops[2]][2]][0];
    }

    /**
     * Award holds/nudges at random after a losing spin with no reel held.
     *
     */
    public void awardHoldsAndNudges() {
        // Holds and nudges are only rolled after a spin that pays nothing with no reel held; otherwise both
        // counters are cleared.
        if ((payoutForCoins(1) == 0) &&
                !held[0] && !held[1] && !held[2]) {
            int payLine = 0;

            // find applicable payout odds.
            int probability = 100;

            // If any pay line matches on exactly two reels, the roll bound rises from 100 to 150,
            // so the fixed thresholds below cover a smaller share of rolls.
            for (payLine = 0; payLine < payTable.length; payLine++) {
                int payoutReels = 0;

                if ((payTable[payLine][0] & symbolMasks[symbols[0]]) == symbolMasks[symbols[0]]) {
                    payoutReels++;
                }
                if ((payTable[payLine][1] & symbolMasks[symbols[1]]) == symbolMasks[symbols[1]]) {
                    payoutReels++;
                }
                if ((payTable[payLine][2] & symbolMasks[symbols[2]]) == symbolMasks[symbols[2]]) {
                    payoutReels++;
                }

                // a near miss on a pay line lowers the odds
                if (payoutReels == 2) {
                    probability = 150;
                }
            }
            // roll for holds; holds and nudges left from the last spin are not kept
            holds = nudges = 0;
            payLine = nextRandom(probability);

            // Thresholds run from widest to narrowest so that a smaller roll overwrites with the
            // larger award. Below 25 gives 2 holds; 25-59 gives 1.
            if (payLine < 60) {
                holds = 1;
            }
            if (payLine < 25) {
                holds = 2;
            }

            payLine = nextRandom(probability);

            // Same for nudges: below 10 gives 3, 10-19 gives 2, 20-39 gives 1.
            if (payLine < 40) {
                nudges = 1;
            }
            if (payLine < 20) {
                nudges = 2;
            }
            if (payLine < 10) {
                nudges = 3;
            }
        } else {
            holds = nudges = 0;
        }
        // copy vals.
        for (int reel = 0; reel < 3; reel++) {
            // Runs on both branches. The current spin becomes the previous one and every hold is
            // released, so a hold lasts for one spin.
            prevStops[reel] = stops[reel];
            prevSymbols[reel] = symbols[reel];
            held[reel] = false;
        }
    }

    /**
     * Get the symbol at a position y on the current spin.
     * @param reel the reel index.
     * @param y the offset.
     * @return the symbol indexed.
     */
    public int symbolAt(int reel, int y) {
        // position is a weighting-table row, not a strip stop. Neighbours therefore follow row
        // order, with each row shown once whatever its weight.
        int position = reelStrip[stops[reel]][reel];

        if (y == 0) {
            return reelWeights[position][0];
        }

        position += y;

        // Only one wrap is applied, so y must lie within plus or minus 22 (reelWeights.length) to
        // stay in range.
        if (position >= reelWeights.length) {
            position -= reelWeights.length;
        } else if (position < 0) {
            position += reelWeights.length;
        }
        return reelWeights[position][0];
    }

    /**
     * Get the symbol at a position y on the previous spin.
     * @param reel the reel index.
     * @param y the offset.
     * @return the symbol indexed.
     */
    public int prevSymbolAt(int reel, int y) {
        // Same lookup as symbolAt, but starting from prevStops.
        int position = reelStrip[prevStops[reel]][reel];

        if (y == 0) {
            return reelWeights[position][0];
        }

        position += y;

        if (position >= reelWeights.length) {
            position -= reelWeights.length;
        } else if (position < 0) {
            position += reelWeights.length;
        }
        return reelWeights[position][0];
    }

    public int payoutForCoins(int coins) {
        // coins must be 1-3 to select columns 3-5. The first row whose masks accept all three
        // symbols wins, and no match returns 0.
        for (int payTableLine = 0; payTableLine < payTable.length; payTableLine++) {
            if ((payTable[payTableLine][0] & symbolMasks[symbols[0]]) == symbolMasks[symbols[0]]) {
                if ((payTable[payTableLine][1] & symbolMasks[symbols[1]]) == symbolMasks[symbols[1]]) {
                    if ((payTable[payTableLine][2] & symbolMasks[symbols[2]]) == symbolMasks[symbols[2]]) {
                        return payTable[payTableLine][3 + (coins - 1)];
                    }
                }
            }
        }
        return 0;
    }

    /**
     *
     * @return the path to the symbol resources
     */
    public String getSymbolPath() {
        return "/symbols/rwb";
    }

    /**
     *
     * @return the name of this machine
     */
    public String getName() {
        return "Red, White & Blue";
    }

    /**
     *
     * @return the description string
     */
    public String getDescription() {
        return "A complex machine with an extensive payout table";
    }

    /**
     * Return the help text for this machine.
     */
    public String getHelpText() {
        // The percentages in this text are fixed strings and do not follow changes to the tables.
        String text = MenuText.fillPlaceholder("Total Payout: 87.96%\nWinning Spins: 16%\nYour Highest Winnings: $$0\n\nThis machine features a more complex pay table that offers an increased chance of getting a winning line at the expense of lower payouts.\n\n",
                Integer.toString(getHighScore()));

        if (!casinoMode) {
            text += "The ability and nudge and hold reels gives you a real advantage, if used wisely. It is best to only hold high paying symbols, to hold a low paying one will only reduce your chances of getting anything higher.\n\nThe way the machines are programmed means that the highest paying symbols are less likely to appear on the third reel than the first two, for this reason it is best to hold the highest symbols when they appear in the third reel.\n\nDon't hold reels for the sake of it, as when a reel is held and the reels spun, you will not recieve any more holds for that spin!\n\nNudges are a huge advantage but be careful not to nudge the reels to a lower payout when a higher one can also be made.";
        }
        text += "Many machines will payout slightly more if the maximum number of coins is played, so, if your budget allows, it is best to play the maximum number of coins each spin.\n\nContrary to popular belief, casino slot machines are infact totally random. So just because the machine hasn't paid out for a time doesn't mean that a jackpot is 'due'!\n\nEach paying line has a particular probability of coming up and the machines are programmed to payout at a rate of anything from 80% to 95%.\n";
        return text;
    }

    public boolean canHold() {
        return !casinoMode;
    }

    public boolean canNudge() {
        return !casinoMode;
    }

    public int getHoldsRemaining() {
        return ((casinoMode) ? 0 : holds);
    }

    public int getNudgesRemaining() {
        return ((casinoMode) ? 0 : nudges);
    }

    /**
     * Toggle the hold of a reel. Spend or release of a 'hold credit' accordingly.
     * @param reel the reel index.
     */
    public void toggleHold(int reel) {

        // Releasing always refunds a credit and setting needs one. So holds plus held reels stays
        // constant until the next award.
        if (held[reel]) {
            held[reel] = false;
            // return the hold
            holds++;
        } else if (holds > 0) {
            // set the hold,
            held[reel] = true;
            // and deplete the hold counter
            holds--;
        }
    }

    public boolean isHeld(int reel) {
        return held[reel];
    }

    /**
     * Move the reel back to the nearest position showing a different symbol.
     * @return true if the nudge was performed. false if insufficient credits to
     * perform nudge.
     */
    public boolean nudge(int reel) {
        // The credit is spent before the search. The walk steps back through strip stops, wrapping
        // 0 to 63, until the symbol changes. Example: reel 0 at stop 2 (bar white, stops 0-3)
        // moves to stop 63, which is blank.
        if (nudges > 0) {
            nudges--;

            int position = stops[reel];
            boolean done = false;

            while (!done) {
                if (position == 0) {
                    position = reelStrip.length - 1;
                } else {
                    position--;
                }

                // perform the nudge on this reel.
                if (reelWeights[reelStrip[position][reel]][0] != symbols[reel]) {
                    done = true;
                    stops[reel] = position;
                    // prevStops moves too, so prevSymbolAt reads the nudged stop.
                    prevStops[reel] = position;
                    symbols[reel] = reelWeights[reelStrip[position][reel]][0];
                }
            }
            return true;
        }
        return false;
    }

    /**
     *
     * @param casinoMode true if this machine is to be considered in casino mode
     */
    public void setCasinoMode(boolean casinoMode) {
        this.casinoMode = casinoMode;
    }

    // saving and loading
    public void loadHighScores() {
        try {
            // Only the home record's presence is checked. An exception on the casino read leaves
            // the home score already updated and the casino score unchanged.
            if (HighScoreStore.exists("hs_rwb")) {
                homeHighScore = HighScoreStore.toInt(HighScoreStore.load("hs_rwb"));
                casinoHighScore = HighScoreStore.toInt(HighScoreStore.load("hs_rwb_casino"));
            }

        } catch (Exception ignored) {
        }
    }

    public void saveHighScores() {
        try {
            HighScoreStore.save(homeHighScore, "hs_rwb");
            HighScoreStore.save(casinoHighScore, "hs_rwb_casino");
        } catch (Exception ignored) {
        }
    }

    /**
     * Gets the highest amount of cash bagged on a single spin of the reels.
     * @return the high score for the current mode
     */
    public int getHighScore() {
        return ((casinoMode) ? casinoHighScore : homeHighScore);
    }

    /**
     * Set the high score.
     * @param score the high score for the current mode
     */
    public void setHighScore(int score) {
        if (casinoMode) {
            casinoHighScore = score;
        } else {
            homeHighScore = score;
        }
    }

    /**
     *
     * @return the serialised state
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // Layout per reel: an int stop, an int previous stop and a boolean hold (9 bytes).
            // Nudges and holds follow, for 35 bytes in all. restoreState reads in exactly this
            // order.
            for (int reel = 0; reel < 3; reel++) {
                dos.writeInt(stops[reel]);
                dos.writeInt(prevStops[reel]);
                dos.writeBoolean(held[reel]);
            }
            dos.writeInt(nudges);
            dos.writeInt(holds);
        } catch (Exception e) {
        }

        return bos.toByteArray();
    }

    /**
     *
     * @param data the data to restore state from.
     */
    public void restoreState(byte[] data) {
        if (data == null) {
            return;
        }

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

        try {
            // Reading stops at the first failed read. Fields read before it take the new values;
            // the rest keep their current ones.
            for (int reel = 0; reel < 3; reel++) {

                // read state
                stops[reel] = dis.readInt();
                prevStops[reel] = dis.readInt();
                held[reel] = dis.readBoolean();
                symbols[reel] = reelWeights[reelStrip[stops[reel]][reel]][0];
            }
            nudges = dis.readInt();
            holds = dis.readInt();
        } catch (Exception e) {
        }
    }

    /**
     * The pay rows' names, in payTable order.
     */
    private static final String[] payLineLabels = {"Red 7, White 7, Blue 7", "3x Red 7", "3x White 7", "3x Blue 7", "3x Any 7", "Red, White, Blue Bar", "3x Blue Bar", "3x White Bar", "Red, White, Blue 7 or Bar", "3x Red Bar", "3x Any Bar", "3x Any Red", "3x Any White", "3x Any Blue", "3x Blank"};

    public int getPayLineCount() {
        return payTable.length;
    }

    public String getPayLineLabel(int line) {
        return payLineLabels[line];
    }

    public int getPayLineValue(int line, int coins) {
        return payTable[line][2 + coins];
    }
}
