package net.ixtalio.casinopack.menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import net.ixtalio.casinopack.common.HighScoreStore;

/**
 * Gems and gold. The best paying line is 3x Diamond, the worst Coin, Coin, any.
 *
 * Payout is 91.60%
 */
public class ThirdMachine extends SlotMachine
{
	public static final String[] symbolNames = { "Diamond", "Ruby", "Emerald", "Gold Bar", "Coin", "Blank" };

	/**
	 * Each row is one strip stop, giving the symbol on reels 0, 1 and 2, so every strip has 20
	 * stops. A Diamond appears once on each reel, a Ruby only once on the third.
	 */
	private final int[][] reelTable = {
		{ 5, 4, 5 }, { 4, 5, 3 }, { 1, 3, 4 }, { 5, 2, 5 }, { 3, 4, 2 },
		{ 4, 5, 4 }, { 2, 1, 5 }, { 5, 4, 0 }, { 4, 0, 4 }, { 0, 5, 3 },
		{ 5, 4, 5 }, { 3, 3, 4 }, { 4, 5, 1 }, { 5, 2, 5 }, { 2, 4, 4 },
		{ 4, 5, 2 }, { 1, 3, 5 }, { 5, 4, 3 }, { 3, 1, 4 }, { 4, 5, 5 },
	};

	/**
	 * Columns 0 to 2 give the symbol for each reel, and -1 matches any symbol. Columns 3 to 5 are
	 * the pay for 1, 2 and 3 coins. The first matching row wins.
	 */
	private final int[][] payTable = {
		{ 0, 0, 0, 1000, 2000, 4000 },
		{ 1, 1, 1, 200, 400, 600 },
		{ 2, 2, 2, 100, 200, 300 },
		{ 3, 3, 3, 40, 80, 120 },
		{ 4, 4, 4, 8, 16, 24 },
		{ 0, 0, -1, 8, 16, 24 },
		{ 0, -1, -1, 2, 4, 6 },
		{ 4, 4, -1, 2, 4, 6 },
	};

	// the three Diamonds, so the reels open on the top line
	private static final int[] startStops = { 9, 8, 7 };

	private int[] stops = new int[3];
	private int[] prevStops = new int[3];
	private boolean[] held = new boolean[3];
	private boolean casinoMode = true;
	private int nudges = 0;
	private int holds = 0;
	public int highScore = 0;
	public int highScoreCasino = 0;

	public ThirdMachine()
	{
		reset();
	}

	public void reset()
	{
		holds = nudges = 0;
		for (int r = 0; r < 3; r++)
		{
			stops[r] = prevStops[r] = startStops[r];
			held[r] = false;
		}
	}

	/**
	 * Counts every one of the 8000 stop combinations against the pay table.
	 */
	public void printStats()
	{
		int total = reelTable.length * reelTable.length * reelTable.length;
		long[] payouts = new long[payTable.length];
		long totalPayout = 0;
		int winning = 0;
		int[] saved = { stops[0], stops[1], stops[2] };

		System.out.println("--- " + getName() + " stats ------------------------");
		System.out.println("\tTotal Combinations=" + total);
		for (int i = 0; i < total; i++)
		{
			stops[0] = i % reelTable.length;
			stops[1] = (i / reelTable.length) % reelTable.length;
			stops[2] = i / (reelTable.length * reelTable.length);
			int line = findLine();
			if (line >= 0)
			{
				payouts[line] += payTable[line][3];
				totalPayout += payTable[line][3];
				winning++;
			}
		}
		stops[0] = saved[0];
		stops[1] = saved[1];
		stops[2] = saved[2];
		for (int i = 0; i < payTable.length; i++)
		{
			System.out.println("\tPayout " + i + " = " + payouts[i] + "/" + total);
		}
		System.out.println("\tTotal Payout=0." + (totalPayout * 10000 / total));
		System.out.println("\tWinning spins: " + (winning * 100 / total) + "%");
	}

	public void spin()
	{
		onSpin();
		for (int r = 0; r < 3; r++)
		{
			if (!held[r]) stops[r] = nextRandom(reelTable.length);
		}
	}

	/**
	 * Holds and nudges are rolled after a losing spin with nothing held, with lower odds when two
	 * reels show a line's own symbols (an any reel is no match). The spin then becomes the
	 * previous one and every hold is released.
	 */
	public void awardHoldsAndNudges()
	{
		if (payoutForCoins(1) == 0 && !held[0] && !held[1] && !held[2])
		{
			int chance = 100;
			for (int i = 0; i < payTable.length; i++)
			{
				int matched = 0;
				for (int r = 0; r < 3; r++)
				{
					if (payTable[i][r] == symbolAt(r, 0)) matched++;
				}
				if (matched == 2) chance = 150;
			}

			holds = nudges = 0;
			int roll = nextRandom(chance);
			if (roll < 60) holds = 1;
			if (roll < 25) holds = 2;

			roll = nextRandom(chance);
			if (roll < 40) nudges = 1;
			if (roll < 20) nudges = 2;
			if (roll < 10) nudges = 3;
		}
		else
		{
			holds = nudges = 0;
		}
		for (int r = 0; r < 3; r++)
		{
			prevStops[r] = stops[r];
			held[r] = false;
		}
	}

	public int symbolAt(int reel, int offset)
	{
		return reelTable[(stops[reel] + offset + reelTable.length) % reelTable.length][reel];
	}

	public int prevSymbolAt(int reel, int offset)
	{
		return reelTable[(prevStops[reel] + offset + reelTable.length) % reelTable.length][reel];
	}

	// true when the symbol on the pay line of reel r fits pay row i
	private boolean matches(int i, int r)
	{
		return payTable[i][r] == -1 || payTable[i][r] == symbolAt(r, 0);
	}

	// the first pay row the reels match, or -1
	private int findLine()
	{
		for (int i = 0; i < payTable.length; i++)
		{
			if (matches(i, 0) && matches(i, 1) && matches(i, 2)) return i;
		}
		return -1;
	}

	public int payoutForCoins(int coins)
	{
		int line = findLine();
		return line < 0 ? 0 : payTable[line][2 + coins];
	}

	public String getSymbolPath() { return "/symbols/dt"; }

	public String getName() { return "Diamond Treasure"; }

	public String getDescription()
	{
		return "Gems and gold: a Diamond on the first reel always pays";
	}

	public String getHelpText()
	{
		String text = MenuText.fillPlaceholder("Total Payout: 91.60%\nWinning Spins: 14%\nYour Highest Winnings: $$0\n\n" +
			"Any line that starts with a Diamond pays, and two Diamonds pay four times as much. Three Diamonds win the 4000 coin jackpot when three coins are played.\n\n",
			Integer.toString(getHighScore()));

		if (!casinoMode) text += "Rubies are rare on the third reel, so a Ruby there is worth holding when the first two reels can still match it.\n\n" +
			"A nudge moves a reel back by one stop. Look at the symbol above the pay line before you nudge.\n\n";

		text += "Each coin is one dollar, and every line pays more the more coins are played.\n";
		return text;
	}

	public boolean canHold() { return !casinoMode; }
	public boolean canNudge() { return !casinoMode; }
	public int getHoldsRemaining() { return casinoMode ? 0 : holds; }
	public int getNudgesRemaining() { return casinoMode ? 0 : nudges; }

	public void toggleHold(int reel)
	{
		if (held[reel])
		{
			held[reel] = false;
			holds++;
		}
		else if (holds > 0)
		{
			held[reel] = true;
			holds--;
		}
	}

	public boolean isHeld(int reel) { return held[reel]; }

	/**
	 * Moves the reel back by one stop, wrapping from 0 to 19.
	 */
	public boolean nudge(int reel)
	{
		if (nudges == 0) return false;
		nudges--;
		stops[reel] = prevStops[reel] = (stops[reel] + reelTable.length - 1) % reelTable.length;
		return true;
	}

	public void setCasinoMode(boolean casinoMode) { this.casinoMode = casinoMode; }

	public void loadHighScores()
	{
		try
		{
			if (HighScoreStore.exists("hs_dt"))
			{
				highScore = HighScoreStore.toInt(HighScoreStore.load("hs_dt"));
				highScoreCasino = HighScoreStore.toInt(HighScoreStore.load("hs_dt_casino"));
			}
		}
		catch (Exception e)
		{
		}
	}

	public void saveHighScores()
	{
		try
		{
			HighScoreStore.save(highScore, "hs_dt");
			HighScoreStore.save(highScoreCasino, "hs_dt_casino");
		}
		catch (Exception e)
		{
		}
	}

	public int getHighScore() { return casinoMode ? highScoreCasino : highScore; }

	public void setHighScore(int score)
	{
		if (casinoMode) highScoreCasino = score;
		else highScore = score;
	}

	// 35 bytes: for each reel the stop, the previous stop and the hold, then nudges and holds
	public byte[] toByteArray()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(out);
		try
		{
			for (int r = 0; r < 3; r++)
			{
				os.writeInt(stops[r]);
				os.writeInt(prevStops[r]);
				os.writeBoolean(held[r]);
			}
			os.writeInt(nudges);
			os.writeInt(holds);
		}
		catch (Exception e)
		{
		}
		return out.toByteArray();
	}

	public void restoreState(byte[] data)
	{
		if (data == null) return;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			for (int r = 0; r < 3; r++)
			{
				stops[r] = in.readInt();
				prevStops[r] = in.readInt();
				held[r] = in.readBoolean();
			}
			nudges = in.readInt();
			holds = in.readInt();
		}
		catch (Exception e)
		{
		}
	}

	public int getPayLineCount() { return payTable.length; }

	public String getPayLineLabel(int line) { return lineLabel(symbolNames, payTable[line]); }

	public int getPayLineValue(int line, int coins) { return payTable[line][2 + coins]; }
}
