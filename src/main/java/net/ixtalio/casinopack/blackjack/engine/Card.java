package net.ixtalio.casinopack.blackjack.engine;

/**
 * A playing card of the blackjack shoe.
 * Rank 1-13 (Ace is 1) picks the pip column; suit 0-3 picks the card face
 * (0 spades, 1 hearts, 2 clubs, 3 diamonds, so suits 0 and 2 share the black pip row).
 */
public class Card
{
	private int rank, suit;
	
	public Card(int rank, int suit)
	{
		this.rank = rank;
		this.suit = suit;
	}
	
	/**
	 * Rebuilds a card from its shoe code (suit * 13 + rank - 1).
	 */
	Card(int code)
	{
		this(code % 13 + 1, code / 13);
	}
	
	int getCode()
	{
		return suit * 13 + rank - 1;
	}
	
	public int getRank()
	{
		return rank;
	}
	
	public int getSuit()
	{
		return suit;
	}
	
	/**
	 * Blackjack value: Ace 1, 2-9 their pips, 10 and the faces 10.
	 */
	public int getValue()
	{
		return rank > 10 ? 10 : rank;
	}
}
