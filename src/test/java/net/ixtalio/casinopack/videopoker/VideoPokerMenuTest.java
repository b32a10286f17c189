/*
 * Tests the video poker menu in the running MIDlet: its rows, Resume skipping, the new-game
 * question, saved settings, help scrolling, About, and exit during a round. The tests run in name
 * order, so exitWarns runs before newGame and settings, and each test expects the previous one's
 * saved game. atMenu() puts every test on the poker menu's first row, reopening the game from the
 * casino menu or leaving the table as needed. It sets state, dialogMode and menuIndex together
 * while holding Screen.lock. open() refreshes the two static fields each time the game is opened.
 */
package net.ixtalio.casinopack.videopoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.ixtalio.casinopack.MainMenu;
import net.ixtalio.casinopack.Phone;
import net.ixtalio.casinopack.common.HighScoreStore;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.poker.MainScreen;
import net.ixtalio.casinopack.poker.PokerApp;
import net.ixtalio.casinopack.poker.VideoPoker;

/** The video poker menu screen, with keys in the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VideoPokerMenuTest {
    /**
     * Reassigned by open() and atMenu(), so they always point at the game opened last.
     */
    static MainScreen menu;
    static VideoPokerGame game;

    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    static void open() {
        // The poker game is index 2 of the casino menu; the game object comes from the menu's app
        // field.
        menu = (MainScreen) Phone.openGame(2);
        game = (VideoPokerGame) Phone.field(menu, "app");
    }

    /** On the poker menu, first row, no dialog. */
    @Before
    public void atMenu() {
        if (Phone.current() instanceof MainMenu) open();
        // From the table, showMainMenu returns to the poker menu before the wait.
        if (Phone.current() instanceof VideoPoker) game.showMainMenu();
        menu = Phone.waitFor(MainScreen.class);
        synchronized (Screen.lock) {
            Phone.setField(menu, "state", 0);
            Phone.setField(menu, "dialogMode", 0);
            menu.menuIndex = 0;
        }
    }

    static int field(String name) {
        return ((Integer) Phone.field(menu, name)).intValue();
    }

    static VideoPoker choose(int row) {
        // The row is set directly rather than by keys; the wait expects the row to open the table.
        menu.menuIndex = row;
        Phone.press(Phone.FIRE);
        return Phone.waitFor(VideoPoker.class);
    }

    static void backToMenu() {
        // Soft-right, up and fire from the table reach the poker menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainScreen.class);
    }

    static void exitToCasino() {
        menu.menuIndex = 5;
        Phone.press(Phone.FIRE);
        // dialogMode 1 means exit raised a question, which soft-left accepts.
        if (field("dialogMode") == 1) Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(MainMenu.class);
    }

    @Test
    public void a_menuHasSixRowsAndNoResumeUntilAGameStarts() {
        // A newly opened game has no round in progress, and exiting and reopening does not create
        // one.
        assertFalse(game.gameScreen.inProgress);
        exitToCasino();
        open();
        assertFalse("leaving without a game saves none", game.gameScreen.inProgress);
        Phone.press(Phone.DOWN);
        assertEquals("Resume skipped", 2, menu.menuIndex);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals("Exit is the last of six rows", 5, menu.menuIndex);
        Phone.shot();
        // Forcing the cursor onto the skipped Resume row and firing leaves the menu showing.
        menu.menuIndex = 1;
        Phone.press(Phone.FIRE);
        Phone.sleep(300);
        assertTrue(Phone.current() instanceof MainScreen);
    }

    @Test
    public void newGameAsksWhileInProgressAndResumeKeepsTheGame() {
        // exitWarns runs first and leaves a game in progress, so the flag is cleared to get a new
        // game without the question.
        game.gameScreen.inProgress = false;
        VideoPoker vp = choose(0);
        assertEquals(PokerApp.startCash, vp.cash);
        // Cash of 7 set on the table survives the trip to the menu and Resume.
        vp.cash = 7;
        backToMenu();
        assertEquals("cursor on Resume", 1, menu.menuIndex);
        assertEquals(7, choose(1).cash);
        backToMenu();
        // With a game in progress, New Game raises dialog type 1. Soft-right dismisses it
        // (dialogMode 0) and keeps the game, then fire and soft-left confirm and start over with
        // startCash.
        menu.menuIndex = 0;
        Phone.press(Phone.FIRE);
        assertEquals(1, field("dialogType"));
        Phone.sleep(600);
        Phone.shot();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.sleep(600);
        assertEquals(0, field("dialogMode"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(PokerApp.startCash, Phone.waitFor(VideoPoker.class).cash);
    }

    @Test
    public void settingsCycleApplySaveAndLoadAgainAtStart() {
        menu.menuIndex = 2;
        // Row 2 opens settings (state 1). This key path changes the six values
        // assertChangedSettings checks, and soft-right leaves with a record named settings stored.
        Phone.press(Phone.FIRE);
        assertEquals(1, field("state"));
        Phone.press(Phone.FIRE);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.shot();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, field("state"));
        assertTrue(HighScoreStore.exists("settings"));
        assertChangedSettings();
        // The statics are overwritten before exit, so the check after reopening passes only if the
        // stored settings are loaded again.
        PokerApp.showHints = PokerApp.doubleUp = true;
        PokerApp.perfectPlay = false;
        PokerApp.startCash = 250;
        PokerApp.coinValue = 1;
        PokerApp.soundVolume = 100;
        exitToCasino();
        open();
        assertChangedSettings();
    }

    /**
     * The values the settings key path produces: volume 75, hints and double-up off, perfect play
     * on, start cash 500, coin value 3.
     */
    static void assertChangedSettings() {
        assertEquals(75, PokerApp.soundVolume);
        assertFalse(PokerApp.showHints);
        assertFalse(PokerApp.doubleUp);
        assertTrue(PokerApp.perfectPlay);
        assertEquals(500, PokerApp.startCash);
        assertEquals(3, PokerApp.coinValue);
    }

    @Test
    public void helpScrollsWhileHeldAndAboutOpens() {
        menu.menuIndex = 3;
        Phone.press(Phone.FIRE);
        // Three downs then fire open help, whose wrapped lines must name both the arrow-key and
        // number-key layouts.
        for (int i = 0; i < 3; i++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.sleep(600);
        String text = String.join(" ", (String[]) Phone.field(menu, "wrappedHelpLines"));
        assertTrue(text, text.contains("left & right or 4 & 6 keys") && text.contains("up & down or 2 & 8 keys"));
        // Holding down for half a second must scroll more than one line, and the offset must not
        // move after release.
        Phone.keyDown(Phone.DOWN);
        Phone.sleep(500);
        Phone.keyUp(Phone.DOWN);
        int offset = field("helpScrollOffset");
        assertTrue(offset > 1);
        Phone.shot();
        Phone.sleep(300);
        assertEquals("stops on release", offset, field("helpScrollOffset"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.sleep(600);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, field("state"));
        // Row 4 opens About as dialog type 0 in dialogMode 1.
        menu.menuIndex = 4;
        Phone.press(Phone.FIRE);
        Phone.sleep(600);
        assertEquals(1, field("dialogMode"));
        assertEquals(0, field("dialogType"));
        Phone.shot();
    }

    @Test
    public void exitWarnsDuringARoundThenFreesTheGameAndResumeSurvives() {
        game.gameScreen.inProgress = false;
        VideoPoker vp = choose(0);
        // Fire on button 1 deals a round, and the wait lets the deal finish before cash is read.
        Phone.setField(vp, "selectedButton", 1);
        Phone.press(Phone.FIRE);
        Phone.sleep(1000);
        int cash = vp.cash;
        backToMenu();
        // Exit during a round raises dialog type 3. Soft-right dismisses it and the menu stays,
        // while fire then soft-left go ahead with the exit.
        menu.menuIndex = 5;
        Phone.press(Phone.FIRE);
        assertEquals(3, field("dialogType"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.sleep(600);
        assertTrue(Phone.current() instanceof MainScreen);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(MainMenu.class);
        assertNull("the game's fonts are freed", PokerApp.titleFont);
        // After reopening, the round is still in progress, and Resume (one down) returns a table
        // with the same cash.
        open();
        assertTrue(game.gameScreen.inProgress);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(cash, Phone.waitFor(VideoPoker.class).cash);
    }
}
