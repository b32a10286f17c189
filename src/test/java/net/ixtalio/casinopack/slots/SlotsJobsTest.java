/*
 * Drives the slots game in the MIDlet by key presses and taps, then reads the screens' fields to
 * check menus, sound, spins, holds, nudges, machine changes and saved games. The tests run in name
 * order on one booted phone, and each starts on whatever screen the previous test left. menu()
 * brings the run back to the slots MenuScreen from a PayTable or the casino MainMenu. newGame()
 * builds on menu() to start a fresh game of a given type. state() builds the bytes given to
 * restoreState to put reels in a known place, and settle() waits for a spin to stop before credits
 * are read.
 */
package net.ixtalio.casinopack.slots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import net.ixtalio.casinopack.CasinoPack;
import net.ixtalio.casinopack.MainMenu;
import net.ixtalio.casinopack.Phone;
import net.ixtalio.casinopack.common.HighScoreStore;
import net.ixtalio.casinopack.menu.Drawing;
import net.ixtalio.casinopack.menu.LuckySevenMachine;
import net.ixtalio.casinopack.menu.MenuScreen;
import net.ixtalio.casinopack.menu.MenuText;
import net.ixtalio.casinopack.menu.PayTable;
import net.ixtalio.casinopack.support.GmgConfig;

/** The jobs of the slots game, played with keys in the real MIDlet. Each test starts wherever the last one ended. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SlotsJobsTest {
    /**
     * Boots once for the whole class; no test here boots again, so what one test leaves behind
     * (saved games, sound, high scores) is what the next one sees.
     */
    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    /**
     * Reads the named field of o as an int; the cast throws ClassCastException if the field holds
     * anything but an Integer.
     */
    static int i(Object o, String f) {
        return ((Integer) Phone.field(o, f)).intValue();
    }

    /**
     * The machine the pay table has now; tests that switch machines call this again rather than
     * reuse an earlier result.
     */
    static Object machine(PayTable t) {
        return Phone.field(t, "machine");
    }

    /** The slots menu, reached from the casino menu or the casino screen. */
    static MenuScreen menu() {
        Displayable d = Phone.current();
        // On a PayTable, view is forced to 0 before soft-right, up and fire, so the key path
        // starts from the same view whatever view the last test opened (g opens others).
        if (d instanceof PayTable) {
            Phone.setField(d, "view", 0);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.press(Phone.UP);
            Phone.press(Phone.FIRE);
        } else if (d instanceof MainMenu) {
            // From the casino menu the slots game is opened by its index, 3; when the menu is
            // already showing, neither branch runs and only the wait below applies.
            Phone.openGame(3);
        }
        MenuScreen m = Phone.waitFor(MenuScreen.class);
        // Extra time after the menu becomes current, before the caller's first key press.
        Phone.sleep(500);
        return m;
    }

    static void row(MenuScreen m, int row) {
        // Presses down until the cursor reaches the wanted row, at most 8 times. A row that down
        // never reaches fails the assertion below instead of looping forever, and rows can be
        // skipped, as Resume is when there is no game.
        for (int n = 0; m.menuCursor != row && n < 8; n++) Phone.press(Phone.DOWN);
        assertEquals(row, m.menuCursor);
    }

    /** New Game of the given type (0 Nudge/Hold, 1 Casino); confirms when a game is in progress. */
    static PayTable newGame(int type) {
        MenuScreen m = menu();
        row(m, 0);
        Phone.press(Phone.FIRE);
        // screenMode 1 is the question asked when a game is in progress (test c checks it);
        // soft-left answers it and reaches type selection, screenMode 5.
        if (i(m, "screenMode") == 1) Phone.press(Phone.SOFT_LEFT);
        // One right press is enough because there are only the two types, and test c shows right
        // moving type 0 to 1.
        if (i(m, "machineType") != type) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        PayTable t = Phone.waitFor(PayTable.class);
        Phone.sleep(200);
        return t;
    }

    /** 35 bytes of machine state: the same stop now and before, holds, nudges. */
    static byte[] state(int[] stops, boolean[] held, int nudges, int holds) throws Exception {
        // Each reel writes its stop twice as 4-byte ints plus a 1-byte held flag, 9 bytes, so
        // three reels give 27 and the two counts add 8, making 35. The count written first is
        // nudges, then holds. stops and held need at least three entries.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        for (int r = 0; r < 3; r++) {
            out.writeInt(stops[r]);
            out.writeInt(stops[r]);
            out.writeBoolean(held[r]);
        }
        out.writeInt(nudges);
        out.writeInt(holds);
        return b.toByteArray();
    }

    static void settle(PayTable t) {
        // Polls spinning every 50 ms for at most 60 rounds, about three seconds, then asserts that
        // it stopped, so a spin that never ends fails here instead of at a later credit check.
        for (int n = 0; n < 60 && ((Boolean) Phone.field(t, "spinning")).booleanValue(); n++) Phone.sleep(50);
        assertFalse((Boolean) Phone.field(t, "spinning"));
    }

    /**
     * First in name order in this class; a slots game started by an earlier test class would
     * change the rows checked here.
     */
    @Test
    public void a1_menuSkipsResumeWithoutGame() {
        MenuScreen m = menu();
        assertEquals(0, m.menuCursor);
        // With no game, down goes from row 0 to row 2, skipping Resume.
        Phone.press(Phone.DOWN);
        assertEquals(2, m.menuCursor);
        // From row 2, up skips Resume back to 0 and a second up wraps to the last row, 5.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(5, m.menuCursor);
        assertEquals("Exit", MenuText.mainMenuItems[5]);
    }

    @Test
    public void a2_soundIsAppliedAndRemembered() {
        MenuScreen m = menu();
        row(m, 2);
        // Row 2 is sound: right sets volume 75 with sound on, fire turns it off and left turns it
        // back on; the second fire leaves the state that is saved on exit.
        Phone.press(Phone.RIGHT);
        assertEquals(75, Drawing.volume);
        assertTrue(Drawing.soundOn);
        Phone.press(Phone.FIRE);
        assertFalse(Drawing.soundOn);
        Phone.press(Phone.LEFT);
        assertTrue(Drawing.soundOn);
        Phone.press(Phone.FIRE);
        row(m, 5);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenu.class);
        // The choice is stored under slots_sound as index 2. soundOn is set true before the menu
        // reopens, so the check can only pass if the menu applies the stored index again.
        assertEquals(2, HighScoreStore.toInt(HighScoreStore.load("slots_sound")));
        Drawing.soundOn = true;
        m = menu();
        assertEquals(2, i(m, "selectedIndex"));
        assertFalse(Drawing.soundOn);
    }

    @Test
    public void a3_exitFreesTheGame() {
        MenuScreen m = menu();
        row(m, 5);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenu.class);
        Phone.sleep(300);
        assertNull(Phone.field(MIDletBridge.getCurrentMIDlet(), "slotsGame"));
        assertNull(Drawing.smallFont);
    }

    @Test
    public void b_helpScrollsAndAboutShowsVersion() {
        MenuScreen m = menu();
        row(m, 3);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Help has been opened by this key path; its first wrapped line is the Menus heading.
        String[] lines = (String[]) Phone.field(m, "helpLines");
        assertEquals("Menus:", lines[0]);
        // Holding down for half a second must scroll, and the offset read after release must not
        // change over the next 300 ms.
        Phone.keyDown(Phone.DOWN);
        Phone.sleep(500);
        Phone.keyUp(Phone.DOWN);
        int top = i(m, "scrollOffset");
        assertTrue(top > 0);
        Phone.sleep(300);
        assertEquals(top, i(m, "scrollOffset"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.sleep(500);
        Phone.press(Phone.SOFT_RIGHT);
        row(m, 4);
        Phone.press(Phone.FIRE);
        // About opens as a fade with screenMode still 0; fadePhase 1 is what shows it.
        assertEquals(0, i(m, "screenMode"));
        assertEquals(1, i(m, "fadePhase"));
        assertTrue(MenuText.aboutText.indexOf("Version 1.0.0") > 0);
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void c_newGameChoosesTypeAndAsksFirst() {
        MenuScreen m = menu();
        row(m, 0);
        Phone.press(Phone.FIRE);
        // With no game in progress (a3 freed it), New Game goes straight to type selection,
        // screenMode 5, with no question.
        assertEquals(5, i(m, "screenMode"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, i(m, "machineType"));
        // A tap at (120, 160) brings type 0 back. The description must equal type 0's text wrapped
        // to 160 pixels, so the wrap width is checked too.
        Phone.tap(120, 160);
        assertEquals(0, i(m, "machineType"));
        assertArrayEquals(Drawing.smallFont.wrapText(MenuText.machineDescriptions[0], 160), (String[]) Phone.field(m, "machineTypeLines"));
        // Left from type 0 wraps to type 1, Casino, as the casinoMode and canHold checks below
        // show.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        PayTable t = Phone.waitFor(PayTable.class);
        assertTrue(Drawing.casinoMode);
        // A new game starts with 100 credits on the Lucky 777 machine, which cannot hold in casino
        // mode.
        assertEquals(100, i(t, "credits"));
        assertEquals("Lucky 777", Phone.call(machine(t), "getName"));
        assertEquals(Boolean.FALSE, Phone.call(machine(t), "canHold"));
        m = menu();
        // The cursor is on New Game, and now that a game exists fire asks first (mode 1).
        // Soft-left goes on to type selection, and soft-right leaves it without starting another
        // game.
        Phone.press(Phone.FIRE);
        assertEquals(1, i(m, "screenMode"));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(5, i(m, "screenMode"));
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void d_spinTakesTheBetAndPaysTheLine() throws Exception {
        PayTable t = newGame(0);
        Object lucky = machine(t);
        // three held Lucky Sevens stay on the line
        Phone.call(lucky, "restoreState", state(new int[] {6, 3, 14}, new boolean[] {true, true, true}, 0, 0));
        // Two downs bring the bet to 3, the amount taken by the spin below.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(3, i(t, "bet"));
        Phone.press(Phone.SOFT_LEFT);
        settle(t);
        // The spin takes the bet of 3 and pays 2000 for the sevens held on the line: 100 - 3 +
        // 2000 = 2097. The win also becomes the machine's high score, stored under hs_lucky.
        assertEquals(100 - 3 + 2000, i(t, "credits"));
        assertEquals(2000, Phone.call(lucky, "getHighScore"));
        assertEquals(2000, HighScoreStore.toInt(HighScoreStore.load("hs_lucky")));
        // Holds do not outlast the spin.
        assertEquals(Boolean.FALSE, Phone.call(lucky, "isHeld", 0));
        // no spin without the credits for the bet
        Phone.setField(t, "credits", 2);
        Phone.press(Phone.SOFT_LEFT);
        assertFalse((Boolean) Phone.field(t, "spinning"));
        assertEquals(2, i(t, "credits"));
    }

    @Test
    public void e_holdAndNudgeThatMakesALinePays() throws Exception {
        PayTable t = newGame(0);
        Object lucky = machine(t);
        // reel 2 one stop below its Lucky Seven, one hold and one nudge
        Phone.call(lucky, "restoreState", state(new int[] {6, 3, 15}, new boolean[3], 1, 1));
        // Fire on reel 0 holds it and uses the only hold; a second fire releases it and gives the
        // hold back.
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.TRUE, Phone.call(lucky, "isHeld", 0));
        assertEquals(0, Phone.call(lucky, "getHoldsRemaining"));
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.call(lucky, "isHeld", 0));
        assertEquals(1, Phone.call(lucky, "getHoldsRemaining"));
        // Two rights move to reel 2, and up nudges it one stop so its Lucky Seven reaches row 0.
        // That completes the line and pays 500 with no spin and no bet taken: 100 + 500. The nudge
        // is used up.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        assertEquals(0, Phone.call(lucky, "symbolAt", 2, 0));
        assertEquals(100 + 500, i(t, "credits"));
        assertEquals(0, Phone.call(lucky, "getNudgesRemaining"));
    }

    @Test
    public void f_changeMachineKeepsEachMachinesReels() throws Exception {
        // Type 1 is Casino; the snapshot of Lucky 777 is taken after one spin.
        PayTable t = newGame(1);
        Object lucky = machine(t);
        Phone.press(Phone.SOFT_LEFT);
        settle(t);
        byte[] reels = (byte[]) Phone.call(lucky, "toByteArray");
        // Left then fire changes machine, and each further fire steps to the next one; the fourth
        // step comes back to the first machine.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("Red, White & Blue", Phone.call(machine(t), "getName"));
        Phone.press(Phone.SOFT_LEFT);
        settle(t);
        Phone.press(Phone.FIRE);
        assertEquals("Diamond Treasure", Phone.call(machine(t), "getName"));
        Phone.press(Phone.FIRE);
        assertEquals("Fruity Frenzy", Phone.call(machine(t), "getName"));
        Phone.press(Phone.FIRE);
        // assertSame shows the machine object was kept, and the equal bytes show its reels did not
        // move while another machine spun.
        assertSame(lucky, machine(t));
        assertArrayEquals(reels, (byte[]) Phone.call(lucky, "toByteArray"));
        // casino mode: its own high score (d won 2000 in Nudge/Hold), and no holds or nudges even when the machine keeps some
        assertTrue((Integer) Phone.call(lucky, "getHighScore") < 2000);
        // In casino mode the two holds and two nudges given by restoreState are not honoured:
        // holds remaining reads 0, nothing is held and the line symbol stays.
        Phone.call(lucky, "restoreState", state(new int[] {0, 0, 0}, new boolean[3], 2, 2));
        Object onLine = Phone.call(lucky, "symbolAt", 0, 0);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        assertEquals(Boolean.FALSE, Phone.call(lucky, "isHeld", 0));
        assertEquals(0, Phone.call(lucky, "getHoldsRemaining"));
        assertEquals(onLine, Phone.call(lucky, "symbolAt", 0, 0));
    }

    @Test
    public void g_inGameMenuShowsPayoutTableAndHint() {
        // Starts on the pay table f left open, in casino mode.
        PayTable t = Phone.waitFor(PayTable.class);
        Object m = machine(t);
        // Soft-right opens the in-game menu, and its second item sets view 2, the payout table.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, i(t, "view"));
        java.util.Vector rows = (java.util.Vector) Phone.field(t, "payoutRows");
        // Nine payout rows, led by three sevens, whose value is 500 times the current bet.
        assertEquals(9, rows.size());
        assertEquals("3x Lucky Seven", Phone.call(rows.elementAt(0), "getLabel"));
        assertEquals(500 * i(t, "bet"), Phone.call(rows.elementAt(0), "getValue"));
        Phone.press(Phone.SOFT_RIGHT);
        // This key path reaches the hint, which opens with the machine's fixed payout and win
        // rates and then its own high score.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        String hint = String.join("\n", (String[]) Phone.field(t, "hintLines"));
        assertTrue(hint.startsWith("Total Payout: 89.75%\nWinning Spins: 22%\nYour Highest Winnings: $" + Phone.call(m, "getHighScore")));
        // This path starts a spin, which spinning confirms at once.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.field(t, "spinning"));
        settle(t);
        // After the spin stops, soft-right, up and fire go back to the slots menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MenuScreen.class);
    }

    @Test
    public void h_resumeAfterLeavingAndRestart() throws Exception {
        PayTable t = newGame(0);
        // Credits are set to 123. Left, fire and fire change machine twice, to index 2, whose
        // reels are copied for later.
        Phone.setField(t, "credits", 123);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        byte[] diamonds = (byte[]) Phone.call(machine(t), "toByteArray");
        MenuScreen m = menu();
        // Row 1 is Resume now that a game exists, and it returns the very same PayTable with its
        // credits.
        row(m, 1);
        Phone.press(Phone.FIRE);
        assertSame(t, Phone.waitFor(PayTable.class));
        assertEquals(123, i(t, "credits"));
        // Exit frees the game but its state is kept. On the next visit down lands on Resume, and
        // resuming builds a new PayTable with the same credits, machine, Nudge/Hold mode and
        // reels.
        row(menu(), 5);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenu.class);
        m = menu();
        Phone.press(Phone.DOWN);
        assertEquals(1, m.menuCursor);
        Phone.press(Phone.FIRE);
        PayTable resumed = Phone.waitFor(PayTable.class);
        assertTrue(resumed != t);
        assertEquals(123, i(resumed, "credits"));
        assertEquals(2, i(resumed, "machineIndex"));
        assertEquals(Boolean.FALSE, Phone.field(resumed, "casino"));
        assertEquals(Boolean.TRUE, Phone.call(machine(resumed), "canHold"));
        assertArrayEquals(diamonds, (byte[]) Phone.call(machine(resumed), "toByteArray"));
    }

    @Test
    public void i_moreGamesLinkAndItsError() throws Exception {
        MenuScreen m = menu();
        // The array goes to answerPlatformRequests and is changed in place later in the test, so
        // its element carries the setting.
        final boolean[] fail = {true};
        Phone.answerPlatformRequests(fail);
        // With the link flag on, the menu has a seventh row; finally turns the flag off again even
        // if an assertion fails, so later tests see six rows.
        GmgConfig.gmgEnabled = true;
        try {
            row(m, 3);
            Phone.press(Phone.FIRE);
            // Row 3 with the link on leads to screenMode 4, shown as a fade.
            assertEquals(4, i(m, "screenMode"));
            assertEquals(1, i(m, "fadePhase"));
            Phone.press(Phone.SOFT_RIGHT);
            Phone.sleep(500);
            // Exit, the seventh row, is reached by pointer
            Phone.tap(120, 110 + 6 * (Drawing.boldFont.getHeight() + 5) + 5);
            assertEquals(6, m.menuCursor);
            // With fail[0] false, choosing row 3 again ends at the casino menu.
            fail[0] = false;
            row(m, 3);
            Phone.press(Phone.FIRE);
            Phone.waitFor(MainMenu.class);
        } finally {
            GmgConfig.gmgEnabled = false;
        }
    }

    @Test
    public void j_luckySevenHighScoresReload() {
        // A second instance reads back the score of 77 that the first one saved.
        LuckySevenMachine saved = new LuckySevenMachine();
        saved.setHighScore(77);
        saved.saveHighScores();
        LuckySevenMachine loaded = new LuckySevenMachine();
        loaded.loadHighScores();
        assertEquals(77, loaded.getHighScore());
    }
}
