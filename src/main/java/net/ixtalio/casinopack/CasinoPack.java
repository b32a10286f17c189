package net.ixtalio.casinopack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import net.ixtalio.casinopack.blackjack.BlackjackGame;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.slots.SlotsGame;
import net.ixtalio.casinopack.support.Analytics;
import net.ixtalio.casinopack.support.FrameTimer;
import net.ixtalio.casinopack.support.GmgConfig;
import net.ixtalio.casinopack.support.GmgSetup;
import net.ixtalio.casinopack.support.LoadingScreen;
import net.ixtalio.casinopack.videopoker.VideoPokerGame;

/**
 * Each switch frees the previous screen's images before the next screen loads them, with a loading
 * screen shown in between.
 */
public class CasinoPack extends MIDlet implements Runnable{
	private static final int MMENU=0;						// the main menu
	private static final int BJACK=1;						// the blackjack game
	private static final int VPOKER=2;						// the video poker game
	private static final int SLOTS=3;						// the slots game
	/**
	 * Written before each loader thread starts. -1 means a return from a game, and MMENU means the
	 * first menu at startup.
	 */
	private int pendingGame=MMENU;
	private Display display=null;							// the screen
	private FrameTimer timer=null;							// the frame timer
	private LoadingScreen loadingScreen=null;				// the screen shown while loading games
	private SlotsGame slotsGame=null;						// the slots game
	private VideoPokerGame videoPokerGame=null;				// the video poker game
	private BlackjackGame blackjackGame=null;				// the blackjack game
	private MainMenu menu=null;								// the main menu
	public CasinoPack(){
		display=Display.getDisplay(this);
		// create the timer
		timer=new FrameTimer(display);
		timer.start();
		// give the screen classes access to the MIDlet
		Screen.setMidlet(this);
		//Load the config data from the jad file
		GmgConfig.loadSettings(this);
		//Load GMG setup data
		GmgSetup.init(this);
		// create the loading screen
		loadingScreen=new LoadingScreen();
		// start on the menu screen
		startGame(MMENU);

	}
	public void run(){
		try{
			// wait for the loading screen to be displayed before creating/releasing any game resources
			while(display.getCurrent()!=loadingScreen)Thread.sleep(10);
			// Polling until the loading screen is current means none of the screens released below
			// is still the one on display.
			if(pendingGame==MMENU||pendingGame==-1){
				// release memory for any running game
				if(videoPokerGame!=null){
					videoPokerGame.releaseResources();
					videoPokerGame=null;
				}
				//release memory for any running game
				if(slotsGame!=null){
					slotsGame.releaseResources();
					slotsGame=null;
				}
				//release memory for any running game
				if(blackjackGame!=null){
					blackjackGame.releaseResources();
					blackjackGame=null;
				}
				// load the menu screen
				menu=new MainMenu(this);
				menu.loadResources();

				// activate the first item in the main menu
				if(pendingGame==-1)
					menu.activate();

				// display the main menu
				display.setCurrent(menu);

			}else if(pendingGame==VPOKER){
					// Only the menu's images and font are freed here. Returning to the menu always
					// builds a new MainMenu.
					menu.releaseResources();
					Analytics.setGameId("vp");
					videoPokerGame=new VideoPokerGame(this);

			}else if(pendingGame==SLOTS){
					menu.releaseResources();
					Analytics.setGameId("slots");				
					slotsGame=new SlotsGame(this);

			}else if(pendingGame==BJACK){
					menu.releaseResources();
					Analytics.setGameId("bj");				
					blackjackGame=new BlackjackGame(this);

			}
		}catch(Exception e){}

	}
	//Launch a game
	public void startGame(int gameId){
		// instead of displaying the game screen immediately, display a loading screen first.
		// the loading is done in a thread.
		display.setCurrent(loadingScreen);
		// Set before the thread starts so run() reads this id. Every call starts a new loader
		// thread.
		pendingGame=gameId;
		new Thread(this).start();

	}

	// Called when a program is started from the menu.
	public void launchGame(int id){
		System.out.println("Starting game "+id);
		// The ids are the MainMenu row states, so rows 1 to 3 must stay in the order BJACK,
		// VPOKER, SLOTS. Any other id is ignored.
		if(id==VPOKER)
			startGame(VPOKER);
		else if(id==SLOTS)
			startGame(SLOTS);
		else if(id==BJACK)
			startGame(BJACK);
	}


	// Displays the main menu.
	public void showMenu(){
		// -1 makes run() show the menu already activated instead of its splash.
		startGame(-1);
	}

	public void exit(){
		// Stops the timer before telling the platform the MIDlet is finished.
		destroyApp(false);
		notifyDestroyed();
	}
	// Called by the system to notify the MIDlet that it is about to be destroyed.
	public void destroyApp(boolean unconditional){
		// Nulling the timer makes a second destroyApp call after exit() do nothing.
		if(timer!=null){
			timer.stop();
			timer=null;
		}
	}
	// Called when the MIDlet is started or resumed.
	public void startApp(){}
	// Called to pause the MIDlet.
	public void pauseApp(){}

}
