package net.ixtalio.casinopack.poker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.common.Config;
import net.ixtalio.casinopack.common.DialogBox;
import net.ixtalio.casinopack.common.HighScoreStore;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.support.GmgConfig;
import net.ixtalio.casinopack.videopoker.VideoPokerGame;

/**
 * Main screen
 * 
 */
public class MainScreen extends Screen {

	/**
	 * This screen switches between the main menu, settings and help states. A modal dialog is
	 * drawn over any of them, and dialogMode 0 means no dialog is open.
	 */
	private VideoPokerGame app;
	
	/** The title image */
	private Image titleImage;
    
    /** The scroller image */
    private Image scrollerImage;
	
	/** The mesh image */
	private Image[] meshImages = new Image[5];

	/** The mesh image index */
	private int meshIndex = -1;
    
    /** The state constants */
    private int STATE_MENU = 0, STATE_OPTIONS = 1, STATE_HELP = 2;
	
	/** The current state*/
	private int state = STATE_MENU;
    
	/** The menu items (if no store link) */
	private String[] menuItems = new String[] {"New Game","Resume Game","Settings","Help","About","Exit"};
	
	/** The menu items (if store link) */
	private String[] menuItemsWithStore = new String[] {"New Game","Resume Game","Settings","Get More Games","Help","About","Exit"};
	
	/** The store item index (if applicable) */
	private int storeItemIndex = 3;
	
	/** The about text */
	private static final String aboutText = "Ace Roller\n3 in 1 Casino Classics\n\nExample Games Ltd." +
        "\nVersion "+Config.version+"\n\nFor more information visit www.games.example or contact us on support@games.example";

	/** The option names */
	private String[] optionNames = new String[] {"Sound","Card Strategy Hints","Double or Nothing",
            "Perfect Play Warning","Starting Cash","Coin Value"};
    
    /** The option value strings */
    private String[][] optionValues = new String[][] {
            {"On (loud)","Off","On (quiet)","On (med)"},{"On","Off"},{"On","Off"},{"On","Off"},
            {"$250","$500","$1,000","$5,000","$10,000"},{"$1","$3","$5","$10","$25","$50","$100","$250"}
    };
    /** The sound labels and volumes*/
    public static final String[] soundLabels = {"On (med)","On (loud)","Off","On (quiet)"};
    public static final int[] soundVolumes = {50,75,0,25};
    /** The on/off labels and values */
    public static final String[] onOffLabels = new String[] {"On","Off"};
    public static final int[] onOffValues = new int[] {100,0};

	/** The option help texts */
    private String[] optionHelpTexts = {
            "This options turns the sound effects on or off.",
            "If enabled, the best cards to hold will be highlighted using a star when your hand is dealt.",
            "If enabled, you get the chance to double your money if you get a winning hand. Changes will update the next round of your game.",
            "If enabled, a warning message will be displayed if you don't make the recommended play for your hand.",
            "This setting defines how much money you start with. Changes will update the next game you play.",
            "This setting defines how much each coin is worth. Changes will update the next round of your game."
    };
    
    /** The starting cash values */
    private int[] startingCashValues = new int[] {250,500,1000,5000,10000};
    
    /** The coin values */
    private int[] coinValues = new int[] {1,3,5,10,25,50,100,250};

	/** The dialog width limit */
	private int dialogWidthLimit = 220,

	/** The dialog min height */
	dialogMinHeight = 75,

	/** The dialog max width */
	dialogMaxWidth = 215,

	/** The dialog padding */
	dialogPadding = 10;
	
	/** The setting values */
	private int[] settingValues = new int[] {0,0,0,1,0,0};
    
    /** The help scrolling state */
    private int  helpVisibleLines = 14, helpScrollOffset = 0, helpScrollDir = 0;
    
    /** The help topics */
    private String[] helpTopics = {"Objective","Betting","How to Play","Game Controls","Poker Hands"};
    
    /** The game help texts */
    private String[] helpTexts = {
        "Jacks or Better is a game of draw poker. The player receives five cards from the deck; " +
        "they then choose which of the cards to keep or \"hold\". The un-held cards are then discarded " +
        "and new ones dealt. The final 5 card hand is determined a winning hand if the player has a " +
        "pair of Jacks or better.\n\nBefore the cards are dealt you must select how many coins you will bet " +
        "on the next hand. One to five coins can be bet and the payout increases depending the size of " +
        "the bet.\n\nThe payout table is displayed above the cards and shows how much will be payed out for " +
        "each winning hand. The actual winnings will be the value shown on the payout table multiplied by " +
        "the value of the coin, e.g. if the payout table shows 15 and the coin value is $5 then the " +
        "actual payout will be $75.\n\nIf you recieve a winning hand you are also given the opportunity to " +
        "play 'double or nothing', by winning each round you will double your winnings for that hand. However, " +
        "if you lose you will lose all your winnings for that hand!",
        "First select the number of coins to bet by selecting the 'Bet One' button to increment " +
        "the bet by one coin, the current bet is shown as the highlighted column on the paytable.\n\nNext, " +
        "select the 'Deal/Draw' button to deal the first five cards. Alternatively, select the 'Bet Max' button " +
        "to automatically put down the maximum bet (5 coins) and deal the hand.",
        "Once the cards have been dealt you are given the chance to hold any number of cards by pressing " +
        "left/right to select the cards, and fire to hold or un-hold the card.\n\nWhen you have chosen " +
        "your cards, press 'Deal' to replace the un-held cards and get your final hand.\n\nEach time you " +
        "receive a winning hand you have the option to play Double or Nothing to double or lose your " +
        "earnings for that game.\nHere you are dealt one card face up and must pick a higher one one out " +
        "of the remaining four that are face down. If the card you pick is higher then you have double " +
        "that game's winnings and can play Double or Nothing again using your new winnings (until you lose)." +
        "\nIf the card you pick is lower then you lose all your current winnings. If the same then it's a tie " +
        "and you can play Double or Nothing again (until you lose).",
        "You control the game with the standard phone direction joystick.\n" +
        "Use the direction left & right or 4 & 6 keys to scroll focus through the Bet One, " +
        "Deal Draw and Bet Max game buttons. Use the left soft key or direction fire to " +
        "select the focused game button.\n\nNext use the direction left & right or 4 & 6 keys to " +
        "scroll focus through the dealt cards. Use the left soft key or direction fire to " +
        "hold or un-hold the focused card.\n\nWhen you're ready use the left soft key to get your " +
        "final hand. If you have a winning hand then you have the option play Double or Nothing, use " +
        "the left or right soft keys to select Yes or No to this respectively.\n\nUse the right soft " +
        "key at any point to open the Options submenu. Use the direction up & down or 2 & 8 " +
        "keys to scroll focus through the options which can include Show Hint, Game Stats or " +
        "a return to the Main Menu. Use the left soft key or direction fire to choose the focused " +
        "option or right soft key to Cancel the submenu and return to the game.",
        "The following list is from best to worst in terms of payout, so any hand on the list is better than any hand below it.\n\n"+
        "1. Royal Flush\nAn Ace-High straight of one suit.\n\n2. Straight Flush\nA straight of entirely one suit\n\n"+
        "3. Four-of-a-Kind\nFour cards of the same rank.\n\n4. Full House\nThree-of-a-kind and a pair\n\n"+
        "5. Flush\nFive cards of the same suit.\n\n6. Straight\nFive cards of sequential rank. An Ace can be considered high is the "+
        "straight is 10,J,Q,K,A or low if the hand is A,2,3,4,5. \n\n7. Three-of-a-Kind\nThree cards of the same rank.\n\n8. Two Pair\n\n"+
        "Two cards of the same rank and another two cards of the same rank.\n\n9. Jacks or Better\nA pair or Jacks, Queens, Kings or Aces.\n\n"
    };
    
    /** The wrapped help text lines */
	private String[] wrappedHelpLines = null;
        
    /** The current main menu item index */
	public int menuIndex = 0;
    
    /** The current options menu item index */
	public int optionIndex = 0;
    
    /** The current help menu item index */
	public int helpIndex = 0;
    
    /** The dialog modes */
    private int MODE_DIALOG_OPEN = 1, MODE_DIALOG_CLOSING = 2;
    
    /** The dialog opening closing mode */
    private int dialogMode = 0;
    
    /** The dialog types */
    private int DIALOG_ABOUT = 0, DIALOG_NEW_GAME = 1, DIALOG_HELP_TEXT = 2,
        DIALOG_EXIT = 3, DIALOG_ERROR = 4;
    
    /** The dialog type */
    private int dialogType = DIALOG_ABOUT;
    
    /** The dialog width and height */
    private int dialogWidth = 0, dialogHeight = 0;

	/** The animation length */
	private int animLength = 0;

	/** The animation frame */
	private int animFrame = 0;

    /**
	 * Constructs a MainScreen
	 * 
	 * @param app The main app
	 */
	public MainScreen(VideoPokerGame app) {
		this.app = app;
	}

	public void loadImages() {
		// Load the title
		titleImage = PokerApp.loadImage("/title.png");
        // Load the scroller image      
        scrollerImage = PokerApp.loadImage("/scroller.png");
        // Load the mesh images
        if(!Config.noAlpha) {
        	// The five mesh frames match meshIndex 0..4. They are only loaded when alpha images
        	// are supported, and paint() only reads them in that case.
        	for(int i = 0; i < 5; i++) {
        		meshImages[i] = PokerApp.loadAlphaImage("/mesh_alpha"+i+".png");
        	}
        }
	}
	
	public void releaseImages() {
		// Unload the title
		titleImage = null;
        // Unload the scroller image
        scrollerImage = null;
		// Unload the mesh images
		if(!Config.noAlpha) {
        	for(int i = 0; i < 5; i++) {
				meshImages[i] = null;
        	}
        }
        // System.gc() only asks for collection. The released images are reclaimed once nothing
        // else holds them.
        System.gc();
	}

	/**
	 * Update the dialog animation and the help scrolling
	 * 
	 * @param deltaTime The deltaTime
	 */
	public void update(int deltaTime) {

        // If animating a dialog
        if(animFrame < animLength) {
            // Increment frame
            animFrame++;
            // Update mesh index
            if(dialogMode == MODE_DIALOG_CLOSING) {
                // The mesh index follows the animation frames. When opening from -1 over 5 frames
                // it reaches 4, the densest mesh, and when closing it walks back to -1. With
                // Config.noAnimation the opening frames are skipped, so the index stays at -1 and
                // no mesh is drawn.
                if(meshIndex > -1) meshIndex--;
            } else {
                if(meshIndex < 4) meshIndex++;
            }
            // If finished closing
            if(animFrame == animLength && dialogMode == MODE_DIALOG_CLOSING) {
                // Only the end of a closing animation clears the dialog. An opening dialog stays
                // in MODE_DIALOG_OPEN until it is dismissed.
                dialogMode = 0;
                meshIndex = -1;
            }
		}
        
        // Scroll the help text if needed
        if(helpScrollDir == 1) {
            // Scrolling down stops once the last line is visible. With 20 wrapped lines and 14
            // visible, the offset tops out at 6. wrappedHelpLines is set before helpScrollDir can
            // become nonzero, because scrolling is only enabled inside the help text dialog.
            if(helpScrollOffset+helpVisibleLines < wrappedHelpLines.length) {
                helpScrollOffset++;
            }
        } else if(helpScrollDir == -1) {
            if(helpScrollOffset > 0) {
                helpScrollOffset--;
            }
        }
	}

	/** Paint the screen */
	public void paint(Graphics g,int w,int h) {
		// Paint the background
		g.drawImage(PokerApp.background,0,0,Graphics.TOP|Graphics.LEFT);
		// Paint the title
		g.drawImage(titleImage,0,0,Graphics.TOP|Graphics.LEFT);
		// Setup integers
		int j,y,x;
        
		// If the menu
		if(state == STATE_MENU) {
            // Paint the menu text       
			y = 100;
			x = 0;
            // Include store links?
			if(GmgConfig.gmgEnabled) {
				for(j = 0; j < menuItemsWithStore.length; j++) {
					// Get the menu item
                    String item = menuItemsWithStore[j];
					// The store entry's text comes from GmgConfig.gmgLabel, not from the array.
					if(j == storeItemIndex) item = GmgConfig.gmgLabel;
					// Calculate the x
					x = (w-PokerApp.titleFont.stringWidth(item))/2;
					// If the current item
					if(j == menuIndex) {
						// The selected item is drawn twice, offset by one pixel, to give it a
						// shadowed look.
						PokerApp.titleFont.drawString(g,item,x+1,y+1);
						PokerApp.titleFont.drawString(g,item,x,y);
					} else PokerApp.menuFont.drawString(g,item,x,y);
                    // Increment y
					y += PokerApp.titleFont.getHeight()+5;
				}
			} else {
				for(j = 0; j < menuItems.length; j++) {
					// Calculate the x
					x = (w-PokerApp.titleFont.stringWidth(menuItems[j]))/2;
					// If the current item
					if(j == menuIndex) {
						PokerApp.titleFont.drawString(g,menuItems[j],x+1,y+1);
						PokerApp.titleFont.drawString(g,menuItems[j],x,y);
					} else PokerApp.menuFont.drawString(g,menuItems[j],x,y);
                    // Increment y
					y += PokerApp.titleFont.getHeight()+5;
				}
			}
            // Paint the softkeys
			if(dialogMode == 0) {
				PokerApp.drawLeftSoftKey(g,this,"Select");
            }
		} else if(state == STATE_HELP) {
			
            // Paint the help menu items
            y = 100;
			x = 0;
            for(j = 0; j < helpTopics.length; j++) {
                // Calculate the x
                x = (w-PokerApp.titleFont.stringWidth(helpTopics[j]))/2;
                // If the current item
                if(j == helpIndex) {
                    PokerApp.titleFont.drawString(g,helpTopics[j],x+1,y+1);
                    PokerApp.titleFont.drawString(g,helpTopics[j],x,y);
                } else PokerApp.menuFont.drawString(g,helpTopics[j],x,y);
                // Increment y
                y += PokerApp.titleFont.getHeight()+5;
            }
            
            // Paint the softkeys
            if(dialogMode == 0) {
				PokerApp.drawLeftSoftKey(g,this,"Select");
                PokerApp.drawRightSoftKey(g,this,"Back");
            }
        } else if(state == STATE_OPTIONS) {
            // Paint the option menu       
			y = 100;
			x = 0;
			for(j = 0; j < optionNames.length; j++) {
                // Set the text
                String text = "";
                // The sound row uses its own label lists because its stored index is interpreted
                // differently depending on Config.simpleSound.
                if(j == 0) {
                    if(Config.simpleSound) {
                        text = optionNames[j]+": "+onOffLabels[settingValues[j]];
                    } else {
                        text = optionNames[j]+": "+soundLabels[settingValues[j]];
                    }
                } else {
                    text = optionNames[j]+": "+optionValues[j][settingValues[j]];
                }
				// Calculate the x
				x = (w-PokerApp.titleFont.stringWidth(text))/2;
				// If the current item
				if(j == optionIndex) {
					PokerApp.titleFont.drawString(g,text,x+1,y+1);
					PokerApp.titleFont.drawString(g, text,x,y);
				} else PokerApp.menuFont.drawString(g,text,x,y);
                // Increment y
				y += PokerApp.titleFont.getHeight()+2;
            }
            
            // Paint the softkeys
            if(dialogMode == 0) {
				PokerApp.drawLeftSoftKey(g,this,"Change");
                PokerApp.drawRightSoftKey(g,this,"Back");
            }
        }
        
        // If a dialog is active
        if(dialogMode > 0) {
            // Draw the menu background at the background
        	if(!Config.noAlpha) {
				// meshIndex is -1 before the first opening frame and after closing, so nothing is
				// drawn until the animation advances.
				if(meshIndex >= 0) {
					// The overlay is tiled in 48x64 steps so it covers the whole screen, including
					// partial tiles at the right and bottom edges.
					for(int i = 0; i < w; i+=48) {
						for(int k = 0; k < h; k+=64) {
							g.drawImage(meshImages[meshIndex],i,k,Graphics.TOP|Graphics.LEFT);
						}
					}
				}
        	} else {
				// Without alpha support, a plain tile pattern is used in place of the animated
				// mesh, at every frame.
				for(int i = 0; i < w; i+=48) {
					for(int k = 0; k < h; k+=64) {
						g.drawImage(PokerApp.overlayTile,i,k,Graphics.TOP|Graphics.LEFT);
					}
				}
			}
  
            // If still animating
			if(animFrame < animLength) {
				if(dialogMode == MODE_DIALOG_OPEN) {
					// The integer division truncates the step size: 200/5 = 40 and 140/5 = 28, so
					// frames 0..4 draw 0..160 wide. The full 200 is drawn only by the static
					// branch once animFrame reaches animLength. Sizes that aren't multiples of
					// animLength stop short on the last animated frame.
					int width = animFrame*(dialogWidth/animLength);
					int height = animFrame*(dialogHeight/animLength);
					DialogBox.draw(g, getWidth()/2, getHeight()/2, width, height, Graphics.VCENTER|Graphics.HCENTER, null);
				} else if(dialogMode == MODE_DIALOG_CLOSING) {
					// This mirrors the opening animation. At frame 0 it is (5-0)*40 = 200, the
					// full width, and it shrinks by one step per frame.
					int width = (animLength-animFrame)*(dialogWidth/animLength);
					int height = (animLength-animFrame)*(dialogHeight/animLength);
					DialogBox.draw(g, getWidth()/2, getHeight()/2, width, height, Graphics.VCENTER|Graphics.HCENTER, null);
				}
			} else {
				int dX = (getWidth() - dialogWidth)/2;
				int dY = (getHeight() - dialogHeight)/2;
                
				// Paint the background
				DialogBox.draw(g, dX, dY, dialogWidth, dialogHeight, Graphics.TOP|Graphics.LEFT, null);
                
                // The strings
                String[] dialogStrings = null;
                
                if(dialogType == DIALOG_ABOUT) {
                    dialogStrings = PokerApp.textFont.wrapText(aboutText,dialogWidth-16);
                    // Show the OK softkey
        			PokerApp.drawRightSoftKey(g,this,"OK");
                    
                } else if(dialogType == DIALOG_NEW_GAME) {
                    dialogStrings = PokerApp.textFont.wrapText("Start New Game?\n\n"
                                                       +"Warning: This will reset any winnings you have obtained in your current game.",dialogWidth-16);
                    // Show the softkeys
                    PokerApp.drawRightSoftKey(g,this,"No");
                    PokerApp.drawLeftSoftKey(g,this,"Yes");
                    
                } else if(dialogType == DIALOG_ERROR) {
                    dialogStrings = PokerApp.textFont.wrapText(GmgConfig.connectionErrorMessage,dialogWidth-16);
                    // Show the OK softkey
        			PokerApp.drawRightSoftKey(g,this,"OK");
                    
                } else if(dialogType == DIALOG_HELP_TEXT) {
                    // Show the back softkey
                    PokerApp.drawRightSoftKey(g,this,"Back");
                    
                } else if(dialogType == DIALOG_EXIT) {
                    dialogStrings = PokerApp.textFont.wrapText("Are you sure you want to exit?\n\n"
                                      +"Note. The money you have bet in your current round will be lost.",dialogWidth-16);
                    // Show the softkeys
                    PokerApp.drawRightSoftKey(g,this,"No");
                    PokerApp.drawLeftSoftKey(g,this,"Yes");
                }
                
                // If the strings dialog
                if(dialogType == DIALOG_ABOUT || dialogType == DIALOG_NEW_GAME || 
                        dialogType == DIALOG_EXIT || dialogType == DIALOG_ERROR) {
					// The text block is centered on the screen, which is also the center of the
					// dialog, because the dialog is itself centered.
					y = (getHeight()-(dialogStrings.length*PokerApp.textFont.getHeight()))/2;
                    for(int i = 0; i < dialogStrings.length; i++) {
						x = (getWidth()-PokerApp.textFont.stringWidth(dialogStrings[i]))/2;
						PokerApp.textFont.drawString(g,dialogStrings[i],x,y);
						y+= PokerApp.textFont.getHeight();
					}
                    // Else If the help text dialog
                } else if(dialogType == DIALOG_HELP_TEXT) {
                    // The help text starts at a fixed inset of 10 pixels from the dialog's
                    // top-left corner. Only the title is centered.
                    y = dY+10;
                    x = dX+10;
                    // Draw the title
                    PokerApp.titleFont.drawCentered(g, helpTopics[helpIndex], getWidth(), y);
                    y += PokerApp.titleFont.getHeight()+7;
                    
                    // Paint the lines
                    for(int i = 0; i < helpVisibleLines; i++) {
                        // If there are fewer wrapped lines than helpVisibleLines, the remaining
                        // rows are left empty.
                        if(i+helpScrollOffset < wrappedHelpLines.length) {
                            PokerApp.textFont.drawString(g,wrappedHelpLines[i+helpScrollOffset],x,y);
                            y += PokerApp.textFont.getHeight();
                        }
                    }
                    // Paint the scroll bar if needed
                    if(wrappedHelpLines.length > helpVisibleLines) {
                        int scrollBarHeight = PokerApp.textFont.getHeight()*helpVisibleLines;
                        int scrollY = 0;
                        g.setColor(0xffffff);
                        // The bar's top, dY+17+title height, equals the first text line's y
                        // (dY+10+title height+7), so the track lines up with the text.
                        g.fillRect(dX+dialogWidth-12, dY+17+PokerApp.titleFont.getHeight(), 3, scrollBarHeight);
                        g.setColor(0x0);
                        g.drawRect(dX+dialogWidth-12, dY+17+PokerApp.titleFont.getHeight(), 2, scrollBarHeight);
                        // Find the scroller bar Y
                        scrollY = scrollBarHeight-3-scrollerImage.getHeight();
                        // Scaling by 10000 keeps the fraction in integer math. For example, a
                        // 155-pixel track with 20 lines and 14 visible gives 155*10000/6 = 258333,
                        // and offset 3 then gives 258333*3/10000 = 77. The divisor is always
                        // positive here because this branch needs more lines than are visible.
                        scrollY = scrollY*10000/(wrappedHelpLines.length-helpVisibleLines);
                        scrollY = (scrollY*helpScrollOffset)/10000;
                        // Don't go over end
                        if(wrappedHelpLines.length-helpScrollOffset <= helpVisibleLines) {
                            scrollY = scrollBarHeight-3-scrollerImage.getHeight();
                        }
                        // Draw the scroller
                        g.drawImage(scrollerImage,dX+dialogWidth-14, dY+19
                                    +PokerApp.titleFont.getHeight()+scrollY,Graphics.TOP|Graphics.LEFT);
                    }
                }
			}
		}
	}

	/** On key released */
    public void onKeyReleased(int keyCode, int gameAction,int softKey) {
        // Always stop scroll
        helpScrollDir = 0;
    }
    
    /** On key pressed (softKey: 1 left, 2 right, 3 menu) */
	public void handleKey(int keyCode, int gameAction,int softKey) {
        // If the dialog is open
        if(dialogMode == MODE_DIALOG_OPEN) {
            // If the right soft key and dialog is open pressed
            if(softKey == 2) {
				// Only the right soft key closes a dialog, including the help text. While the
				// dialog is closing, dialogMode is no longer MODE_DIALOG_OPEN, so keys go to the
				// menu underneath.
				dialogMode = MODE_DIALOG_CLOSING;
                animFrame = 0;
                animLength = 5;
                // If the left soft key
            } else if(softKey == 1) {
                // If the new game dialog
                if(dialogType == DIALOG_NEW_GAME) {
                    // The dialog is dropped at once, with no closing animation, before the new
                    // game starts.
                    dialogMode = 0;
                    app.startNewGame();
                    // If the exit dialog
                } else if(dialogType == DIALOG_EXIT) {
					// The app exits straight from the open dialog, with no closing animation.
					app.exitApp();   
                } 
            }
            // Process scrolling
            if(dialogType == DIALOG_HELP_TEXT) {
                // The direction is held until any key is released. update() then moves one line
                // per call, so holding the key scrolls continuously.
                if(gameAction == Canvas.UP) {
                    helpScrollDir = -1;
                } else if(gameAction == Canvas.DOWN) {
                    helpScrollDir = 1;
                }
            }
            // Else the menu is active
		} else if(state == STATE_MENU) {
            // If the left soft key
			if(softKey == 1) {
                // Select an item
				activateSelected();
            }
			// If direction event
			if(gameAction == Canvas.UP) {
                // Skip "Resume Game" while no game is in progress
                if(menuIndex == 2 && !app.gameScreen.inProgress) {
                    menuIndex = 0;
                } else if(GmgConfig.gmgEnabled) {
                    menuIndex = (menuIndex == 0) ? (menuItemsWithStore.length-1) : (menuIndex-1);
                } else {
                    menuIndex = (menuIndex == 0) ? (menuItems.length-1) : (menuIndex-1);
                }
            } else if(gameAction == Canvas.DOWN) {
                // Skip "Resume Game" while no game is in progress
                if (menuIndex == 0 && !app.gameScreen.inProgress) {
                    menuIndex = 2;
                } else if(GmgConfig.gmgEnabled) {
                    menuIndex = (menuIndex == menuItemsWithStore.length-1) ? 0 : (menuIndex+1);
                } else {
                    menuIndex = (menuIndex == menuItems.length-1) ? 0 : (menuIndex+1);
                }
            } else if(gameAction == Canvas.FIRE) {
                // Select an item
				activateSelected();
			}
            // Else the help menu is active
        } else if(state == STATE_HELP) {
            // If the left soft key
			if(softKey == 1) {
                // Select an item
				activateSelected();
                // Else return to the main menu
            } else if(softKey == 2) {
                state = STATE_MENU;
            }
			// If direction event
			if(gameAction == Canvas.UP) {
                helpIndex = (helpIndex == 0) ? (helpTopics.length-1) : (helpIndex-1);
			} else if(gameAction == Canvas.DOWN) {
                helpIndex = (helpIndex == helpTopics.length-1) ? 0 : (helpIndex+1);
            } else if(gameAction == Canvas.FIRE) {
                // Select an item
				activateSelected();
			}
            // Else The option menu is active
        } else if(state == STATE_OPTIONS) {
            // Change setting options
			if(softKey == 1) {
                cycleOption(optionIndex);
                // Apply settings and return to the menu
            } else if(softKey == 2 || softKey == 3) {
                // Settings are applied and saved only when leaving this menu. Cycling a value with
                // the left soft key or FIRE changes only the in-memory index.
                state = STATE_MENU;
                // Apply the settings
                applySettings();
                // Save the settings
                saveSettings();
                // Else the direction has been pressed
            } else {
                // Process the direction
                if(gameAction == Canvas.UP) {
                    optionIndex = (optionIndex == 0) ? (optionNames.length-1) : (optionIndex-1);
                } else if(gameAction == Canvas.DOWN) {
                    optionIndex = (optionIndex == optionNames.length-1) ? 0 : (optionIndex+1);
                } else if(gameAction == Canvas.FIRE) {
                    cycleOption(optionIndex);
                }
            }
		}
	}
    
    /** Activate the current selected item */
	public void activateSelected() {
		if(state == STATE_MENU) {
			// Process the main menu
			int ind = menuIndex;
            // Adjust if needed
			if(GmgConfig.gmgEnabled) {
				// The store entry sits at index 3 only in menuItemsWithStore. Later entries are
				// shifted down by one so the switch below uses the same numbers as menuItems. For
				// example, "Help" is 4 here and becomes 3.
				if(ind == storeItemIndex) {
                    try {
                        // The app exits only when the request returns true and GmgConfig.ignoreExitRequest
                        // is false.
                        if(app.game.platformRequest(GmgConfig.gmgUrl)) {
                            if(!GmgConfig.ignoreExitRequest) app.exitApp();
                        }
                    } catch(Exception e) {
						// Any exception from the request opens the error dialog in place of
						// leaving the menu.
						dialogMode = MODE_DIALOG_OPEN;
						dialogType = DIALOG_ERROR;
                        animFrame = 0;
                        animLength = 5;
                        dialogWidth = 200;
                        dialogHeight = 140;
                        if(Config.noAnimation) animFrame = animLength;
                    }
					// Returning here keeps the store entry from also falling into the index
					// switch.
					return;
                } else if(ind > storeItemIndex) {
					ind--;
				}
			}
			// Process the index
			switch(ind) {
				case 0:
					// New game selected
                    if (app.gameScreen.inProgress) {
						dialogMode = MODE_DIALOG_OPEN;
						dialogType = DIALOG_NEW_GAME;
						// Init the animation
						animFrame = 0;
						animLength = 5;
						dialogWidth = 200;
						dialogHeight = 140;
						// With Config.noAnimation the dialog appears at full size on the next
						// paint.
						if(Config.noAnimation) animFrame = animLength;
					} else {
						app.startNewGame();
                    }
					break;
				case 1:
					// Resume game selected
                    if (app.gameScreen.inProgress) app.resumeGame();
					break;
				case 2:
					// Open the options menu
					optionIndex = 0;
					state = STATE_OPTIONS;
					break;
				case 3:
					// Open the help menu
					helpIndex = 0;
					state = STATE_HELP;
					break;
				case 4:
					// Show about dialog
					dialogMode = MODE_DIALOG_OPEN;
					dialogType = DIALOG_ABOUT;
					// Init the animation
					animFrame = 0;
					animLength = 5;
					dialogWidth = 200;
					dialogHeight = 140;
					if(Config.noAnimation) animFrame = animLength;
					break;
				case 5:
					// Exit the app
                    if (app.gameScreen.isRoundActive()) {
						// Show dialog
						dialogMode = MODE_DIALOG_OPEN;
						dialogType = DIALOG_EXIT;
						// Init the animation
						animFrame = 0;
						animLength = 5;
						dialogWidth = 200;
						dialogHeight = 140;
						if(Config.noAnimation) animFrame = animLength;
					} else {
						// Just exit
						app.exitApp();
					}
					break;
			}
        } else if(state == STATE_HELP) {
            // The help dialog is set larger than the other dialogs before the text is wrapped,
            // because the wrap width is derived from dialogWidth.
            dialogWidth = 220;
            dialogHeight = 230;
            // Wrap lines
            wrappedHelpLines = PokerApp.textFont.wrapText(helpTexts[helpIndex],
                                    dialogWidth-30);
            // Reset the scroll offset
            helpScrollOffset = 0;
            // Show dialog
			dialogMode = MODE_DIALOG_OPEN;
			dialogType = DIALOG_HELP_TEXT;
			// Init the animation
			animFrame = 0;
			animLength = 5;
			if(Config.noAnimation) animFrame = animLength;
        }
	}
    
    /** Cycle the value of the given option */
	public void cycleOption(int ind) {
        // If the sound option change
        if(ind == 0) {
            // The sound option wraps over a different list depending on Config.simpleSound: 2
            // entries for on/off, or 4 for volume levels. optionValues[0] is not used for
            // wrapping.
            if(Config.simpleSound) {
                if(settingValues[ind] == onOffLabels.length-1) {
                    settingValues[ind] = 0;
                } else {
                    settingValues[ind]++;
                }
            } else {
                if(settingValues[ind] == soundLabels.length-1) {
                    settingValues[ind] = 0;
                } else {
                    settingValues[ind]++;
                }
            }
        } else {
            // Standard option change
            if(settingValues[ind] == optionValues[ind].length-1) {
                settingValues[ind] = 0;
            } else {
                settingValues[ind]++;
            }
        }
    }
    
    /** Apply settings */
	public void applySettings() {
		// Index 0 means "On" for each on/off option, matching the order in optionValues. The
		// defaults {0,0,0,1,0,0} give hints on, double or nothing on, the perfect play warning
		// off, $250 and $1.
		PokerApp.showHints = (settingValues[1] == 0);
        PokerApp.doubleUp = (settingValues[2] == 0);
        PokerApp.perfectPlay = (settingValues[3] == 0);
        // The stored index selects the amount. For example, index 2 gives 1000 starting cash, and
        // coin index 4 gives 25.
        PokerApp.startCash = startingCashValues[settingValues[4]];
        PokerApp.coinValue = coinValues[settingValues[5]];
		if(Config.simpleSound) {
			// In simple sound mode there are only two values: 0 for On and 1 for Off.
			PokerApp.sfxEnabled = (settingValues[0] == 0);
		} else {
			// settingValues[0] indexes soundLabels and soundVolumes in parallel. For example, 0 is
			// "On (med)" at 50, and 2 is "Off" at 0, which also disables sound.
			PokerApp.soundVolume = soundVolumes[settingValues[0]];
			PokerApp.sfxEnabled = (PokerApp.soundVolume != 0);
			PokerApp.setVolume(PokerApp.soundVolume);
		}
	}
    
    /** Load settings */
	public void loadSettings() {
        // A short or unreadable record throws before applySettings runs. Any values read before
        // the failure stay in settingValues.
        try {
			// The record holds six big-endian ints in the same order saveSettings writes them, 24
			// bytes in all. If there is no record, the defaults are applied.
			if(HighScoreStore.exists("settings")) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(HighScoreStore.load("settings")));
				// Read settings
				for(int i = 0; i < settingValues.length; i++) settingValues[i] = dis.readInt();
			}
            // Apply
            applySettings();
        } catch(Exception e){
            // Could not be loaded.
        }
    }
    
    /** Save settings */
	public void saveSettings() {
        // A failed save is ignored. The settings still apply for this run.
        try {
            // Write the settings to a stream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Write settings
			for(int i = 0; i < settingValues.length; i++) dos.writeInt(settingValues[i]);
            // Write to RMS
			HighScoreStore.save(baos.toByteArray(), "settings");
        } catch(Exception e) {
            // The settings could not be saved.
        }
    }
	
}
