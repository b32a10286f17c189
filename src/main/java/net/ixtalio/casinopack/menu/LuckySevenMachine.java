package net.ixtalio.casinopack.menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import net.ixtalio.casinopack.common.HighScoreStore;

/**
 *
 * The best paying line has 3x Lucky seven, the worst paying line is 3x clover.
 *
 *
 * Payout is ~89%
 *
 *
 */
public class LuckySevenMachine extends SlotMachine {

    public static final String[] symbolNames = {
        "Lucky Seven", // Symbols[0]
        "Cherry", // Symbols[1]
        "Double Bell", // Symbols[2]
        "Bell", // Symbols[3]
        "Clover", // Symbols[4]
        "Diamond", // Symbols[5]
        "Horseshoe", // Symbols[6]
        "Bar" // Symbols[7]
    };

    /**
     * Each row is one strip stop, giving the symbol on reels 0, 1 and 2, so every strip has 20
     * stops. A symbol's odds are its count in the column; for example, cherry appears 4, 2 and 3
     * times.
     */
    private final int[][] reelTable = { // pos0/1/2
        {3, 1, 3}, {2, 5, 1}, {5, 4, 5}, {1, 0, 2}, {5, 4, 4}, // 1st block
        {4, 3, 1}, {0, 5, 3}, {3, 3, 4}, {4, 2, 3}, {1, 4, 5}, // 2nd block
        {2, 3, 1}, {5, 2, 7}, {4, 5, 4}, {3, 3, 3}, {1, 1, 0}, // 3rd block
        {5, 7, 4}, {2, 4, 5}, {3, 5, 4}, {7, 4, 5}, {1, 2, 4} // 4th block
    };
    /**
     * One bit per symbol index. Only the first eight have names in symbolNames.
     */
    private int[] symbolMasks = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096};
    /**
     * Columns 0-2 are per-reel masks, and columns 3-5 the payouts for 1-3 coins. 0xffffff has
     * every bit of symbolMasks set, so payoutForCoins accepts any symbol there. The 3x and 2x
     * cherry rows sit above the wildcard rows so that they are taken first.
     */
    private final int[][] payTable = {
        // 0xffffff matches any symbol other than the first reel's

        {symbolMasks[0], symbolMasks[0], symbolMasks[0], 500, 1000, 2000}, // 3x lucky seven
        {symbolMasks[7], symbolMasks[7], symbolMasks[7], 100, 200, 300}, // 3x bar
        {symbolMasks[2], symbolMasks[2], symbolMasks[2], 50, 100, 150}, // 3x double bell
        {symbolMasks[5], symbolMasks[5], symbolMasks[5], 20, 40, 60}, // 3x diamond
        {symbolMasks[3], symbolMasks[3], symbolMasks[3], 15, 30, 45}, // 3x bell
        {symbolMasks[1], symbolMasks[1], symbolMasks[1], 10, 20, 30}, // 3x cherry
        {symbolMasks[1], symbolMasks[1], 0xffffff, 5, 10, 15}, // 1st 2 cherry
        {symbolMasks[1], 0xffffff, 0xffffff, 2, 4, 6}, // cherry on the first reel
        {symbolMasks[4], symbolMasks[4], symbolMasks[4], 1, 2, 3}, // 3x clover
    };
    /**
     * The symbol indices currently appearing on the reels
     */
    private int[] symbols;
    /**
     * The reel position for the current spin
     */
    private int[] stops;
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
    private static final int[] startStops = {6, 3, 14};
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
    private boolean[] held;

    public LuckySevenMachine() {
        symbols = new int[3];
        stops = new int[3];
        prevStops = new int[3];
        prevSymbols = new int[3];
        // All arrays exist before reset, which fills them.
        held = new boolean[3];
        reset();
    }

    /**
     * Reset the reels and the nudge and hold counters
     *
     */
    public void reset() {
        holds = nudges = 0;
        for (int reel = 0; reel < 3; reel++) {
            // Stops 6, 3 and 14 are the only Lucky Seven stops on each reel, so the reels open on
            // the top line.
            symbols[reel] = reelTable[startStops[reel]][reel];
            prevSymbols[reel] = symbols[reel];
            stops[reel] = startStops[reel];
            prevStops[reel] = stops[reel];
            held[reel] = false;
        }
    }

    /**
     * Print the payout statistics of this machine.
     */
    public void printStats() {
        // Counts the stops per reel whose symbol fits the mask, then multiplies across the reels.
        // Example: 3x cherry is 4 x 2 x 3 = 24 of 8000, paying 240.
        long[] payouts = new long[payTable.length];
        long total = 0;
        int winningCombos = 0;
        // 20 stops cubed; this must follow reelTable.length.
        int totalCombinations = 400 * 20;
        long combos = 0;
        int mask = 0;

        System.out.println("--- " + getName() + " stats ------------------------");
        System.out.println("\tTotal Combinations=" + totalCombinations);

        for (int payLine = 0; payLine < payTable.length; payLine++) {
            combos = 1;
            for (int reel = 0; reel < 3; reel++) {
                long reelCombos = 0;

                for (int index = 0; index < reelTable.length; index++) {
                    mask = symbolMasks[reelTable[index][reel]];

                    // A wildcard reel counts only symbols the first reel's mask rejects, so
                    // combinations already taken by a higher cherry row are not counted twice. The
                    // third reel after a wildcard second reel counts every stop. Example: cherry
                    // on the first reel is 4 x 18 x 20 = 1440 combinations, paying 2880.
                    if (payTable[payLine][reel] == 0xffffff) {
                        int firstReelMask = payTable[payLine][0];

                        if ((reel == 2) && (payTable[payLine][1] == 0xffffff)) {
                            // any symbol on the last reel
                            reelCombos++;
                        } else if ((firstReelMask & symbolMasks[reelTable[index][reel]]) !=
                                symbolMasks[reelTable[index][reel]]) {
                            reelCombos++;
                        }
                    } else if ((payTable[payLine][reel] & mask) == mask) {
                        reelCombos++;
                    }
                }
                combos *= reelCombos;
            }

            payouts[payLine] = combos * payTable[payLine][3];
            winningCombos += combos;

            total += payouts[payLine];
            System.out.println("\tPayout " + payLine + " = " + payouts[payLine] +
                    "/" + totalCombinations);
        }

        // Return in hundredths of a percent, printed after "0." when not above 10000.
        combos = (total * 10000) / totalCombinations;

        if (combos > 10000) {
            System.out.println("\tTotal Payout=" + combos);
        } else {
            System.out.println("\tTotal Payout=0." + combos);
        }
        System.out.println("\tWinning spins: " + (winningCombos * 100 / totalCombinations) + "%");
    }

    /**
     * Spin the reels that are not held.
     *
     */
    public void spin() {
        onSpin();

        // A held reel keeps its stop. Stops must be below 20 to index reelTable.
        if (!held[0]) {
            stops[0] = nextRandom(reelTable.length);
        }
        if (!held[1]) {
            stops[1] = nextRandom(reelTable.length);
        }
        if (!held[2]) {
            stops[2] = nextRandom(reelTable.length);
        }
        symbols[0] = reelTable[stops[0]][0];
        symbols[1] = reelTable[stops[1]][1];
        symbols[2] = reelTable[stops[2]][2];
    }

    /**
     * Award holds/nudges at random after a losing spin with no reel held.
     *
     */
    public void awardHoldsAndNudges() {

        // Holds and nudges are rolled only after a losing spin with nothing held; otherwise both counters
        // are cleared.
        if ((payoutForCoins(1) == 0) &&
                !held[0] && !held[1] && !held[2]) {
            int payLine = 0;

            // find applicable payout odds.
            int probability = 100;

            // Exactly two reels showing a line's own symbols raise the roll bound from 100 to
            // 150, lowering the chance of each award. A wildcard reel (0xffffff) is no match.
            for (payLine = 0; payLine < payTable.length; payLine++) {
                int payoutReels = 0;

                if (payTable[payLine][0] != 0xffffff &&
                        (payTable[payLine][0] & symbolMasks[symbols[0]]) == symbolMasks[symbols[0]]) {
                    payoutReels++;
                }
                if (payTable[payLine][1] != 0xffffff &&
                        (payTable[payLine][1] & symbolMasks[symbols[1]]) == symbolMasks[symbols[1]]) {
                    payoutReels++;
                }
                if (payTable[payLine][2] != 0xffffff &&
                        (payTable[payLine][2] & symbolMasks[symbols[2]]) == symbolMasks[symbols[2]]) {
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

            // Widest threshold first, so a smaller roll overwrites with the larger award.
            if (payLine < 60) {
                holds = 1;
            }
            if (payLine < 25) {
                holds = 2;
            }

            payLine = nextRandom(probability);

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
            // Runs on both branches, so holds last one spin.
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
        // Here the offset walks real strip stops. Only one wrap is applied, so y must lie within
        // plus or minus 20.
        int s = stops[reel];
        if (y == 0) {
            return reelTable[s][reel];
        }

        s += y;

        if (s >= reelTable.length) {
            s -= reelTable.length;
        } else if (s < 0) {
            s += reelTable.length;
        }

        return reelTable[s][reel];
    }

    /**
     * Get the symbol at a position y on the previous spin.
     * @param reel the reel index.
     * @param y the offset.
     * @return the symbol indexed.
     */
    public int prevSymbolAt(int reel, int y) {
        // Same as symbolAt, but starting from prevStops.
        int s = prevStops[reel];
        if (y == 0) {
            return reelTable[s][reel];
        }

        s += y;
        if (s >= reelTable.length) {
            s -= reelTable.length;
        } else if (s < 0) {
            s += reelTable.length;
        }

        return reelTable[s][reel];
    }

    public int payoutForCoins(int coins) {
        // coins must be 1-3. The first matching row wins, and no match returns 0.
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
        return "/symbols/juicy";
    }

    /**
     *
     * @return the name of this machine
     */
    public String getName() {
        return "Lucky 777";
    }

    /**
     *
     * @return the description string
     */
    public String getDescription() {
        return "Feeling Lucky? Try your luck with this action packed slot machine";
    }

    /**
     * Return the help text for this machine.
     */
    public String getHelpText() {
        // The percentages here are fixed text and do not follow changes to the tables.
        String text = MenuText.fillPlaceholder("Total Payout: 89.75%\nWinning Spins: 22%\nYour Highest Winnings: $$0\n\nAlthough the 'Lucky 777' machine features the lowest total payout it offers a 22% probability of winning on each spin. So if you love non-stop action this is the machine for you.\n\n",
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

        // Releasing refunds and setting spends, so holds plus held reels stays constant until the
        // next award.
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
     * Move the reel back by one position.
     * @return true if the nudge was performed. false if insufficient credits to
     * perform nudge.
     */
    public boolean nudge(int reel) {
        // Always moves exactly one stop back, wrapping from 0 to 19, even if the symbol stays the
        // same. prevStops follows the move.
        if (nudges > 0) {
            nudges--;
            int position = stops[reel];
            position--;

            if (position < 0) {
                position += reelTable.length;
            }
            stops[reel] = position;
            symbols[reel] = reelTable[position][reel];
            prevStops[reel] = position;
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
            // Exceptions are swallowed. A failed second read leaves the home score updated and the
            // casino score unchanged.
            if (HighScoreStore.exists("hs_lucky")) {
                homeHighScore = HighScoreStore.toInt(HighScoreStore.load("hs_lucky"));
                casinoHighScore = HighScoreStore.toInt(HighScoreStore.load("hs_lucky_casino"));
            }

        } catch (Exception ignored) {
        }
    }

    public void saveHighScores() {
        try {
            HighScoreStore.save(homeHighScore, "hs_lucky");
            HighScoreStore.save(casinoHighScore, "hs_lucky_casino");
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

            // 9 bytes per reel, then nudges and holds, for 35 bytes in all. restoreState reads in
            // this same order.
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
            // Reading stops at the first failed read. Earlier fields take the new values; later
            // ones keep their current values.
            for (int reel = 0; reel < 3; reel++) {

                // read state
                stops[reel] = dis.readInt();
                prevStops[reel] = dis.readInt();
                held[reel] = dis.readBoolean();
                symbols[reel] = reelTable[stops[reel]][reel];
            }
            nudges = dis.readInt();
            holds = dis.readInt();
        } catch (Exception e) {
        }
    }

    /**
     * The pay rows' names, in payTable order.
     */
    private static final String[] payLineLabels = {"3x Lucky Seven", "3x Bar", "3x Double Bell", "3x Diamond", "3x Bell", "3x Cherry", "Cherry, Cherry, Any", "Cherry, Any, Any", "3x Clover"};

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
