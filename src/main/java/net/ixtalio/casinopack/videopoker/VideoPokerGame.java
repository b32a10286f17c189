package net.ixtalio.casinopack.videopoker;

import javax.microedition.lcdui.Display;

import net.ixtalio.casinopack.CasinoPack;
import net.ixtalio.casinopack.poker.CardGroup;
import net.ixtalio.casinopack.poker.Deck;
import net.ixtalio.casinopack.poker.MainScreen;
import net.ixtalio.casinopack.poker.PokerAdvisor;
import net.ixtalio.casinopack.poker.PokerApp;
import net.ixtalio.casinopack.poker.VideoPoker;
import net.ixtalio.casinopack.support.LoadingScreen;

/**
 * pendingState selects what run does: 0 loads everything, 1 starts a new game, 2 resumes, 3 opens
 * the main menu.
 */
public class VideoPokerGame implements Runnable {

    private int pendingState = 0;
    public VideoPoker gameScreen;
    public Display display;

    private Deck handDeck;
    private Deck doubleDeck;
    private PokerAdvisor handEvaluator;
    private CardGroup hand;
    private CardGroup doubleHand;
    private MainScreen menuScreen;
    private LoadingScreen splashScreen;
    // Payouts: one row per bet level, one column per hand type
    private int[][] payTable = new int[][] {
        {1, 2, 3, 4, 6, 9, 25, 50, 250},
        {2, 4, 6, 8, 12, 18, 50, 100, 500},
        {3, 6, 9, 12, 18, 27, 75, 150, 750},
        {4, 8, 12, 16, 24, 36, 100, 200, 1000},
        {5, 10, 15, 20, 30, 45, 125, 250, 4000},
    };

    public CasinoPack game = null;

    public VideoPokerGame(CasinoPack casinoPack) {
        game = casinoPack;

        // Store the display so we can set the current screen
        display = Display.getDisplay(game);
        
        // Display the splash screen and load the game
        splashScreen = new LoadingScreen();
        display.setCurrent(splashScreen);
        pendingState = 0;
        (new Thread(this)).start();   
    }

    public void releaseResources() {
        // Final cleanup occurs here when the application exits
        if (gameScreen != null && gameScreen.inProgress) gameScreen.saveState();
        PokerApp.release();

        // Release the game screen
        gameScreen.releaseImages();
        gameScreen = null;

        // Release the menu screen
        menuScreen.releaseImages();
        menuScreen = null;

        // Clean up the hand evaluator
        handEvaluator = null;

        handDeck = null;
        doubleDeck = null;
        hand = null;
        doubleHand = null;
        splashScreen = null;
        
        // Need to clean up all the resources in this application before quitting
        System.gc();
    }

    public void run() {
        // First we need to wait for the splash screen to actually display
        // before calling setCurrent shows the menu screen
        while(display.getCurrent() != splashScreen) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {}
        }

        if (pendingState == 0) {
            // Loading the assets for the game
            PokerApp.load();

            // Create two decks for the game
            handDeck = new Deck();
            doubleDeck = new Deck();

            // Create the hand evaluator
            handEvaluator = new PokerAdvisor();

            // Load the menus
            menuScreen = new MainScreen(this);
            menuScreen.loadImages();
            menuScreen.loadSettings();

            // Create the game screen
            gameScreen = new VideoPoker(this);
            gameScreen.loadImages();
            gameScreen.loadState();
            // hand is still null here; the game screen receives a real hand only once dealHand
            // runs.
            gameScreen.setHand(hand);

            // Show the menu screen
            display.setCurrent(menuScreen);

        } else if (pendingState == 1 || pendingState == 2) {
            // The game screen
            menuScreen.releaseImages();
            System.gc();

            // Start a new game
            if (pendingState == 1) {
                gameScreen.newGame();
            }
            gameScreen.loadImages();
            // The menu reopens with "Resume Game" selected.
            menuScreen.menuIndex = 1;
            display.setCurrent(gameScreen);

        } else if (pendingState == 3) {
            // Main menu
            gameScreen.releaseImages();
            System.gc();
            
            menuScreen.loadImages();
            display.setCurrent(menuScreen);
        }
    }

    public void dealHand() {
        // Shuffle the deck
        handDeck.shuffle();
        doubleDeck.shuffle();

        // Build a hand
        hand = new CardGroup();
        doubleHand = new CardGroup();
        for (int i = 0; i < 5; i++) {
            hand.addCard(handDeck.dealCard());
            doubleHand.addCard(doubleDeck.dealCard());
        }

        PokerApp.debugLog("\n" + hand.toString());

        // Evaluate the hand for payout 
        int handRank = handEvaluator.evaluate(hand);

        // Set the hands and rank on the main game
        gameScreen.setDoubleCards(doubleHand);
        gameScreen.setHand(hand);
        gameScreen.setPendingRank(handRank);
        gameScreen.markBestHolds(handEvaluator.getHoldIndexes(hand));
        gameScreen.setMessage(handEvaluator.getStrategy());
        gameScreen.setDescription(handEvaluator.getDescription());
        gameScreen.setCardCodes(handEvaluator.getExample());
    }

    public void switchState(int state) {
        // Switch to this splashScreen as it's guaranteed to be loaded
        display.setCurrent(splashScreen);

        // Kick off a thread to move the display onto the next screen
        this.pendingState = state;
        (new Thread(this)).start();
    }

    public void drawCards() {
        // Deal new cards to cards that are not held
        for (int i = 0; i < 5; i++) {
            if (!gameScreen.isHeld(i)) {
                // Held positions keep their cards. Only unheld slots draw from handDeck.
                hand.replaceCardAt(i, handDeck.dealCard());
            }
        }

        PokerApp.debugLog("\n" + hand.toString());

        int handRank = handEvaluator.evaluate(hand);
        gameScreen.setPendingRank(handRank);
    }

    public void dealDoubleCards() {
        PokerApp.debugLog("Redealing double up");
        // Show a new draw
        doubleDeck.shuffle();
        doubleHand = new CardGroup();
        for (int i = 0; i < 5; i++) {
            doubleHand.addCard(doubleDeck.dealCard());
        }
        PokerApp.debugLog("Double Up="+doubleHand.toString());
        gameScreen.setDoubleCards(doubleHand);
    }

    public int getPayout(int bet, int type) {
        // Returns the payout for the given bet level and hand type, 0 if unknown
        try {
            // A type of -1 means no paying hand. An out-of-range bet or type also returns 0,
            // through the caught exception.
            if (type == -1) return 0;
            return payTable[bet - 1][type];
        } catch (Exception e) {
            return 0;
        }
    }

    public void startNewGame() {
        switchState(1);
    }

    public void resumeGame() {
        switchState(2);
    }

    public void showMainMenu() {
        gameScreen.saveState();
        switchState(3);
    }

    public void exitApp() {
        if (gameScreen != null && gameScreen.inProgress) { 
            gameScreen.saveState();
        }
        game.showMenu();
    }
}
