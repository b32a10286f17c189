/*
 * Runs the slots game's main menu: it draws a title over the background, then either the main item
 * list or the help topic list, and can lay a modal dialog over either (about, new-game
 * confirmation, help text, exit, connection error or machine-type chooser). Key and pointer
 * handlers move the cursors and call activateSelection, which opens a dialog by setting fadePhase,
 * screenMode, stepIndex, stepTotal and the dialog size. update advances those counters once per
 * tick, and paint reads them to grow, show or shrink the dialog frame. loadResources must run
 * before paint, because paint draws titleImage, the hand images and machineTypeLines. The sound
 * choice in selectedIndex is pushed into the shared Drawing sound fields by applyVolume and stored
 * under "slots_sound" by saveSettings and loadSettings.
 */
package net.ixtalio.casinopack.menu;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.common.Config;
import net.ixtalio.casinopack.common.DialogBox;
import net.ixtalio.casinopack.support.GmgConfig;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.slots.SlotsGame;

public class MenuScreen extends Screen {
   /**
    * Used to switch to the game screen, resume or leave, to query the casino view for a saved
    * game, and to reach the platform request for the extra link.
    */
   private SlotsGame controller;

   private Image titleImage;
   /**
    * Five fade-in overlay frames indexed by meshFrame 0..4; they are loaded only when
    * Config.noAlpha is false.
    */
   private Image[] meshImages;
   private int stateMenu;
   private int stateHelp;
   private int currentState;
   /**
    * Index into onOffOptions when Config.simpleSound is set, otherwise into soundOptions and
    * soundVolumes; it is also the value persisted by saveSettings.
    */
   private int selectedIndex;
   /**
    * Number of help lines shown at once; it also bounds scrollOffset and decides whether the
    * scrollbar is drawn.
    */
   private int visibleLines;
   /**
    * First help line drawn; update keeps it between 0 and helpLines.length - visibleLines.
    */
   private int scrollOffset;
   /**
    * -1, 0 or 1, set by UP/DOWN keys or a drag and cleared on any release; update moves
    * scrollOffset one line per tick in this direction.
    */
   private int scrollDirection;
   private String[] helpLines;
   /**
    * Index into mainMenuItems or mainMenuItemsWithMoreGames, depending on GmgConfig.gmgEnabled.
    */
   public int menuCursor;
   public int extraCursor;
   /**
    * Index into helpTopics; it also picks which help file activateSelection reads.
    */
   public int helpCursor;
   private int fadeIn;
   private int fadeOut;
   /**
    * 0 means no dialog, fadeIn (1) means the dialog is opening or fully open, and fadeOut (2)
    * means it is shrinking away.
    */
   private int fadePhase;
   private int modeAbout;
   private int modeNewGame;
   private int modeHelpText;
   private int modeExit;
   private int modeError;
   private int modeMachineType;
   private int screenMode;
   /**
    * Dialog size in pixels: 200x140 for every dialog except help text, which uses 220x230.
    */
   private int dialogWidth;
   private int dialogHeight;
   private int stepTotal;
   /**
    * Animation step; once it equals stepTotal the opening dialog is fully shown or the closing one
    * is gone.
    */
   private int stepIndex;
   /**
    * Current mesh overlay frame; -1 draws no mesh.
    */
   private int meshFrame;
   private Image handLeftImage;
   private Image handRightImage;
   /**
    * Extra outward shift of the two hand images in the machine-type dialog, bouncing between 0 and
    * 6.
    */
   private int arrowOffset;
   private boolean arrowExpanding;
   /**
    * Either 0 or 1; value 1 makes the chooser turn on Drawing.casinoMode.
    */
   private int machineType;
   private String[] machineTypeLines;
   /**
    * y of the press that started a drag inside the help dialog, or -1 when no such press is
    * active.
    */
   public int pressedY;

   /**
    * Only sets initial state; images and the machine description lines stay null until
    * loadResources runs.
    */
   public MenuScreen(SlotsGame controller) {
      this.meshImages = new Image[5];
      this.stateMenu = 0;
      this.stateHelp = 2;
      this.currentState = this.stateMenu;
      this.selectedIndex = 0;
      this.visibleLines = 14;
      this.scrollOffset = 0;
      this.scrollDirection = 0;
      this.helpLines = null;
      this.menuCursor = 0;
      this.extraCursor = 0;
      this.helpCursor = 0;
      this.fadeIn = 1;
      this.fadeOut = 2;
      this.fadePhase = 0;
      this.modeAbout = 0;
      this.modeNewGame = 1;
      this.modeHelpText = 2;
      this.modeExit = 3;
      this.modeError = 4;
      this.modeMachineType = 5;
      this.screenMode = this.modeAbout;
      this.dialogWidth = 0;
      this.dialogHeight = 0;
      this.stepTotal = 0;
      this.stepIndex = 0;
      this.meshFrame = -1;
      this.arrowOffset = 0;
      this.arrowExpanding = true;
      this.machineType = 0;
      this.pressedY = -1;
      this.controller = controller;
   }

   /**
    * Loads the images and wraps the description for the current machine type; with Config.noAlpha
    * the mesh frames are skipped and paint falls back to Drawing.overlayTile.
    */
   public void loadResources() {
      this.titleImage = Drawing.loadImage("/title.png");
      this.handLeftImage = Drawing.loadImage("/hand_small_left.png");
      this.handRightImage = Drawing.loadImage("/hand_small_right.png");
      if(!Config.noAlpha) {
         for(int i = 0; i < 5; ++i) {
            this.meshImages[i] = Drawing.loadAlphaImage("/mesh_alpha" + i + ".png");
         }
      }

      // Wrap width 160 matches the rewraps done when the machine type is toggled by key or tap.
      this.machineTypeLines = Drawing.smallFont.wrapText(MenuText.machineDescriptions[this.machineType], 160);
   }

   /**
    * Drops the images and wrapped lines so they can be collected; loadResources must run again
    * before this screen is painted.
    */
   public void releaseResources() {
      this.titleImage = null;
      this.machineTypeLines = null;
      this.handRightImage = null;
      this.handLeftImage = null;
      if(!Config.noAlpha) {
         for(int i = 0; i < 5; ++i) {
            this.meshImages[i] = null;
         }
      }

      System.gc();
   }

   /**
    * Called once per tick; advances the dialog animation, the help scrolling and the hand bounce
    * independently of each other.
    */
   public void update(int delta) {
      // Drives the dialog animation one step per tick. During fade-in the mesh frame climbs from
      // -1 to 4. During fade-out it falls back. With Config.noAnimation, stepIndex already equals
      // stepTotal, so the mesh frame is never advanced.
      if(this.stepIndex < this.stepTotal) {
         ++this.stepIndex;
         if(this.fadePhase == this.fadeOut) {
            if(this.meshFrame > -1) {
               --this.meshFrame;
            }
         } else if(this.meshFrame < 4) {
            ++this.meshFrame;
         }

         // After the last closing step the dialog is cleared, so paint stops drawing it and
         // handleKey routes keys back to the lists. Example: starting from frame 4, five steps
         // reach -1.
         if(this.stepIndex == this.stepTotal && this.fadePhase == this.fadeOut) {
            this.fadePhase = 0;
            this.meshFrame = -1;
         }
      }

      // Scrolling stops at either end. Example: 20 help lines with 14 visible lets scrollOffset
      // reach at most 6.
      if(this.scrollDirection == 1) {
         if(this.scrollOffset + this.visibleLines < this.helpLines.length) {
            ++this.scrollOffset;
         }
      } else if(this.scrollDirection == -1 && this.scrollOffset > 0) {
         --this.scrollOffset;
      }

      // Ping-pong count 0,1,...,6,5,...,0, so the hands complete one in-and-out cycle every 12
      // ticks.
      if(this.arrowExpanding) {
         ++this.arrowOffset;
         if(this.arrowOffset == 6) {
            this.arrowExpanding = false;
         }
      } else {
         --this.arrowOffset;
         if(this.arrowOffset == 0) {
            this.arrowExpanding = true;
         }
      }

   }

   /**
    * Draws in layers: background and title, then the menu or help list, then, when fadePhase is
    * nonzero, the overlay and the dialog on top.
    */
   public void paint(Graphics g, int width, int height) {
      g.drawImage(Drawing.background, 0, 0, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      int w;
      int startY;
      int startX;
      if(this.currentState == this.stateMenu) {
         w = 0;
         // Rows start at y=110 and advance by bold font height plus 5; handlePointerPressed
         // repeats this geometry to hit-test taps.
         startY = 110;
         String label;
         if(GmgConfig.gmgEnabled) {
            for(int i = 0; i < MenuText.mainMenuItemsWithMoreGames.length; ++i) {
               label = MenuText.mainMenuItemsWithMoreGames[i];
               // Row 2 shows the current sound setting after its label, and row 3 is replaced by
               // the configured link label.
               if(i == 2) {
                  if(Config.simpleSound) {
                     label = label + " " + MenuText.onOffOptions[this.selectedIndex];
                  } else {
                     label = label + " " + MenuText.soundOptions[this.selectedIndex];
                  }
               } else if(i == 3) {
                  label = GmgConfig.gmgLabel;
               }

               // Centres the text horizontally by halving the free width with >> 1.
               startX = (width - Drawing.boldFont.stringWidth(label)) >> 1;
               // The selected row is drawn twice in bold, the first copy one pixel down and right,
               // so it stands out from the plain-font rows.
               if(i == this.menuCursor) {
                  Drawing.boldFont.drawString(g, label, startX + 1, startY + 1);
                  Drawing.boldFont.drawString(g, label, startX, startY);
               } else {
                  Drawing.plainFont.drawString(g, label, startX, startY);
               }

               startY += Drawing.boldFont.getHeight() + 5;
            }
         } else {
            for(int i = 0; i < MenuText.mainMenuItems.length; ++i) {
               label = MenuText.mainMenuItems[i];
               if(i == 2) {
                  if(Config.simpleSound) {
                     label = label + " " + MenuText.onOffOptions[this.selectedIndex];
                  } else {
                     label = label + " " + MenuText.soundOptions[this.selectedIndex];
                  }
               }

               int itemX = (width - Drawing.boldFont.stringWidth(label)) >> 1;
               if(i == this.menuCursor) {
                  Drawing.boldFont.drawString(g, label, itemX + 1, startY + 1);
                  Drawing.boldFont.drawString(g, label, itemX, startY);
               } else {
                  Drawing.plainFont.drawString(g, label, itemX, startY);
               }

               startY += Drawing.boldFont.getHeight() + 5;
            }
         }

         // Soft-key labels belong to the list only when no dialog is up; a fully open dialog draws
         // its own labels.
         if(this.fadePhase == 0) {
            Drawing.drawSelectKey(g, MenuText.selectLabel);
         }
      } else if(this.currentState == this.stateHelp) {
         w = 0;
         startY = 110;

         for(int topic = 0; topic < MenuText.helpTopics.length; ++topic) {
            startX = (width - Drawing.boldFont.stringWidth(MenuText.helpTopics[topic])) >> 1;
            if(topic == this.helpCursor) {
               Drawing.boldFont.drawString(g, MenuText.helpTopics[topic], startX + 1, startY + 1);
               Drawing.boldFont.drawString(g, MenuText.helpTopics[topic], startX, startY);
            } else {
               Drawing.plainFont.drawString(g, MenuText.helpTopics[topic], startX, startY);
            }

            startY += Drawing.boldFont.getHeight() + 5;
         }

         if(this.fadePhase == 0) {
            Drawing.drawSelectKey(g, MenuText.selectLabel);
            Drawing.drawBackKey(g, MenuText.backLabel);
         }
      }

      // The overlay is tiled in 48x64 steps over the whole screen; with alpha it waits until
      // meshFrame reaches 0, without alpha the opaque tile appears at once.
      if(this.fadePhase > 0) {
         int tileY;
         if(!Config.noAlpha) {
            if(this.meshFrame >= 0) {
               for(w = 0; w < width; w += 48) {
                  for(tileY = 0; tileY < height; tileY += 64) {
                     g.drawImage(this.meshImages[this.meshFrame], w, tileY, Graphics.TOP | Graphics.LEFT);
                  }
               }
            }
         } else {
            for(w = 0; w < width; w += 48) {
               for(tileY = 0; tileY < height; tileY += 64) {
                  g.drawImage(Drawing.overlayTile, w, tileY, Graphics.TOP | Graphics.LEFT);
               }
            }
         }

         // During the grow or shrink animation only the empty frame is drawn, with no text or key
         // labels.
         if(this.stepIndex < this.stepTotal) {
            if(this.fadePhase == this.fadeIn) {
               // Opening animation grows the frame about the screen centre. Each step adds
               // dialogWidth/stepTotal. Example: 200/5 = 40 and
               // 140/5 = 28, so step 3 draws 120x84.
               DialogBox.draw(g, width >> 1, height >> 1, this.stepIndex * (this.dialogWidth / this.stepTotal), this.stepIndex * (this.dialogHeight / this.stepTotal), Graphics.HCENTER | Graphics.VCENTER, null);
            } else if(this.fadePhase == this.fadeOut) {
               // Closing mirrors opening. Example: for a 200x140 dialog, step 2 of 5 draws
               // (5-2)*40 by (5-2)*28 = 120x84.
               DialogBox.draw(g, width >> 1, height >> 1, (this.stepTotal - this.stepIndex) * (this.dialogWidth / this.stepTotal), (this.stepTotal - this.stepIndex) * (this.dialogHeight / this.stepTotal), Graphics.HCENTER | Graphics.VCENTER, null);
            }
         } else {
            // Once fully open, the dialog is drawn at its full size, centred via its top-left
            // corner.
            int dialogX = (width - this.dialogWidth) >> 1;
            int dialogY = (height - this.dialogHeight) >> 1;
            DialogBox.draw(g, dialogX, dialogY, this.dialogWidth, this.dialogHeight, Graphics.TOP | Graphics.LEFT, null);
            // lines stays null for the help-text and machine-type dialogs, which draw their own
            // content below; every other mode fills it for the centred-text branch.
            String[] lines = null;
            if(this.screenMode == this.modeAbout) {
               // The text is rewrapped on every paint, 16 px narrower than the dialog (184 px for
               // a 200 px dialog), leaving an 8 px margin on each side.
               lines = Drawing.smallFont.wrapText(MenuText.aboutText, this.dialogWidth - 16);
               Drawing.drawBackKey(g, MenuText.okLabel);
            } else if(this.screenMode == this.modeNewGame) {
               lines = Drawing.smallFont.wrapText("Start New Game?\n\nWarning: This will reset any winnings you have obtained in your current game.", this.dialogWidth - 16);
               Drawing.drawBackKey(g, MenuText.noLabel);
               Drawing.drawSelectKey(g, MenuText.yesLabel);
            } else if(this.screenMode == this.modeHelpText) {
               Drawing.drawBackKey(g, MenuText.backLabel);
            } else if(this.screenMode == this.modeExit) {
               lines = Drawing.smallFont.wrapText("Are you sure you want to exit?\n\nNote. Any bets still on the table (that cannot be removed) will be lost.", this.dialogWidth - 16);
               Drawing.drawBackKey(g, MenuText.noLabel);
               Drawing.drawSelectKey(g, MenuText.yesLabel);
            } else if(this.screenMode == this.modeError) {
               lines = Drawing.smallFont.wrapText("Sorry, there was a connection problem.\n\nPlease check your network settings or contact your service provider.", this.dialogWidth - 16);
               Drawing.drawBackKey(g, MenuText.okLabel);
            } else if(this.screenMode == this.modeMachineType) {
               Drawing.drawBackKey(g, MenuText.backLabel);
               Drawing.drawSelectKey(g, MenuText.continueLabel);
            }

            // Machine-type layout: a heading, then the machine name flanked by the two hands, then
            // its wrapped description, all centred on the screen.
            if(this.screenMode == this.modeMachineType) {
               startY = dialogY + 10;
               Drawing.smallFont.drawString(g, "Select Machine Type", (width - Drawing.smallFont.stringWidth("Select Machine Type")) / 2, startY);
               startY += Drawing.smallFont.getHeight() + 10;
               startX = (width - Drawing.boldFont.stringWidth(MenuText.machineTypeNames[this.machineType])) / 2;
               Drawing.boldFont.drawString(g, MenuText.machineTypeNames[this.machineType], startX, startY);
               // The left hand ends 10 + arrowOffset pixels before the name, and the right hand
               // starts the same distance after it, so both drift outward as arrowOffset grows to
               // 6.
               g.drawImage(this.handLeftImage, startX - this.handLeftImage.getWidth() - 10 - this.arrowOffset, startY + 1, Graphics.TOP | Graphics.LEFT);
               g.drawImage(this.handRightImage, startX + Drawing.boldFont.stringWidth(MenuText.machineTypeNames[this.machineType]) + 10 + this.arrowOffset, startY + 1, Graphics.TOP | Graphics.LEFT);
               startY += Drawing.boldFont.getHeight() + 10;

               for(w = 0; w < this.machineTypeLines.length; ++w) {
                  Drawing.smallFont.drawString(g, this.machineTypeLines[w], (width - Drawing.smallFont.stringWidth(this.machineTypeLines[w])) / 2, startY);
                  startY += Drawing.smallFont.getHeight();
               }
            } else if(this.screenMode == this.modeHelpText) {
               startY = dialogY + 10;
               startX = dialogX + 10;
               // The topic title is centred across the full screen width rather than within the
               // dialog.
               Drawing.boldFont.drawCentered(g, MenuText.helpTopics[this.helpCursor], this.getWidth(), startY);
               startY += Drawing.boldFont.getHeight() + 7;
               if(this.helpLines != null) {
                  // Draws at most visibleLines lines, starting at scrollOffset, and stops early at
                  // the end of the text.
                  for(w = 0; w < this.visibleLines && w + this.scrollOffset < this.helpLines.length; ++w) {
                     Drawing.smallFont.drawString(g, this.helpLines[w + this.scrollOffset], startX, startY);
                     startY += Drawing.smallFont.getHeight();
                  }
               }

               // A scrollbar appears only when the text is longer than the visible window; its
               // track is visibleLines small-font lines tall.
               if(this.helpLines.length > this.visibleLines) {
                  startY = Drawing.smallFont.getHeight() * this.visibleLines;
                  g.setColor(16777215);
                  g.fillRect(dialogX + this.dialogWidth - 12, dialogY + 17 + Drawing.boldFont.getHeight(), 3, startY);
                  g.setColor(0);
                  g.drawRect(dialogX + this.dialogWidth - 12, dialogY + 17 + Drawing.boldFont.getHeight(), 2, startY);
                  // The thumb's travel is the track height less 3 px and less the thumb's own
                  // height.
                  startY -= 3;
                  startY -= Drawing.scrollThumb.getHeight();
                  // scaled by 10000 to keep precision in integer arithmetic
                  w = startY * 10000 / (this.helpLines.length - this.visibleLines) * this.scrollOffset / 10000;
                  // On the last page the thumb is pinned to the end of its travel; otherwise it
                  // moves in proportion. Example: travel 150 with 20 lines, 14 visible and offset
                  // 3 gives 150*10000/6*3/10000 = 75.
                  if(this.helpLines.length - this.scrollOffset <= this.visibleLines) {
                     w = startY;
                  }

                  g.drawImage(Drawing.scrollThumb, dialogX + this.dialogWidth - 14, dialogY + 19 + Drawing.boldFont.getHeight() + w, Graphics.TOP | Graphics.LEFT);
               }
            } else {
               // Centres the wrapped message block vertically on the screen, then centres each
               // line horizontally.
               startY = (height - lines.length * Drawing.smallFont.getHeight()) >> 1;

               for(w = 0; w < lines.length; ++w) {
                  startX = (width - Drawing.smallFont.stringWidth(lines[w])) >> 1;
                  Drawing.smallFont.drawString(g, lines[w], startX, startY);
                  startY += Drawing.smallFont.getHeight();
               }
            }
         }
      }

   }

   /**
    * Releasing any key stops help scrolling that was started by holding UP or DOWN.
    */
   public void onKeyReleased(int keyCode, int gameAction, int softKey) {
      this.scrollDirection = 0;
   }

   /**
    * An opening or open dialog takes keys first, whatever the list state. While a dialog is
    * closing (fadeOut), keys already go to the menu or help list.
    */
   public void handleKey(int keyCode, int gameAction, int softKey) {
      if(this.fadePhase == this.fadeIn) {
         // softKey 2 closes the dialog. With Config.noAnimation it disappears at once instead of
         // shrinking over 5 steps.
         if(softKey == 2) {
            if(Config.noAnimation) {
               this.fadePhase = 0;
            } else {
               this.fadePhase = this.fadeOut;
               this.stepIndex = 0;
               this.stepTotal = 5;
            }
         } else if(softKey == 1) {
            // Confirming a new game goes straight into the machine-type dialog, restarting the
            // grow animation without a closing step.
            if(this.screenMode == this.modeNewGame) {
               this.fadePhase = this.fadeIn;
               this.screenMode = this.modeMachineType;
               this.stepIndex = 0;
               this.stepTotal = 5;
               this.dialogWidth = 200;
               this.dialogHeight = 140;
               if(Config.noAnimation) {
                  this.stepIndex = this.stepTotal;
               }
            } else if(this.screenMode == this.modeMachineType) {
               this.fadePhase = 0;
               // Machine type 1 (Casino) turns on casino mode through the shared
               // Drawing.casinoMode flag before the game screen opens.
               if(this.machineType == 1) {
                  Drawing.casinoMode = true;
               } else {
                  Drawing.casinoMode = false;
               }

               this.controller.showGame();
            } else if(this.screenMode == this.modeExit) {
               this.controller.leaveGame();
            }
         } else if(this.screenMode == this.modeHelpText) {
            if(gameAction == UP) {
               this.scrollDirection = -1;
            } else if(gameAction == DOWN) {
               this.scrollDirection = 1;
            }
         } else if(this.screenMode == this.modeMachineType) {
            // Either arrow flips between the two machine types and rewraps the matching
            // description.
            if(gameAction == LEFT || gameAction == RIGHT) {
               this.machineType = this.machineType == 0?1:0;
               this.machineTypeLines = Drawing.smallFont.wrapText(MenuText.machineDescriptions[this.machineType], 160);
            } else if(gameAction == FIRE) {
               this.fadePhase = 0;
               if(this.machineType == 1) {
                  Drawing.casinoMode = true;
               } else {
                  Drawing.casinoMode = false;
               }

               this.controller.showGame();
            }
         }
      } else if(this.currentState == this.stateMenu) {
         if(softKey == 1) {
            this.activateSelection();
         } else if(gameAction == UP) {
            // item 1 is skipped while it is unavailable
            if(this.menuCursor == 2 && !this.controller.casinoView.canContinue()) {
               this.menuCursor = 0;
            } else if(GmgConfig.gmgEnabled) {
               this.menuCursor = this.menuCursor == 0?MenuText.mainMenuItemsWithMoreGames.length - 1:this.menuCursor - 1;
            } else {
               this.menuCursor = this.menuCursor == 0?MenuText.mainMenuItems.length - 1:this.menuCursor - 1;
            }
         } else if(gameAction == DOWN) {
            // Moving down from item 0 jumps past item 1 when no game can be continued.
            if(this.menuCursor == 0 && !this.controller.casinoView.canContinue()) {
               this.menuCursor = 2;
            } else if(GmgConfig.gmgEnabled) {
               this.menuCursor = this.menuCursor == MenuText.mainMenuItemsWithMoreGames.length - 1?0:this.menuCursor + 1;
            } else {
               this.menuCursor = this.menuCursor == MenuText.mainMenuItems.length - 1?0:this.menuCursor + 1;
            }
         } else if(gameAction == LEFT) {
            // LEFT steps the sound option back, wrapping from 0 to the last option; RIGHT steps
            // forward through activateSelection's case 2.
            if(this.menuCursor == 2) {
               if(Config.simpleSound) {
                  if(this.selectedIndex == 0) {
                     this.selectedIndex = MenuText.onOffOptions.length - 1;
                  } else {
                     --this.selectedIndex;
                  }
               } else if(this.selectedIndex == 0) {
                  this.selectedIndex = MenuText.soundOptions.length - 1;
               } else {
                  --this.selectedIndex;
               }

               this.applyVolume();
            }
         } else if(gameAction == RIGHT) {
            if(this.menuCursor == 2) {
               this.activateSelection();
            }
         } else if(gameAction == FIRE) {
            this.activateSelection();
         }
      } else if(this.currentState == this.stateHelp) {
         // In the help list, softKey 2 returns to the main menu without any dialog.
         if(softKey == 1) {
            this.activateSelection();
         } else if(softKey == 2) {
            this.currentState = this.stateMenu;
         } else if(gameAction == UP) {
            this.helpCursor = this.helpCursor == 0?MenuText.helpTopics.length - 1:this.helpCursor - 1;
         } else if(gameAction == DOWN) {
            this.helpCursor = this.helpCursor == MenuText.helpTopics.length - 1?0:this.helpCursor + 1;
         } else if(gameAction == FIRE) {
            this.activateSelection();
         }
      }

   }

   /**
    * In the menu, it maps the cursor to an action; in the help list, it opens the help dialog for
    * the chosen topic.
    */
   public void activateSelection() {
      if(this.currentState == this.stateMenu) {
         int i = this.menuCursor;
         if(GmgConfig.gmgEnabled) {
            // With the link item present, index 3 opens the configured link. The ordinary items
            // keep their action numbers only after later indexes are reduced: 4 becomes 3 (help),
            // 5 becomes 4 (about) and 6 becomes 5 (exit).
            if(i == 3) {
               try {
                  // The game is left only when the platform asks for it and the config doesn't say
                  // to ignore that; any exception opens the connection error dialog instead.
                  if(this.controller.casinoPack.platformRequest(GmgConfig.gmgUrl) && !GmgConfig.ignoreExitRequest) {
                     this.controller.leaveGame();
                  }
               } catch (Exception ex) {
                  this.fadePhase = this.fadeIn;
                  this.screenMode = this.modeError;
                  this.stepIndex = 0;
                  this.stepTotal = 5;
                  this.dialogWidth = 200;
                  this.dialogHeight = 140;
                  if(Config.noAnimation) {
                     this.stepIndex = this.stepTotal;
                  }
               }

               return;
            }

            // the extra link item shifts the remaining items by one
            if(i > 3) {
               --i;
            }
         }

         switch(i) {
         case 0:
            // A game in progress needs confirmation before it is reset; otherwise the machine-type
            // chooser opens directly.
            if(this.controller.casinoView.hasGameInProgress()) {
               this.fadePhase = this.fadeIn;
               this.screenMode = this.modeNewGame;
               this.stepIndex = 0;
               this.stepTotal = 5;
               this.dialogWidth = 200;
               this.dialogHeight = 140;
               if(Config.noAnimation) {
                  this.stepIndex = this.stepTotal;
               }
            } else {
               this.fadePhase = this.fadeIn;
               this.screenMode = this.modeMachineType;
               this.stepIndex = 0;
               this.stepTotal = 5;
               this.dialogWidth = 200;
               this.dialogHeight = 140;
               if(Config.noAnimation) {
                  this.stepIndex = this.stepTotal;
               }
            }
            break;
         case 1:
            // Continue does nothing when there is no game to resume, which matches the cursor
            // skipping this row.
            if(this.controller.casinoView.canContinue()) {
               this.controller.resumeGame();
            }
            break;
         case 2:
            // Steps the sound option forward, wrapping from the last option back to 0, then
            // applies it immediately.
            if(Config.simpleSound) {
               if(this.selectedIndex == MenuText.onOffOptions.length - 1) {
                  this.selectedIndex = 0;
               } else {
                  ++this.selectedIndex;
               }
            } else if(this.selectedIndex == MenuText.soundOptions.length - 1) {
               this.selectedIndex = 0;
            } else {
               ++this.selectedIndex;
            }

            this.applyVolume();
            break;
         case 3:
            // Entering the help list always starts at its first topic.
            this.helpCursor = 0;
            this.currentState = this.stateHelp;
            break;
         case 4:
            this.fadePhase = this.fadeIn;
            this.screenMode = this.modeAbout;
            this.stepIndex = 0;
            this.stepTotal = 5;
            this.dialogWidth = 200;
            this.dialogHeight = 140;
            if(Config.noAnimation) {
               this.stepIndex = this.stepTotal;
            }
            break;
         case 5:
            this.controller.leaveGame();
            break;
         default:
            break;
         }
      } else if(this.currentState == this.stateHelp) {
         // The help dialog is larger, and its text is wrapped once here to 190 px. Example:
         // helpCursor 2 reads "/help/help2.txt", which readHelpText turns into
         // "/slots/help/help2.txt".
         this.dialogWidth = 220;
         this.dialogHeight = 230;
         String text = this.readHelpText("/help/help" + this.helpCursor + ".txt");
         this.helpLines = Drawing.smallFont.wrapText(text + "\n", this.dialogWidth - 30);
         this.scrollOffset = 0;
         this.scrollDirection = 0;
         this.fadePhase = this.fadeIn;
         this.screenMode = this.modeHelpText;
         this.stepIndex = 0;
         this.stepTotal = 5;
         if(Config.noAnimation) {
            this.stepIndex = this.stepTotal;
         }
      }

   }

   /**
    * With simple sound, index 0 turns sound on and any other index turns it off. Otherwise a zero
    * entry in soundVolumes mutes, leaving Drawing.volume unchanged, and a nonzero entry turns
    * sound on at that level.
    */
   public void applyVolume() {
      if(Config.simpleSound) {
         Drawing.soundOn = this.selectedIndex == 0;
      } else if(MenuText.soundVolumes[this.selectedIndex] == 0) {
         Drawing.soundOn = false;
      } else {
         Drawing.soundOn = true;
         Drawing.volume = MenuText.soundVolumes[this.selectedIndex];
         Drawing.setVolume(Drawing.volume);
      }

   }

   /**
    * Restores the stored sound index when one exists, then applies whichever index is current; any
    * failure is swallowed, leaving the defaults.
    */
   public void loadSettings() {
      try {
         if(net.ixtalio.casinopack.common.HighScoreStore.exists("slots_sound")) {
            this.selectedIndex = net.ixtalio.casinopack.common.HighScoreStore.toInt(net.ixtalio.casinopack.common.HighScoreStore.load("slots_sound"));
         }

         this.applyVolume();
      } catch (Exception ex) {
      }

   }

   /**
    * Persists only the sound index; a storage failure is ignored.
    */
   public void saveSettings() {
      try {
         net.ixtalio.casinopack.common.HighScoreStore.save(this.selectedIndex, "slots_sound");
      } catch (Exception ex) {
      }

   }

   /**
    * Reads a resource under the "/slots" prefix and returns its text, or "" for a null name or a
    * missing resource.
    */
   public String readHelpText(String file) {
      if(file == null) {
         return "";
      } else {
         StringBuffer text = new StringBuffer();

         try {
            InputStream in = null;
            if((in = this.getClass().getResourceAsStream("/slots" + file)) != null) {
               int input;
               // Each byte becomes one char (0-255), so multi-byte text encodings are not decoded.
               while((input = in.read()) != -1) {
                  text.append((char)input);
               }

               in.close();
            }
         } catch (Exception ex) {
            // On a read error the exception is printed and the text read so far is returned.
            System.out.println(ex.toString());
         }

         return text.toString();
      }
   }

   /**
    * In an open dialog, a tap in help text records the start of a drag, and a tap anywhere in the
    * machine-type chooser flips the type; other dialogs ignore taps. In the lists, a tap on the
    * selected row activates it and a tap on another row selects it.
    */
   public void handlePointerPressed(int x, int y) {
      if(this.fadePhase == this.fadeIn) {
         if(this.screenMode == this.modeHelpText) {
            this.pressedY = y;
         } else if(this.screenMode == this.modeMachineType) {
            this.machineType = this.machineType == 0?1:0;
            this.machineTypeLines = Drawing.smallFont.wrapText(MenuText.machineDescriptions[this.machineType], 160);
         }
      } else if(this.currentState == this.stateMenu) {
         int startY = 110;
         int margin = 5;

         for(int i = 0; i < (GmgConfig.gmgEnabled ? MenuText.mainMenuItemsWithMoreGames : MenuText.mainMenuItems).length; ++i) {
            // Rows are hit with a 5 px margin on each side, so neighbouring ranges overlap and the
            // earlier row wins. Example: with a 16 px font, row 0 covers 105..131 and row 1 covers
            // 126..152, so a tap at 128 goes to row 0.
            if(y >= startY - margin && y <= startY + Drawing.boldFont.getHeight() + margin) {
               if(i == this.menuCursor) {
                  this.activateSelection();
               } else if(i != 1 || this.controller.casinoView.canContinue()) {
                  this.menuCursor = i;
               }

               return;
            }

            startY += Drawing.boldFont.getHeight() + 5;
         }
      } else if(this.currentState == this.stateHelp) {
         int startY = 110;
         int margin = 5;

         for(int i = 0; i < MenuText.helpTopics.length; ++i) {
            if(y >= startY - margin && y <= startY + Drawing.boldFont.getHeight() + margin) {
               if(i == this.helpCursor) {
                  this.activateSelection();
               } else {
                  this.helpCursor = i;
               }

               return;
            }

            startY += Drawing.boldFont.getHeight() + 5;
         }
      }

   }

   /**
    * Any release ends scrolling and forgets the drag start, so a later drag needs a new press in
    * the help dialog.
    */
   public void onPointerReleased(int x, int y) {
      this.scrollDirection = 0;
      this.pressedY = -1;
   }

   /**
    * The drag is measured against the original press point, not the last move. More than 5 px
    * downward scrolls down, more than 5 px upward scrolls up, and within ±5 px the previous
    * direction is kept.
    */
   public void pointerDragged(int x, int y) {
      if(this.pressedY == -1) {
         return;
      }

      if(y - this.pressedY > 5) {
         this.scrollDirection = 1;
      } else if(y - this.pressedY < -5) {
         this.scrollDirection = -1;
      }
   }
}
