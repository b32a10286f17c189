/*
 * Plays the video poker table in the running MIDlet. Each deck's random source is replaced by a
 * Stack, so deals and draws use the cards each test names. The class sets no method order, so
 * every test depends on table(), which resets cash, bet, settings, cursors and overlays under
 * Screen.lock and resumes from the poker menu if a test ended there. open() boots, starts a new
 * game from the poker menu and keeps the table and its owner game. The tests cover betting,
 * dealing and holding, payouts, the perfect-play warning, double-or-nothing, the options pages,
 * digit-width loading and the pay table.
 */
package net.ixtalio.casinopack.videopoker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import net.ixtalio.casinopack.Phone;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.poker.Card;
import net.ixtalio.casinopack.poker.CardGroup;
import net.ixtalio.casinopack.poker.DigitFont;
import net.ixtalio.casinopack.poker.MainScreen;
import net.ixtalio.casinopack.poker.PokerAdvisor;
import net.ixtalio.casinopack.poker.PokerApp;
import net.ixtalio.casinopack.poker.VideoPoker;

/** The video poker table, played with keys in the running MIDlet on stacked decks. */
public class VideoPokerPlayTest {
    static VideoPoker vp;
    static VideoPokerGame game;

    /** A shuffle of the deck's cards that puts the given cards on top, the rest after them. */
    static class Stack extends Random {
        /**
         * order holds, for each named card, its index in the deck's cards array; n counts the
         * calls made so far.
         */
        final int[] order;
        int n;

        /**
         * Each name is matched against all 52 cards with sameAs; a name that matches none leaves
         * its entry 0.
         */
        Stack(Card[] deck, String cards) {
            String[] c = cards.split(" ");
            order = new int[c.length];
            for (int i = 0; i < c.length; i++)
                for (int j = 0; j < 52; j++)
                    if (deck[j].sameAs(new Card(c[i]))) order[i] = j;
        }

        public int nextInt() {
            // Returns the stacked indices first, then counts from 0 modulo 52. With eight named
            // cards, the ninth call returns 0 and the tenth returns 1.
            return n < order.length ? order[n++] : (n++ - order.length) % 52;
        }
    }

    @BeforeClass
    public static void open() {
        Phone.boot();
        // Fire on the first row, New Game, starts the table.
        Phone.openGame(2);
        Phone.press(Phone.FIRE);
        vp = Phone.waitFor(VideoPoker.class);
        game = (VideoPokerGame) Phone.field(vp, "owner");
    }

    /** Back at the bet buttons with $1000, 1 coin of $1, double-up and hints on, no perfect-play warning. */
    @Before
    public void table() {
        // A test that ended on the poker menu is resumed back to the table.
        if (Phone.current() instanceof MainScreen) game.resumeGame();
        vp = Phone.waitFor(VideoPoker.class);
        synchronized (Screen.lock) {
            PokerApp.doubleUp = true;
            PokerApp.perfectPlay = false;
            PokerApp.showHints = true;
            PokerApp.coinValue = 1;
            vp.cash = 1000;
            vp.reset();
            vp.coinBet = 1;
            Phone.setField(vp, "menuOpen", false);
            Phone.setField(vp, "overlay", 0);
            Phone.setField(vp, "selectedButton", 1);
            Phone.setField(vp, "holdCursor", 0);
        }
    }

    /**
     * The Stack is built from the same deck's cards array, so its indices match that deck's
     * current card order; deck names the field, handDeck or doubleDeck.
     */
    static void stack(String deck, String cards) {
        Object d = Phone.field(game, deck);
        Phone.setField(d, "random", new Stack((Card[]) Phone.field(d, "cards"), cards));
    }

    static void waitState(int state) {
        // Polls every 50 ms up to 100 times, about five seconds, before asserting the state.
        for (int i = 0; i < 100 && vp.state != state; i++) Phone.sleep(50);
        assertEquals(state, vp.state);
    }

    /** Deals the cards (then the draw cards) with the Deal/Draw button and waits for holding. */
    static void deal(String cards) {
        // The first five cards are dealt and the rest are left for the draw; fire deals because
        // table() selects button 1.
        stack("handDeck", cards);
        Phone.press(Phone.FIRE);
        waitState(VideoPoker.S_HOLDING);
    }

    /** Wins three jacks: deals Jh Jd 3c 7s 9d, holds the jacks and draws Js 2c 4h. */
    static void winThreeJacks() {
        // holdCursor 0 and fire hold Jh, right and fire hold Jd, and soft-left draws the sixth to
        // eighth cards for the three not held.
        deal("Jh Jd 3c 7s 9d Js 2c 4h");
        Phone.setField(vp, "holdCursor", 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
    }

    static boolean[] flags(String name) {
        return (boolean[]) Phone.field(vp, name);
    }

    static int rgb(BufferedImage img, int x, int y) {
        // Keeps the low 24 bits so colours compare as 0xRRGGBB.
        return img.getRGB(x, y) & 0xffffff;
    }

    @Test
    public void betOneCyclesBetMaxDealsAndShortCashTakesNothing() {
        // Button 0 adds a coin, and five presses cycle the bet 2, 3, 4, 5, then back to 1.
        Phone.setField(vp, "selectedButton", 0);
        int[] bets = new int[5];
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is sent to a buffer while betting so the coin sound's Playing line can
        // be found, and restored before any assertion.
        System.setOut(new PrintStream(log, true));
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.FIRE);
            bets[i] = vp.coinBet;
        }
        System.setOut(out);
        assertTrue("the coin sound plays", log.toString().contains("Playing /videopoker/sounds/coin.mp3"));
        assertArrayEquals(new int[] {2, 3, 4, 5, 1}, bets);
        // With cash 4 this path sets the bet to 5 coins but deals nothing: cash and state stay
        // put, and page 4 opens, which soft-right closes.
        vp.cash = 4;
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(5, vp.coinBet);
        assertEquals(4, vp.cash);
        assertEquals(VideoPoker.S_INITIAL, vp.state);
        assertEquals(4, Phone.field(vp, "page"));
        Phone.shot();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.sleep(600);
        assertEquals(0, Phone.field(vp, "overlay"));
        vp.cash = 100;
        // With 100 cash, fire deals at 5 coins of $1, leaving 95, and displayedCash moves toward
        // it over time.
        Phone.press(Phone.FIRE);
        assertEquals(95, vp.cash);
        for (int i = 0; i < 40 && vp.displayedCash != 95; i++) Phone.sleep(50);
        assertEquals("the top panel counts to the cash", 95, vp.displayedCash);
    }

    @Test
    public void dealRevealsOneByOneThenFireHoldsWithMarkersAndStars() {
        stack("handDeck", "Jh Jd 3c 7s 9d");
        Phone.press(Phone.FIRE);
        // Just after fire, the deal is still running with fewer than five cards shown.
        assertEquals(VideoPoker.S_DEALING, vp.state);
        assertTrue((Integer) Phone.field(vp, "revealed") < 5);
        waitState(VideoPoker.S_HOLDING);
        // With hints on, only the pair of jacks is marked.
        assertArrayEquals(new boolean[] {true, true, false, false, false}, flags("marked"));
        // Fire holds card 0 and right-fire holds card 1. The next right-fire holds card 2, and the
        // fourth fire releases it, so only the jacks stay held.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertArrayEquals(new boolean[] {true, true, false, false, false}, flags("held"));
        BufferedImage img = Phone.shot();
        // Cards are 46 pixels apart starting at x 7, so card 1 is at 7 + 46 and card 3 at 7 + 138;
        // HOLD is sampled at y 223 and the star at y 169.
        assertEquals("HOLD under card 2", 0xe0b000, rgb(img, 7 + 46 + 7, 223));
        assertTrue("no HOLD under card 4", rgb(img, 7 + 138 + 7, 223) != 0xe0b000);
        assertTrue("star over card 1", (rgb(img, 7 + 46 + 36, 169) & 0xff0000) == 0xff0000);
        assertTrue("no star over card 4", (rgb(img, 7 + 138 + 36, 169) & 0xff0000) != 0xff0000);
    }

    @Test
    public void drawReplacesUnheldCardsAndPaysCoinsTimesCoinValue() {
        // unitBet 5 with two coins takes 10 from the 1000.
        vp.unitBet = 5;
        vp.coinBet = 2;
        PokerApp.doubleUp = false;
        winThreeJacks();
        waitState(VideoPoker.S_HAND_RESULT);
        CardGroup hand = (CardGroup) Phone.field(vp, "hand");
        assertEquals("Jh Jd Js 2c 4h", hand.getCard(0) + " " + hand.getCard(1) + " " + hand.getCard(2) + " "
                + hand.getCard(3) + " " + hand.getCard(4));
        assertEquals(2, Phone.field(vp, "handRank"));
        // The win adds 6 × 5 = 30, giving 1020, the cash the losing round below starts from.
        assertEquals(1000 - 10 + 6 * 5, vp.cash);
        BufferedImage img = Phone.shot();
        assertEquals("winning cell lit", 0xc01010, rgb(img, 20 + 80 + 24 + 1, 49 + 6 * 12 + 1));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(VideoPoker.S_INITIAL, vp.state);
        // Ten stacked cards with nothing held: soft-left replaces all five, and the hand ranks -1
        // with no pay.
        deal("2c 5d 9h 3s 7s Kh 8c Qd 4d 6s");
        Phone.press(Phone.SOFT_LEFT);
        waitState(VideoPoker.S_LOSE);
        assertEquals(-1, Phone.field(vp, "handRank"));
        assertEquals(1020 - 2, vp.cash);
    }

    @Test
    public void perfectPlayWarningAsksWhenHoldsDifferFromAdvice() {
        // With perfect play on, drawing without the advised holds opens page 3 as overlay 1.
        // Soft-right returns to holding; once both jacks are held, the draw goes ahead with no
        // overlay and reaches the double-up choice.
        PokerApp.perfectPlay = true;
        deal("Jh Jd 3c 7s 9d Js 2c 4h");
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, Phone.field(vp, "page"));
        assertEquals(1, Phone.field(vp, "overlay"));
        Phone.shot();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.sleep(600);
        assertEquals(VideoPoker.S_HOLDING, vp.state);
        assertEquals(0, Phone.field(vp, "overlay"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(0, Phone.field(vp, "overlay"));
        waitState(VideoPoker.S_DOUBLE_DECIDE);
    }

    @Test
    public void doubleOrNothingAceHighTieHalvesAndNoCollects() {
        winThreeJacks();
        waitState(VideoPoker.S_DOUBLE_DECIDE);
        // After the one-coin bet cash is 999; No credits 3 against the prize of 6, giving 1002.
        assertEquals(6, Phone.field(vp, "prize"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("No collects the pay", 999 + 3, vp.cash);

        // Soft-left starts the next round without table(), so cash carries on: 1002 - 1 = 1001
        // here, then 1007 - 1 = 1006 in the third round.
        Phone.press(Phone.SOFT_LEFT);
        winThreeJacks();
        waitState(VideoPoker.S_DOUBLE_DECIDE);
        // The first stacked card is the one to beat and the second is the player's pick: Kc
        // against Ad wins.
        stack("doubleDeck", "Kc Ad");
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(VideoPoker.S_DOUBLE_CHOICE, vp.state);
        Phone.shot();
        Phone.press(Phone.FIRE);
        assertEquals("an ace beats a king", VideoPoker.S_DOUBLE_WIN, vp.state);
        assertEquals(6, Phone.field(vp, "prize"));
        // Staking again shows 12 before the pick. King against king ties, leaving 6, and No banks
        // it: 1001 + 6 = 1007.
        stack("doubleDeck", "Kc Kd");
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(12, Phone.field(vp, "prize"));
        Phone.press(Phone.FIRE);
        assertEquals(VideoPoker.S_DOUBLE_WIN, vp.state);
        assertEquals("a tie keeps half", 6, Phone.field(vp, "prize"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1001 + 6, vp.cash);

        Phone.press(Phone.SOFT_LEFT);
        winThreeJacks();
        waitState(VideoPoker.S_DOUBLE_DECIDE);
        // An ace to beat and a king picked loses: prize 0, and cash stays at 1006, the 1007 less
        // the round's one-coin bet.
        stack("doubleDeck", "Ac Kd");
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("a king loses to an ace", VideoPoker.S_DOUBLE_LOSE, vp.state);
        assertEquals(0, Phone.field(vp, "prize"));
        assertEquals(1006, vp.cash);
    }

    @Test
    public void optionsShowHintStatsAndMainMenu() {
        deal("Jh Jd 3c 7s 9d");
        // Soft-right and fire open the hint page (page 1) for the dealt pair, which shows entry 5
        // of the advisor's tables.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.FIRE);
        Phone.sleep(600);
        assertEquals(1, Phone.field(vp, "page"));
        assertEquals(PokerAdvisor.strategyNames[5], Phone.field(vp, "message"));
        assertEquals(PokerAdvisor.strategyDescriptions[5], Phone.field(vp, "description"));
        assertEquals(PokerAdvisor.exampleHands[5], Phone.field(vp, "cardCodes"));
        Phone.shot();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.sleep(600);
        // The option one row down opens page 2, the stats.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.sleep(600);
        assertEquals(2, Phone.field(vp, "page"));
        Phone.shot();
        // formatDate is checked on a fixed local time at noon: day, short month, year, then a
        // 12-hour clock with an am/pm suffix.
        Calendar noon = Calendar.getInstance();
        noon.set(2026, 0, 5, 12, 5);
        assertEquals("5 Jan 2026 12:05pm", vp.formatDate(noon.getTime().getTime()));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.sleep(600);
        Phone.press(Phone.SOFT_RIGHT);
        // Up and fire leave for the poker menu with the round still in progress.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainScreen.class);
        assertTrue(vp.inProgress);
    }

    @Test
    public void digitWidthsMayEndWithANewline() {
        DigitFont font = new DigitFont("/videopoker/fonts/digits2");
        // A widths file that ends in a newline still loads, and glyph 13 reads 3 pixels wide.
        Phone.call(font, "load", "/videopoker/fonts/digits2.png", "/videopoker/fonts/widths_eol.dat");
        assertEquals(3, ((int[]) Phone.field(font, "glyphWidths"))[13]);
    }

    @Test
    public void payTableRowsByCoins() {
        // getPayout(coins, rank) returns coins paid. Rank -1 and 6 coins both give 0, and rank 8
        // at 5 coins pays 4000, not 5 × 250 = 1250.
        assertEquals(1, game.getPayout(1, 0));
        assertEquals(250, game.getPayout(1, 8));
        assertEquals(45, game.getPayout(5, 5));
        assertEquals("royal flush bonus at 5 coins", 4000, game.getPayout(5, 8));
        assertEquals(0, game.getPayout(3, -1));
        assertEquals(0, game.getPayout(6, 0));
    }
}
