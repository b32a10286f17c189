package net.ixtalio.casinopack.blackjack.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * The rules of the blackjack table: the shoe, the player's hands, the dealer's hand, the
 * settlement and the basic-strategy advice for the current hand.
 */
public class GameEngine
{
	// Rules in force (set by setRules, kept in toByteArray)
	public static int decks = 6;
	static boolean hitsSoft17 = false;
	static int doubleRule = 0; // 0 any two cards, 1 hard 9-11 only, 2 hard 10-11 only
	static boolean doubleAfterSplit = true;
	static boolean splitAces = true;
	static int maxSplitHands = 4; // Most player hands a round may reach by splitting
	static boolean resplitAces = false;
	static boolean hitSplitAces = false;
	public static int surrenderRule = 0; // 0 none, 1 early, 2 late
	public static int insuranceRule = 2; // 0 none, 1 insurance against an ace, 2 also even money
	public static boolean dealerPeeks = true;
	static int shuffleRule = 0; // 0 shuffle before every round, else the percentage of the shoe dealt before a reshuffle
	
	// Felt notices: dealer hits soft 17, and the insurance line
	public static boolean showOverlay = false;
	public static int overlayLevel = 0;
	
	/** Action code of the basic-strategy play for the current hand: 0 hit, 1 stand, 4 split, 8 double, 9 surrender; -1 none. */
	public int recommendedAction = -1;
	/** Row and column of the strategy table cell that gave recommendedAction; -1 when none. */
	public int[] strategyCell = {-1, -1};
	
	byte[] shoe = new byte[0]; // Card codes in dealing order
	int shoePos = 0; // Index of the next card to deal
	private Vector hands = new Vector();
	private Hand dealer;
	private int current = 0;
	private Random random = new Random();
	
	public GameEngine()
	{
		reset();
	}
	
	/**
	 * Restores an engine saved by toByteArray, rules included.
	 */
	public GameEngine(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		setRules(in.readInt(), in.readBoolean(), in.readInt(), in.readBoolean(), in.readBoolean(), false, false, in.readInt(), in.readBoolean(), in.readBoolean(), in.readInt(), in.readInt(), in.readBoolean(), in.readInt());
		shoe = new byte[in.readInt()];
		in.readFully(shoe);
		shoePos = in.readInt();
		current = in.readInt();
		recommendedAction = in.readInt();
		strategyCell[0] = in.readInt();
		strategyCell[1] = in.readInt();
		dealer = new Hand(in);
		
		for(int count = in.readInt(); count > 0; count--)
		{
			hands.addElement(new Hand(in));
		}
	}
	
	public byte[] toByteArray()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		
		try
		{
			out.writeInt(decks);
			out.writeBoolean(hitsSoft17);
			out.writeInt(doubleRule);
			out.writeBoolean(doubleAfterSplit);
			out.writeBoolean(splitAces);
			out.writeInt(maxSplitHands);
			out.writeBoolean(resplitAces);
			out.writeBoolean(hitSplitAces);
			out.writeInt(surrenderRule);
			out.writeInt(insuranceRule);
			out.writeBoolean(dealerPeeks);
			out.writeInt(shuffleRule);
			out.writeInt(shoe.length);
			out.write(shoe);
			out.writeInt(shoePos);
			out.writeInt(current);
			out.writeInt(recommendedAction);
			out.writeInt(strategyCell[0]);
			out.writeInt(strategyCell[1]);
			dealer.write(out);
			out.writeInt(hands.size());
			
			for(int i = 0; i < hands.size(); i++)
			{
				getHand(i).write(out);
			}
		}
		catch(IOException e) {}
		
		return bytes.toByteArray();
	}
	
	/**
	 * Sets the rules of the table and draws the strategy table for them.
	 * GameScreen passes false for flagA and flagB; no rule reads them.
	 */
	public void setRules(int decks, boolean hitsSoft17, int doubleRule, boolean doubleAfterSplit, boolean splitAces, boolean flagA, boolean flagB, int maxSplitHands, boolean resplitAces, boolean hitSplitAces, int surrenderRule, int insuranceRule, boolean dealerPeeks, int shuffleRule)
	{
		GameEngine.decks = decks;
		GameEngine.hitsSoft17 = hitsSoft17;
		GameEngine.doubleRule = doubleRule;
		GameEngine.doubleAfterSplit = doubleAfterSplit;
		GameEngine.splitAces = splitAces;
		GameEngine.maxSplitHands = maxSplitHands;
		GameEngine.resplitAces = resplitAces;
		GameEngine.hitSplitAces = hitSplitAces;
		GameEngine.surrenderRule = surrenderRule;
		GameEngine.insuranceRule = insuranceRule;
		GameEngine.dealerPeeks = dealerPeeks;
		GameEngine.shuffleRule = shuffleRule;
		showOverlay = hitsSoft17;
		overlayLevel = insuranceRule;
		Strategy.build();
	}
	
	/**
	 * Starts a new game: a freshly shuffled shoe and no cards on the table.
	 */
	public void reset()
	{
		shoe = new byte[decks * 52];
		shuffle();
		clearHands();
	}
	
	/**
	 * Clears the table for the next round, reshuffling as the shuffle rule says.
	 */
	public void prepareRound()
	{
		if(shuffleRule == 0 || shoePos * 100 >= shoe.length * shuffleRule)
		{
			shuffle();
		}
		
		clearHands();
	}
	
	private void shuffle()
	{
		for(int i = 0; i < shoe.length; i++)
		{
			shoe[i] = (byte)(i % 52);
		}
		
		for(int i = shoe.length - 1; i > 0; i--)
		{
			int j = (random.nextInt() >>> 1) % (i + 1);
			byte card = shoe[i];
			shoe[i] = shoe[j];
			shoe[j] = card;
		}
		
		shoePos = 0;
	}
	
	private Card draw()
	{
		if(shoePos >= shoe.length) shuffle();
		return new Card(shoe[shoePos++]);
	}
	
	private void clearHands()
	{
		hands.removeAllElements();
		hands.addElement(new Hand(new Chips(0)));
		dealer = new Hand(new Chips(0));
		current = 0;
		recommendedAction = -1;
		strategyCell[0] = -1;
		strategyCell[1] = -1;
	}
	
	/**
	 * Deals the opening cards: player, dealer's hole card (card 0), player, dealer's up card (card 1).
	 */
	public void deal(Chips bet, Chips bankroll)
	{
		clearHands();
		Hand hand = getPlayerHand();
		hand.bet.setTo(bet);
		hand.addCard(draw());
		dealer.addCard(draw());
		hand.addCard(draw());
		dealer.addCard(draw());
		advise(bankroll);
	}
	
	/**
	 * Deals a card to the current hand (also the card of a double down).
	 */
	public void hit(Chips bankroll)
	{
		getPlayerHand().addCard(draw());
		advise(bankroll);
	}
	
	public void dealToDealer()
	{
		dealer.addCard(draw());
	}
	
	/**
	 * True while the dealer must draw: below 17, or soft 17 when the dealer hits soft 17.
	 * No draw with a dealer blackjack or when no player hand is left to beat.
	 */
	public boolean dealerMustDraw()
	{
		if(dealer.isBlackjack()) return false;
		
		boolean live = false;
		
		for(int i = 0; i < hands.size(); i++)
		{
			Hand hand = getHand(i);
			if(!hand.isBust() && !hand.surrendered && !hand.resolved && !hand.isBlackjack()) live = true;
		}
		
		int total = dealer.getTotal();
		return live && (total < 17 || (total == 17 && hitsSoft17 && dealer.isSoft()));
	}
	
	/**
	 * Doubles the stake of the current hand; it takes one more card (hit) and is then finished.
	 */
	public void doubleDown()
	{
		Hand hand = getPlayerHand();
		hand.bet.add(new Chips(hand.bet));
		hand.doubled = true;
		hand.finished = true;
	}
	
	/**
	 * Splits the current hand: it keeps its first card, its second card starts a new hand with
	 * stake bet right after it, which becomes the current hand. Both hands get their second card.
	 */
	public void split(Chips bet, Chips bankroll)
	{
		Hand hand = getPlayerHand();
		Hand next = new Hand(bet);
		next.addCard(hand.removeLastCard());
		hand.split = next.split = true;
		hand.splitAces = next.splitAces = hand.getCard(0).getValue() == 1;
		hands.insertElementAt(next, current + 1);
		next.addCard(draw());
		hand.addCard(draw());
		selectHand(current + 1, bankroll);
	}
	
	/**
	 * Makes hand index the current hand.
	 */
	public void selectHand(int index, Chips bankroll)
	{
		current = index;
		Hand hand = getPlayerHand();
		
		// Split aces take no more cards, unless they may be hit or split again
		if(hand.splitAces && !hand.doubled)
		{
			hand.finished = !hitSplitAces && !canSplit();
		}
		
		advise(bankroll);
	}
	
	/**
	 * Surrenders the current hand: half the stake is lost, getBet() is the half returned.
	 */
	public void surrender()
	{
		Hand hand = getPlayerHand();
		
		if(surrenderRule > 0 && hand.canSurrender())
		{
			hand.surrendered = true;
			hand.bet.halve();
		}
	}
	
	private boolean isAceUp()
	{
		return dealer.getCardCount() > 1 && dealer.getCard(1).getValue() == 1;
	}
	
	/**
	 * Insures the current hand against a dealer ace for half its stake (the caller takes it from the bankroll).
	 */
	public void takeInsurance()
	{
		Hand hand = getPlayerHand();
		
		if(insuranceRule > 0 && isAceUp() && !hand.isBlackjack())
		{
			hand.extraBet.setTo(hand.bet);
			hand.extraBet.halve();
		}
	}
	
	/**
	 * Takes even money on a blackjack against an ace: the hand is paid 1:1 whatever the dealer holds.
	 */
	public void takeEvenMoney()
	{
		Hand hand = getPlayerHand();
		
		if(insuranceRule == 2 && isAceUp() && hand.isBlackjack())
		{
			hand.resolved = true;
		}
	}
	
	public boolean canHit()
	{
		Hand hand = getPlayerHand();
		return hand.isPlayable() && (!hand.splitAces || hitSplitAces);
	}
	
	/**
	 * Doubling is allowed on two cards by the double rule, after a split only with double after split.
	 */
	public boolean canDouble()
	{
		Hand hand = getPlayerHand();
		
		if(hand.getCardCount() != 2 || !canHit() || (hand.split && !doubleAfterSplit)) return false;
		
		int total = hand.getTotal();
		return doubleRule == 0 || (!hand.isSoft() && total <= 11 && total >= (doubleRule == 1 ? 9 : 10));
	}
	
	/**
	 * Splitting needs two cards of equal value and room for another hand; aces follow the ace rules.
	 */
	public boolean canSplit()
	{
		Hand hand = getPlayerHand();
		
		if(hand.getCardCount() != 2 || hand.doubled || hands.size() >= maxSplitHands) return false;
		
		int value = hand.getCard(0).getValue();
		
		if(value != hand.getCard(1).getValue()) return false;
		
		return value != 1 || (splitAces && (!hand.splitAces || resplitAces));
	}
	
	public Hand getHand(int index)
	{
		return (Hand)hands.elementAt(index);
	}
	
	/**
	 * The hand being played.
	 */
	public Hand getPlayerHand()
	{
		return getHand(current);
	}
	
	public Hand getDealerHand()
	{
		return dealer;
	}
	
	/**
	 * Settles hand index against the dealer. The amount is the profit; resultType is 0 for a win
	 * (amount above 0) or a loss (amount 0), -1 surrender, -2 dealer blackjack with the insurance
	 * paid 2:1, -3 blackjack paid 3:2, -4 push.
	 */
	public Chips getWinnings(int index)
	{
		Hand hand = getHand(index);
		Chips winnings = new Chips(0);
		int total = hand.getTotal(), dealerTotal = dealer.getTotal();
		
		if(hand.surrendered)
		{
			winnings.resultType = -1;
		}
		else if(hand.resolved)
		{
			winnings.setTo(hand.bet);
		}
		else if(dealer.isBlackjack())
		{
			if(hand.isBlackjack())
			{
				winnings.resultType = -4;
			}
			else if(hand.hasInsurance())
			{
				winnings.setTo(hand.extraBet);
				winnings.add(hand.extraBet);
				winnings.resultType = -2;
			}
		}
		else if(hand.isBlackjack())
		{
			winnings.setTo(hand.bet);
			winnings.halve();
			winnings.add(hand.bet);
			winnings.resultType = -3;
		}
		else if(!hand.isBust())
		{
			if(dealer.isBust() || total > dealerTotal)
			{
				winnings.setTo(hand.bet);
			}
			else if(total == dealerTotal)
			{
				winnings.resultType = -4;
			}
		}
		
		return winnings;
	}
	
	/**
	 * Sets recommendedAction and strategyCell from the basic strategy for the current hand.
	 * Doubles and splits are advised only when the bankroll covers another stake.
	 */
	private void advise(Chips bankroll)
	{
		Hand hand = getPlayerHand();
		strategyCell[0] = -1;
		strategyCell[1] = -1;
		recommendedAction = 1;
		
		if(!hand.isPlayable()) return;
		
		boolean affordable = bankroll.isAtLeast(hand.bet);
		boolean pair = canSplit() && affordable;
		int row = Strategy.row(hand, pair);
		recommendedAction = 0;
		
		if(row < 0) return;
		
		int up = dealer.getCard(1).getValue();
		strategyCell[0] = row;
		strategyCell[1] = (up == 1) ? 9 : up - 2;
		recommendedAction = Strategy.advise(row, strategyCell[1], canDouble() && affordable, surrenderRule > 0 && hand.canSurrender());
	}
}
