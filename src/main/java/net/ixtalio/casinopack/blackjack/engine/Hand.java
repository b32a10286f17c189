package net.ixtalio.casinopack.blackjack.engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The cards, stake and state of one player hand, or of the dealer's hand.
 */
public class Hand
{
	private Vector cards = new Vector();
	Chips bet;
	Chips extraBet = new Chips(0); // Insurance stake
	boolean split = false; // Made by splitting a pair
	boolean splitAces = false; // Made by splitting aces
	boolean doubled = false;
	boolean finished = false; // No more cards: doubled, or split aces that may not be hit
	boolean surrendered = false;
	boolean resolved = false; // Even money taken
	
	Hand(Chips bet)
	{
		this.bet = new Chips(bet);
	}
	
	void addCard(Card card)
	{
		cards.addElement(card);
	}
	
	Card removeLastCard()
	{
		Card card = getCard(getLastCardIndex());
		cards.removeElementAt(getLastCardIndex());
		return card;
	}
	
	/**
	 * The card at index, or null past the end.
	 */
	public Card getCard(int index)
	{
		return index < cards.size() ? (Card)cards.elementAt(index) : null;
	}
	
	public int getCardCount()
	{
		return cards.size();
	}
	
	public int getLastCardIndex()
	{
		return cards.size() - 1;
	}
	
	/**
	 * The total counting every ace as 1.
	 */
	public int getHardTotal()
	{
		int total = 0;
		
		for(int i = 0; i < cards.size(); i++)
		{
			total += getCard(i).getValue();
		}
		
		return total;
	}
	
	/**
	 * True when an ace counts as 11 without busting the hand.
	 */
	public boolean isSoft()
	{
		for(int i = 0; i < cards.size(); i++)
		{
			if(getCard(i).getValue() == 1) return getHardTotal() <= 11;
		}
		
		return false;
	}
	
	/**
	 * The best total: 10 more than the hard total when the hand is soft.
	 */
	public int getTotal()
	{
		return isSoft() ? getHardTotal() + 10 : getHardTotal();
	}
	
	/**
	 * Two cards making 21 that did not come from a split.
	 */
	public boolean isBlackjack()
	{
		return cards.size() == 2 && getTotal() == 21 && !split;
	}
	
	public boolean isBust()
	{
		return getHardTotal() > 21;
	}
	
	public boolean isSplit()
	{
		return split;
	}
	
	/**
	 * True while the player still has a decision on this hand.
	 */
	public boolean isPlayable()
	{
		return !finished && !surrendered && !resolved && getTotal() < 21;
	}
	
	public boolean isFinished()
	{
		return finished;
	}
	
	/**
	 * Surrender is possible on the first two cards of a hand that was not split, before any other action.
	 */
	public boolean canSurrender()
	{
		return cards.size() == 2 && !split && !doubled && !surrendered && !resolved;
	}
	
	public boolean isSurrendered()
	{
		return surrendered;
	}
	
	public boolean isResolved()
	{
		return resolved;
	}
	
	/**
	 * The stake: doubled after a double down, the returned half after a surrender.
	 */
	public Chips getBet()
	{
		return bet;
	}
	
	public Chips getExtraBet()
	{
		return extraBet;
	}
	
	public boolean hasInsurance()
	{
		return extraBet.isPositive();
	}
	
	void write(DataOutputStream out) throws IOException
	{
		out.writeInt(cards.size());
		
		for(int i = 0; i < cards.size(); i++)
		{
			out.writeByte(getCard(i).getCode());
		}
		
		out.writeInt(bet.whole);
		out.writeInt(bet.cents);
		out.writeInt(extraBet.whole);
		out.writeInt(extraBet.cents);
		out.writeBoolean(split);
		out.writeBoolean(splitAces);
		out.writeBoolean(doubled);
		out.writeBoolean(finished);
		out.writeBoolean(surrendered);
		out.writeBoolean(resolved);
	}
	
	Hand(DataInputStream in) throws IOException
	{
		int count = in.readInt();
		
		for(int i = 0; i < count; i++)
		{
			addCard(new Card(in.readByte()));
		}
		
		bet = new Chips(0);
		bet.set(in.readInt(), in.readInt());
		extraBet.set(in.readInt(), in.readInt());
		split = in.readBoolean();
		splitAces = in.readBoolean();
		doubled = in.readBoolean();
		finished = in.readBoolean();
		surrendered = in.readBoolean();
		resolved = in.readBoolean();
	}
}
