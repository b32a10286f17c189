/*
 * Keeps running counts of hands and their outcomes, chip totals for amounts wagered, lost and paid
 * out, and how many player decisions matched the recommended play, then formats them all as one
 * multi-line text. Callers tally through the count, add and recordDecision methods. reset, which
 * the constructor also runs, zeroes every count and swaps in fresh zero Chips.
 */
package net.ixtalio.casinopack.blackjack.engine;

/**
 * The game statistics counted by the table, shown as text in the Game Stats popup.
 */
public class StatsPanel
{
	private int hands, wins, losses, pushes, blackjacks, bonusWins, decisions, goodDecisions;
	private Chips wagered, lost, paidOut;
	private String currency = "$";
	
	public StatsPanel()
	{
		reset();
	}
	
	public void reset()
	{
		hands = wins = losses = pushes = blackjacks = bonusWins = decisions = goodDecisions = 0;
		wagered = new Chips(0);
		lost = new Chips(0);
		paidOut = new Chips(0);
	}
	
	public void setCurrencySymbol(String symbol)
	{
		currency = symbol;
	}
	
	public void countHand()
	{
		hands++;
	}
	
	public void countWin()
	{
		wins++;
	}
	
	public void countLoss()
	{
		losses++;
	}
	
	public void countPush()
	{
		pushes++;
	}
	
	public void countBlackjack()
	{
		blackjacks++;
	}
	
	public void countBonusWin()
	{
		bonusWins++;
	}
	
	public void addWagered(Chips amount)
	{
		wagered.add(amount);
	}
	
	public void addLost(Chips amount)
	{
		lost.add(amount);
	}
	
	public void addPayout(Chips amount)
	{
		paidOut.add(amount);
	}
	
	/**
	 * Counts a player decision, and whether it was the basic-strategy play.
	 */
	public void recordDecision(boolean correct)
	{
		decisions++;
		if(correct) goodDecisions++;
	}
	
	public String toString()
	{
		// The percentage uses integer division, so it truncates: 2 good of 3 decisions shows 66%.
		// The decisions > 0 guard avoids dividing by zero and leaves the percentage off before the
		// first decision.
		return "Hands played: " + hands +
			"\nHands won: " + wins +
			"\nHands lost: " + losses +
			"\nPushes: " + pushes +
			"\nBlackjacks: " + blackjacks +
			"\nBonus wins: " + bonusWins +
			"\n\nTotal wagered: " + currency + wagered +
			"\nTotal lost: " + currency + lost +
			"\nTotal winnings: " + currency + paidOut +
			"\n\nPerfect play: " + goodDecisions + " of " + decisions + " decisions" +
			(decisions > 0 ? " (" + (goodDecisions * 100 / decisions) + "%)" : "");
	}
}
