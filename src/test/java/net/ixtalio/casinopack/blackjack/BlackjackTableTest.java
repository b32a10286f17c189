/*
 * Plays rounds at the blackjack table with keys, each on a shoe stacked by deal. Tests run in name
 * order and the bankroll carries from one to the next, so every cash figure depends on the rounds
 * before it. Table states seen here are 0 betting, 1 insurance or even-money offer, 3 player to
 * act and 5 round over. Button focus indexes: 0 hit, 1 stand, 2 double, 3 split, 5 deal, 6 clear,
 * 9 to 13 the chips, 17 hand browsing. Cards go player, dealer, player, dealer, then draws in
 * order.
 */
package net.ixtalio.casinopack.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.ixtalio.casinopack.MainMenu;
import net.ixtalio.casinopack.Phone;
import net.ixtalio.casinopack.blackjack.engine.Chips;
import net.ixtalio.casinopack.blackjack.engine.Hand;

/** Rounds at the blackjack table, played with keys in the real MIDlet on a stacked shoe. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlackjackTableTest {
	private static BlackjackMenu menu;
	private static GameScreen game;

	@BeforeClass
	public static void open() {
		Phone.boot();
		menu = (BlackjackMenu) Phone.openGame(1);
		// FIRE on row 0 starts a new game.
		Phone.press(Phone.FIRE);
		game = Phone.waitFor(GameScreen.class);
	}

	/** Waits until the table is in the state with no animation running. */
	private static void idle(int state) {
		// Polls every 100 ms for up to 150 tries, about 15 seconds, until the state matches and no
		// animation is running.
		for (int i = 0; i < 150 && (game.state != state || !game.animations.isEmpty()); i++) {
			Phone.sleep(100);
		}
		assertEquals(state, game.state);
		assertTrue(game.animations.isEmpty());
	}

	private static void focus(int button, int key) {
		for (int i = 0; i < 8 && game.buttonFocus != button; i++) {
			Phone.press(key);
		}
		assertEquals(button, game.buttonFocus);
	}

	/** Bets 10 unless the last bet was taken again, stacks the shoe (ranks of spades, then tens) and deals. */
	private static void deal(int... ranks) {
		idle(0);
		// A bet left from the last round is kept; otherwise chip 11, worth 10, is bet.
		if (game.bet.isZero()) {
			focus(11, Phone.RIGHT);
			Phone.press(Phone.FIRE);
		}
		byte[] shoe = new byte[52];
		for (int i = 0; i < shoe.length; i++) {
			// Ranks 1 to 13 are stored as 0 to 12, and unlisted cards are 9, a ten;
			// deal(10,10,2,7,3) gives player 10 and 2, dealer 10 and 7, then a 3.
			shoe[i] = (byte) (i < ranks.length ? ranks[i] - 1 : 9);
		}
		// The stacked shoe and position 0 are written just before the deal button, so the round
		// draws from them.
		Phone.setField(game.table, "shoe", shoe);
		Phone.setField(game.table, "shoePos", Integer.valueOf(0));
		focus(5, Phone.UP);
		Phone.press(Phone.FIRE);
	}

	private static int cash() {
		idle(5);
		return game.bankroll.whole;
	}

	private static void menuItem(String item) {
		Phone.press(Phone.SOFT_LEFT);
		for (int i = 0; i < 6 && !item.equals(game.menuItems.elementAt(game.menuIndex)); i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	@Test
	public void a_newGameDealsCashRackAndBannerAndAsksOverASavedGame() {
		idle(0);
		assertEquals(1000, game.bankroll.whole);
		// A new game starts with 1000 cash, and the first FIRE takes 1 from it; reopening over the
		// saved game through panel 1 restores 1000 and an empty bet.
		assertEquals(5, game.actionsTaken);
		assertTrue(game.roundOver);
		assertTrue(game.bannerShown);
		Phone.press(Phone.FIRE);
		assertEquals(999, game.bankroll.whole);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(BlackjackMenu.class);
		Phone.press(Phone.FIRE);
		assertEquals(1, ((Integer) Phone.field(menu, "panelType")).intValue());
		Phone.press(Phone.FIRE);
		Phone.waitFor(GameScreen.class);
		idle(0);
		assertEquals(1000, game.bankroll.whole);
		assertTrue(game.bet.isZero());
	}

	@Test
	public void b_chipsBetClearAndShortCashShowsMessage() {
		// Chips 9 to 13 are worth 1, 5, 10, 25 and 50, totalling 91 out of the 1000.
		for (int chip = 9; chip <= 13; chip++) {
			focus(chip, Phone.RIGHT);
			Phone.press(Phone.FIRE);
		}
		assertEquals(91, game.bet.whole);
		assertEquals(909, game.bankroll.whole);
		focus(6, Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue(game.bet.isZero());
		assertEquals(1000, game.bankroll.whole);
		// With 3 in cash, chip 10 (worth 5) is refused and the message is shown instead.
		game.bankroll.setWhole(3);
		focus(10, Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertTrue(game.bet.isZero());
		assertEquals("Insufficient cash to place bet", Phone.field(Resources.class, "message"));
		game.bankroll.setWhole(1000);
	}

	@Test
	public void c_hitThenStandLosesToDealer17() {
		// Player 12 hits a 3 to reach 15 and stands against 17, losing the 10 bet: 1000 to 990.
		deal(10, 10, 2, 7, 3);
		idle(3);
		assertEquals("12", game.handLabels.elementAt(0));
		focus(0, Phone.LEFT);
		Phone.press(Phone.FIRE);
		idle(3);
		assertEquals("15", game.handLabels.elementAt(0));
		focus(1, Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(990, cash());
		assertEquals("17", game.dealerLabel);
		assertTrue(((Chips) game.handWinnings.elementAt(0)).isZero());
	}

	@Test
	public void d_doubleDownTakesOneCardAndPaysDouble() {
		Phone.press(Phone.FIRE);
		// Player 11 against dealer 18 doubles to 20 and draws a ten for 21, winning 20: 990 to
		// 1010.
		deal(5, 10, 6, 8, 10);
		idle(3);
		focus(2, Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(1010, cash());
		assertEquals(3, game.table.getHand(0).getCardCount());
		assertEquals("21", game.handLabels.elementAt(0));
	}

	@Test
	public void e_splitHandsArePlayedInTurnAndBrowsedAfterTheRound() {
		Phone.press(Phone.FIRE);
		// Two 8s against dealer 16 are split; play starts on hand 1, and after both stand the
		// dealer draws a ten and busts, so both win: 1010 to 1030.
		deal(8, 10, 8, 6, 3, 10, 10);
		idle(3);
		focus(3, Phone.RIGHT);
		Phone.press(Phone.FIRE);
		idle(3);
		assertEquals(2, game.handCount);
		assertEquals(1, game.currentHand);
		focus(1, Phone.RIGHT);
		Phone.press(Phone.FIRE);
		idle(3);
		assertEquals(0, game.currentHand);
		Phone.press(Phone.FIRE);
		assertEquals(1030, cash());
		assertTrue(game.table.getDealerHand().isBust());
		// After the round, focus 17 steps the browsed hand from 0 to 1.
		focus(17, Phone.RIGHT);
		Phone.press(Phone.FIRE);
		idle(5);
		assertEquals(1, game.currentHand);
	}

	@Test
	public void f_lateSurrenderFromTheActionsMenuReturnsHalf() {
		focus(4, Phone.LEFT);
		Phone.press(Phone.FIRE);
		// Player 16 against dealer 17 surrenders and gets half of the 10 back: 1030 to 1025.
		deal(10, 7, 6, 10);
		idle(3);
		menuItem("Surrender");
		assertEquals(1025, cash());
		assertTrue(game.table.getHand(0).isSurrendered());
	}

	@Test
	public void g_insuranceAfterPeekPaysAgainstDealerBlackjack() {
		Phone.press(Phone.FIRE);
		// The dealer's 10 and ace make a blackjack, and the accepted insurance offsets the lost
		// bet, so cash stays at 1025 with result type -2.
		deal(10, 10, 7, 1);
		idle(1);
		assertTrue(game.insuranceOffered);
		assertEquals(7, game.buttonFocus);
		Phone.press(Phone.FIRE);
		assertEquals(1025, cash());
		assertEquals(-2, ((Chips) game.handWinnings.elementAt(0)).resultType);
	}

	@Test
	public void h_evenMoneyPaysABlackjackOneToOne() {
		Phone.press(Phone.FIRE);
		// Player ace and king against dealer 5 and ace accepts even money, taking 10 at one to
		// one: 1025 to 1035.
		deal(1, 5, 13, 1);
		idle(1);
		assertTrue(game.evenMoneyOffered);
		Phone.press(Phone.FIRE);
		assertEquals(1035, cash());
		assertTrue(game.table.getHand(0).isResolved());
	}

	@Test
	public void i_nextRoundRebetsAndActionsMenuGivesHintTableStats() {
		Phone.press(Phone.FIRE);
		idle(0);
		// FIRE after the round keeps the 10 bet and takes it at once, so 1035 shows as 1025.
		assertEquals(10, game.bet.whole);
		assertEquals(1025, game.bankroll.whole);
		deal(10, 10, 7, 9);
		idle(3);
		menuItem("Hint");
		// Player 17 against 19 is advised to stand.
		assertTrue(String.join(" ", (String[]) Phone.field(game, "popupLines")).startsWith("The recommended action is to Stand"));
		Phone.press(Phone.SOFT_RIGHT);
		menuItem("Strategy Table");
		assertTrue(game.strategyOpen);
		Phone.press(Phone.SOFT_RIGHT);
		menuItem("Game Stats");
		assertEquals("Game Stats", Phone.field(game, "popupTitle"));
		Phone.press(Phone.SOFT_RIGHT);
		// Leaving during the hand saves it for the continue test.
		menuItem("Return to Main Menu");
		Phone.waitFor(BlackjackMenu.class);
	}

	@Test
	public void j_continueResumesTheSavedHandAlsoAfterARestart() {
		Phone.press(Phone.DOWN);
		assertEquals(1, menu.menuIndex);
		Phone.press(Phone.FIRE);
		Phone.waitFor(GameScreen.class);
		// Continue opens mid-hand in state 3; after exiting and reopening the game, a new screen
		// object restores 1025 and the total of 17.
		assertEquals(3, game.state);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(BlackjackMenu.class);
		while (menu.menuIndex != 6) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor(MainMenu.class);
		menu = (BlackjackMenu) Phone.openGame(1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		GameScreen resumed = Phone.waitFor(GameScreen.class);
		assertNotSame(game, resumed);
		game = resumed;
		assertEquals(3, game.state);
		assertEquals(1025, game.bankroll.whole);
		assertEquals(17, game.table.getPlayerHand().getTotal());
	}

	@Test
	public void k_perfectPlayWarningAsksBeforeAMistakeAndHintsTurnOff() {
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(BlackjackMenu.class);
		while (menu.menuIndex != 2) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		// RIGHT, DOWN, RIGHT change the two rules named in the test, which turns the warning on
		// and the hints off, before a new game is confirmed with two FIRE presses.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		while (menu.menuIndex != 0) {
			Phone.press(Phone.UP);
		}
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(GameScreen.class);
		deal(10, 10, 7, 9, 4);
		idle(3);
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(game.menuItems.contains("Hint"));
		Phone.press(Phone.SOFT_RIGHT);
		Hand hand = game.table.getPlayerHand();
		focus(0, Phone.LEFT);
		// Hitting 17 against 19 opens the confirmation; RIGHT then FIRE declines and the hand
		// keeps 2 cards, while two FIREs accept and draw the 4, making 21.
		Phone.press(Phone.FIRE);
		assertTrue(game.confirmOpen);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertFalse(game.confirmOpen);
		assertEquals(2, hand.getCardCount());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertFalse(game.confirmOpen);
		assertEquals(3, hand.getCardCount());
	}

	@Test
	public void l_standWhileTheHitCardFliesIsIgnoredSoTheRoundSettlesOnce() {
		// The round above wins 10 on the new game's 1000.
		assertEquals(1010, cash());
		Phone.press(Phone.FIRE);
		deal(10, 10, 6, 7, 5);
		idle(3);
		focus(0, Phone.LEFT);
		// Stand is pressed while the hit card is still moving; the hit makes 16 plus 5, 21, which
		// wins once against 17: 1010 to 1020.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(1020, cash());
	}

	/** The row of the results sheet that the badge at x,y on the screen shows, or -1. */
	private static int badge(int x, int y) throws IOException {
		// Compares an 84 by 30 block of the screen, pixel for pixel, with each of the nine
		// 30-pixel rows stacked in the results sheet.
		BufferedImage shot = Phone.shot(), rows = ImageIO.read(BlackjackTableTest.class.getResource("/blackjack/results.png"));
		for (int row = 0; row < 9; row++) {
			boolean same = true;
			for (int i = 0; i < 84 * 30 && same; i++) {
				same = shot.getRGB(x + i % 84, y + i / 84) == rows.getRGB(i % 84, row * 30 + i / 84);
			}
			if (same) return row;
		}
		return -1;
	}

	@Test
	public void m_aBustSplitHandLosesAlsoWhenTheDealerBusts() throws IOException {
		Phone.press(Phone.FIRE);
		// Split 8s against dealer 16: one hand busts and the other stands, and the dealer then
		// busts on a ten, so the loss and the win cancel and cash stays 1020.
		deal(8, 6, 8, 10, 4, 10);
		idle(3);
		focus(3, Phone.RIGHT);
		Phone.press(Phone.FIRE);
		idle(3);
		focus(0, Phone.LEFT);
		Phone.press(Phone.FIRE);
		idle(3);
		assertEquals(0, game.currentHand);
		focus(1, Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(1020, cash());
		// The player badge shows row 2 for the current hand; after browsing to the bust hand it
		// shows row 8, while the dealer badge shows row 2.
		assertEquals(2, badge(BlackjackTableView.playerBadgeX, BlackjackTableView.playerBadgeY));
		focus(17, Phone.RIGHT);
		Phone.press(Phone.FIRE);
		idle(5);
		assertTrue(game.table.getPlayerHand().isBust());
		assertEquals(8, badge(BlackjackTableView.playerBadgeX, BlackjackTableView.playerBadgeY));
		assertEquals(2, badge(BlackjackTableView.dealerBadgeX, BlackjackTableView.dealerBadgeY));
	}
}
