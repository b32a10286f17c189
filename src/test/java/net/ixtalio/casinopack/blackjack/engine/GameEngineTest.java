/*
 * Drives GameEngine through whole blackjack rounds and checks the table rules, the settlement
 * codes, the strategy advice and the saved-game bytes, plus a few Chips and Animation checks. Each
 * test first fixes the rules with rules() or standardRules(), which also reset the engine. It then
 * overwrites the shoe from shoePos onward with stack(), so the next cards drawn are known, and
 * plays with deal, hit, split and the other engine calls. The rule values are static on
 * GameEngine, so they carry over from one engine and one test to the next until they are set
 * again. The display installed once before the class stays in place for every test.
 */
package net.ixtalio.casinopack.blackjack.engine;

import static org.junit.Assert.*;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

import net.ixtalio.casinopack.blackjack.Animation;

/**
 * The table rules driven through GameEngine alone, with the shoe stacked in dealing order
 * (player, dealer hole card, player, dealer up card, then draws).
 */
public class GameEngineTest
{
	/** setRules draws the strategy image, which needs a MicroEmulator display (no window). */
	@BeforeClass
	public static void installDisplay() throws Exception
	{
		// Builds a MicroEmulator display without opening a window and sets its colour fields by
		// reflection, because setRules draws an image through it.
		final J2SEFontManager fonts = new J2SEFontManager();
		final J2SEDeviceDisplay display = new J2SEDeviceDisplay(null);
		String[] names = {"isColor", "backgroundColor", "foregroundColor"};
		Object[] values = {Boolean.TRUE, Color.white, Color.black};
		// The names and values arrays are read in parallel, so entry i of one pairs with entry i
		// of the other.
		for(int i = 0; i < 3; i++)
		{
			Field field = J2SEDeviceDisplay.class.getDeclaredField(names[i]);
			field.setAccessible(true);
			field.set(display, values[i]);
		}
		// The device is a dynamic proxy: getFontManager answers with the font manager, and every
		// other Device method answers with the display. DeviceFactory keeps this device for the
		// rest of the run.
		DeviceFactory.setDevice((Device)Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				return method.getName().equals("getFontManager") ? (Object)fonts : display;
			}
		}));
	}
	
	/**
	 * JUnit makes a new test instance per test method, so each test starts with a fresh engine and
	 * a bankroll of 1000.
	 */
	private GameEngine table = new GameEngine();
	private Chips bankroll = new Chips(1000);
	
	/** decks, H17, double rule, DAS, split aces, max hands, resplit aces, hit split aces, surrender, insurance, peek, shuffle */
	private void rules(int decks, boolean h17, int doubleRule, boolean das, boolean splitAces, int maxHands, boolean rsa, boolean hsa, int surrender, int insurance, boolean peek, int shuffle)
	{
		// The two false arguments are always passed between splitAces and maxHands. reset() then
		// starts a fresh shoe for the new rules.
		table.setRules(decks, h17, doubleRule, das, splitAces, false, false, maxHands, rsa, hsa, surrender, insurance, peek, shuffle);
		table.reset();
	}
	
	private void standardRules()
	{
		// Six decks, dealer stands on soft 17, double rule 0, double after split, aces may be
		// split, up to four hands, no re-split or hitting of split aces, surrender 0, insurance 2,
		// dealer peeks, shuffle 0.
		rules(6, false, 0, true, true, 4, false, false, 0, 2, true, 0);
	}
	
	/** Stacks the shoe from the next card on; ranks A 2-9 T J Q K. */
	private void stack(String ranks)
	{
		for(int i = 0; i < ranks.length(); i++)
		{
			// Writes the letter's position in the rank string, so only the codes 0-12 are placed
			// in the shoe. For example, '5' stores 4, which getRank reports as 5, and 'T' stores
			// 9.
			table.shoe[table.shoePos + i] = (byte)("A23456789TJQK".indexOf(ranks.charAt(i)));
		}
	}
	
	private void deal(String ranks, int bet)
	{
		stack(ranks);
		table.deal(new Chips(bet), bankroll);
	}
	
	private Hand hand()
	{
		return table.getPlayerHand();
	}
	
	/**
	 * The codes these tests expect are -1 for surrender, -2 for insurance against a dealer
	 * blackjack, -3 for a player blackjack, -4 for a push and 0 for other results. The amount is
	 * compared in its formatted text.
	 */
	private void assertWinnings(int hand, int resultType, String amount)
	{
		Chips winnings = table.getWinnings(hand);
		assertEquals(resultType, winnings.resultType);
		assertEquals(amount, winnings.toString());
	}
	
	@Test
	public void dealsFromAShuffledShoeAndTotalsHands()
	{
		rules(2, false, 0, true, true, 4, false, false, 0, 2, true, 50);
		int[] counts = new int[52];
		// With two decks, each of the 52 codes must appear exactly twice, 104 cards in all.
		for(int i = 0; i < table.shoe.length; i++) counts[table.shoe[i]]++;
		assertEquals(104, table.shoe.length);
		for(int i = 0; i < 52; i++) assertEquals(2, counts[i]);
		
		// In dealing order the player gets 5 and A and the dealer gets T and 7, so the player
		// holds soft 16, whose hard total is 6.
		deal("5TA7", 10);
		assertEquals(5, hand().getCard(0).getRank());
		assertEquals(1, hand().getCard(1).getValue());
		assertEquals(10, table.getDealerHand().getCard(0).getValue());
		assertEquals(7, table.getDealerHand().getCard(1).getValue());
		assertTrue(hand().isSoft());
		assertEquals(16, hand().getTotal());
		assertEquals(6, hand().getHardTotal());
		// Drawing T turns 5+A into a hard 16. Drawing K after that makes 26, which is bust.
		stack("TK");
		table.hit(bankroll);
		assertFalse(hand().isSoft());
		assertEquals(16, hand().getTotal());
		table.hit(bankroll);
		assertTrue(hand().isBust());
		assertFalse(hand().isPlayable());
		
		// Half shoe: the shoe carries on until half of it is dealt, then it is reshuffled
		table.prepareRound();
		// Six cards have been dealt so far (four on the deal and two hits), which is well under
		// the 50% shuffle point, so the position stays.
		assertEquals(6, table.shoePos);
		assertEquals(0, table.getPlayerHand().getCardCount());
		// 52 of the 104 cards is exactly half, so the next prepareRound reshuffles and starts
		// again at 0.
		table.shoePos = 52;
		table.prepareRound();
		assertEquals(0, table.shoePos);
		deal("AKQ9", 10);
		assertTrue(hand().isBlackjack());
		assertEquals(21, hand().getTotal());
	}
	
	@Test
	public void dealerStandsOnSoft17UnlessTheRuleSaysHit()
	{
		standardRules();
		// The dealer holds A in the hole and 6 up, which is soft 17. It stands while the rule is
		// false and must draw once hitsSoft17 is set.
		deal("TAT6", 10);
		assertFalse(table.dealerMustDraw());
		assertTrue(table.getDealerHand().isSoft());
		rules(6, true, 0, true, true, 4, false, false, 0, 2, true, 0);
		deal("TAT6", 10);
		assertTrue(table.dealerMustDraw());
		// K turns A+6 into a hard 17, so the dealer stops drawing.
		stack("K");
		table.dealToDealer();
		assertEquals(17, table.getDealerHand().getTotal());
		assertFalse(table.dealerMustDraw());
		
		// The dealer shows 9+6=15. The player's hit of 9 busts 20 into 29, which leaves the dealer
		// nothing to play against.
		deal("T9T6", 10);
		assertTrue(table.dealerMustDraw());
		stack("9");
		table.hit(bankroll);
		assertFalse("no player hand left to beat", table.dealerMustDraw());
		deal("TA9T", 10);
		assertFalse("dealer blackjack", table.dealerMustDraw());
	}
	
	@Test
	public void doubleAndSplitFollowTheirLimits()
	{
		// Double rule 1, no double after split and at most three hands.
		rules(6, false, 1, false, true, 3, false, false, 0, 2, true, 0);
		deal("6T47", 10);
		assertTrue(table.canDouble());
		// doubleDown only doubles the bet; the single card arrives with the next hit, and 10+9=19
		// then finishes the hand.
		table.doubleDown();
		stack("9");
		table.hit(bankroll);
		assertEquals("20", hand().getBet().toString());
		assertTrue(hand().isFinished());
		assertFalse(table.canHit());
		deal("AT77", 10);
		assertFalse("soft 18 under the 9-11 rule", table.canDouble());
		
		deal("8T87", 10);
		assertTrue(table.canSplit());
		stack("23");
		// The first stacked card goes to the new hand 1 (8+2) and the second to hand 0 (8+3). Play
		// continues on hand 1.
		table.split(new Chips(10), bankroll);
		assertEquals(2, table.getHand(1).getCard(1).getValue());
		assertEquals(3, table.getHand(0).getCard(1).getValue());
		assertSame(table.getHand(1), hand());
		assertTrue(hand().isSplit());
		assertFalse("no double after split", table.canDouble());
		table.selectHand(0, bankroll);
		assertEquals(11, hand().getTotal());
		
		// A split hand goes right after the hand split, before the hands already played
		deal("8T87", 10);
		// Stacked cards 5,8 serve the first split and 8,8 serve the second. The new hand is placed
		// at index 1 and pushes the earlier 8+5=13 to index 2.
		stack("5888");
		table.split(new Chips(10), bankroll);
		table.selectHand(0, bankroll);
		table.split(new Chips(10), bankroll);
		assertSame(table.getHand(1), hand());
		assertEquals(13, table.getHand(2).getTotal());
		assertFalse("three hands at most", table.canSplit());
		
		// Split aces take one card each; a ten makes 21, not blackjack
		rules(6, false, 0, true, true, 4, true, false, 0, 2, true, 0);
		deal("ATA7", 10);
		// K goes to the split hand 1, and A goes to hand 0, which leaves hand 0 as a pair of aces
		// that may be split again.
		stack("KA");
		table.split(new Chips(10), bankroll);
		assertEquals(21, hand().getTotal());
		assertFalse(hand().isBlackjack());
		assertFalse(hand().isPlayable());
		table.selectHand(0, bankroll);
		assertFalse(table.canHit());
		assertTrue("re-split aces", table.canSplit());
		assertFalse(hand().isFinished());
		rules(6, false, 0, true, true, 4, false, true, 0, 2, true, 0);
		deal("ATA7", 10);
		// Hand 1 becomes A+5 and may take cards because hitting split aces is allowed. Hand 0 is
		// A+A, which may not be split again because re-splitting is off.
		stack("5A");
		table.split(new Chips(10), bankroll);
		assertTrue("hit split aces", table.canHit());
		table.selectHand(0, bankroll);
		assertFalse("no re-split aces", table.canSplit());
		rules(6, false, 0, true, false, 4, false, false, 0, 2, true, 0);
		deal("ATA7", 10);
		assertFalse(table.canSplit());
	}
	
	@Test
	public void surrenderInsuranceAndEvenMoney()
	{
		rules(6, false, 0, true, true, 4, false, false, 2, 2, true, 0);
		// Player T+6=16 against the dealer's T up card. Surrender rule 2 halves the 10 bet to 5
		// and settles the hand with code -1 and no winnings.
		deal("T76T", 10);
		assertTrue(hand().canSurrender());
		table.surrender();
		assertTrue(hand().isSurrendered());
		assertEquals("5", hand().getBet().toString());
		assertWinnings(0, -1, "0");
		deal("8T87", 10);
		stack("45");
		table.split(new Chips(10), bankroll);
		assertFalse("never on a split hand", hand().canSurrender());
		table.surrender();
		assertFalse(hand().isSurrendered());
		rules(6, false, 0, true, true, 4, false, false, 0, 2, true, 0);
		deal("T76T", 10);
		table.surrender();
		assertFalse("no surrender rule", hand().isSurrendered());
		
		// The dealer has K in the hole under an A, which is a blackjack. Insurance costs half the
		// bet, 5, and the hand settles with code -2 and an amount of 10.
		deal("TK9A", 10);
		table.takeInsurance();
		assertEquals("5", hand().getExtraBet().toString());
		assertWinnings(0, -2, "10");
		// Player 20 beats the dealer's 8+A=19, so the lost insurance does not change the code 0
		// win of 10.
		deal("T8TA", 10);
		table.takeInsurance();
		assertTrue(hand().hasInsurance());
		assertWinnings(0, 0, "10");
		// The player's A+Q blackjack meets the dealer's A up card. Insurance is refused, and even
		// money settles the hand at 1:1 straight away, so the dealer draws no more.
		deal("AKQA", 10);
		table.takeInsurance();
		assertFalse("no insurance on a blackjack", hand().hasInsurance());
		table.takeEvenMoney();
		assertTrue(hand().isResolved());
		assertWinnings(0, 0, "10");
		assertFalse(table.dealerMustDraw());
		// Under insurance rule 1, even money is ignored, and two blackjacks push with code -4.
		rules(6, false, 0, true, true, 4, false, false, 0, 1, true, 0);
		deal("AKQA", 10);
		table.takeEvenMoney();
		assertFalse("insurance only, no even money", hand().isResolved());
		assertWinnings(0, -4, "0");
	}
	
	@Test
	public void settlesEachHandWithItsCode()
	{
		standardRules();
		// A blackjack on a bet of 5 pays 3:2, which gives 7.50.
		deal("AKQ9", 5);
		assertWinnings(0, -3, "7.50");
		deal("T9T8", 10);
		assertWinnings(0, 0, "10");
		deal("9T98", 10);
		assertWinnings(0, -4, "0");
		deal("TT78", 10);
		assertWinnings(0, 0, "0");
		// Player 10+10 and dealer 6+6. The stacked T busts the player's hit, and the dealer's draw
		// then takes the second T. The code stays 0 with nothing won.
		deal("TT66", 10);
		stack("TT");
		table.hit(bankroll);
		table.dealToDealer();
		assertWinnings(0, 0, "0");
		// The player doubles 11 and draws T for 21. The dealer draws 9 onto 12 for 21, so the
		// doubled stake of 20 is returned as a push inside code 0.
		deal("5T66", 10);
		table.doubleDown();
		stack("T9");
		table.hit(bankroll);
		table.dealToDealer();
		assertWinnings(0, 0, "20");
		
		Chips chips = new Chips(1250);
		assertEquals("1,250", chips.toString());
		// set takes whole units and cents. Halving 12.05 gives 6.02, so the half cent is dropped,
		// and 1,250 minus 6.02 is 1,243.98.
		chips.set(12, 5);
		assertEquals("12.05", chips.toString());
		chips.halve();
		assertEquals("6.02", chips.toString());
		assertEquals("1,243.98", Chips.difference(chips, new Chips(1250)).toString());
		// Subtracting 7 from 6.02 leaves a value that isZero accepts.
		chips.subtract(new Chips(7));
		assertTrue(chips.isZero());
	}
	
	@Test
	public void recommendsBasicStrategyForTheRules()
	{
		standardRules();
		// The player has hard 16 against a ten up card, which is cell {9, 8}. The advice is code 0
		// (hit) without surrender, and code 9 with surrender rule 2.
		deal("TK6T", 10);
		assertEquals(0, table.recommendedAction);
		assertArrayEquals(new int[] {9, 8}, table.strategyCell);
		rules(6, false, 0, true, true, 4, false, false, 2, 2, true, 0);
		deal("TK6T", 10);
		assertEquals(9, table.recommendedAction);
		// 9+2 plus a hit of 5 is a three-card 16. Surrender is advised only on the first two
		// cards, so the advice falls back to 0.
		deal("9K2T", 10);
		stack("5");
		table.hit(bankroll);
		assertEquals("no surrender after a hit", 0, table.recommendedAction);
		
		deal("6T56", 10);
		assertEquals(8, table.recommendedAction);
		// The same 11 against a 6 is dealt again with only 5 in cash, so the 10 needed for the
		// double is missing and the advice drops from 8 to 0.
		stack("6T56");
		table.deal(new Chips(10), new Chips(5));
		assertEquals("no cash to double", 0, table.recommendedAction);
		// Soft 18 (A+7) against a 3 is cell {17, 1} and advises a double. The three-card soft 18
		// A+3+4 cannot be doubled and stands instead (code 1).
		deal("AT73", 10);
		assertEquals(8, table.recommendedAction);
		assertArrayEquals(new int[] {17, 1}, table.strategyCell);
		deal("AT33", 10);
		stack("4");
		table.hit(bankroll);
		assertEquals("soft 18 of three cards stands", 1, table.recommendedAction);
		deal("6T5A", 10);
		assertEquals("11 against an ace with many decks", 0, table.recommendedAction);
		rules(6, true, 0, true, true, 4, false, false, 0, 2, true, 0);
		deal("6T5A", 10);
		assertEquals("11 against an ace when the dealer hits soft 17", 8, table.recommendedAction);
		
		rules(6, false, 0, true, true, 2, false, false, 0, 2, true, 0);
		// A pair of 8s against a ten is cell {26, 8} and is split (code 4). The split reaches the
		// two-hand limit, so the new 8+8 is played as hard 16.
		deal("8T8T", 10);
		assertEquals(4, table.recommendedAction);
		assertArrayEquals(new int[] {26, 8}, table.strategyCell);
		stack("88");
		table.split(new Chips(10), bankroll);
		assertEquals("no more splits: hard 16 hits", 0, table.recommendedAction);
		rules(6, false, 0, true, true, 4, false, false, 0, 2, false, 0);
		deal("8T8T", 10);
		assertEquals("no split against a ten without the peek", 0, table.recommendedAction);
		// 8+8+K busts at 26. No cell is looked up then, and the advice reads 1.
		stack("K");
		table.hit(bankroll);
		assertEquals(1, table.recommendedAction);
		assertArrayEquals(new int[] {-1, -1}, table.strategyCell);
	}
	
	@Test
	public void restoresASavedGame() throws Exception
	{
		// Four decks, H17, double rule 2, no double after split, split aces, three hands, re-split
		// aces, no hitting of split aces, surrender 1, insurance 1, no peek and shuffle 75.
		rules(4, true, 2, false, true, 3, true, false, 1, 1, false, 75);
		deal("8T8A", 25);
		// The split gives 3 to hand 1 and 9 to hand 0 (8+9=17). The hit puts 5 on hand 1
		// (8+3+5=16), and 2 stays next in the shoe for after the restore.
		stack("3952");
		table.split(new Chips(25), bankroll);
		table.takeInsurance();
		table.hit(bankroll);
		byte[] saved = table.toByteArray(), shoe = table.shoe;
		int position = table.shoePos, advice = table.recommendedAction;
		
		// Switching the static rules before restoring proves that the byte-array constructor puts
		// the saved rules back.
		standardRules();
		GameEngine restored = new GameEngine(saved);
		assertEquals(4, GameEngine.decks);
		assertTrue(GameEngine.hitsSoft17);
		assertEquals(2, GameEngine.doubleRule);
		assertEquals(1, GameEngine.surrenderRule);
		assertFalse(GameEngine.dealerPeeks);
		assertEquals(75, GameEngine.shuffleRule);
		assertEquals(position, restored.shoePos);
		assertArrayEquals(shoe, restored.shoe);
		assertEquals(5, restored.getPlayerHand().getCard(2).getValue());
		assertEquals(3, restored.getPlayerHand().getCardCount());
		assertEquals(16, restored.getPlayerHand().getTotal());
		assertEquals("12.50", restored.getPlayerHand().getExtraBet().toString());
		assertEquals("25", restored.getHand(1).getBet().toString());
		assertTrue(restored.getHand(0).isSplit());
		assertEquals(17, restored.getHand(0).getTotal());
		assertEquals(1, restored.getDealerHand().getCard(1).getValue());
		assertEquals(advice, restored.recommendedAction);
		// The restored shoe still has the stacked 2 at its position, so hand 0 goes from 17 to 19.
		restored.selectHand(0, bankroll);
		restored.hit(bankroll);
		assertEquals(19, restored.getHand(0).getTotal());
		
		Chips chips = new Chips(7);
		chips.resultType = -3;
		// The byte round trip must keep the result code as well as the amount.
		Chips copy = new Chips(chips.toByteArray());
		assertTrue(copy.isEqual(chips));
		assertEquals(-3, copy.resultType);
	}
	
	@Test
	public void animationWaitsForItsDelayThenStepsEachFrame() throws Exception
	{
		// The copy is taken before the wait, and after it the copy's first step gives the same x
		// as the original's.
		Animation animation = new Animation(4, 2, 0, 100, 40, 0, 4, 150);
		assertTrue(animation.update());
		assertEquals(0, animation.x);
		Animation copy = new Animation(animation.toByteArray());
		// The 200 ms sleep outlasts the 150 passed in, so the following update moves the
		// animation.
		Thread.sleep(200);
		assertTrue(animation.update());
		// x rises by 10 per step, reaching 40 on the fourth, while y has gone from 100 to 75 on
		// the first step. The fifth update returns false.
		assertEquals(10, animation.x);
		assertEquals(75, animation.y);
		assertTrue(animation.update());
		assertTrue(animation.update());
		assertFalse(animation.update());
		assertEquals(40, animation.x);
		assertTrue(copy.update());
		assertEquals(10, copy.x);
		assertEquals(2, copy.index);
	}
}
