package net.ixtalio.casinopack.menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import net.ixtalio.casinopack.common.HighScoreStore;

public class FruityFrenzy extends SlotMachine
{
	/**
	 * These indexes are used in reelWeights column 0, payoutTable and visibleSymbols. In
	 * reelWeights, rows give the symbol order around the reel, and columns 1 to 3 give how many
	 * stops that row gets on reels 1 to 3.
	 */
	public static final String[] symbolNames = { "Blank", "Cherry", "Plum", "Seven", "Bar", "Watermelon", "Lemon" };

	// reel symbol # then weights for reel 1, 2, 3
	private final int[][] reelWeights = {
		{ 1, 3, 2, 1 },{ 0, 2, 4, 3 }, // cherry, blank
		{ 2, 3, 2, 2 },{ 0, 2, 3, 5 }, // plum, blank
		{ 5, 3, 3, 2 },{ 0, 2, 4, 3 }, // watermelon, blank
		{ 4, 4, 3, 3 },{ 0, 2, 3, 3 }, // bar, blank
		{ 6, 4, 3, 3 },{ 0, 7, 5, 8 }, // lemon, blank
		{ 3, 4, 3, 1 },{ 0, 1, 2, 1 }, // seven, blank
		{ 1, 2, 2, 1 },{ 0, 25, 25, 28 }, // cherry, blank
	};
	
	/**
	 * Columns 0 to 2 give the symbol for each reel, and -1 matches any symbol. Columns 3 to 5 are
	 * the pay for 1, 2 and 3 coins. payout returns the first matching row, so rows with more
	 * cherries must stay above those with fewer. Three cherries hit row 1 for 1000 and never a
	 * 10-coin row.
	 */
	private final int[][] payoutTable = 
	{
		{ 3, 3, 3, 5000, 10000, 15000 },
		{ 1, 1, 1, 1000, 2000, 3000 },
		{ 2, 2, 2, 200, 400, 600 },
		{ 5, 5, 5, 100, 200, 300 },
		{ 4, 4, 4, 50, 100, 150 },
		{ 6, 6, 6, 25, 50, 75 },
		{ -1, 1, 1, 10, 20, 30 },
		{ 1, -1, 1, 10, 20, 30 },
		{ 1, 1, -1, 10, 20, 30 },
		{ 1, -1, -1, 2, 4, 6 },
		{ -1, 1, -1, 2, 4, 6 },
		{ -1, -1, 1, 2, 4, 6 },
	};

	// array for the symbols stopping on each reel 0,1,2
	private int[] visibleSymbols;
	
	// for each reel, the reelWeights row at every stop position
	private int[][] reelStops;		
	private int[] reelPositions;
	private int[] lastSymbols = null;
	private int[] lastPositions = null;
	private static final int[] initialPositions = { 0, 0, 0 };
	
	// casino mode
	private boolean casinoMode = false;
	
	// record stats for machine
	private int nudges = 0;
	private int holds = 0;
	private boolean[] held = new boolean[3];
	public int highScore = 0;
	public int highScoreCasino = 0;
	
	public FruityFrenzy ()
	{
		super ();

		visibleSymbols = new int[3];
		reelPositions = new int[3];
		lastPositions = new int[3];
		lastSymbols = new int[3];
		held = new boolean[3];
		int stop = 0;
		// Each reel column has 64 slots, so a reel's weights must sum to exactly 64: more runs the
		// fill loop off the end, fewer leave the last stops on row 0 (cherry).
		reelStops = new int[4*4*4][3];
		for (int r=0 ; r<3 ; r++)
		{
			int i = 0;
			for (int s=0 ; s<reelWeights.length ; s++)
			{
				// Row s is written reelWeights[s][r+1] times in a row, so heavier rows cover more
				// stops and come up more often.
				for (int fill=0 ; fill<reelWeights[s][r+1] ; fill++)
				{
					reelStops[i++][r] = s;
				}
			}
		}
		
		reset ();
	}

	public void reset ()
	{
		holds = 0;
		nudges = 0;
		
		for (int i=0 ; i<3 ; i++)
		{
			reelPositions[i] = initialPositions[i];
			lastPositions[i] = reelPositions[i];
			// Stop 0 on every reel is reelWeights row 0, so after reset all three reels show a
			// cherry.
			visibleSymbols[i] = reelWeights[reelStops[reelPositions[i]][i]][0];
			lastSymbols[i] = visibleSymbols[i];
			held[i] = false;
		}
	}

	public void printStats ()
	{
		long[] payoutTotals = new long[payoutTable.length];
		int totalWinningSpins = 0;
		long totalPayout = 0;
		// Each line's count is the product of per-reel weight totals for its symbol, where -1
		// counts every non-cherry stop. Three sevens give 4 x 3 x 1 = 12 combinations, times 5000
		// is 60000 coins.
		int totalPossibilities = 64 * 64 * 64;
	
		System.out.println ("--- " + getName () + " stats ------------------------");
		System.out.println ("\tTotal Combinations=" + totalPossibilities);

		for (int i=0 ; i<payoutTable.length ; i++)
		{
			// calculate possibilities for this combination
			long possibilities = 1;
			for (int r=0 ; r<3 ; r++)
			{
				long total = 0;
				for (int s=0 ; s<reelWeights.length ; s++)
				{
					int symbol = reelWeights[s][0];
					if (payoutTable[i][r] == -1)
					{
						if (symbol != 1) total += reelWeights[s][r + 1];
					}
					else if (payoutTable[i][r] == symbol) 
					{
						total += reelWeights[s][r + 1];
					}
				}
				possibilities *= total;
			}
			totalWinningSpins += possibilities;
			
			// work out chance of this payout happening
			payoutTotals[i] = possibilities * payoutTable[i][3];
			totalPayout += payoutTotals[i];

			// print the chance
			System.out.println ("\tPayout " + i + " = " + payoutTotals[i] + "/" + totalPossibilities);
		}
		
		// print total payback percentage
		long payoutIs = (totalPayout * 10000) / totalPossibilities;
		// payoutIs is the return per coin in hundredths of a percent, so 8035 prints as 0.8035.
		if (payoutIs > 10000)
			System.out.println ("\tTotal Payout=" + payoutIs);
		else
			System.out.println ("\tTotal Payout=0." + payoutIs);

		System.out.println ("\tWinning spins: " + ((totalWinningSpins * 100) / totalPossibilities) + "%");
		
	}
	
	public void spin ()
	{
		onSpin();
		
		// set positions of stopped reels
		if (!held[0]) reelPositions[0] = nextRandom(reelStops.length);
		// Held reels keep their stop. Each free reel is picked on its own from the full stop
		// range.
		if (!held[1]) reelPositions[1] = nextRandom(reelStops.length);
		if (!held[2]) reelPositions[2] = nextRandom(reelStops.length);
		
		// Symbols are rebuilt from positions, so held reels keep showing the same symbol.
		visibleSymbols[0] = reelWeights[reelStops[reelPositions[0]][0]][0];
		visibleSymbols[1] = reelWeights[reelStops[reelPositions[1]][1]][0];
		visibleSymbols[2] = reelWeights[reelStops[reelPositions[2]][2]][0];
	}

	public void awardHoldsAndNudges ()
	{
		// give a chance of holds and nudges if not on a paying line
		if (payoutForCoins (1) == 0 && !held[0] && !held[1] && !held[2])
		{
			// Rolls are taken out of chance. At 100, under 25 gives 2 holds and 25 to 59 gives 1.
			// At 150 the same thresholds cover two thirds as much, so 2 holds drop from 25% to
			// about 17%.
			int chance = 100;
			
			int twoOfAKind = 0;		
			for (int i=0 ; i<payoutTable.length ; i++)
			{
				int matched = 0;

				// are we on a 2 of a kind? A -1 is no symbol, so it never counts.
				if (payoutTable[i][0] == visibleSymbols[0]) matched++;
				if (payoutTable[i][1] == visibleSymbols[1]) matched++;
				if (payoutTable[i][2] == visibleSymbols[2]) matched++;
				if (matched == 2) twoOfAKind++;
			}
			
			// make the reduction in chance of getting symbol hold if on a 2 of a kind
			if (twoOfAKind > 0) chance = 150;
			
			// chance of holds; holds and nudges left from the last spin are not kept
			holds = 0;
			nudges = 0;
			int holdRandom = nextRandom(chance);
			if (holdRandom < 60) holds = 1;
			if (holdRandom < 25) holds = 2;
				
			// chance of nudges
			int nudgeRandom = nextRandom(chance);
			// Later lines overwrite earlier ones, so the smallest threshold wins: under 10 gives 3
			// nudges, 10 to 19 gives 2, and 20 to 39 gives 1.
			if (nudgeRandom < 40) nudges = 1;
			if (nudgeRandom < 20) nudges = 2;
			if (nudgeRandom < 10) nudges = 3;

		}
		else
		{
			// we can't hold
			holds = 0;
			nudges = 0;
		}

		// Runs on every settle, win or not. The settled stops become the last positions and all
		// holds are released.
		for (int i=0 ; i<3 ; i++)
		{
			// calculate last positions of reels
			lastPositions[i] = reelPositions[i];
			lastSymbols[i] = visibleSymbols[i];
			
			// always release all held reels
			held[i] = false;
		}
	}
	
	public int symbolAt (int reel, int offset)
	{
		// returns the value of the symbol at carousel position +/- offset
		int position = reelStops[reelPositions[reel]][reel];
		// offset steps through reelWeights rows, not stops, and wraps only once, so it must stay
		// within plus or minus reelWeights.length. Rows alternate symbol and blank over an even
		// count, so offset 1 or -1 from a symbol row always lands on a blank.
		if (offset == 0)
		{
			return reelWeights[position][0];
		}
		else
		{
			position += offset;
			if (position >= reelWeights.length)
			{
				position -= reelWeights.length;
			}
			else if (position < 0)
			{
				position += reelWeights.length;
			}
			return reelWeights[position][0];
		}
	}

	/**
	 * Same as symbolAt, but from the positions recorded at the last awardHoldsAndNudges or nudge.
	 */
	public int prevSymbolAt (int reel, int offset)
	{
		// returns the value of the symbol at the last carousel position +/- offset
		int position = reelStops[lastPositions[reel]][reel];
		if (offset == 0)
		{
			return reelWeights[position][0];
		}
		else
		{
			position += offset;
			if (position >= reelWeights.length)
			{
				position -= reelWeights.length;
			}
			else if (position < 0)
			{
				position += reelWeights.length;
			}
			return reelWeights[position][0];
		}
	}

	// calculate the payout return the coin tally
	public int payoutForCoins (int coinsPlayed)
	{
		// check for a cherry or triple on the reel
		if (visibleSymbols[0] == 1 ||
			visibleSymbols[1] == 1 ||
			visibleSymbols[2] == 1 ||
			(visibleSymbols[0] == visibleSymbols[1] && visibleSymbols[1] == visibleSymbols[2]))
		{
			// Every table row is a triple or holds a cherry, so other results skip the search.
			for (int i=0 ; i<payoutTable.length ; i++)
			{
				if (	(payoutTable[i][0] == -1 || visibleSymbols[0] == payoutTable[i][0]) && 
					(payoutTable[i][1] == -1 || visibleSymbols[1] == payoutTable[i][1]) &&
					(payoutTable[i][2] == -1 || visibleSymbols[2] == payoutTable[i][2]))
				{
					// coinsPlayed must be 1 to 3. Three coins on three sevens pays 15000.
					return (payoutTable[i][3 + (coinsPlayed - 1)]);
				}
			}
		}
		
		return 0;
	}

	public String getSymbolPath () { return "/symbols/fruity"; }
	
	public String getName () { return "Fruity Frenzy"; }
	
	public String getDescription ()
	{
		return "This machine offers a simple paytable and a massive $15,000 jackpot!!";
	}

	public String getHelpText () 
	{
		String helpText = "Payout: 80.35%\nWinning Spins: 16%\n" +
			"Your Highest Winnings: $$0\n\n" +
			"This machine features a more simple paytable but has a much larger maximum jackpot.\n\n";
		
		// "$$0" keeps one literal $ and fills $0, so a high score of 1500 reads "$1500".
		helpText = MenuText.fillPlaceholder(helpText, Integer.toString(getHighScore ()));
		
		// add machine specific hints
		if (!casinoMode) helpText += "The ability and nudge and hold reels gives you a real advantage, if used wisely. It is best to only hold high paying symbols, to hold a low paying one will only reduce your chances of getting anything higher.\n\n" +
			"The way the machines are programmed means that the highest paying symbols are less likely to appear on the third reel than the first two, for this reason it is best to hold the highest symbols when they appear in the third reel.\n\n" +
			"Don't hold reels for the sake of it, as when a reel is held and the reels spun, you will not recieve any more holds for that spin!\n\n" +
			"Nudges are a huge advantage but be careful not to nudge the reels to a lower payout when a higher one can also be made.";
		
		// general hints
		helpText += "Many machines will payout slightly more if the maximum number of coins is played, so, if your budget " +
			"allows, it is best to play the maximum number of coins each spin.\n\nContrary to popular belief, casino " +
			"slot machines are infact totally random. So just because the machine hasn't paid out for a time doesn't mean" +
			" that a jackpot is 'due'!\n\nEach paying line has a particular probability of coming up and the machines are " +
			"programmed to payout at a rate of anything from 80% to 95%.\n";

		return helpText;
	}
	
	public boolean canNudge () { return !casinoMode; }
	public boolean canHold () { return !casinoMode; }
	
	/**
	 * Casino mode reports no holds or nudges left and keeps its own high score.
	 */
	public int getHoldsRemaining () { return (casinoMode ? 0 : holds); }
	public int getNudgesRemaining () { return (casinoMode ? 0 : nudges); }
	
	public void toggleHold (int reel)
	{
		// Releasing a held reel gives the hold back. Holding needs a hold left, otherwise nothing
		// changes.
		if (held[reel])
		{
			held[reel] = false;
			
			// restore a hold
			holds ++;
		}
		else
		{
			if (holds > 0)
			{
				held[reel] = true;
				
				holds --;
			}
		}
	}

	public boolean isHeld (int reel) { return held[reel]; }

	public boolean nudge (int reel)
	{
		// nudge the reel back to the next different symbol on the carousel if possible
		if (nudges > 0)
		{
			nudges --;
			
			boolean nudged = false;
			// The nudge is spent first. Then it steps back one stop at a time, wrapping from 0 to
			// the last stop, until the symbol differs. Every reel has blanks and symbols, so the
			// search ends.
			int position = reelPositions[reel];
			while (!nudged)
			{
				// find the next position on the wheel
				if (position == 0)
					position = reelStops.length - 1;
				else
					position --;
				
				if (reelWeights[reelStops[position][reel]][0] != visibleSymbols[reel])
				{
					nudged = true;
					reelPositions[reel] = position;
					// lastPositions moves too, so prevSymbolAt follows the nudged reel.
					lastPositions[reel] = position;
					visibleSymbols[reel] = reelWeights[reelStops[position][reel]][0];
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	public void setCasinoMode (boolean set)
	{
		casinoMode = set;
	}
	
	public void loadHighScores ()
	{
		try
		{
			// The casino score is read only when the normal score record exists. Any failure
			// leaves the remaining scores unchanged.
			if (HighScoreStore.exists ("hs_frenzy"))
			{
				highScore = HighScoreStore.toInt (
					HighScoreStore.load ("hs_frenzy"));
				highScoreCasino = HighScoreStore.toInt (
					HighScoreStore.load ("hs_frenzy_casino"));
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * If the first save throws, the casino score is not saved.
	 */
	public void saveHighScores ()
	{
		try
		{
			HighScoreStore.save (highScore, "hs_frenzy");
			HighScoreStore.save (highScoreCasino, "hs_frenzy_casino");
		}
		catch (Exception e)
		{
		}
	}

	public int getHighScore () { return (casinoMode ? highScoreCasino : highScore); }
	public void setHighScore (int value)
	{
		if (casinoMode)
			highScoreCasino = value;
		else
			highScore = value;
	}

	// save and restore state of machine
	public byte[] toByteArray ()
	{
		// Layout: for each reel, position int, last position int and held boolean, then nudges and
		// holds. restoreState reads in the same order.
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		DataOutputStream os = new DataOutputStream(out);
		
		try
		{
			for (int r=0 ; r<3 ; r++)
			{
				os.writeInt (reelPositions[r]);
				os.writeInt (lastPositions[r]);
				os.writeBoolean (held[r]);
			}
			os.writeInt (nudges);
			os.writeInt (holds);
		}
		catch (Exception e)
		{
		}
		
		return out.toByteArray ();
	}

	public void restoreState (byte[] data)
	{
		// Null keeps the current state. A short array stops partway and keeps the fields read so
		// far.
		if (data == null) return;
		
		DataInputStream in = new DataInputStream (new ByteArrayInputStream (data));
		try
		{
			for (int r=0 ; r<3 ; r++)
			{
				reelPositions[r] = in.readInt ();
				lastPositions[r] = in.readInt ();
				held[r] = in.readBoolean ();
				visibleSymbols[r] = reelWeights[reelStops[reelPositions[r]][r]][0];
			}
			nudges = in.readInt ();
			holds = in.readInt ();
		}
		catch (Exception e)
		{
		}
	}

	public int getPayLineCount () { return payoutTable.length; }
	public String getPayLineLabel (int line) { return lineLabel (symbolNames, payoutTable[line]); }
	public int getPayLineValue (int line, int coins) { return payoutTable[line][2 + coins]; }
}
