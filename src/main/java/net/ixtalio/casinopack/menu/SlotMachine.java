package net.ixtalio.casinopack.menu;

import java.util.Random;

/**
 * A three-reel slot machine with one pay line. Each machine has its own reels, pay table, holds
 * and nudges, and a high score for each mode.
 */
public abstract class SlotMachine
{
	// shared by all machines
	private static final Random rnd = new Random();

	/**
	 * Returns a number in [0, n).
	 */
	protected int nextRandom(int n)
	{
		return (rnd.nextInt() >>> 1) % n;
	}

	/**
	 * Called at the start of every spin.
	 */
	protected void onSpin()
	{
	}

	public abstract void reset();
	public abstract void printStats();
	public abstract void spin();
	public abstract void awardHoldsAndNudges();
	public abstract int symbolAt(int reel, int offset);
	public abstract int prevSymbolAt(int reel, int offset);
	public abstract int payoutForCoins(int coins);
	public abstract String getSymbolPath();
	public abstract String getName();
	public abstract String getDescription();
	public abstract String getHelpText();
	public abstract boolean canHold();
	public abstract boolean canNudge();
	public abstract int getHoldsRemaining();
	public abstract int getNudgesRemaining();
	public abstract void toggleHold(int reel);
	public abstract boolean isHeld(int reel);
	public abstract boolean nudge(int reel);
	public abstract void setCasinoMode(boolean casinoMode);
	public abstract void loadHighScores();
	public abstract void saveHighScores();
	public abstract int getHighScore();
	public abstract void setHighScore(int score);
	public abstract byte[] toByteArray();
	public abstract void restoreState(byte[] data);

	// the pay table, for the Payout Table view
	public abstract int getPayLineCount();
	public abstract String getPayLineLabel(int line);
	public abstract int getPayLineValue(int line, int coins);

	/**
	 * Label of a pay row of symbol ids, -1 for any: "3x Cherry" or "Any, Cherry, Cherry".
	 */
	protected static String lineLabel(String[] names, int[] row)
	{
		if (row[0] >= 0 && row[0] == row[1] && row[1] == row[2]) return "3x " + names[row[0]];
		String text = "";
		for (int r = 0; r < 3; r++)
		{
			text += (r > 0 ? ", " : "") + (row[r] < 0 ? "Any" : names[row[r]]);
		}
		return text;
	}
}
