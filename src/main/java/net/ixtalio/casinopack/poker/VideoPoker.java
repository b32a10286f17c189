/*
 * Runs one video poker table as a Screen: the player picks a bet, five cards are dealt and
 * uncovered one by one, holds are chosen, replacements are drawn, and the hand is paid, optionally
 * followed by a double-or-nothing card game. The int state field drives everything: handleKey
 * moves between states on key presses, update advances timed card reveals, dialog animations and
 * the rolling cash and win counters, and paint draws whatever the current state and overlay call
 * for. Cards, advice and the hand rank arrive through setHand, setDoubleCards, markBestHolds and
 * setPendingRank, while dealing, drawing and payouts are requested from the owning VideoPokerGame.
 * loadImages must run before paint, and saveState and loadState keep cash, bet and session
 * statistics in the game_state record.
 */
package net.ixtalio.casinopack.poker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.common.DialogBox;
import net.ixtalio.casinopack.common.HighScoreStore;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.videopoker.VideoPokerGame;

/**
 * The public fields coinBet, winAmount, cash, the displayed counters, unitBet, state and
 * inProgress can be read and changed from outside, so any caller changing state must also have the
 * cards that paint expects for that state in place.
 */
public class VideoPoker extends Screen {
	
	/**
	 * Receives dealHand, drawCards, dealDoubleCards, getPayout and showMainMenu calls from this
	 * screen.
	 */
	private VideoPokerGame owner = null;

	/**
	 * Coins per hand, cycled 1 to 5 by the bet button; it also picks the highlighted paytable
	 * column, and the stake is coinBet * unitBet, e.g. 3 coins at 5 each costs 15.
	 */
	public int coinBet = 1;
	/**
	 * cash and winAmount are the real amounts; the displayed copies below trail them and are
	 * stepped toward them by update so the top panel counters roll instead of jumping.
	 */
	public int winAmount = 0;
	public int cash = 1000;
	public int displayedWin = 0;
	public int displayedCash = 1000;
	/**
	 * Cash value of one coin, taken from PokerApp.coinValue by newGame and reset.
	 */
	public int unitBet = 0;
	
	/**
	 * Game phases in play order: bet selection, animated deal, choosing holds, animated draw, then
	 * a result; the S_DOUBLE_ values form the double-or-nothing loop. isRoundActive treats
	 * S_INITIAL, S_HAND_RESULT, S_LOSE and S_DOUBLE_LOSE as idle.
	 */
	public static final int S_INITIAL = 0;
	public static final int S_DEALING = 1;
	public static final int S_HOLDING = 2;
	public static final int S_DRAWING = 3;
	public static final int S_ENDHAND = 4;
	public static final int S_DOUBLE_DECIDE = 5;
	public static final int S_DOUBLE_CHOICE = 6;
	public static final int S_DOUBLE_WIN = 7;
	public static final int S_DOUBLE_LOSE = 8;
	public static final int S_HAND_RESULT = 9;
	public static final int S_LOSE = 10;
	
	public int state = S_INITIAL;
	
	/**
	 * x, y, width and height of each bet button inside the button strip images, relative to the
	 * strip's corner at 5, 176; handleKey makes index 0 add a coin, 2 bet five and deal, and 1
	 * deal.
	 */
	private final static int[][] buttonBounds = {
		{0, 0, 76, 43},		
		{77, 0, 76, 43},
		{152, 0, 81, 43},
	};
	
	private Image buttonsOn, buttonsOff;
	private Image paytable, topPanel, paytableHighlight,paytableHighlightAlt;
	
	/**
	 * Index into buttonBounds, wrapping between 0 and 2 with left and right.
	 */
	private int selectedButton = 0;
	
	/**
	 * hand holds the five cards drawn outside the double-up states; doubleCards holds the face-up
	 * anchor at index 0 and the four hidden choices at 1 to 4.
	 */
	private CardGroup hand = null;
	private CardGroup doubleCards = null;
	
	/**
	 * Content of the Show Hint page; cardCodes is read as five 2-character codes starting at
	 * offsets 0, 3, 6, 9 and 12, so when not empty it needs at least 14 characters.
	 */
	private String message = "";
	private String description = "";
	private String cardCodes = "";
	
	/**
	 * Rank highlighted in the paytable, -1 for none; pendingRank holds the rank of the current
	 * cards until the fifth dealt card appears or finishHand copies it, so the highlight never
	 * shows before the cards do.
	 */
	private int handRank = -1;
	private int pendingRank = -1;
	
	private Image cardBase, cardBack, holdMarker, cardBaseSelected, cardBackSelected, starImage;
	private Image cardNums, cardSuits, cardHeads;
	private Image smallNums, smallSuits;
	
	/**
	 * held is the player's hold choice for each card; marked is the advised hold from
	 * markBestHolds, shown as stars when hints are on and compared with held when perfect play is
	 * on.
	 */
	private boolean[] held = new boolean[5];
	private boolean[] marked = new boolean[5];
	private int holdCursor = 0;
	/**
	 * Number of card slots uncovered so far in the deal or draw animation, from 0 to 5.
	 */
	private int revealed = 0;
	
	/**
	 * Clock time after which update uncovers the next card; revealDelay, in milliseconds, spaces
	 * the reveals.
	 */
	private long nextRevealTime = 0;
	private int revealDelay = 125;
	
	private Image popupImage;
	
	/**
	 * Three centred lines of the double-up popup; popupTitle is also the single line of the hand
	 * result box.
	 */
	private String popupTitle = "";
	private String popupLine = "";
	private String popupFooter = "";
	
	/**
	 * doubleTries counts picks made this hand; pickIndex 0 to 3 selects doubleCards 1 to 4; prize
	 * is the cash at stake in the double-up game.
	 */
	private int doubleTries = 0;
	private int pickIndex = 0;
	private int prize = 0;
	
	/**
	 * overlay is 0 with no dialog, overlayPopup while a dialog grows or stays open, and
	 * overlayClosing while it shrinks; page picks what the dialog shows.
	 */
	private int overlayPopup = 1;
	private int overlayClosing = 2;
	
	private int overlay = 0;	
	
	private int pageInfo = 1;
	private int pageStats = 2;
	private int pageConfirm = 3;
	private int pageCash = 4;
	private int page = pageInfo;
	
	/**
	 * Full dialog size and animation progress; the drawn size is animStep steps of size /
	 * animSteps, and update adds one step per call.
	 */
	private int dialogWidth = 0;
	private int dialogHeight = 0;	
	private int animSteps = 0;
	private int animStep = 0;
	
	/**
	 * Becomes true once reset runs, which newGame and loadState both do.
	 */
	public boolean inProgress = false;
		
	/**
	 * Options menu; menuKind 0 is the list offered while holding, with the hint entry, and 1 the
	 * shorter list used in other states, and menuIndex indexes the chosen list.
	 */
	private boolean menuOpen = false;
	private int menuIndex = 0;
	private String[][] menuItems = {{"Show Hint", "Game Stats", "Main Menu"}, {"Game Stats", "Main Menu"}};
	private int menuKind = 0;
	
	/**
	 * Body text for the confirm page; confirmedPerfectPlay records which soft key closed it, so
	 * update can carry on with the draw once the closing animation ends.
	 */
	private String perfectPlayText = "The cards you have chosen to hold are not the best play for this hand.\n\nAre you sure you want to continue and play these cards?";
	private boolean confirmedPerfectPlay = false;
	private String insufficientCashText = "Sorry, you don't have enough cash to place that bet.\n\nYou will need to bet a smaller amount or start a new game.";
	
	/**
	 * Session statistics written by saveState; playTimeStamp is a start time that loadState moves
	 * forward by the time spent saved, so now minus it gives play time only.
	 */
	private long startedAt = 0;
	private long playTimeStamp = 0;
	private int handsPlayed = 0;
	private int winningHands = 0;
	private int bestRank = -1;
	private int totalWinnings = 0;
	private int totalBet = 0;
	private int doubleAttempts = 0;
	private int doubleWins = 0;
	
	/**
	 * Only stores the owner; cash and bet keep their field defaults until newGame or loadState
	 * sets them, and loadImages must run before the first paint.
	 */
	public VideoPoker (VideoPokerGame theOwner) {
		super();
		inProgress = false;
		this.owner = theOwner;
	}
	
	/**
	 * paint draws each of these images without null checks, so this must run before the screen is
	 * shown.
	 */
	public void loadImages () {
		buttonsOn = PokerApp.loadImage("/buttons_on.png");
		buttonsOff = PokerApp.loadImage("/buttons_off.png");
		holdMarker = PokerApp.loadImage("/hold.png");
		
		smallNums = PokerApp.loadImage("/cards/small/nums.png");
		smallSuits = PokerApp.loadImage("/cards/small/suits.png");

		cardBase = PokerApp.loadImage("/cards/card_base.png");
		cardBaseSelected = PokerApp.loadImage("/cards/card_base_selected.png");
		cardBack = PokerApp.loadImage("/cards/card_back.png");
		cardBackSelected = PokerApp.loadImage("/cards/card_back_selected.png");
		
		cardNums = PokerApp.loadImage("/cards/nums.png");
		cardSuits = PokerApp.loadImage("/cards/suits.png");
		cardHeads = PokerApp.loadImage("/cards/heads.png");
		starImage = PokerApp.loadImage("/star.png");
		
		paytable = PokerApp.loadImage("/paytable.png");
		paytableHighlight = PokerApp.loadImage("/paytable_highlight.png");
		paytableHighlightAlt = PokerApp.loadImage("/paytable_highlight2.png");
		topPanel = PokerApp.loadImage("/toppanel.png");
		popupImage = PokerApp.loadImage("/popup.png");
	}
	
	/**
	 * After this call, paint must not run until loadImages is called again, since every
	 * image field is null.
	 */
	public void releaseImages () {
		buttonsOn = null;
		buttonsOff = null;
		holdMarker = null;
		
		smallNums = null;
		smallSuits = null;

		cardBase = null;
		cardBaseSelected = null;
		cardBack = null;
		cardBackSelected = null;
		
		cardNums = null;
		cardSuits = null;
		cardHeads = null;
		starImage = null;		
		
		paytable = null;
		paytableHighlight = null;
		paytableHighlightAlt = null;
		topPanel = null;
		popupImage = null;
		
		// Requests a collection so the dropped images can be reclaimed.
		System.gc();	
	}
	
	/**
	 * Clears statistics and starts a fresh session. reset runs before cash is restored, so the
	 * displayedCash it sets is replaced right after with PokerApp.startCash.
	 */
	public void newGame() {
		startedAt = System.currentTimeMillis();
		playTimeStamp = startedAt;
		
		handsPlayed = 0;
		winningHands = 0;
		bestRank = -1;
		totalWinnings = 0;
		totalBet = 0;
		doubleAttempts = 0;
		doubleWins = 0;

		reset();
		
		winAmount = 0;
		cash = PokerApp.startCash;
		unitBet = PokerApp.coinValue;
		displayedWin = 0;
		displayedCash = cash;
		coinBet = 1;
	}
	
	/**
	 * Returns to bet selection for the next hand while keeping cash, coinBet and statistics; hand
	 * and doubleCards keep their old cards, which paint does not draw in S_INITIAL.
	 */
	public void reset () {
		inProgress = true;
		state = S_INITIAL;
		message = "";
		for (int i = 0; i < 5; i++) {
			held[i] = false;
			marked[i] = false;
		}
		handRank = -1;
		doubleTries = 0;
		prize = 0;
		winAmount = 0;
		displayedWin = 0;
		displayedCash = cash;
		// unitBet returns to PokerApp.coinValue at the start of every hand.
		unitBet = PokerApp.coinValue;
	}
	
	/**
	 * Draws in layers: background and counters, the paytable with column and row highlights, the
	 * five card slots chosen by state, the popup, buttons or result box, then any overlay dialog
	 * and the menu, with soft key labels last so they sit on top.
	 */
	public void paint(Graphics g, int width, int height) {

		g.drawImage(PokerApp.background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(topPanel, 2, 2, Graphics.TOP | Graphics.LEFT);
		PokerApp.numberFont.drawNumber(g, Integer.toString(displayedCash), 21, 13);
		PokerApp.numberFont.drawNumber(g, Integer.toString(displayedWin), 107, 13);
		PokerApp.numberFont.drawNumber(g, Integer.toString(unitBet), 199, 13);
		
		// Centres the paytable horizontally.
		int paytableX = (width - paytable.getWidth()) / 2;
		
		g.drawImage(paytable, paytableX, 36, Graphics.TOP | Graphics.LEFT);
		// The bet columns start 80 px into the paytable and are 24 px wide, so 3 coins clips x
		// from paytableX + 128 to paytableX + 152, and drawing the highlight image through that
		// clip lights one column.
		g.setClip(paytableX + 80 + (coinBet - 1) * 24, 36, 24, paytable.getHeight());
		g.drawImage(paytableHighlight, paytableX, 36, Graphics.TOP | Graphics.LEFT);
		if (handRank > -1) {
			// Rows are 12 px high with the highest rank at the top. Rank 8 sits at y 49 and rank 0
			// at y 145. The next clip then overlays the cell where this row meets the bet column in the
			// alternate highlight.
			g.setClip(0, 49 + (8 - handRank) * 12, width, 12);
			g.drawImage(paytableHighlight, paytableX, 36, Graphics.TOP | Graphics.LEFT);
			g.setClip(paytableX + 80 + (this.coinBet - 1) * 24, 49 + (8 - handRank) * 12, 25, 12);
			g.drawImage(paytableHighlightAlt, paytableX, 36, Graphics.TOP | Graphics.LEFT);
		}
		
		// Later drawing assumes the full-screen clip, so it is restored here.
		g.setClip(0, 0, width, height);
		
		if (state != S_INITIAL) {
			for (int i = 0; i < 5; i++) {
				// Slots are 46 px apart starting at 7, so card 4 sits at x 191.
				int cardX = 7 + i * 46;
				
				if (state == S_INITIAL) {
					g.drawImage(cardBack, cardX, 170, Graphics.TOP | Graphics.LEFT);
				} else if (state == S_DOUBLE_CHOICE) {
					// Slot 0 shows the anchor face up, slot pickIndex + 1 the highlighted back,
					// and the rest plain backs.
					if (i == 0) {
						drawCard(g, doubleCards.getCard(0), cardX, 170, false);
					} else if (i - 1 == pickIndex) {
						g.drawImage(cardBackSelected, cardX - 3, 167, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(cardBack, cardX, 170, Graphics.TOP | Graphics.LEFT);
					}
				} else if (state == S_DOUBLE_WIN || state == S_DOUBLE_LOSE) {
					// All five double cards are face up after a pick, with the chosen one drawn
					// raised.
					if (i - 1 == pickIndex) {
						drawCard(g, doubleCards.getCard(i), cardX, 170, true);
					} else {
						drawCard(g, doubleCards.getCard(i), cardX, 170, false);
					}
				} else {				
					Card card = hand.getCard(i);
					
					if (state == S_DEALING) {
						// Cards whose index is below revealed are already uncovered.
						if (i < revealed) {
							drawCard(g, card, cardX, 170, false);
						} else {
							g.drawImage(cardBack, cardX, 170, Graphics.TOP | Graphics.LEFT);
						}
						
					} else if (state == S_DRAWING) {
						// Held cards stay face up during the draw; a replaced card stays face down
						// until revealed passes its index.
						if (i >= revealed && held[i] == false) {
							g.drawImage(cardBack, cardX, 170, Graphics.TOP | Graphics.LEFT);
						} else {
							drawCard(g, card, cardX, 170, false);
						}
						
					} else if (state == S_HOLDING) {
						// The card under holdCursor is drawn raised; the star marks an advised
						// hold and the hold marker is centred on y 229.
						drawCard(g, card, cardX, 170, i == holdCursor);
						
						if (marked[i] && PokerApp.showHints) {
							g.drawImage(starImage, cardX + 30, 163, Graphics.TOP | Graphics.LEFT);
						}
						
						if (held[i]) {
							g.drawImage(holdMarker, cardX + 7, 229 - holdMarker.getHeight() / 2 , Graphics.TOP | Graphics.LEFT);
						}
							
					} else if (state == S_ENDHAND || state == S_HAND_RESULT || state == S_DOUBLE_DECIDE || state == S_LOSE) {
						drawCard(g, card, cardX, 170, false);					

					}
				}
			}
		}
		
		if (state == S_DOUBLE_DECIDE || state == S_DOUBLE_CHOICE || state == S_DOUBLE_WIN || state == S_DOUBLE_LOSE) {
			
			// Popup text lines sit 70, 90 and 110 px below the popup's top.
			int popupX = (width - popupImage.getWidth()) / 2;
			int popupY = 25;
			g.drawImage(popupImage, popupX, popupY, Graphics.TOP | Graphics.LEFT);
			
			PokerApp.titleFont.drawString(g, popupTitle, (width - PokerApp.titleFont.stringWidth(popupTitle)) / 2, popupY + 70);
			PokerApp.titleFont.drawString(g, popupLine, (width - PokerApp.titleFont.stringWidth(popupLine)) / 2, popupY + 70 + 20);
			PokerApp.titleFont.drawString(g, popupFooter, (width - PokerApp.titleFont.stringWidth(popupFooter)) / 2, popupY + 70 + 40);
			
		} else if (state == S_INITIAL) {
			// The whole strip is drawn off, then only the selected button's rectangle is clipped
			// and redrawn from the on strip.
			g.drawImage(buttonsOff, 5, 176, Graphics.TOP | Graphics.LEFT);
			g.setClip(5 + buttonBounds[selectedButton][0], 176 + buttonBounds[selectedButton][1], buttonBounds[selectedButton][2], buttonBounds[selectedButton][3]);
			g.drawImage(buttonsOn, 5, 176, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, width, height);
			
		} else if (state == S_HAND_RESULT) {
			// A 200 by 30 box centred horizontally at y 210 for the result line.
			DialogBox.draw(g, (getWidth() - 200) / 2, 210, 200, 30, Graphics.TOP | Graphics.LEFT, null);
			PokerApp.textFont.drawString(g, popupTitle, (width - PokerApp.textFont.stringWidth(popupTitle)) / 2, 211 + 10);
			
		}
		
		if (overlay > 0) {
			paintOverlay(g);	
		}
		
		if (menuOpen) {
			PokerApp.drawLeftSoftKey(g, this, "Select");
			PokerApp.drawRightSoftKey(g, this, "Cancel");

			int menuWidth = 140;
			int menuItemHeight = PokerApp.titleFont.getHeight() + 6;

			int menuX = width - menuWidth;
			// The menu sits at the bottom right, leaving one item height free for the soft key
			// labels; a 2-item menu with 20 px items starts at height - 60.
			int menuY = height - menuItemHeight * (menuItems[menuKind].length + 1);
			
			g.setColor(0x2e6c1e);
			g.fillRect(menuX, menuY, menuWidth, menuItemHeight * menuItems[menuKind].length);
			g.setColor(0x4eb533);
			g.fillRect(menuX, menuY + menuIndex * menuItemHeight, menuWidth, menuItemHeight);
			g.setColor(0xffffff);
			g.drawRect(menuX, menuY, menuWidth - 1, menuItemHeight * menuItems[menuKind].length);
			
			for (int i = 0; i < menuItems[menuKind].length; i++) {
				if (i == menuIndex) {
					PokerApp.titleFont.drawString(g, menuItems[menuKind][i], menuX + 5, menuY + 4 + i * menuItemHeight);
				} else {
					PokerApp.menuFont.drawString(g, menuItems[menuKind][i], menuX + 5, menuY + 4 + i * menuItemHeight);
				}
			}
		} else if (overlay == overlayPopup) {
			if (page == pageConfirm) {
				PokerApp.drawLeftSoftKey(g, this, "Yes");
				PokerApp.drawRightSoftKey(g, this, "No");
			} else {
				PokerApp.drawRightSoftKey(g, this, "OK");
			}
		} else {
			if (state == S_DOUBLE_DECIDE || state == S_DOUBLE_WIN) {
				PokerApp.drawLeftSoftKey(g, this, "Yes");
				PokerApp.drawRightSoftKey(g, this, "No");
			} else if (state == S_DOUBLE_CHOICE) {
				PokerApp.drawLeftSoftKey(g, this, "Select");
				PokerApp.drawRightSoftKey(g, this, "Options");
			} else if (state == S_DOUBLE_LOSE) {
				PokerApp.drawLeftSoftKey(g, this, "Next Round");
				PokerApp.drawRightSoftKey(g, this, "Options");
			} else if (state == S_HOLDING) {
				PokerApp.drawLeftSoftKey(g, this, "Draw");
				PokerApp.drawRightSoftKey(g, this, "Options");
			} else if (state == S_INITIAL) {
				PokerApp.drawLeftSoftKey(g, this, "Select");
				PokerApp.drawRightSoftKey(g, this, "Options");
			} else if (state == S_ENDHAND) {
				PokerApp.drawLeftSoftKey(g, this, "Next Round");
				PokerApp.drawRightSoftKey(g, this, "Options");
			} else if (state == S_HAND_RESULT || state == S_LOSE) {
				PokerApp.drawLeftSoftKey(g, this, "Next Round");
				PokerApp.drawRightSoftKey(g, this, "Options");
			}
		}		
	}
	
	/**
	 * Paint an overlay
	 * 
	 * @param g Graphics
	 */
	public void paintOverlay(Graphics g) {
		// Covers the whole screen with overlayTile before the dialog is drawn.
		for (int x = 0; x < this.getWidth(); x += PokerApp.overlayTile.getWidth()) {
			for (int y = 0; y < this.getHeight(); y += PokerApp.overlayTile.getHeight()) {
				g.drawImage(PokerApp.overlayTile, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		if (animStep < animSteps) {
			if (overlay == overlayPopup) {
				// The step size is rounded down before multiplying: with dialogWidth 220 and 5
				// steps it is 44, so widths go 0, 44, 88, 132, 176 before the full size is drawn
				// once animStep reaches 5.
				int w = animStep * (dialogWidth / animSteps);
				int h = animStep * (dialogHeight / animSteps);
				DialogBox.draw(g, this.getWidth() / 2, this.getHeight() / 2, w, h, Graphics.HCENTER | Graphics.VCENTER, null);
				
			} else if (overlay == overlayClosing) {
				// This mirrors the popup growth, shrinking the dialog. When animStep reaches
				// animSteps, update clears overlay.
				int w = (animSteps - animStep) * (dialogWidth / animSteps);
				int h = (animSteps - animStep) * (dialogHeight / animSteps);
				DialogBox.draw(g, this.getWidth() / 2, this.getHeight() / 2, w, h, Graphics.HCENTER | Graphics.VCENTER, null);
			}

		} else {
			DialogBox.draw(g, this.getWidth() / 2, this.getHeight() / 2, dialogWidth, dialogHeight, Graphics.HCENTER | Graphics.VCENTER, null);

			// x and y are the dialog's top-left corner; content starts 10 px below it.
			int x = (this.getWidth() - dialogWidth) / 2;
			int y = (this.getHeight() - dialogHeight) / 2;			
			y += 10;
			
			if (page == pageInfo) {
				String[] lines = PokerApp.titleFont.wrapText(message, this.getWidth() - 40);
				
				for (int i = 0; i < lines.length; i++) {
					PokerApp.titleFont.drawString(g, lines[i], (this.getWidth() - PokerApp.titleFont.stringWidth(lines[i])) / 2, y);
					y += PokerApp.titleFont.getHeight();
				}

				y += 10;
				
				if (cardCodes.length() > 0) {
					// Five small cards 22 px apart centred in a 110 px strip; each code is taken
					// from characters i * 3 to i * 3 + 2.
					int cardX = (this.getWidth() - 110) / 2;
					
					for (int i = 0; i < 5; i++) {
						String cardCode = cardCodes.substring(i * 3, i * 3 + 2);
						drawSmallCard(g, new Card(cardCode), cardX + 22 * i, y);
					}
					
					y += 45;
				}
				
				lines = PokerApp.textFont.wrapText(description, dialogWidth - 30);
				
				for (int i = 0; i < lines.length; i++) {
					PokerApp.textFont.drawString(g, lines[i], x + 15, y);
					y += PokerApp.textFont.getHeight();
				}
				
			} else if (page == pageStats) {
				// The success rate is an integer percent, e.g. 3 wins in 7 attempts gives 300 / 7
				// = 42; with no attempts it shows 0 rather than dividing by zero.
				String[] lines = {
					"Started: " + this.formatDate(startedAt),
					"Play Time: " + this.formatDuration(System.currentTimeMillis() - playTimeStamp),
					"",
					"Hands Played: " + handsPlayed,
					"Winnings Hands: " + winningHands,
					"Best Hand: " + (bestRank == -1 ? "n/a" : PokerAdvisor.handNames[bestRank]),
					"",
					"Total Bet: " + totalBet,
					"Total Winnings: " + totalWinnings,
					"",
					"Double or Nothing",
					"Success Rate: " + (doubleAttempts == 0 ? 0 : (100 * doubleWins / doubleAttempts)) + "%",
				};
				
				// The block of title and lines is centred vertically on the screen rather than
				// placed from the dialog's top.
				int boxHeight = PokerApp.titleFont.getHeight() + 8 + (lines.length * PokerApp.textFont.getHeight());
				y = (getHeight() - boxHeight) / 2;
				
				PokerApp.titleFont.drawString(g, "Game Stats", (this.getWidth() - PokerApp.titleFont.stringWidth("Game Stats")) / 2, y);
				y += PokerApp.titleFont.getHeight() + 8;
								
				for (int i = 0; i < lines.length; i++) {
					PokerApp.textFont.drawString(g, lines[i], (this.getWidth() - PokerApp.textFont.stringWidth(lines[i])) / 2, y);
					y += PokerApp.textFont.getHeight();
				}
				
			} else if (page == pageConfirm) {
				String[] lines = PokerApp.textFont.wrapText(perfectPlayText, dialogWidth - 30);
								
				int boxHeight = PokerApp.titleFont.getHeight() + 8 + (lines.length * PokerApp.textFont.getHeight());
				y = (getHeight() - boxHeight) / 2;
				
				PokerApp.titleFont.drawString(g, "Perfect Play", (this.getWidth() - PokerApp.titleFont.stringWidth("Perfect Play")) / 2, y);
				y += PokerApp.titleFont.getHeight() + 8;
								
				for (int i = 0; i < lines.length; i++) {
					PokerApp.textFont.drawString(g, lines[i], (this.getWidth() - PokerApp.textFont.stringWidth(lines[i])) / 2, y);
					y += PokerApp.textFont.getHeight();
				}
				
			} else if (page == pageCash) {
				String[] lines = PokerApp.textFont.wrapText(insufficientCashText, dialogWidth - 30);
								
				int boxHeight = PokerApp.titleFont.getHeight() + 8 + (lines.length * PokerApp.textFont.getHeight());
				y = (getHeight() - boxHeight) / 2;
				
				PokerApp.titleFont.drawString(g, "Insufficient Cash", (this.getWidth() - PokerApp.titleFont.stringWidth("Insufficient Cash")) / 2, y);
				y += PokerApp.titleFont.getHeight() + 8;
								
				for (int i = 0; i < lines.length; i++) {
					PokerApp.textFont.drawString(g, lines[i], (this.getWidth() - PokerApp.textFont.stringWidth(lines[i])) / 2, y);
					y += PokerApp.textFont.getHeight();
				}
				
			}
		}		
	}
	
	/**
	 * Draws a card by clipping into sprite sheets: rank glyphs are 14 by 16 cells indexed by rank
	 * - 1, suits are 27 px cells indexed by suit, and face pictures are 16 by 19 cells for ranks
	 * 11 to 13. The selected base is drawn 3 px up and left, and the clip is reset to the full
	 * screen at the end.
	 */
	public void drawCard(Graphics g, Card card, int x, int y, boolean selected) {
		int headX = 24; // x offset for head
		int headY = 4; // y offset for head
		int normalRankX = 4; // x offset for number
		int normalRankY = 5; // y offset for number
		int suitX = 7; // x offset for suit
		int suitY = 25; // y offset for suit
		
		if (selected) {
			g.drawImage(cardBaseSelected, x - 3, y - 3, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(cardBase, x, y, Graphics.TOP | Graphics.LEFT);
		}
		
		// Suits 0 and 3 shift the numbers sheet up 16 px to show its second row, suits 1 and 2
		// show the first; rank 10 of suit 0 shifts the sheet 126 px left and 16 px up.
		switch (card.getSuit()) {
		case 0:
			g.setClip(x + normalRankX, y + normalRankY, 14, 16);
			g.drawImage(cardNums, x + normalRankX - (14 * (card.getRank() - 1)), y + normalRankY - 16, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
			g.setClip(x + normalRankX, y + normalRankY, 14, 16);
			g.drawImage(cardNums, x + normalRankX - (14 * (card.getRank() - 1)), y + normalRankY, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			g.setClip(x + normalRankX, y + normalRankY , 14, 16);
			g.drawImage(cardNums, x + normalRankX - (14 * (card.getRank() - 1)), y + normalRankY, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			g.setClip(x + normalRankX, y + normalRankY, 14, 16);
			g.drawImage(cardNums, x + normalRankX - (14 * (card.getRank() - 1)), y + normalRankY - 16, Graphics.TOP | Graphics.LEFT);
			break;
		}
		
		// draw the suit
		g.setClip(x + suitX, y + suitY, 27, 27);
		// Suit 2, for example, shifts the sheet 54 px left so its third cell lands in the clip.
		g.drawImage(cardSuits, x + suitX - (27 * card.getSuit()), y + suitY, Graphics.TOP | Graphics.LEFT);
		
		// draw the head
		if (card.getRank() >= 11) { 
			g.setClip(x + headX, y + headY, 16, 19);
			// Rank 11 uses the first row of heads, 12 shifts the sheet up 19 px and 13 up 38;
			// suits 0 and 3 use the left column, 1 and 2 the column 16 px over.
			if (card.getSuit() == 0 || card.getSuit() == 3) {
				g.drawImage(cardHeads, x + headX, y + headY - ((card.getRank() - 11) * 19), Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(cardHeads, x + headX - 16, y + headY - ((card.getRank() - 11) * 19), Graphics.TOP | Graphics.LEFT);
			}
		}
		
		g.setClip(0, 0, getWidth(), getHeight());
	}
	
	/**
	 * Draws a 20 by 30 card for the hint page: white face, dark bottom and right edges, light top
	 * and left edges, then a 14 px suit cell and a 9 px rank cell cut from the small sheets.
	 */
	private void drawSmallCard(Graphics g, Card card, int x, int y) {
		int rankX = 3;
		int rankY = 3;
		int suitX = 4;
		int suitY = 13;
		
		int suit = card.getSuit();
		int rank = card.getRank() - 1;
		
		// clear background
		g.setColor(0xffffff);
		g.fillRect(x, y, 20, 30);		
		
		// draw outline
		g.setColor(0x000000);
		g.drawLine(x, y + 30, x + 20, y + 30);
		g.drawLine(x + 20, y, x + 20, y + 30);
		
		// light outline
		g.setColor(0xc0c0c0);
		g.drawLine(x, y, x + 20, y);
		g.drawLine(x, y, x, y + 30);
		
		// draw suit
		g.setClip(x + suitX, y + suitY, 14, 14);
		
		// The suit cell shifts 14 px per suit; rank glyphs come from the first row for suits 0 and
		// 3 and from the row 9 px down for suits 1 and 2.
		switch (suit) {
			case 0:
				g.drawImage(smallSuits, x + suitX, y + suitY, Graphics.TOP | Graphics.LEFT);
				
				// draw number
				g.setClip(x + rankX, y + rankY, 9, 9);
				g.drawImage(smallNums, x + rankX - (rank * 9), y + rankY, Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				g.drawImage(smallSuits, x + suitX - 14, y + suitY, Graphics.TOP | Graphics.LEFT);
				
				// draw number
				g.setClip(x + rankX, y + rankY, 9, 9);
				g.drawImage(smallNums, x + rankX - (rank * 9), y + rankY - 9, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.drawImage(smallSuits, x + suitX - 28, y + suitY , Graphics.TOP | Graphics.LEFT);
				
				// draw number
				g.setClip(x + rankX, y + rankY, 9, 9);
				g.drawImage(smallNums, x + rankX - (rank * 9), y + rankY - 9, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.drawImage(smallSuits, x + suitX - 42, y + suitY, Graphics.TOP | Graphics.LEFT);
				
				// draw number
				g.setClip(x + rankX, y + rankY, 9, 9);
				g.drawImage(smallNums, x + rankX - (rank * 9), y + rankY, Graphics.TOP | Graphics.LEFT);
				break;
		}
		
		g.setClip(0, 0, getWidth(), getHeight());
	}
	
	/**
	 * Advances one frame: dialog animation, counter rolling and card reveals. Reveal pacing
	 * compares System.currentTimeMillis with nextRevealTime.
	 */
	public void update(int elapsedMs) {
		if (animStep < animSteps) {
			animStep++;
			if (animStep == animSteps) {
				if (overlay == overlayClosing) {
					// If the closing confirm dialog was answered Yes, the held draw goes ahead
					// with forced true so the perfect-play check does not reopen the dialog.
					if (page == pageConfirm && confirmedPerfectPlay) {
						this.dealOrDraw(true);
					}
					
					overlay = 0;
				}
			}
		}
		
		// The step shrinks as the gap closes: above 200 it moves 100, above 20 it moves 10,
		// otherwise 1, so a gap of 350 closes in 2 + 13 + 20 = 35 updates.
		if (displayedCash < cash) {
			if (cash - displayedCash > 200) {
				displayedCash += 100;
			} else if (cash - displayedCash > 20) {
				displayedCash += 10;
			} else {
				displayedCash++;
			}
		} else if (displayedCash > cash) {
			if (displayedCash - cash > 200) {
				displayedCash -= 100;
			} else if (displayedCash - cash > 20) {
				displayedCash -= 10;
			} else {
				displayedCash--;
			}
		}
		
		if (displayedWin < winAmount) {
			if (winAmount - displayedWin > 200) {
				displayedWin += 100;
			} else if (winAmount - displayedWin > 20) {
				displayedWin += 10;
			} else {
				displayedWin++;
			}
		} else if (displayedWin > winAmount) {
			if (displayedWin - winAmount > 200) {
				displayedWin -= 100;
			} else if (displayedWin - winAmount > 20) {
				displayedWin -= 10;
			} else {
				displayedWin--;
			}
		}
		
		if (state == S_DEALING) {
			// One card is uncovered per revealDelay; the paytable row lights only when the fifth
			// appears and holding begins.
			if (revealed < 5 && System.currentTimeMillis() > nextRevealTime) {
				revealed++;
				if (revealed == 5) {
					handRank = pendingRank;
					state = S_HOLDING;
				} else {
					nextRevealTime = System.currentTimeMillis() + revealDelay;
				}				
			}
			
		} else if (state == S_DRAWING) {
			if (revealed < 5 && System.currentTimeMillis() > nextRevealTime) {
				revealed += 1;
				// Skips past held cards so only replaced cards wait a delay; with cards 1 and 2
				// held, revealed goes 0, 1, 4, 5. The break at 5 stops before held is read past
				// its end.
				while (held[revealed - 1]) {
					revealed++;
					if (revealed >= 5) {
						break;
					}
				}
				if (revealed >= 5) {
					state = S_ENDHAND;
					finishHand();
				} else {
					nextRevealTime = System.currentTimeMillis() + revealDelay;
				}
			}
		}		
	}
	
	/**
	 * Screen hooks with nothing to do here.
	 */
	public void onShow() {
	}
	
	public void onHide() {
	}

	/**
	 * Routes a key by priority: open menu, then open dialog, then the current state. softKey 1 and
	 * 2 match the left and right labels paint draws; state soft-key branches return early,
	 * otherwise gameAction is checked for navigation.
	 */
	public void handleKey(int keyCode, int gameAction, int softKey) {
		if (menuOpen) {
			// When the menu is open, softKey 1 selects the item and soft keys 2 and 3 close the menu.
			// The gameAction values are still checked afterwards for moving the highlight.
			if (softKey == 2 || softKey == 3) {
				menuOpen = false;
			} else if (softKey == 1) {
				activateMenuItem();
			}
			
			if (gameAction == Canvas.UP) {
				if (menuIndex > 0) {
					menuIndex--;
				} else {
					menuIndex = menuItems[menuKind].length - 1;
				}
								
			} else if (gameAction == Canvas.DOWN) {
				if (menuIndex < menuItems[menuKind].length - 1) {
					menuIndex++;
				} else {
					menuIndex = 0;
				}
								
			} else if (gameAction == Canvas.FIRE) {
				activateMenuItem();
				
			}
		} else {
			// In the popup, softKey 2 (No/OK) always closes it as declined. Soft key 1 only acts on
			// the confirm page.
			if (overlay == overlayPopup) {
				if (softKey == 2) {
					this.confirmedPerfectPlay = false;
					overlay = overlayClosing;
					animStep = 0;
					animSteps = 5;
				} else if (softKey == 1) {
					if (page == pageConfirm) {
						this.confirmedPerfectPlay = true;
						overlay = overlayClosing;
						animStep = 0;
						animSteps = 5;
					}
				}
				
			} else {
				if (state == S_HOLDING) {
					// Draw may open the perfect-play confirm instead of drawing; the right key
					// opens menu kind 0, which includes the hint.
					if (softKey == 1) {
						this.dealOrDraw(false);
						return;
					} else if (softKey == 2) {
						menuIndex = 0;
						menuOpen = true;
						menuKind = 0;
						return;
					}
					
				} else if (state == S_ENDHAND || state == S_DOUBLE_LOSE || state == S_HAND_RESULT || state == S_LOSE) {
					// Next Round only resets to bet selection; dealing waits for the player's next
					// bet action.
					if (softKey == 1) {
						this.reset();
						return;
					} else if (softKey == 2) {
						menuIndex = 0;
						menuOpen = true;
						menuKind = 1;						
						return;
					}
					
				} else if (state == S_INITIAL) {
					if (softKey == 1) {
						if (selectedButton == 0) {
							// Bet One cycles coinBet 1, 2, 3, 4, 5, 1.
							coinBet = coinBet == 5 ? 1 : coinBet + 1;
							PokerApp.playSound("coin");
						} else if (selectedButton == 2) {
							// Bet Max sets 5 coins and deals at once; if cash is short the
							// insufficient-cash dialog opens and coinBet stays at 5.
							coinBet = 5;
							this.dealOrDraw(false);
						} else {
							this.dealOrDraw(false);
						}
						return;
					} else if (softKey == 2) {
						menuIndex = 0;
						menuOpen = true;
						menuKind = 1;						
						return;
					}
					
				} else if (state == S_DOUBLE_DECIDE || state == S_DOUBLE_WIN) {
					if (softKey == 1) {
						// New double cards are dealt for each pick. Attempts count once per hand,
						// at the first Yes; after a win the prize doubles before the next pick, so
						// a hand paying 20 plays for 40, then 80.
						owner.dealDoubleCards();
						
						if (state == S_DOUBLE_DECIDE) {
							this.doubleAttempts++;
						}
						
						if (state == S_DOUBLE_WIN) {
							prize *= 2;
						}
						
						this.state = S_DOUBLE_CHOICE;
						popupTitle = "Playing for $" + prize;
						this.popupLine  = "Pick a higher card!";
						popupFooter = "";
						pickIndex = 0;
					} else if (softKey == 2) {
						// Taking the money: with no pick made the plain payout is paid; after at
						// least one pick the current prize is paid and counted as one double-up
						// win, so doubleWins counts banked sessions, not winning picks.
						state = S_HAND_RESULT;
						if (doubleTries == 0) {
							cash += owner.getPayout(coinBet, handRank) * unitBet;
							winAmount = owner.getPayout(coinBet, handRank) * unitBet;
						} else {
							doubleWins++;
							cash += prize;
							winAmount = prize;
						}
						
						totalWinnings += winAmount;
					}
					
				} else if (state == S_DOUBLE_CHOICE) {
					if (softKey == 1) {
						// Aces are rank 1 and count as 14 so they beat kings. A higher pick wins
						// the prize shown, a tie halves it back to the amount held before this
						// pick (40 becomes 20), and a lower pick loses it with nothing added to
						// cash.
						int anchor = doubleCards.getCard(0).getRank();
						int picked = doubleCards.getCard(pickIndex + 1).getRank();
						doubleTries += 1;
						
						if (anchor == 1) {
							anchor = 14;
						}
						if (picked == 1) {
							picked = 14;
						}
						
						if (picked > anchor) {
							PokerApp.playSound("win_double");
							state = S_DOUBLE_WIN;
							popupTitle = "You've won $" + prize;
							popupLine = "Double to $" + (2 * prize) + "?";
							popupFooter = "";
						} else if (picked == anchor) {
							state = S_DOUBLE_WIN;
							prize /= 2;
							popupTitle = "Tie wins $" + prize;
							popupLine = "Double to $" + (2 * prize) + "?";
							popupFooter = "";
						} else {
							PokerApp.playSound("lose_double");
							state = S_DOUBLE_LOSE;
							popupTitle = "Better luck next time";
							popupLine = "";
							popupFooter = "";
							prize = 0;
						}
						return;
					} else if (softKey == 2) {
						menuIndex = 0;
						menuOpen = true;
						menuKind = 1;						
						return;
					}
				}
	
				if (state == S_INITIAL) {
					// Left and right wrap across the three buttons; FIRE does what the left soft
					// key does.
					if (gameAction == Canvas.LEFT) {
						selectedButton = selectedButton == 0 ? 2 : selectedButton - 1;
					} else if (gameAction == Canvas.RIGHT) {
						selectedButton = selectedButton == 2 ? 0 : selectedButton + 1;
					} else if (gameAction == Canvas.FIRE) {
						if (selectedButton == 0) {
							coinBet = coinBet == 5 ? 1 : coinBet + 1;
							PokerApp.playSound("coin");
						} else if (selectedButton == 2) {
							coinBet = 5;
							this.dealOrDraw(false);
						} else {
							this.dealOrDraw(false);
						}
					}
					
				} else if (state == S_HOLDING) {
					if (gameAction == Canvas.LEFT) {
						// The cursor wraps over cards 0 to 4; FIRE toggles the hold, with the
						// sound chosen by the state before toggling.
						holdCursor = holdCursor == 0 ? 4 : holdCursor - 1;
					} else if (gameAction == Canvas.RIGHT) {
						holdCursor = holdCursor == 4 ? 0 : holdCursor + 1;
					} else if (gameAction == Canvas.FIRE) {
						if (held[holdCursor]) {
							PokerApp.playMedia("woodblock_low.mid", "audio/midi");
						} else {
							PokerApp.playMedia("woodblock_high.mid", "audio/midi");
						}
						held[holdCursor] = !held[holdCursor];
					}
					
				} else if (state == S_DOUBLE_CHOICE) {
					if (gameAction == Canvas.LEFT) {
						// The pick wraps over choices 0 to 3; FIRE compares the cards as the left
						// soft key does.
						pickIndex = pickIndex == 0 ? 3 : pickIndex - 1;
					} else if (gameAction == Canvas.RIGHT) {
						pickIndex = pickIndex == 3 ? 0 : pickIndex + 1;
					} else if (gameAction == Canvas.FIRE) {
						int anchor = doubleCards.getCard(0).getRank();
						int picked = doubleCards.getCard(pickIndex + 1).getRank();
						doubleTries += 1;
						
						if (anchor == 1) {
							anchor = 14;
						}
						if (picked == 1) {
							picked = 14;
						}
						
						if (picked > anchor) {
							PokerApp.playSound("win_double");
							state = S_DOUBLE_WIN;
							popupTitle = "You've won $" + prize;
							popupLine = "Double to $" + (2 * prize) + "?";
							popupFooter = "";
						} else if (picked == anchor) {
							state = S_DOUBLE_WIN;
							prize /= 2;
							popupTitle = "Tie wins $" + prize;
							popupLine = "Double to $" + (2 * prize) + "?";
							popupFooter = "";
						} else {
							PokerApp.playSound("lose_double");
							state = S_DOUBLE_LOSE;
							popupTitle = "Better luck next time";
							popupLine = "";
							popupFooter = "";
							prize = 0;
						}
					}
				}							
			}		
		}
	}
	
	/**
	 * Index checks must match menuItems: kind 0 is hint, stats and main menu, kind 1 is stats and
	 * main menu. Hint and stats open a 220 by 250 dialog that grows over 5 updates, and the menu
	 * closes afterwards in every case.
	 */
	public void activateMenuItem() {
		
		if (menuKind == 0) {
			
			if (menuIndex == 0) {
				this.overlay = overlayPopup;
				page = pageInfo;
				
				this.animStep = 0;
				animSteps = 5;
				
				dialogWidth = 220;
				dialogHeight = 250;
				
			} else if (menuIndex == 1) {
				this.overlay = overlayPopup;
				page = pageStats;
				
				this.animStep = 0;
				animSteps = 5;
				
				dialogWidth = 220;
				dialogHeight = 250;
				
			} else if (menuIndex == 2) {
				owner.showMainMenu();
			}
			
		} else if (menuKind == 1) {

			if (menuIndex == 0) {
				this.overlay = overlayPopup;
				page = pageStats;
				
				this.animStep = 0;
				animSteps = 5;
				
				dialogWidth = 220;
				dialogHeight = 250;

			} else if (menuIndex == 1) {
				owner.showMainMenu();
			}
		}
		
		this.menuOpen = false;
	}

	public void setHand(CardGroup hand) {
		this.hand = hand;
	}

	public void setDoubleCards(CardGroup doubleCards) {
		this.doubleCards = doubleCards;
	}
	
	/**
	 * From S_INITIAL it checks and debits the stake, asks the owner to deal and starts the reveal;
	 * from S_HOLDING it applies the perfect-play check unless forced, asks the owner to draw and
	 * starts the reveal. Other states are left alone.
	 */
	public void dealOrDraw(boolean forced) {
		if (state == S_INITIAL) {
			// The bet is refused when cash is below the stake, e.g. cash 10 with 3 coins at 5
			// needs 15; nothing is debited then.
			if (cash < coinBet * unitBet) {
				overlay = overlayPopup;
				page = pageCash;
				
				this.animStep = 0;
				animSteps = 5;
				
				dialogWidth = 200;
				dialogHeight = 150;
				
				return;
			}
			
			// starting the deal
			cash -= coinBet * unitBet;
			totalBet += coinBet * unitBet;
			handsPlayed += 1;
			
			owner.dealHand();
			revealed = 0;
			nextRevealTime = System.currentTimeMillis() + revealDelay;
			
			PokerApp.stopSounds();
			PokerApp.playSound("start");
			state = S_DEALING;
			
		} else if (state == S_HOLDING) {
			
			// starting the draw
			if (forced == false && PokerApp.perfectPlay == true) {
				// Any card whose hold differs from the advised hold opens the confirm dialog; Yes
				// reruns this with forced true after the dialog closes.
				for (int i = 0; i < 5; i++) {
					if (held[i] != marked[i]) {
						this.overlay = overlayPopup;
						page = pageConfirm;
						
						this.animStep = 0;
						animSteps = 5;
						
						dialogWidth = 200;
						dialogHeight = 150;
						
						return;
					}
				}
			}
			
			owner.drawCards();
			revealed = 0;
			nextRevealTime = System.currentTimeMillis() + revealDelay;
			
			// Leading held cards are skipped; with all five held nothing is revealed and the hand
			// ends at once.
			while(held[revealed] == true) {
				revealed += 1;
				if (revealed == 5) {
					break;
				}
			}
			
			if (revealed >= 5) {
				state = S_ENDHAND;
				finishHand();
			} else {
				state = S_DRAWING;
			}
		}
	}
	
	/**
	 * Scores the hand from pendingRank, where a negative rank pays nothing and ranks 3 and up play
	 * the big win sound. With doubleUp on, no cash is added yet and the player decides in
	 * S_DOUBLE_DECIDE; otherwise the payout goes into cash straight away.
	 */
	public void finishHand() {
		PokerApp.debugLog("Finished @ " + System.currentTimeMillis());
		handRank = pendingRank;
		if (handRank < 0) {
			PokerApp.playSound("lose");
			state = S_LOSE;
		} else {
			if (handRank >= 3) {
				PokerApp.playSound("win_big");
			} else {
				PokerApp.playSound("win_small");
			}
			
			winningHands += 1;
			if (bestRank < handRank) {
				bestRank = handRank;
			}
			
			if (PokerApp.doubleUp) {
				state = S_DOUBLE_DECIDE;
				// getPayout returns coins, multiplied by unitBet for cash: 10 coins at 5 pays 50,
				// making the double-up prize 100.
				prize = 2 * (owner.getPayout(coinBet, handRank) * unitBet);
				popupTitle = PokerAdvisor.handNames[handRank];
				popupLine = "Wins $" + (owner.getPayout(coinBet, handRank) * unitBet);
				popupFooter = "Double up to $" + prize + "?";
			} else {
				popupTitle = PokerAdvisor.handNames[handRank] + " wins $" + (owner.getPayout(coinBet, handRank) * unitBet);
				cash += owner.getPayout(coinBet, handRank) * unitBet;
				winAmount = owner.getPayout(coinBet, handRank) * unitBet;
				totalWinnings += winAmount;
				
				state = S_HAND_RESULT;
			}
		}
	}

	public boolean isHeld(int index) {
		return held[index];				
	}

	/**
	 * Read when the fifth dealt card appears and again by finishHand, so it must hold the current
	 * cards' rank before each of those points.
	 */
	public void setPendingRank(int rank) {
		this.pendingRank = rank;		
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setCardCodes(String cardCodes) {
		this.cardCodes = cardCodes;
	}

	/**
	 * Only sets flags, which reset clears; each index must be 0 to 4.
	 */
	public void markBestHolds(int[] holdIndexes) {
		for (int i = 0; i < holdIndexes.length; i++) {
			this.marked[holdIndexes[i]] = true;
		}
	}	
	
	/**
	 * Splits milliseconds into whole hours, minutes and seconds, dropping the rest; 3,725,400 ms
	 * gives 1h 2m 5s.
	 */
	public String formatDuration(long duration) {
		// calculate hours
		long hours = duration / (1000 * 60 * 60);
		duration -= hours * (1000 * 60 * 60);
		
		// calculate minutes
		long minutes = duration / (60000);
		duration -= minutes * 60000;
		
		// calculate seconds
		long seconds = duration / 1000;
		return hours + "h " + minutes + "m " + seconds + "s";
	}
	
	/**
	 * Uses the device's default calendar; monthNames is indexed by Calendar.MONTH from 0 to 11,
	 * and hour 0 of the 12-hour clock shows as 12, so five past noon reads 12:05pm with no space
	 * before am or pm.
	 */
	public String formatDate(long timestamp) {
		Date date = new Date(timestamp);
		
		// create a calendar and set the date
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		// calculate the am/pm situation
		String amPm = "";
		if (calendar.get(Calendar.AM_PM) == 0) {
			amPm = "am";
		} else if (calendar.get(Calendar.AM_PM) == 1) {
			amPm = "pm";
		}
		
		// return the dat in the format day month year hour:minute am|pm
		return calendar.get(Calendar.DATE) + " " + PokerApp.monthNames[calendar.get(Calendar.MONTH)] + 
			" " + calendar.get(Calendar.YEAR) + " " + (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + 
			":" + this.twoDigits(calendar.get(Calendar.MINUTE)) + 
			amPm;
	}
	
	/**
	 * Pads 0 to 9 with a leading zero, e.g. 7 gives 07.
	 */
	public String twoDigits (int value) {
		if (value < 10) {
			return "0" + Integer.toString(value);
		}
		
		return Integer.toString(value);
	}
	
	/**
	 * Writes cash, coinBet, startedAt, playTimeStamp, the save time and seven statistics in this
	 * order, which loadState must read in the same order. Cards, state and unitBet are not stored.
	 * Any exception is swallowed.
	 */
	public void saveState() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(this.cash);
			dos.writeInt(this.coinBet);
						
			dos.writeLong(this.startedAt);
			dos.writeLong(this.playTimeStamp);
			// The save time lets loadState exclude the time the game was away from play time.
			dos.writeLong(System.currentTimeMillis());
			
			dos.writeInt(this.handsPlayed);
			dos.writeInt(this.winningHands);
			dos.writeInt(this.bestRank);
			dos.writeInt(this.totalWinnings);
			dos.writeInt(this.totalBet);
			dos.writeInt(this.doubleAttempts);
			dos.writeInt(this.doubleWins);

			HighScoreStore.save(bos.toByteArray(), "game_state");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Reads the record in saveState's order when it exists. A short record throws partway, leaving
	 * fields read so far assigned and the rest unchanged, since exceptions are swallowed.
	 */
	public void loadState() {
		try {
			if (HighScoreStore.exists("game_state")) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(HighScoreStore.load("game_state")));
				
				this.cash = dis.readInt();
				this.coinBet = dis.readInt();
				
				this.startedAt = dis.readLong();
				this.playTimeStamp = dis.readLong();
				
				long saved = dis.readLong();
				long elapsed =  System.currentTimeMillis() - saved;
				// If the save came 1000 s after playTimeStamp and loading happens 600 s after the
				// save, adding 600 s makes now minus playTimeStamp read 1000 s again.
				this.playTimeStamp += elapsed;
				
				this.handsPlayed = dis.readInt();
				this.winningHands = dis.readInt();
				this.bestRank = dis.readInt();
				this.totalWinnings = dis.readInt();
				this.totalBet = dis.readInt();
				this.doubleAttempts = dis.readInt();
				this.doubleWins = dis.readInt();

				// reset starts the restored game at bet selection and takes unitBet from
				// PokerApp.coinValue, since it is not saved.
				reset();
				
				displayedCash = cash;
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * True while a hand or a double-up game with money at stake is under way, including S_ENDHAND;
	 * false at bet selection and in finished states, including S_DOUBLE_LOSE.
	 */
	public boolean isRoundActive () {
		if (state == S_INITIAL || state == S_HAND_RESULT || state == S_LOSE || state == S_DOUBLE_LOSE) {
			return false;			
		} 
		
		return true;
	}

}
