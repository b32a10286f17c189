package net.ixtalio.casinopack.blackjack;

import javax.microedition.lcdui.Display;

import net.ixtalio.casinopack.CasinoPack;
import net.ixtalio.casinopack.blackjack.engine.StatsPanel;
import net.ixtalio.casinopack.support.LoadingScreen;

/**
 * The blackjack controller. pendingState selects what run does behind the loading screen: 0 loads
 * everything, 1 starts a new game, 2 continues the game, 3 shows the blackjack menu.
 */
public class BlackjackGame implements Runnable {
	public CasinoPack midlet;
	public GameScreen game;
	private BlackjackMenu menu;
	private Display display;
	private LoadingScreen loadingScreen;
	private int pendingState = 0;

	public BlackjackGame(CasinoPack midlet) {
		this.midlet = midlet;
		display = Display.getDisplay(midlet);
		loadingScreen = new LoadingScreen();
		switchState(0);
	}

	/** Shows the loading screen and moves on to the state in a thread. */
	private void switchState(int state) {
		display.setCurrent(loadingScreen);
		pendingState = state;
		new Thread(this).start();
	}

	public void run() {
		// no screen is released or shown until the loading screen is on display
		while (display.getCurrent() != loadingScreen) {
			try {Thread.sleep(10);} catch (Exception e) {}
		}
		if (pendingState == 0) {
			Resources.load();
			menu = new BlackjackMenu(this);
			menu.loadRules();
			game = new GameScreen(this);
			game.setStatsPanel(new StatsPanel());
			game.loadSettings();
			game.loadGame();
			menu.loadImages();
			display.setCurrent(menu);
		} else if (pendingState == 1 || pendingState == 2) {
			menu.releaseImages();
			if (pendingState == 1) {
				// the rules go to the engine before beginRound builds the new shoe
				game.loadSettings();
				game.applyRules();
				game.beginRound();
			}
			game.refresh();
			display.setCurrent(game);
		} else if (pendingState == 3) {
			game.saveGame();
			Assets.release();
			System.gc();
			menu.loadImages();
			display.setCurrent(menu);
		}
	}

	public void startNewGame() {
		switchState(1);
	}

	public void resumeGame() {
		switchState(2);
	}

	public void showMainMenu() {
		switchState(3);
	}

	/** Back to the casino menu with the game saved. */
	public void quitGame() {
		game.saveGame();
		midlet.showMenu();
	}

	/** Saves the game and frees the blackjack screens, images and fonts. */
	public void releaseResources() {
		game.saveGame();
		Resources.release();
		menu.releaseImages();
		menu = null;
		game = null;
		loadingScreen = null;
		System.gc();
	}
}
