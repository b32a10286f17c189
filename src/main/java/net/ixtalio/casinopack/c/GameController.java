package net.ixtalio.casinopack.c;

import javax.microedition.lcdui.Display;

import net.ixtalio.casinopack.CasinoPack;
import net.ixtalio.casinopack.a.SplashCanvas;

/**
 * pendingState selects what run does: 0 loads everything, 1 starts a new game, 2 resumes, 3 opens
 * the settings menu.
 */
public class GameController implements Runnable {

    private int pendingState = 0;
    public GameScreen gameScreen;
    public Display display;

    private Deck deckA;
    private Deck deckB;
    private HandEvaluator handEvaluator;
    private Hand hand;
    private Hand doubleHand;
    private MenuScreen menuScreen;
    private SplashCanvas splashScreen;
    // Payouts: one row per bet level, one column per hand type
    private int[][] payTable = new int[][] {
        {1, 2, 3, 4, 6, 9, 25, 50, 250},
        {2, 4, 6, 8, 12, 18, 50, 100, 500},
        {3, 6, 9, 12, 18, 27, 75, 150, 750},
        {4, 8, 12, 16, 24, 36, 100, 200, 1000},
        {5, 10, 15, 20, 30, 45, 125, 250, 4000},
    };

    public CasinoPack game = null;

    public GameController(CasinoPack casinoPack) {
        game = casinoPack;

        // Store the display so we can set the current screen
        display = Display.getDisplay(game);
        
        // Display the splash screen and load the game
        splashScreen = new SplashCanvas();
        display.setCurrent(splashScreen);
        pendingState = 0;
        (new Thread(this)).start();   
    }

    public void dispose() {
        // Final cleanup occurs here when the application exits
        Assets.release();

        // Release the game screen
        gameScreen.dispose();
        gameScreen = null;

        // Release the menu screen
        menuScreen.dispose();
        menuScreen = null;

        // Clean up the hand evaluator
        handEvaluator = null;

        deckA = null;
        deckB = null;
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
            Assets.load();

            // Create two decks for the game
            deckA = new Deck();
            deckB = new Deck();

            // Create the hand evaluator
            handEvaluator = new HandEvaluator();

            // Load the menus
            menuScreen = new MenuScreen(this);
            menuScreen.load();

            // Create the game screen
            gameScreen = new GameScreen(this);
            gameScreen.load();
            // hand is still null here; the game screen receives a real hand only once dealHand
            // runs.
            gameScreen.setHand(hand);

            // Show the menu screen
            menuScreen.show();
            display.setCurrent(menuScreen);

        } else if (pendingState == 1 || pendingState == 2) {
            // The game screen
            menuScreen.dispose();
            System.gc();

            // Start a new game
            if (pendingState == 1) {
                gameScreen.resetGame();
            }
            gameScreen.show();
            // The menu is told that a game is in progress.
            menuScreen.pendingAction = 1;
            display.setCurrent(gameScreen);

        } else if (pendingState == 3) {
            // Settings menu
            gameScreen.dispose();
            System.gc();
            
            menuScreen.show();
            display.setCurrent(menuScreen);
        }
    }

    public void dealHand() {
        // Shuffle the deck
        deckA.shuffle();
        deckB.shuffle();

        // Build a hand
        hand = new Hand();
        doubleHand = new Hand();
        for (int i = 0; i < 5; i++) {
            hand.add(deckA.dealCard());
            doubleHand.add(deckB.dealCard());
        }

        Assets.debugLog("\n" + hand.toString());

        // Evaluate the hand for payout 
        int payout = handEvaluator.evaluate(hand);

        // Set the hands and payout on the main game
        gameScreen.setDoubleHand(doubleHand);
        gameScreen.setHand(hand);
        gameScreen.setPayout(payout);
        gameScreen.setMultiplier(handEvaluator.getMultiplier());
        gameScreen.setBonus(handEvaluator.getBonus());
        gameScreen.setDoubleUpChance(handEvaluator.getDoubleUpChance());

        // Give a double up hand?
        if (handEvaluator.canDoubleUp()) {
            // This second setHand replaces the hand set above when a double-up is offered.
            gameScreen.setHand(handEvaluator.getDoubleUpHand(hand));
        }
    }

    public void switchState(int state) {
        // Switch to this splashScreen as it's guaranteed to be loaded
        display.setCurrent(splashScreen);

        // Kick off a thread to move the display onto the next screen
        this.pendingState = state;
        (new Thread(this)).start();
    }

    public void drawReplacements() {
        // Deal new cards to cards that are not held
        for (int i = 0; i < 5; i++) {
            if (!gameScreen.isHeld(i)) {
                // Held positions keep their cards. Only unheld slots draw from deckA.
                hand.replace(i, deckA.dealCard());
            }
        }

        Assets.debugLog("\n" + hand.toString());

        int payout = handEvaluator.evaluate(hand);
        gameScreen.setPayout(payout);
    }

    public void redealDoubleUp() {
        Assets.debugLog("Redealing double up");
        // Show a new draw
        deckB.shuffle();
        doubleHand = new Hand();
        for (int i = 0; i < 5; i++) {
            doubleHand.add(deckB.dealCard());
        }
        Assets.debugLog("Double Up="+doubleHand.toString());
        gameScreen.setDoubleHand(doubleHand);
    }

    public int payoutFor(int bet, int type) {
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

    public void showSettings() {
        switchState(3);
    }

    public void exitGame() {
        if (gameScreen != null) { 
            gameScreen.pause();
        }
        game.quit();
    }
}
