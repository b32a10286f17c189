package net.ixtalio.casinopack.slots;

import javax.microedition.lcdui.Display;

import net.ixtalio.casinopack.CasinoPack;
import net.ixtalio.casinopack.menu.*;
import net.ixtalio.casinopack.support.LoadingScreen;

public class SlotsGame implements Runnable
{
	// state
	public int state = 0;

	/**
	 * The values are not consecutive. They are only compared for equality, so any distinct values
	 * work.
	 */
	public static final int STATE_LOAD = 0;
	public static final int STATE_MENU = 1;
	public static final int STATE_PLAYING = 4;
	public static final int STATE_RESUME = 3;
	public static final int STATE_EXIT = 5;
	
	// canvas shown while switching screens
	public LoadingScreen loadingCanvas;

	// reference to the display
	public Display display;

	// menu canvas
	public MenuScreen menuScreen;

	// the machines
	public FruityFrenzy fruitMachine;
	public RedWhiteBlueMachine secondMachine;
	public ThirdMachine thirdMachine;
	public LuckySevenMachine fourthMachine;
	
	// the casino screen
	public PayTable casinoView;

	public CasinoPack casinoPack = null;
	
	public SlotsGame (CasinoPack casinoPack)
	{
		this.casinoPack	= casinoPack;	
		this.display = Display.getDisplay(this.casinoPack);
		loadingCanvas = new LoadingScreen (); 
		
		show (STATE_LOAD);
	}

	/**
	 * Only valid after STATE_LOAD has finished, because casinoView and menuScreen are used without
	 * null checks.
	 */
	public void releaseResources ()
	{
		// dispose of display resources so cached images can be garbage collected
		Drawing.releaseResources();
		casinoView.releaseResources();

		// remove references to UI objects
		casinoView = null;
		menuScreen.releaseResources();
		menuScreen = null;
		
		// remove references to machines
		fruitMachine = null;
		secondMachine = null;
		thirdMachine = null;
		fourthMachine = null;
		loadingCanvas = null;
		
		// exercise the garbage collector
		System.gc();
	}
	
	/**
	 * Every call starts a new worker thread. The state is set first so run sees the requested one.
	 */
	public void show (int state)
	{
		// Exit keeps the current screen, so run skips the wait and goes straight to resuming the
		// casino.
		if (state != STATE_EXIT)	
			display.setCurrent(loadingCanvas);

		this.state = state;

		new Thread (this).start ();
	}

	/**
	 * Display.setCurrent may take effect later, so run polls every 10 ms until the loading canvas
	 * is really current before doing heavy work. Any exception ends the switch with its stack
	 * trace, as in the other games' controllers, and leaves the loading canvas showing.
	 */
	public void run ()
	{
		try
		{
			// wait until the loading canvas is shown
			while (state != STATE_EXIT && display.getCurrent () != loadingCanvas)
			{
				try { Thread.sleep (10); } catch (Exception e) {}
			}

			// Shared drawing resources load before the menu and machines. The pay table is built
			// only after all four machines exist and have loaded their high scores.
			if (state == STATE_LOAD)
			{
				// load the shared drawing resources
				Drawing.loadResources();
				
				// create the menu canvas
				menuScreen = new MenuScreen(this);

				menuScreen.loadSettings();
				
				// create the machines, load their high scores and print their stats
				fruitMachine = new FruityFrenzy();
				fruitMachine.loadHighScores();
				fruitMachine.printStats();
				
				secondMachine = new RedWhiteBlueMachine();
				secondMachine.loadHighScores();
				secondMachine.printStats();
				
				thirdMachine = new ThirdMachine();
				thirdMachine.loadHighScores();
				thirdMachine.printStats();

				fourthMachine = new LuckySevenMachine();
				fourthMachine.loadHighScores();
				fourthMachine.printStats();

				// build our lists of machine objects
				casinoView = new PayTable(this);
				casinoView.addMachine(fourthMachine);
				casinoView.addMachine(secondMachine);
				casinoView.addMachine(thirdMachine);
				casinoView.addMachine(fruitMachine);
				casinoView.setupMachines();
				
				menuScreen.loadResources();

				display.setCurrent(menuScreen);
			}
			else if (state == STATE_MENU)
			{
				// release the casino's resources
				casinoView.releaseResources();
				System.gc ();
				
				menuScreen.loadResources();

				display.setCurrent(menuScreen);
			}
			else if (state == STATE_PLAYING)
			{
				// remove the menu to save memory
				menuScreen.releaseResources ();
				System.gc ();
				
				// reset the casino and select the first machine
				casinoView.reset ();
				// A new game always resets and starts on the machine at index 0.
				casinoView.selectMachine (0);
				
				casinoView.loadResources();
				
				// display the casino
				display.setCurrent (casinoView);
			}
			else if (state == STATE_RESUME)
			{
				// remove the menu
				menuScreen.releaseResources ();
				System.gc ();
				
				// load the casino's resources and resume it
				casinoView.loadResources ();
				// Unlike STATE_PLAYING, this keeps the casino's current game and only reloads
				// resources before resuming.
				casinoView.resume();

				display.setCurrent (casinoView);
			}
			else if (state == STATE_EXIT)
			{
				casinoView.resume();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void showGame () { show (STATE_PLAYING); }
	
	public void quit () { show (STATE_EXIT); }
	
	public void resumeGame () { show (STATE_RESUME); }
	
	public void showMenu () { show (STATE_MENU); }
	
	/**
	 * The menu saves its settings before casinoPack shows the casino menu.
	 */
	public void leaveGame ()
	{
		menuScreen.saveSettings();
		casinoPack.showMenu();
	}
}
