/*
 * Runs the blackjack front end: a main menu, a scrolling rules editor and a help list, with
 * animated dialog panels drawn over them. The host calls update once per tick to advance the panel
 * animation and held-key scrolling, paint to draw the current mode and any panel, and handleKey
 * and onKeyReleased for input, which lead into selectMenuItem and cycleRule. Rule choices live in
 * ruleValues as option indexes; applyRules copies them into Resources, and loadRules and saveRules
 * move them to and from the "bj_set" record. While transitionState is STATE_OPENING, keys go to
 * the panel rather than to the current mode.
 */
package net.ixtalio.casinopack.blackjack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.support.GmgConfig;
import net.ixtalio.casinopack.common.HighScoreStore;
import net.ixtalio.casinopack.common.DialogBox;
import net.ixtalio.casinopack.common.Screen;

/** Frontend menu system (Main Menu, Rules configuration, and Help screens). */
public class BlackjackMenu extends Screen {
	/**
	 * Supplies game.canContinue(), midlet, startNewGame, resumeGame and quitGame to the menu
	 * actions.
	 */
	private BlackjackGame host;
	private Image scrollerImage;
	private Image upArrowImage;
	private Image downArrowImage;
	private Image[] images = new Image[5];
	/**
	 * These mode values (0 to 2) choose which screen paint draws and which branch of handleKey
	 * receives keys.
	 */
	private int MODE_MENU = 0;
	private int MODE_RULES = 1;
	private int MODE_HELP = 2;
	private int mode = MODE_MENU;
	/**
	 * Holds, for each rule, an index into BlackjackData.ruleOptions for that rule; saveRules and
	 * loadRules write and read exactly this many ints.
	 */
	private int[] ruleValues = new int[BlackjackData.defaultRuleValues.length];
	/**
	 * Starts at 13 but is recomputed from the panel height each time a help article is opened.
	 */
	private int visibleLineCount = 13;
	/**
	 * Index of the first help line shown; the bounds checks keep it between 0 and helpLines.length
	 * - visibleLineCount.
	 */
	private int scrollOffset = 0;
	/**
	 * Set to 1 or -1 by an up or down press in the help panel and cleared on key release, so
	 * update keeps scrolling one line per tick while a key is held.
	 */
	private int scrollDirection = 0;
	private String[] helpLines = null;
	/** The user's main menu selection. */
	public int menuIndex = 0;
	/** Rule that the user is currently configuring. */
	public int ruleIndex = 0;
	/** SelIndex for what help article to display. */
	public int helpIndex = 0;
	/**
	 * transitionState is 0 with no panel, STATE_OPENING while a panel grows and then stays open,
	 * and STATE_CLOSING while it shrinks; only the end of closing resets it to 0.
	 */
	private int STATE_OPENING = 1;
	private int STATE_CLOSING = 2;
	private int transitionState = 0;
	/**
	 * panelType selects the text and buttons drawn once a panel is fully open.
	 */
	private int PANEL_ABOUT = 0;
	private int PANEL_START_CONFIRM = 1;
	private int PANEL_HELP_TEXT = 2;
	private int PANEL_ERROR = 4;
	private int panelType = PANEL_ABOUT;
	/**
	 * Target panel size in pixels; during the animation the drawn size grows or shrinks by size /
	 * transitionSteps per step.
	 */
	private int panelWidth = 0;
	private int panelHeight = 0;
	/**
	 * The animation is finished when transitionStep reaches transitionSteps.
	 */
	private int transitionSteps = 0;
	private int transitionStep = 0;
	/**
	 * Moves one unit per transition step, up towards 4 while opening and down towards -1 while
	 * closing.
	 */
	private int selectorOffset = -1;
	/** An index representing the selected dialog button for Yes/No option. */
	private int choiceIndex = 0;
	/** An array containing modifiable rule names used for user display purposes. */
	public static final String[] ruleNames = {"Sound","In-Game Hints","Perfect Play Warning","Currency","Starting Cash","Rules Preset","No. of Decks","Double Down Rule","Dealer Insurance","Double on Split",
			   "Dealer Hits Soft 17","Dealer Peeks Hole Card","Split Aces","Hit on Split Aces","Re-Split Aces","Max Split Hands","Surrender","Deck Shuffling"};
	
	/** Copies the default rule values. */
	public BlackjackMenu (BlackjackGame host) {
		this.host = host;
		// Copies value by value, so later edits to ruleValues leave
		// BlackjackData.defaultRuleValues unchanged.
		for (int c = 0; c < ruleValues.length; c++) {
			ruleValues[c] = BlackjackData.defaultRuleValues[c];
		}
	}
	
	/** Loads the graphical assets used by the menu screens. */
	public void loadImages () {
		// paint draws these images in the rules screen and the help scroll bar, so loadImages must
		// run before either is shown.
		scrollerImage = Resources.loadImage("/scroller.png");
		upArrowImage = Resources.loadImage("/up_arrow.png");
		downArrowImage = Resources.loadImage("/down_arrow.png");
	}
	
	/** Deallocates the graphical assets that were loaded from loadImages. */
	public void releaseImages () {
		// After this, loadImages has to run again before the rules screen or a scrolling help
		// panel is painted.
		scrollerImage = null;
		upArrowImage = null;
		downArrowImage = null;
		System.gc();
	}
	
	/** Performs all non-graphical menu updates. */
	public void update (int delta) {
		Resources.tick();
		// One step per update; with transitionSteps set to 5, a panel takes five updates to open
		// or close.
		if (transitionStep < transitionSteps) {
			transitionStep++;
			if (transitionState == STATE_CLOSING) {
				if (selectorOffset > -1) {selectorOffset--;}
			} else {
				if (selectorOffset < 4) {selectorOffset++;}
			}
			// When closing ends, transitionState returns to 0 so keys reach the mode again; when
			// opening ends the state stays STATE_OPENING and the panel remains open.
			if (transitionStep == transitionSteps) {
				if (transitionState == STATE_CLOSING) {
					transitionState = 0;
					selectorOffset = -1;
				}
			}
		}
		// Held-key scrolling, with the same bounds as a single press.
		if (scrollDirection == 1) {
			if (scrollOffset + visibleLineCount < helpLines.length) {
				scrollOffset++;
			}
		} else if (scrollDirection == -1) {
			if (scrollOffset > 0) {
				scrollOffset--;
			}
		}
	}
	
	/** Renders all menu images in respect to the screen resolution. */
	public void paint (Graphics graphics, int screenWidth, int screenHeight) {
		// Nothing is drawn until Resources.titleImage has been loaded.
		if (Resources.titleImage == null) {return;}
		int x = 0;
		int y = 0;
		x = (screenWidth - Resources.titleImage.getWidth()) / 2;
		graphics.drawImage(Resources.titleImage, x, y, Graphics.LEFT | Graphics.TOP);
		// the screen content is hidden while a dialog panel is fully open
		boolean drawn = true;
		// The screen behind is still drawn while a panel animates; it is hidden only once the
		// animation has reached its last step.
		if (transitionState == STATE_OPENING || transitionState == STATE_CLOSING) {
			if (transitionStep >= transitionSteps) {
				drawn = false;
			}
		}
		if (mode == MODE_MENU && drawn) {
			y = 0;
			int transverse = 110;
			int spacing = 5;
			int vSpacing = 5;
			// Screens 260 pixels tall or less start the list at y 100 with tighter row spacing.
			if (screenHeight <= 260) {
				transverse = 100;
				vSpacing = 3;
				spacing = 6;
			}
			y = transverse;
			// One row per menu item plus padding, less one row for each entry hidden below.
			int height = spacing + BlackjackData.menuItems.length * (Resources.bodyFont.getHeight() + vSpacing) + spacing;
			if (!GmgConfig.gmgEnabled) {
				height = height - (Resources.bodyFont.getHeight() + vSpacing);
			}
			if (!host.game.canContinue()) {
				height = height - (Resources.bodyFont.getHeight() + vSpacing);
			}
			String label = "";
			y = y + spacing;
			for (int c = 0; c < BlackjackData.menuItems.length; c++) {
				label = BlackjackData.menuItems[c];
				// Slot 4 always shows GmgConfig.gmgLabel instead of its menuItems text. The slot is
				// skipped when the link is disabled, and slot 1 (Continue) is skipped when no saved
				// game can be continued.
				if (c == 4) {
					label = GmgConfig.gmgLabel;
				}
				if (c == 4 && !GmgConfig.gmgEnabled) {
					continue;
				} else if (c == 1 && !host.game.canContinue()) {
					continue;
				}
				// Centres the label horizontally; the shift right by one halves the remaining
				// width.
				x = (screenWidth - Resources.highlightFont.stringWidth(label)) >> 1;
				if (c == menuIndex) {
					// The selected entry is drawn twice, one pixel apart, to give it a shadow.
					Resources.highlightFont.drawString(graphics, label, x + 1, y + 1);
					Resources.highlightFont.drawString(graphics, label, x, y);
				} else {
					Resources.menuFont.drawString(graphics, label, x, y);
				}
				// Rows advance by the highlight font height even when the row used menuFont.
				y = y + Resources.highlightFont.getHeight() + vSpacing;
			}
			// Soft-key labels are drawn only when no panel is showing.
			if (transitionState == 0) {
				drawButton(graphics, BlackjackData.selectLabel, Resources.bodyFont);
			}
		} else if (mode == MODE_HELP && drawn) {
			y = 0;
			int transverse = 100;
			int spacing = 5;
			int vSpacing = 3;
			y = transverse;
			int height = spacing + BlackjackData.helpTitles.length * (Resources.bodyFont.getHeight() + vSpacing) + spacing;
			y = y + spacing;
			for (int c = 0; c < BlackjackData.helpTitles.length; c++) {
				x = (screenWidth - Resources.bodyFont.stringWidth(BlackjackData.helpTitles[c])) >> 1;
				if (c == helpIndex) {
					Resources.bodyFont.drawString(graphics, BlackjackData.helpTitles[c], x + 1, y + 1);
					Resources.bodyFont.drawString(graphics, BlackjackData.helpTitles[c], x, y);
				} else {
					Resources.plainFont.drawString(graphics, BlackjackData.helpTitles[c], x, y);
				}
				y = y + Resources.bodyFont.getHeight() + vSpacing;
			}
			if (transitionState == 0) {
				drawButton(graphics, BlackjackData.selectLabel, Resources.bodyFont);
				drawButtonRight(graphics, BlackjackData.backLabel, Resources.bodyFont);
			}
		} else if (mode == MODE_RULES && drawn) {
			y = 0;
			int transverse = 95;
			int spacing = 7;
			y = transverse;
			int vSpacing = 3;
			int hSpacing = 3;
			// Each separator is a white line with a black line one pixel below it; the up arrow
			// sits at the right end above the top separator.
			graphics.setColor(0xffffff);
			graphics.drawLine(15, y, 225, y);
			graphics.setColor(0x000000);
			graphics.drawLine(15, y + 1, 225, y + 1);
			graphics.drawImage(upArrowImage, 223 - upArrowImage.getWidth(), y - 2 - upArrowImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			y = y + vSpacing;
			// spacing (7) doubles as the row count here, so the window between the separators
			// holds seven rules.
			y = y + spacing * (Resources.bodyFont.getHeight() + hSpacing);
			y = y + vSpacing;
			graphics.setColor(0xffffff);
			graphics.drawLine(15, y, 225, y);
			graphics.setColor(0x000000);
			graphics.drawLine(15, y + 1, 225, y + 1);
			graphics.drawImage(downArrowImage, 223 - downArrowImage.getWidth(), y + 3, Graphics.LEFT | Graphics.TOP);
			// the selected rule is kept in the middle of the visible list
			y = transverse + vSpacing;
			// Starts (7 - 1) / 2 = 3 rows above ruleIndex so the selected rule is the fourth row;
			// for example ruleIndex 1 gives sIndex -2, which wraps to ruleOptions.length - 2.
			int sIndex = ruleIndex - ((spacing - 1) / 2);
			for (int count = 0; count < spacing; count++) {
				int c = sIndex;
				if (c < 0) {
					c = c + BlackjackData.ruleOptions.length;
				}
				// Each row shows the rule name and the option text for its current value.
				String def = ruleNames[c] + ": " + BlackjackData.ruleOptions[c][ruleValues[c]];
				// Starting Cash gets a currency prefix chosen by the Currency rule (index 3):
				// value 0 gives "$", value 1 the escaped symbol, any other value "#".
				if (c == 4) {
					String text = ruleNames[c] + ": ";
					if (ruleValues[3] == 0) {
						text = text + "$";
					} else if (ruleValues[3] == 1) {
						text = text + "\u00A3";
					} else {
						text = text + "#";
					}
					def = text + BlackjackData.ruleOptions[c][ruleValues[c]];
				}
				x = (screenWidth - Resources.bodyFont.stringWidth(def)) >> 1;
				if (c == ruleIndex) {
					Resources.bodyFont.drawString(graphics, def, x + 1, y + 1);
					Resources.bodyFont.drawString(graphics, def, x, y);
				} else {
					Resources.plainFont.drawString(graphics, def, x, y);
				}
				y = y + Resources.bodyFont.getHeight() + vSpacing;
				// Past the last rule the list wraps to index 0, so the seven-row window is
				// circular.
				sIndex++;
				if (sIndex >= BlackjackData.ruleOptions.length) {
					sIndex = sIndex - BlackjackData.ruleOptions.length;
				}
			}
			if (transitionState == 0) {
				drawButton(graphics, BlackjackData.applyLabel, Resources.bodyFont);
				drawButtonRight(graphics, BlackjackData.backLabel, Resources.bodyFont);
			}
		}
		// Any panel state tiles backgroundTile over the whole screen in 48 by 64 pixel steps,
		// except the help text panel.
		if (transitionState > 0) {
			if (panelType != PANEL_HELP_TEXT) {
				for (int ax = 0; ax < screenWidth; ax = ax + 48) {
					for (int ay = 0; ay < screenHeight; ay = ay + 64) {
						graphics.drawImage(Resources.backgroundTile, ax, ay, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
			// While animating, size is step * (panelWidth / transitionSteps) with integer
			// division: for width 200 and 5 steps, opening draws 0, 40, 80, 120, 160 and closing
			// draws 200, 160, 120, 80, 40.
			if (transitionStep < transitionSteps) {
				if (transitionState == STATE_OPENING) {
					DialogBox.draw(graphics, screenWidth >> 1, screenHeight >> 1, transitionStep * (panelWidth / transitionSteps), transitionStep * (panelHeight / transitionSteps), Graphics.HCENTER | Graphics.VCENTER, null);
				} else if (transitionState == STATE_CLOSING) {
					DialogBox.draw(graphics, screenWidth >> 1, screenHeight >> 1, (transitionSteps - transitionStep) * (panelWidth / transitionSteps), (transitionSteps - transitionStep) * (panelHeight / transitionSteps), Graphics.HCENTER | Graphics.VCENTER, null);
				}
			} else {
				// Fully open: the panel is drawn at full size, centred on the screen.
				x = (screenWidth - panelWidth) >> 1;
				y = (screenHeight - panelHeight) >> 1;
				DialogBox.draw(graphics, x, y, panelWidth, panelHeight, Graphics.LEFT | Graphics.TOP, null);
				String[] sText = null;
				if (panelType == PANEL_ABOUT) {
					// Text wraps to the panel width less a 16 pixel margin.
					sText = Resources.textFont.wrapText(BlackjackData.aboutText, panelWidth - 16);
					drawButtonRight(graphics, BlackjackData.okLabel, Resources.bodyFont);
				} else if (panelType == PANEL_ERROR) {
					sText = Resources.textFont.wrapText(GmgConfig.connectionErrorMessage, panelWidth - 16);
					drawButtonRight(graphics, BlackjackData.okLabel, Resources.bodyFont);
				} else if (panelType == PANEL_START_CONFIRM) {
					sText = Resources.textFont.wrapText("Are you sure you want to start a new game?\n\nYour current game progress will be lost.", panelWidth - 16);
					// The confirmation text is centred vertically and then raised 20 pixels,
					// leaving room for the Yes and No images 20 pixels below it.
					y = (screenHeight - (sText.length * Resources.textFont.getHeight())) >> 1;
					y = y - 20;
					for (int c = 0; c < sText.length; c++) {
						x = (screenWidth - Resources.textFont.stringWidth(sText[c])) >> 1;
						Resources.textFont.drawString(graphics, sText[c], x, y);
						y = y + Resources.textFont.getHeight();
					}
					y = y + 20;
					// The Yes and No images sit side by side, 10 pixels apart and centred on
					// Screen.screenWidth; choiceIndex picks which one is drawn selected.
					x = ((Screen.screenWidth - (2 * Resources.yesImage.getWidth()) - 10) / 2);
					graphics.drawImage((choiceIndex == 0) ? Resources.yesSelectedImage : Resources.yesImage, x, y, Graphics.LEFT | Graphics.TOP);
					graphics.drawImage((choiceIndex == 1) ? Resources.noSelectedImage : Resources.noImage, x + Resources.yesImage.getWidth() + 10, y, Graphics.LEFT | Graphics.TOP);
					drawButtonRight(graphics, BlackjackData.noLabel, Resources.bodyFont);
					drawButton(graphics, BlackjackData.yesLabel, Resources.bodyFont);
				} else if (panelType == PANEL_HELP_TEXT) {
					drawButtonRight(graphics, BlackjackData.backLabel, Resources.bodyFont);
				}
				// About and error text is centred vertically in the panel.
				if (panelType != PANEL_HELP_TEXT && panelType != PANEL_START_CONFIRM) {
					y = (screenHeight - (sText.length * Resources.textFont.getHeight())) >> 1;
					for (int c = 0; c < sText.length; c++) {
						x = (screenWidth - Resources.textFont.stringWidth(sText[c])) >> 1;
						Resources.textFont.drawString(graphics, sText[c], x, y);
						y = y + Resources.textFont.getHeight();
					}
				} else if (panelType == PANEL_HELP_TEXT) {
					// The title is centred 10 pixels below the panel top and the text is indented
					// 10 pixels from the panel edge.
					y = y + 10;
					int ax = x + 10;
					Resources.highlightFont.drawCentered(graphics, BlackjackData.helpTitles[helpIndex], getWidth(), y);
					y = y + Resources.highlightFont.getHeight() + 7;
					if (helpLines != null) {
						// Draws at most visibleLineCount lines starting at scrollOffset, stopping
						// early at the end of the article.
						for (int c = 0; c < visibleLineCount; c++) {
							if (c + scrollOffset >= helpLines.length) {break;}
							Resources.textFont.drawString(graphics, helpLines[c + scrollOffset], ax, y);
							y = y + Resources.textFont.getHeight();
						}
					}
					// scroll bar beside the help text
					if (helpLines.length > visibleLineCount) {
						int barHeight = Resources.textFont.getHeight() * visibleLineCount;
						// The bar starts level with the first text line: panel top plus 10, title
						// height and 7.
						int barY = ((screenHeight - panelHeight) >> 1) + 17 + Resources.highlightFont.getHeight();
						graphics.setColor(0xffffff);
						graphics.fillRect(x + panelWidth - 12, barY, 3, barHeight);
						graphics.setColor(0x000000);
						graphics.drawRect(x + panelWidth - 12, barY, 2, barHeight);
						// areaHeight is the distance the thumb can travel inside the bar.
						int areaHeight = barHeight - 3 - scrollerImage.getHeight();
						int areaOffset = areaHeight;
						// The thumb offset is scrollOffset / maxOffset of areaHeight, scaled by
						// 10000 to keep integer precision; for areaHeight 150, 40 lines and 13
						// visible, max is 27, 1500000 / 27 = 55555, and offset 9 gives 55555 * 9 /
						// 10000 = 49.
						areaOffset = (((areaOffset * 10000) / (helpLines.length - visibleLineCount)) * scrollOffset) / 10000;
						// On the last page the thumb is pinned to the bottom so rounding leaves no
						// gap.
						if ((helpLines.length - scrollOffset) <= visibleLineCount) {
							areaOffset = areaHeight;
						}
						graphics.drawImage(scrollerImage, x + panelWidth - 14, barY + 2 + areaOffset, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
		// The overlay is drawn last, above the menu and any panel.
		Resources.drawOverlay(graphics);
	}
	
	/** Intercepts user key press signals. Typically used for
	 * initiating navigation transitions between menu screens.
	 * Integer data is applied as follows:
	 * <p>
	 * key - Contains the integer value of the key code that was pressed.
	 * <p>
	 * gameAction - Contains the GameCanvas standardized code.
	 * <p>
	 * softKey - If the key is a soft menu key, this contains
	 * an integer code for indicating which menu key was pressed.
	 */
	public void handleKey (int key, int gameAction, int softKey) {
		if (transitionState == STATE_OPENING) {
			// While a panel is opening or open, soft keys 2 and 3 start its closing animation, and
			// no key reaches the mode underneath.
			if (softKey == 3 || softKey == 2) {
				transitionState = STATE_CLOSING;
				transitionStep = 0;
				transitionSteps = 5;
				return;
			} else if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
				// Left and right toggle between Yes and No; only the confirmation panel uses
				// choiceIndex.
				choiceIndex = (choiceIndex == 0) ? 1 : 0;
			} else if (gameAction == Canvas.FIRE || softKey == 1) {
				// Fire or soft key 1 acts only on the confirmation panel; on the other panels the
				// key is consumed without effect.
				if (panelType == PANEL_START_CONFIRM) {
					if (choiceIndex == 0) {
						// Choosing Yes drops the panel without a closing animation, before the new
						// game is started.
						transitionState = 0;
						selectorOffset = 4;
						host.startNewGame();
					} else {
						// Choosing No closes the panel with the normal five-step animation.
						transitionState = STATE_CLOSING;
						transitionStep = 0;
						transitionSteps = 5;
					}
				}
				return;
			}
			// Each up or down press moves the help text one line and sets scrollDirection, so
			// update keeps scrolling while the key is held.
			if (panelType == PANEL_HELP_TEXT) {
				if (gameAction == Canvas.UP) {
					if (scrollOffset > 0) {
						scrollOffset--;
					}
					scrollDirection = -1;
				} else if (gameAction == Canvas.DOWN) {
					if (scrollOffset + visibleLineCount < helpLines.length) {
						scrollOffset++;
					}
					scrollDirection = 1;
				}
			}
		} else if (mode == MODE_MENU) {
			// Soft key 1 acts like Fire, and soft key 2 does nothing on the main menu.
			if (softKey == 1) {
				selectMenuItem();
				return;
			} else if (softKey == 2) {
				return;
			} else if (gameAction == Canvas.UP) {
				// Without a saved game, the Continue entry (index 1) is skipped in both directions.
				if (menuIndex == 2 && !host.game.canContinue()) {
					menuIndex = 0;
				} else {
					// Moves with wrap-around, stepping over slot 4 when the link is disabled; for
					// example moving up from 5 lands on 4 and is moved on to 3.
					menuIndex = menuIndex == 0 ? BlackjackData.menuItems.length - 1 : menuIndex - 1;
					if (!GmgConfig.gmgEnabled && menuIndex == 4) {
						menuIndex = menuIndex - 1;
					}
				}
			} else if (gameAction == Canvas.DOWN) {
				// Without a saved game, moving down from New Game jumps straight to index 2.
				if (menuIndex == 0 && !host.game.canContinue()) {
					menuIndex = 2;
				} else {
					menuIndex = menuIndex == BlackjackData.menuItems.length - 1 ? 0 : menuIndex + 1;
					if (!GmgConfig.gmgEnabled && menuIndex == 4) {
						menuIndex = menuIndex + 1;
					}
				}
			} else if (gameAction == Canvas.FIRE) {
				selectMenuItem();
			}
		} else if (mode == MODE_HELP) {
			if (softKey == 1) {
				selectMenuItem();
				return;
			} else if (softKey == 2 || softKey == 3) {
				// Soft keys 2 and 3 return from the help list to the main menu.
				mode = MODE_MENU;
			} else if (gameAction == Canvas.UP) {
				// The help list wraps at both ends.
				helpIndex = helpIndex == 0 ? BlackjackData.helpTitles.length - 1 : helpIndex - 1;
			} else if (gameAction == Canvas.DOWN) {
				helpIndex = helpIndex == BlackjackData.helpTitles.length - 1 ? 0 : helpIndex + 1;
			} else if (gameAction == Canvas.FIRE) {
				selectMenuItem();
			}
		} else if (mode == MODE_RULES) {
			if (softKey == 1) {
				cycleRule(ruleIndex, true);
				return;
			} else if (softKey == 2 || softKey == 3) {
				// Leaving the rules screen applies and saves the settings at once, then shows a
				// message.
				mode = MODE_MENU;
				applyRules();
				saveRules();
				Resources.showMessage("Rules changes will take effect when a new game is started.");
			} else if (gameAction == Canvas.UP) {
				ruleIndex = ruleIndex == 0 ? ruleNames.length - 1 : ruleIndex - 1;
				// When Resources.isFullVersion() is false, the Sound rule (index 0) is skipped: up
				// from 1 wraps to the last rule and down from the last rule goes to 1.
				if (ruleIndex == 0 && !Resources.isFullVersion()) {
					ruleIndex = ruleNames.length - 1;
				}
			} else if (gameAction == Canvas.DOWN) {
				ruleIndex = ruleIndex == ruleNames.length - 1 ? 0 : ruleIndex + 1;
				if (ruleIndex == 0 && !Resources.isFullVersion()) {
					ruleIndex = 1;
				}
			} else if (gameAction == Canvas.LEFT) {
				// Left cycles the value backwards; right, Fire and soft key 1 cycle it forwards.
				cycleRule(ruleIndex, false);
			} else if (gameAction == Canvas.RIGHT) {
				cycleRule(ruleIndex, true);
			} else if (gameAction == Canvas.FIRE) {
				cycleRule(ruleIndex, true);
			}
		}
	}
	
	/** Intercepts user key release events. */
	public void onKeyReleased (int key, int gameAction, int softKey) {
		// Any release stops held scrolling; releasing up or down in the help panel also moves one
		// more line, so a single tap moves two lines.
		scrollDirection = 0;
		if (transitionState == STATE_OPENING && panelType == PANEL_HELP_TEXT) {
			if (gameAction == Canvas.UP) {
				if (scrollOffset > 0) {
					scrollOffset--;
				}
			} else if (gameAction == Canvas.DOWN) {
				if (scrollOffset + visibleLineCount < helpLines.length) {
					scrollOffset++;
				}
			}
		}
	}
	
	/** Executes the action that corresponds to the menu selection. */
	public void selectMenuItem () {
		if (mode == MODE_MENU) {
			if (menuIndex == 0) { //new game
				// With a saved game, New Game first asks for confirmation in a 200 by 170 panel
				// with Yes preselected; without one it starts at once.
				if (host.game.canContinue()) {
					transitionState = STATE_OPENING;
					panelType = PANEL_START_CONFIRM;
					transitionStep = 0;
					transitionSteps = 5;
					choiceIndex = 0;
					panelWidth = 200;
					panelHeight = 170;
				} else {
					host.startNewGame();
				}
			} else if (menuIndex == 1) { //continue
				host.resumeGame();
			} else if (menuIndex == 2) { //game options
				ruleIndex = 0;
				// When Resources.isFullVersion() is false, the rules screen opens on index 1
				// because Sound cannot be selected.
				if (!Resources.isFullVersion()) {
					ruleIndex = 1;
				}
				mode = MODE_RULES;
			} else if (menuIndex == 3) { //help
				helpIndex = 0;
				mode = MODE_HELP;
			} else if (menuIndex == 4) { //visit website
				try {
					// The game quits only if the platform asks for it and GmgConfig.ignoreExitRequest is
					// off. Any exception opens the error panel.
					if (host.midlet.platformRequest(GmgConfig.gmgUrl)) {
						if (!GmgConfig.ignoreExitRequest) {host.quitGame();}
					}
				} catch (Exception e) {
					transitionState = STATE_OPENING;
					panelType = PANEL_ERROR;
					transitionStep = 0;
					transitionSteps = 5;
					panelWidth = 200;
					panelHeight = 140;
				}
			} else if (menuIndex == 5) {
				// Index 5 opens the About panel.
				transitionState = STATE_OPENING;
				panelType = PANEL_ABOUT;
				transitionStep = 0;
				transitionSteps = 5;
				panelWidth = 200;
				panelHeight = 140;
			} else if (menuIndex == 6) { //exit
				host.quitGame();
			}
		} else if (mode == MODE_HELP) {
			// The help panel fills the screen less 8 pixels wide and 40 tall; visibleLineCount is
			// the number of text lines that fit after 20 pixels of padding, the title and a 7
			// pixel gap, e.g. height 320, title 16 and text 14 give (280 - 20 - 16 - 7) / 14 = 16.
			panelWidth = getWidth() - 8;
			panelHeight = getHeight() - 40;
			visibleLineCount = (panelHeight - 20 - Resources.highlightFont.getHeight() - 7) / Resources.textFont.getHeight();
			// Loads "/blackjack/help/help<helpIndex>.txt" through readResource and adds a trailing
			// newline before wrapping the text to the panel width less 30.
			String text = readResource("/help/help" + helpIndex + ".txt");
			text = text + "\n";
			helpLines = Resources.textFont.wrapText(text, panelWidth - 30);
			// Each article opens scrolled to the top with no held scroll.
			scrollOffset = 0;
			scrollDirection = 0;
			transitionState = STATE_OPENING;
			panelType = PANEL_HELP_TEXT;
			transitionStep = 0;
			transitionSteps = 5;
		}
	}
	
	/** Iterates the rule associated with the selected index. */
	public void cycleRule (int index, boolean upward) {
		if (upward) {
			// Values wrap at both ends: with 3 options, 2 upward becomes 0 and 0 downward becomes
			// 2.
			if (ruleValues[index] == BlackjackData.ruleOptions[index].length - 1) {
				ruleValues[index] = 0;
			} else {
				ruleValues[index] = ruleValues[index] + 1;
			}
		} else {
			if (ruleValues[index] == 0) {
				ruleValues[index] = BlackjackData.ruleOptions[index].length - 1;
			} else {
				ruleValues[index] = ruleValues[index] - 1;
			}
		}
		// a rules preset overwrites all rules that follow it
		if (index == 5) {
			// The chosen preset selects a row of presetTable whose columns 0 to 11 supply rules 6
			// to 17; later manual changes to those rules stay until the preset is cycled again.
			int aIndex = ruleValues[5];
			for (int c = 6; c < 18; c++) {
				ruleValues[c] = BlackjackData.presetTable[aIndex][c - 6];
			}
		}
	}
	
	/** Copies the selected rule values into the game settings. */
	public void applyRules () {
		// Rules stored as booleans are on for any value other than 0; the rest map the option
		// index through ruleTable[rule][value].
		Resources.soundEnabled = (ruleValues[0] != 0);
		Resources.soundMode = BlackjackData.ruleTable[0][ruleValues[0]];
		Resources.hintsEnabled = (ruleValues[1] != 0);
		Resources.perfectPlayWarning = (ruleValues[2] != 0);
		Resources.currency = BlackjackData.ruleTable[3][ruleValues[3]];
		Resources.startingCash = BlackjackData.ruleTable[4][ruleValues[4]];
		Resources.rulesPreset = BlackjackData.ruleTable[5][ruleValues[5]];
		Resources.deckCount = BlackjackData.ruleTable[6][ruleValues[6]];
		Resources.doubleDownRule = BlackjackData.ruleTable[7][ruleValues[7]];
		Resources.dealerInsurance = BlackjackData.ruleTable[8][ruleValues[8]];
		Resources.doubleOnSplit = (ruleValues[9] != 0);
		Resources.dealerHitsSoft17 = (ruleValues[10] != 0);
		Resources.dealerPeeksHoleCard = (ruleValues[11] != 0);
		Resources.splitAces = (ruleValues[12] != 0);
		Resources.hitOnSplitAces = (ruleValues[13] != 0);
		Resources.reSplitAces = (ruleValues[14] != 0);
		Resources.maxSplitHands = BlackjackData.ruleTable[15][ruleValues[15]];
		Resources.surrender = BlackjackData.ruleTable[16][ruleValues[16]];
		Resources.deckShuffling = BlackjackData.ruleTable[17][ruleValues[17]];
		// audioEnabled follows the Sound rule but is always forced off when
		// Resources.isFullVersion() is false.
		if (Resources.soundEnabled) {
			Resources.audioEnabled = true;
		} else {
			Resources.audioEnabled = false;
		}
		if (!Resources.isFullVersion()) {
			Resources.audioEnabled = false;
		}
	}
	
	/** Retrieves the user's rule settings from persistent storage and applies them. */
	public void loadRules () {
		try {
			// Without a saved record the current values, defaults at first, are applied unchanged;
			// an exception partway through leaves the values read so far in place and skips
			// applyRules, since the exception is swallowed.
			if (HighScoreStore.exists("bj_set")) {
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(HighScoreStore.load("bj_set")));
				for (int c = 0; c < ruleValues.length; c++) {
					ruleValues[c] = input.readInt();
				}
			}
			applyRules();
		} catch (Exception e) {}
	}
	
	/** Commits the user's rule settings to persistent storage. */
	public void saveRules () {
		try {
			// Writes each value as a 4-byte int in ruleValues order, the order loadRules reads
			// them back, so the record is 4 * ruleValues.length bytes; any failure is ignored.
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(output);
			for (int c = 0; c < ruleValues.length; c++) {
				dataOutput.writeInt(ruleValues[c]);
			}
			HighScoreStore.save(output.toByteArray(), "bj_set");
		} catch (Exception e) {}
	}
	
	/** Retrieves article text. */
	public String readResource (String filename) {
		// A null name gives an empty string.
		if (filename == null) {return "";}
		StringBuffer buffer = new StringBuffer();
		try {
			int lastChar;
			InputStream input = null;
			// The name is prefixed with "/blackjack"; a missing resource gives an empty string,
			// and each byte is appended as one char, so multi-byte characters are not decoded. On
			// an exception whatever was read so far is returned.
			if (!((input = getClass().getResourceAsStream("/blackjack" + filename)) == null)) {
				while ((lastChar = input.read()) != -1) {
					buffer.append((char)lastChar);
				}
				input.close();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return buffer.toString();
	}
}
