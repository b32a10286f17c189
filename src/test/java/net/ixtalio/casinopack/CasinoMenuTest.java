/*
 * Drives the casino menu, key mapping, font wrapping and record store through one MIDlet that is
 * booted once for the whole class. The tests run in name order and share that MIDlet, so each one
 * starts from the screen and menu row the previous test left behind. The menu's state field is 0
 * on the splash and 1 to 3 on its rows. Opening a game and calling showMenu checks that the game
 * field is set and then cleared again. The z test runs last because its exit stops the timer.
 */
package net.ixtalio.casinopack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.ixtalio.casinopack.common.HighScoreStore;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.support.CustomFont;

/** The casino menu and the framework, through CasinoPack as it runs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CasinoMenuTest {
    private static CasinoPack pack;

    @BeforeClass
    public static void start() {
        // Boot returns once the casino menu is current, so the running app can be read from it by
        // reflection.
        Phone.boot();
        pack = (CasinoPack) Phone.field(Phone.current(), "app");
    }

    /**
     * Waiting for the menu before each read makes a check fail if a key press left some other
     * screen showing.
     */
    private static int state() {
        return ((Integer) Phone.field(Phone.waitFor(MainMenu.class), "state")).intValue();
    }

    @Test
    public void a_splashShowsTitleThenAnyKeyShowsMenu() {
        assertEquals(0, state());
        BufferedImage img = Phone.shot();
        boolean text = false;
        // Scans the bottom 30 rows of the 240 by 320 shot; the mask drops alpha so only the colour
        // is compared.
        for (int y = 320 - 30; y < 320; y++)
            for (int x = 0; x < 240; x++)
                if ((img.getRGB(x, y) & 0xffffff) == 0xFFF0B0) text = true;
        assertTrue("the title is drawn in the menu font", text);
        // Any key, here LEFT, leaves the splash and selects row 1.
        Phone.press(Phone.LEFT);
        assertEquals(1, state());
    }

    @Test
    public void b_upAndDownWrapOverTheThreeRows() {
        // UP from row 1 wraps to row 3, DOWN from row 3 wraps back to 1, and the numeric 8 key
        // moves down like DOWN.
        Phone.press(Phone.UP);
        assertEquals(3, state());
        Phone.press(Phone.DOWN);
        assertEquals(1, state());
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(2, state());
    }

    @Test
    public void c_rowBlinksSevenOfElevenTicks() {
        Screen menu = Phone.waitFor(MainMenu.class);
        // Resetting the counter gives the 11 update calls a known start, so the highlight is
        // visible on exactly 7 of them.
        Phone.setField(menu, "blinkCounter", Integer.valueOf(0));
        int lit = 0;
        for (int i = 0; i < 11; i++) {
            Phone.call(menu, "update", Integer.valueOf(80));
            if (((Boolean) Phone.field(menu, "highlightVisible")).booleanValue()) lit++;
        }
        assertEquals(7, lit);
    }

    @Test
    public void d_startGameOpensItAndLeavingReturnsToRowOne() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Output is captured to look for the start log line, and restored in finally so a failing
        // openGame does not swallow later output.
        System.setOut(new PrintStream(log, true));
        Screen game;
        try {
            game = Phone.openGame(3);
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("Starting game 3"));
        assertNotSame(null, Phone.field(pack, "slotsGame"));
        // Leaving the game must null slotsGame, bring back the menu on row 1 and make the game
        // screen no longer current.
        pack.showMenu();
        Phone.waitFor(MainMenu.class);
        assertNull("the game is freed", Phone.field(pack, "slotsGame"));
        assertEquals(1, state());
        assertFalse(game == Phone.current());
    }

    @Test
    public void e_leftSoftKeyStartsTheSelectedGame() {
        // From row 1, DOWN selects row 2, and the left soft key opens video poker; the field is
        // polled for up to 15 seconds because loading runs on a separate thread.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        long end = System.currentTimeMillis() + 15000;
        while (Phone.field(pack, "videoPokerGame") == null && System.currentTimeMillis() < end) Phone.sleep(20);
        assertTrue(Phone.field(pack, "videoPokerGame") != null);
        pack.showMenu();
        Phone.waitFor(MainMenu.class);
    }

    @Test
    public void f_keysReachTheHooksMapped() {
        // Holds code, game action and soft-key number from the latest handleKey, so each pressed
        // key can be checked as it arrives.
        final int[] last = new int[3];
        Screen probe = new Screen() {
            public void paint(javax.microedition.lcdui.Graphics g, int w, int h) {}
            public void handleKey(int code, int action, int soft) { last[0] = code; last[1] = action; last[2] = soft; }
            // The release hook overwrites the code with -100, which proves that the key-up reached
            // onKeyReleased.
            public void onKeyReleased(int code, int action, int soft) { last[0] = -100; }
        };
        Displayable menu = Phone.current();
        javax.microedition.lcdui.Display.getDisplay((javax.microedition.midlet.MIDlet) pack).setCurrent(probe);
        Phone.waitFor(probe.getClass());
        // Each case gives a raw key, its expected game action and its soft-key number: -6 is soft
        // key 1, -7 is soft key 2, and the number keys 2, 4, 6, 8 and 5 act as UP, LEFT, RIGHT,
        // DOWN and FIRE.
        int[][] cases = {{-6, 0, 1}, {-7, 0, 2}, {Phone.FIRE, Canvas.FIRE, 0}, {Canvas.KEY_NUM2, Canvas.UP, 0},
                {Canvas.KEY_NUM4, Canvas.LEFT, 0}, {Canvas.KEY_NUM6, Canvas.RIGHT, 0}, {Canvas.KEY_NUM8, Canvas.DOWN, 0},
                {Canvas.KEY_NUM5, Canvas.FIRE, 0}, {Phone.DOWN, Canvas.DOWN, 0}};
        for (int[] c : cases) {
            Phone.keyDown(c[0]);
            assertEquals(c[0], last[0]);
            assertEquals("action of " + c[0], c[1], last[1]);
            assertEquals("soft key of " + c[0], c[2], last[2]);
            Phone.keyUp(c[0]);
            assertEquals(-100, last[0]);
        }
        // The Screen statics carry the 240 by 320 size that Phone boots the emulator with.
        assertEquals(240, Screen.width);
        assertEquals(320, Screen.screenHeight);
        // The menu is put back so the later tests find it current.
        javax.microedition.lcdui.Display.getDisplay((javax.microedition.midlet.MIDlet) pack).setCurrent(menu);
        Phone.waitFor(MainMenu.class);
    }

    @Test
    public void g_fontWrapsWordsAndKeepsEmptyLines() {
        CustomFont font = new CustomFont("/fonts/komik");
        // Each newline ends a line, and empty lines are kept, including the one after a trailing
        // newline.
        assertArrayEquals(new String[] {"A", "", "B", ""}, font.wrapText("A\n\nB\n", 200));
        // A width of exactly "one two" fits those two words, so "three" moves to a second line.
        String[] lines = font.wrapText("one two three", font.stringWidth("one two"));
        assertArrayEquals(new String[] {"one two", "three"}, lines);
        // A single word wider than the limit is broken so that no line exceeds 40 pixels.
        for (String line : font.wrapText("abcdefghijklmnop", 40)) assertTrue(line, font.stringWidth(line) <= 40);
        // The pound sign has its own width, and widths add up character by character.
        assertEquals(font.stringWidth("ab") + font.stringWidth("\u00a3"), font.stringWidth("ab\u00a3"));
        assertTrue(font.stringWidth("\u00a3") > 0);
    }

    @Test
    public void h_storeKeepsOneRecordPerName() {
        // The name is unused before this test; the second save replaces the first, leaving one
        // 4-byte record that reads back as -300.
        assertFalse(HighScoreStore.exists("t_store"));
        assertNull(HighScoreStore.load("t_store"));
        HighScoreStore.save(7, "t_store");
        HighScoreStore.save(-300, "t_store");
        assertTrue(HighScoreStore.exists("t_store"));
        assertEquals(4, HighScoreStore.load("t_store").length);
        assertEquals(-300, HighScoreStore.toInt(HighScoreStore.load("t_store")));
    }

    @Test
    public void z_rightSoftKeyExitsAndStopsTheTimer() {
        // The right soft key on the menu exits, and exiting sets the timer field to null.
        Phone.press(Phone.SOFT_RIGHT);
        assertNull("the timer is stopped", Phone.field(pack, "timer"));
    }
}
