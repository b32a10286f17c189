/*
 * Drives the blackjack menu with keys after opening it once from the casino menu. Tests run in
 * name order and pass state on: the rules saved in b and the game left running there make row 1
 * (continue) reachable in e. The rows used are 0 new game, 1 continue, 2 rules, 3 help, 4 link, 5
 * a panel and 6 exit. Row 1 is skipped while no game is saved, and row 4 is skipped while the link
 * is off.
 */
package net.ixtalio.casinopack.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.ixtalio.casinopack.MainMenu;
import net.ixtalio.casinopack.Phone;
import net.ixtalio.casinopack.blackjack.engine.GameEngine;
import net.ixtalio.casinopack.common.HighScoreStore;
import net.ixtalio.casinopack.support.GmgConfig;

/** The blackjack menu, rules, help, exit and link row, driven with keys in the real MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlackjackMenuTest {
	private static BlackjackMenu menu;

	@BeforeClass
	public static void open() {
		Phone.boot();
		menu = (BlackjackMenu) Phone.openGame(1);
	}

	/**
	 * At most eight DOWN presses, enough to pass every row, so a row that is never reached fails
	 * the assertion instead of looping forever.
	 */
	private static void select(int row) {
		for (int i = 0; i < 8 && menu.menuIndex != row; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(row, menu.menuIndex);
		Phone.press(Phone.FIRE);
	}

	private static int[] rules() {
		return (int[]) Phone.field(menu, "ruleValues");
	}

	@Test
	public void a_menuSkipsContinueWithoutSavedGameAndLinkWhenOff() {
		// From row 0, DOWN skips row 1 to reach 2, and two more presses skip row 4 to reach 5; UP
		// three times goes 5, 3, 2, 0.
		assertEquals(0, menu.menuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(2, menu.menuIndex);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(5, menu.menuIndex);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(0, menu.menuIndex);
	}

	@Test
	public void b_rulesCycleWithoutSoundAndApplyToTheNextGame() {
		select(2);
		// In the non-full version the rules screen opens on rule 1, and UP from there wraps to the
		// last rule, 17.
		assertEquals(1, menu.ruleIndex);
		Phone.press(Phone.UP);
		assertEquals(17, menu.ruleIndex);
		Phone.press(Phone.DOWN);
		assertEquals(1, menu.ruleIndex);
		while (menu.ruleIndex != 5) {
			Phone.press(Phone.DOWN);
		}
		// Setting rule 5 to 1 fills rules 6 to 17 from row 1 of the preset table.
		Phone.press(Phone.RIGHT);
		assertEquals(1, rules()[5]);
		for (int c = 6; c < 18; c++) {
			assertEquals(BlackjackData.presetTable[1][c - 6], rules()[c]);
		}
		// Saving applies 2 decks, dealer hits soft 17, sound on and audio off, shows the new-game
		// notice and stores a 72-byte record.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Resources.deckCount);
		assertTrue(Resources.dealerHitsSoft17);
		assertTrue(Resources.soundEnabled);
		assertFalse(Resources.audioEnabled);
		assertEquals("Rules changes will take effect when a new game is started.", Phone.field(Resources.class, "message"));
		assertEquals(72, HighScoreStore.load("bj_set").length);
		select(0);
		Phone.waitFor(GameScreen.class);
		// The game started after the save uses the new deck count.
		assertEquals(2, GameEngine.decks);
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(menu, Phone.waitFor(BlackjackMenu.class));
	}

	@Test
	public void c_fullVersionShowsSoundRuleAndTurnsAudioOn() {
		// fullVersion is set by reflection and reset in finally so later tests see the lite menu;
		// with it, rule 0 is shown and saving turns audio on, and saving again without it turns
		// audio off.
		Phone.setField(Resources.class, "fullVersion", Boolean.TRUE);
		try {
			select(2);
			assertEquals(0, menu.ruleIndex);
			Phone.press(Phone.SOFT_RIGHT);
			assertTrue(Resources.audioEnabled);
		} finally {
			Phone.setField(Resources.class, "fullVersion", Boolean.FALSE);
		}
		select(2);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(Resources.audioEnabled);
	}

	@Test
	public void d_helpScrollsAndAboutOpens() {
		select(3);
		// The pauses let the panel transitions finish before fields are read.
		Phone.press(Phone.FIRE);
		Phone.sleep(600);
		String[] lines = (String[]) Phone.field(menu, "helpLines");
		assertTrue(lines.length > ((Integer) Phone.field(menu, "visibleLineCount")).intValue());
		Phone.press(Phone.DOWN);
		// One DOWN press scrolls the help text by at least two lines.
		assertTrue(((Integer) Phone.field(menu, "scrollOffset")).intValue() >= 2);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.sleep(600);
		select(5);
		Phone.sleep(600);
		assertEquals(0, ((Integer) Phone.field(menu, "panelType")).intValue());
		assertEquals(1, ((Integer) Phone.field(menu, "transitionState")).intValue());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.sleep(600);
		assertEquals(0, ((Integer) Phone.field(menu, "transitionState")).intValue());
	}

	@Test
	public void e_exitSavesFreesAndReopenLoadsRulesAndGame() {
		// The midlet is read before leaving, because exiting drops the game that holds the menu.
		Object midlet = Phone.field(Phone.field(menu, "host"), "midlet");
		// Exit frees the blackjack game and its assets, and the round left running in b is saved
		// as gamestate.
		select(6);
		Phone.waitFor(MainMenu.class);
		Phone.sleep(300);
		assertNull(Phone.field(midlet, "blackjackGame"));
		assertFalse(Assets.loaded);
		assertNull(Resources.titleImage);
		assertTrue(HighScoreStore.exists("gamestate"));
		menu = (BlackjackMenu) Phone.openGame(1);
		// After reopening, the saved rules are loaded again, and DOWN now stops on row 1 because a
		// saved game exists.
		assertEquals(1, rules()[5]);
		Phone.press(Phone.DOWN);
		assertEquals(1, menu.menuIndex);
	}

	@Test
	public void f_linkRowRequestsTheUrlAndShowsTheErrorPanelWhenItFails() {
		// While fail[0] is true the platform request throws, so the menu stays current and shows
		// panel 4; once it succeeds, the pack returns to the casino menu.
		boolean[] fail = {true};
		List<Object> urls = Phone.answerPlatformRequests(fail);
		GmgConfig.gmgEnabled = true;
		try {
			select(4);
			assertEquals(GmgConfig.gmgUrl, urls.get(0));
			assertSame(menu, Phone.current());
			assertEquals(4, ((Integer) Phone.field(menu, "panelType")).intValue());
			Phone.press(Phone.SOFT_RIGHT);
			Phone.sleep(500);
			fail[0] = false;
			select(4);
			Phone.waitFor(MainMenu.class);
		} finally {
			GmgConfig.gmgEnabled = false;
		}
	}
}
