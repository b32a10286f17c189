/*
 * Runs the blackjack table screen. It keeps the real and displayed money amounts, per-hand
 * bookkeeping and a queue of animations, and turns key and pointer input into actions on a
 * GameEngine. A press stores pendingButton and the release runs it through performAction; most
 * actions queue animations. update() advances those animations every frame and passes each
 * finished one to onAnimationFinished, which moves the integer state on. Displayed bet, bankroll
 * and winnings count a step per frame towards the real values, and toByteArray and restoreState
 * write and read the whole state in one fixed order.
 */
package net.ixtalio.casinopack.blackjack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import net.ixtalio.casinopack.common.DialogBox;
import net.ixtalio.casinopack.common.HighScoreStore;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.blackjack.engine.Chips;
import net.ixtalio.casinopack.blackjack.engine.GameEngine;
import net.ixtalio.casinopack.blackjack.engine.Hand;
import net.ixtalio.casinopack.blackjack.engine.StatsPanel;
import net.ixtalio.casinopack.blackjack.engine.Strategy;

public class GameScreen extends Screen {
  
  public boolean autoPlay = false;
  public boolean musicOn = false;
  public boolean sfxOn = false;
  public boolean hintsEnabled = false;
  public boolean confirmMistakes = false; // Asks for confirmation when the chosen action is not the recommended one
  public boolean resumable = false; // Whether a saved game can be continued
  
  /**
   * Only read when a game begins in beginRound; setStartingBankroll picks it from a fixed list of
   * amounts.
   */
  public int startingBankroll = 100; // Starting bankroll
  public int currencyIndex = 0; // Index of the currency unit being displayed
  public String currencySymbol = "$"; // Currency symbol displayed on screen
  
  public BlackjackGame midlet = null; // Main midlet used to manipulate the application
  public StatsPanel statsPanel = null; // Link to the statistics panel
  public GameEngine table; // Actual blackjack game internals
  public BlackjackTableView tableView; // Draws the table with its cards, labels and buttons
  
  /**
   * Game phase that input handling and animation endings switch on: 0 betting, 1 opening deal and
   * the insurance, even money or surrender offers, 2 dealer revealing, 3 player choosing hit,
   * stand, double or split, 4 split in progress, 5 round settled, 6 cards being collected, 7 and 8
   * sliding between split hands during and after play, 9 pausing before sliding back.
   */
  public int state = 0; // Current state of the game
  
  /**
   * The per-hand stake; splitting and doubling each take another bet-sized amount from bankroll
   * rather than changing this value.
   */
  public Chips bet = new Chips(0); // Bet placed on the round
  public Chips displayedBet = new Chips(0); // Displayed bet, counted towards the actual bet
  public Chips bankroll = new Chips(startingBankroll); // Player's total funds
  public Chips displayedBankroll = new Chips(startingBankroll); // Displayed bankroll, counted towards the actual bankroll
  /**
   * handWinnings, displayedWinnings, handCardCounts, handLabels and the two decided-flag lists are
   * parallel lists indexed by hand number, each reset to a single entry at the start of a round.
   */
  public Vector handWinnings; // Result amount of each hand
  public Vector displayedWinnings; // Displayed result amount of each hand, counted towards handWinnings
  /**
   * Counts dealer cards only when their animation arrives, so it lags behind the engine while a
   * card is still moving.
   */
  public int cardsDealt = 0; // Number of cards dealt to the dealer
  public Vector handCardCounts; // Number of cards in each of the player's hands
  public Vector handInsuranceDecided; // Whether insurance has already been decided for each hand
  public Vector handSurrenderDecided; // Whether early surrender has already been decided for each hand
  public int currentHand = 0; // Index of the hand being played
  public int handCount = 0; // Total number of player hands
  public Vector handLabels; // Total counts for each hand of the player
  public String dealerLabel = ""; // Total count for the dealer
  public Vector animations; // Running animations
  public int waitFrames = 0;
  /**
   * Set when the last chip rack animation (index 4) finishes sliding in, and cleared when a new
   * round or deal starts.
   */
  public boolean roundOver = false;
  /**
   * Set to index + 1 as each chip rack animation finishes, so it reaches 5 when the rack is fully
   * in; dealing forces it to 5.
   */
  public int actionsTaken = 0;
  /**
   * Turns true when a banner slide animation (type 17) ends and is cleared whenever a new banner
   * slide is queued.
   */
  public boolean bannerShown = false;
  public boolean insuranceOffered = false; // Whether an insurance action is offered
  public boolean evenMoneyOffered = false; // Whether an even money action is offered
  public boolean dealerChecked = false; // Whether the dealer's hand has been checked for blackjack
  public boolean earlySurrenderOffered = false; // Whether an early surrender action is offered
  public boolean strategyOpen = false; // Whether the strategy table is presently open
  public boolean confirmOpen = false; // Whether the confirmation dialog is open
  /**
   * Set on press and consumed on release, so one press and release on a button runs its action
   * once.
   */
  public int pendingButton = -1; // Button pressed and waiting for release
  /**
   * -1 means keyboard focus is off; a pointer press sets it to -1, and the many "if(buttonFocus !=
   * -1)" moves keep it off until a key is used again.
   */
  public int buttonFocus = -1; // Button highlighted by key navigation
  /**
   * Remembered so the confirmation dialog can run the same button again with fromConfirm true.
   */
  public int confirmButton = -1; // Button waiting for confirmation
  public String statusText = "";
  public String messageText = "";
  public Vector menuItems = null; // Items of the actions menu
  public int menuIndex = 0; // Navigation index through the menu
  public boolean menuOpen = false; // If the actions menu is open
  private String popupTitle; // The heading of the centered popup
  private String[] popupLines; // The wrapped lines of the popup message
  private int popupScroll = 0; // The currently scrolled amount for the popup
  private int popupVisibleLines = 0; // The maximum visible lines for the popup
  private int popupScrollDir = 0; // Held scroll direction of the popup (0=stopped, 1=down, -1=up)
  private boolean popupOpen = false; // If a popup is being shown
  private int confirmSelection = 0; // The currently selected option ("Yes" or "No") of the confirmation dialog
  private int strategyScroll = 0; // Scrolled amount for the strategy table
  private int strategyScrollDir = 0; // Held scroll direction of the strategy table (0=stopped, 1=down, -1=up)
  private int strategyHeight = 0; // The height of the strategy table (determined when shown)
  /**
   * Recorded by drawConfirmDialog on each paint and read by handlePointerPressed, so taps are
   * tested against the positions last drawn.
   */
  private int confirmYesX = 0, confirmYesY = 0; // Location of the "Yes" confirmation dialog button
  private int confirmNoX = 0, confirmNoY = 0; // Location of the "No" confirmation dialog button 
  
  public static String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
  /**
   * Constructor requiring an instance to the game's main midlet
   */
  public GameScreen(BlackjackGame midlet)
  {    
    // Only creates the view, engine and empty lists; setStatsPanel must be called before
    // beginRound or setCurrency, both of which use statsPanel.
    this.midlet = midlet;
    tableView = new BlackjackTableView(this);
    table = new GameEngine();
    animations = new Vector();
    handCardCounts = new Vector();
    handInsuranceDecided = new Vector();
    handSurrenderDecided = new Vector();
    handWinnings = new Vector();
    displayedWinnings = new Vector();
    handLabels = new Vector();
  }

  public void onStart()
  {
    
  }
  
  public void onStop()
  {
    
  }
  
  /**
   * Begins a new game with a fresh bankroll.
   */
  public void beginRound()
  {
    // Unlike startNewHand, this also resets the statistics, the engine and the bankroll, clears
    // the bet and drops running animations, so it starts a whole new game.
    statsPanel.reset();
    
    handCardCounts.removeAllElements();
    handCardCounts.addElement(new Integer(0));
    handWinnings.removeAllElements();
    handWinnings.addElement(new Chips(0));
    displayedWinnings.removeAllElements();
    displayedWinnings.addElement(new Chips(0));
    handInsuranceDecided.removeAllElements();
    handInsuranceDecided.addElement(new Boolean(false));
    handSurrenderDecided.removeAllElements();
    handSurrenderDecided.addElement(new Boolean(false));
    currentHand = 0;
    handCount = 1;
    cardsDealt = 0;
    table.reset();
    bankroll.setWhole(startingBankroll);
    displayedBankroll.setWhole(startingBankroll);
    bet.setWhole(0);
    displayedBet.setWhole(0);
    earlySurrenderOffered = false;
    evenMoneyOffered = false;
    insuranceOffered = false;
    roundOver = false;
    state = 0;
    actionsTaken = 0;
    animations.removeAllElements();

    // Slide the chip rack in from the bottom of the screen
    for(int f = 0; f < 5; f++)
    {
      // Five chips each start 35 pixels below the bottom edge and rise to their rack slot, with
      // delays growing by 60 per chip; the finish of index 4, started last, sets roundOver.
      animations.addElement(new Animation(8, f, BlackjackTableView.actionX + (f * BlackjackTableView.actionSpacing), screenHeight + 35, BlackjackTableView.actionX + (f * BlackjackTableView.actionSpacing), BlackjackTableView.actionY, 6, (f * 60)));
    }
    
    bannerShown = false;
    // The banner slides in from off the left edge at x -110; bannerShown turns true when it
    // arrives.
    animations.addElement(new Animation(17, 0, -110, BlackjackTableView.bannerY, BlackjackTableView.bannerX, BlackjackTableView.bannerY, 15, 0));
    
    // Focus starts on the first chip button, slot 9, so keys can begin betting at once.
    buttonFocus = 9;
    // Marks the game as worth continuing from a save.
    resumable = true;
  }
  
  /**
   * Prepares the table for betting on the next round and takes the previous bet again
   */
  public void startNewHand()
  {
    // Called from onAnimationFinished once the last collect animation ends; it keeps bankroll and
    // statistics, does not clear animations, and takes the previous bet again.
    handCardCounts.removeAllElements();
    handCardCounts.addElement(new Integer(0));
    handLabels.removeAllElements();
    handLabels.addElement(new String(""));
    handWinnings.removeAllElements();
    handWinnings.addElement(new Chips(0));
    displayedWinnings.removeAllElements();
    displayedWinnings.addElement(new Chips(0));
    handInsuranceDecided.removeAllElements();
    handInsuranceDecided.addElement(new Boolean(false));
    handSurrenderDecided.removeAllElements();
    handSurrenderDecided.addElement(new Boolean(false));
    currentHand = 0;
    handCount = 1;
    cardsDealt = 0;
    roundOver = false;
    state = 0;
    earlySurrenderOffered = false;
    evenMoneyOffered = false;
    insuranceOffered = false;
    actionsTaken = 0;

    for(int f = 0; f < 5; f++)
    {
      animations.addElement(new Animation(8, f, BlackjackTableView.actionX + (f * BlackjackTableView.actionSpacing), screenHeight + 35, BlackjackTableView.actionX + (f * BlackjackTableView.actionSpacing), BlackjackTableView.actionY, 6, (f * 60)));
    }
    
    bannerShown = false;
    animations.addElement(new Animation(17, 0, -110, BlackjackTableView.bannerY, BlackjackTableView.bannerX, BlackjackTableView.bannerY, 15, 0));

    // Verify whether wager is available
    if(bankroll.isAtLeast(bet))
    {
      // Example: a bet of 50 with a bankroll of 30 cannot be covered, so the bet becomes 30 and
      // the bankroll 0; with an empty bankroll the bet becomes 0 and the deal button then refuses
      // to act because it needs a positive bet.
      bankroll.subtract(bet);
    }
    else
    {
      // Insufficient funds, bet as much as possible
      bet = new Chips(bankroll);
      bankroll = new Chips(0);
    }
    
    // Lets the engine get ready for the next round; the cards themselves come from table.deal in
    // beginRoundDeal.
    table.prepareRound();
  }
  
  /**
   * Copies the saved options from Resources; the starting bankroll only takes effect at the next
   * beginRound, and setCurrency needs statsPanel to be set already.
   */
  public void loadSettings()
  {
    setCurrency(Resources.currency);
    setStartingBankroll(Resources.startingCash);
    setHintsEnabled(Resources.hintsEnabled);
    setConfirmMistakes(Resources.perfectPlayWarning);
    setAutoPlay(Resources.autoPlaySetting);
  }
  
  /**
   * Applies the rule settings to the table
   */
  public void applyRules()
  {
    table.setRules(Resources.deckCount, Resources.dealerHitsSoft17, Resources.doubleDownRule, Resources.doubleOnSplit, Resources.splitAces, false, false, Resources.maxSplitHands, Resources.reSplitAces, Resources.hitOnSplitAces, Resources.surrender, Resources.dealerInsurance, Resources.dealerPeeksHoleCard, Resources.deckShuffling);
  }
  
  /**
   * Called when the player has chosen to deal with the current bet
   */
  public void beginRoundDeal()
  {
    // Snapping the displayed amounts to the real ones stops update() from counting them while the
    // cards are dealt.
    displayedBet.setTo(bet);
    displayedBankroll.setTo(bankroll);
    
    // Prepare initial information for a new starting hand
    handCardCounts.removeAllElements();
    handCardCounts.addElement(new Integer(0));
    handLabels.removeAllElements();
    handLabels.addElement(new String(""));
    handWinnings.removeAllElements();
    handWinnings.addElement(new Chips(0));
    displayedWinnings.removeAllElements();
    displayedWinnings.addElement(new Chips(0));
    handInsuranceDecided.removeAllElements();
    handInsuranceDecided.addElement(new Boolean(false));
    handSurrenderDecided.removeAllElements();
    handSurrenderDecided.addElement(new Boolean(false));
    // The lists are reset before dealing because the card animations queued below index into entry
    // 0 when they finish.
    table.deal(bet, bankroll);
    currentHand = 0;
    handCount = 1;
    cardsDealt = 0;
    dealerChecked = false;
    earlySurrenderOffered = false;
    state = 1;
    animations.removeAllElements();
    // The four opening cards alternate player, dealer, player, dealer with delays of 0, 400, 800
    // and 1200; types 0 and 1 add to the player's card count, 2 and 3 to cardsDealt, and the
    // finish of type 3 calls checkDealerOptions.
    animations.addElement(new Animation(0, 0, BlackjackTableView.shoeX, BlackjackTableView.shoeY, BlackjackTableView.handX, BlackjackTableView.handY, 20, 0)); // Player 1st card
    animations.addElement(new Animation(2, 0, BlackjackTableView.shoeX, BlackjackTableView.shoeY, BlackjackTableView.dealerX, BlackjackTableView.dealerY, 15, 400)); // Dealer 1st card
    animations.addElement(new Animation(1, 1, BlackjackTableView.shoeX, BlackjackTableView.shoeY, BlackjackTableView.secondCardX, BlackjackTableView.secondCardY, 20, 800)); // Player 2nd card
    animations.addElement(new Animation(3, 1, BlackjackTableView.shoeX, BlackjackTableView.shoeY, BlackjackTableView.dealerSecondX, BlackjackTableView.dealerSecondY, 15, 1200)); // Dealer 2nd card
    
    Resources.playSound("card_deal_2x2");
  }

  /**
   * Deals an additional card to the dealer (2) or to the current player hand (3) and starts its animation
   */
  public void dealCardToHand(int hand)
  {    
    // The engine takes the card at once, but the screen counts only rise when the animation ends,
    // so target positions use the counts of cards already arrived. Any value other than 2 or 3
    // does nothing.
    if(hand == 2)
    {
      table.dealToDealer();
      // The target steps right from the dealer's second card: with cardsDealt 2 the third card
      // lands one dealerCardSpacing to the right of dealerSecondX.
      animations.addElement(new Animation(5, table.getDealerHand().getLastCardIndex(), BlackjackTableView.shoeX, BlackjackTableView.shoeY, BlackjackTableView.dealerSecondX + ((cardsDealt - 1) * BlackjackTableView.dealerCardSpacing), BlackjackTableView.dealerSecondY, 15, 0));
      Resources.playSound("card_deal_1");
    }
    else if(hand == 3)
    {
      // Example: with 2 player cards already counted the new card lands at secondCardX +
      // cardSpacingX; its finish (type 4) checks for bust, 21 or a finished hand.
      table.hit(bankroll);
      animations.addElement(new Animation(4, table.getPlayerHand().getLastCardIndex(), BlackjackTableView.shoeX, BlackjackTableView.shoeY, BlackjackTableView.secondCardX + ((((Integer)handCardCounts.elementAt(currentHand)).intValue() - 1) * BlackjackTableView.cardSpacingX), BlackjackTableView.secondCardY, 20, 0));
      Resources.playSound("card_deal_1");
    }
  }
  
  /**
   * Starts revealing the dealer's hand
   */
  public void revealDealerHand()
  {
    // Clears the dealer label until the reveal ends; the finish of the type 6 animation runs the
    // same draw-or-settle step as each dealer hit.
    dealerLabel = "";
    animations.addElement(new Animation(6, 15, 0));
    waitFrames = 15;
    Resources.playSound("card_deal_1");
  }
  
  /**
   * Called after a hand is stood at or busted
   * Moves back to the previous split hand, or lets the dealer play
   */
  public void endHand()
  {
    // Split hands are played from the highest index down, so finishing any hand but hand 0 pauses
    // (state 9 and a type 16 animation) and then slides back one hand; finishing hand 0 hands play
    // to the dealer.
    if(currentHand > 0)
    {
      state = 9;
      
      // Short delay before sliding back to the previous hand
      animations.addElement(new Animation(16, 30, 0));
    }
    else
    {
      state = 2;
      revealDealerHand();
      
      // Keyboard focus moves to slot 4, the collect button used once the round is settled.
      if(buttonFocus != -1) buttonFocus = 4;
    }
  }
  
  /**
   * Splits the current hand into two hands.
   * Takes the extra bet from the bankroll, and updates the other state pointers
   */
  public void splitHand()
  {
    // Charges one more bet for the new hand; callers check canSplit and bankroll.isAtLeast(bet)
    // first. The current hand keeps its first card, and the new hand, placed at the next index,
    // takes the second.
    bankroll.subtract(bet);
    state = 4;
    
    // Focus on the split button moves to hit, since the new hand may not be splittable again.
    if(buttonFocus == 3) buttonFocus = 0;
    
    // Increase the number of hands
    handCardCounts.setElementAt(new Integer(1), currentHand);
    currentHand++;
    handCount++;
    handCardCounts.insertElementAt(new Integer(1), currentHand);
    handWinnings.insertElementAt(new Chips(0), currentHand);
    displayedWinnings.insertElementAt(new Chips(0), currentHand);
    handLabels.insertElementAt("", currentHand);
    handInsuranceDecided.insertElementAt(new Boolean(false), currentHand);
    
    // Apply table results
    table.split(bet, bankroll);
    
    // Update the hand labels on screen
    updateHandLabels();
    
    // Slide over the second card as a new hand
    animations.addElement(new Animation(13, 0, BlackjackTableView.handX, BlackjackTableView.handY, BlackjackTableView.handX - BlackjackTableView.handRowSpacing, BlackjackTableView.handY, 20, 0));
    // Only the finish of the index 1 slide moves on, dealing the new hand's second card as a type
    // 14 animation.
    animations.addElement(new Animation(13, 1, BlackjackTableView.secondCardX, BlackjackTableView.secondCardY, BlackjackTableView.handX, BlackjackTableView.handY, 20, 0));
  }
  
  /**
   * Slides all hands to show the previous (2) or next (5) hand
   */
  public void slideCards(int action)
  {
    // Refuses to move past either end; otherwise every card of every hand is animated by one
    // handRowSpacing, then currentHand changes and the engine is told which hand is active.
    if(action == 2)
    {
      // Scrolling must not continue if this is the first hand
      if(currentHand == 0) return;
    }
    else if(action == 5)
    {
      // Scrolling must not continue if this is the last hand
      if(currentHand == handCount - 1) return;
    }
    
    // Move the focus off a scroll button that will no longer be usable
    if(buttonFocus == 17)
    {
      // A focused arrow that will be unusable after the move hands focus to slot 4. Example:
      // leaving hand handCount-2 for the last hand leaves no next hand for slot 17.
      if(currentHand == (handCount - 2)) buttonFocus = 4;
    }
    else if(buttonFocus == 16)
    {
      if(currentHand == 1) buttonFocus = 4;
    }
    else
    {
      if(buttonFocus != -1) buttonFocus = 1;
    }
    
    // After settlement (state 5) the slide goes through state 8 back to 5; during play it goes
    // through state 7, whose end deals the shown hand's second card.
    if(state == 5)
    {
      state = 8;
    }
    else
    {
      state = 7;
    }
    
    // Each hand sits one handRowSpacing right of the one before, with the current hand at handX.
    // Example: currentHand 1 and spacing 100 put hand 0 at -100, hand 1 at 0 and hand 2 at +100.
    int horizontal = -(currentHand * BlackjackTableView.handRowSpacing);

    // Go through each hand
    for(int h = 0; h < handCount; h++)
    {
      int total = ((Integer)handCardCounts.elementAt(h)).intValue();
      
      // Move all cards of this hand
      for(int c = 0; c < total; c++)
      {
        int x1, y1, x2, y2;
        
        // Matches the card layout: the first card at handX/handY, the second at
        // secondCardX/secondCardY, and later cards stepping by cardSpacingX and cardSpacingY from
        // the second.
        if(c == 0)
        {
          x1 = BlackjackTableView.handX + horizontal;
          y1 = BlackjackTableView.handY;
        }
        else if(c == 1)
        {
          x1 = BlackjackTableView.secondCardX + horizontal;
          y1 = BlackjackTableView.secondCardY;
        }
        else
        {
          x1 = horizontal + BlackjackTableView.secondCardX + (BlackjackTableView.cardSpacingX * (c - 1));
          y1 = BlackjackTableView.secondCardY + (BlackjackTableView.cardSpacingY * (c - 1));
        }
        
        // Going to the previous hand (2) shifts every card right, going to the next shifts every
        // card left; the vertical position never changes.
        if(action == 2)
        {
          x2 = x1 + BlackjackTableView.handRowSpacing;
        }
        else
        {
          x2 = x1 - BlackjackTableView.handRowSpacing;
        }
        
        y2 = y1;
        
        // Type 15 animations carry both the hand and the card index; when the last of them ends,
        // onAnimationFinished moves the state on.
        animations.addElement(new Animation(15, h, c, x1, y1, x2, y2, 25, 0));
      }
      
      horizontal += BlackjackTableView.handRowSpacing;
    }
    
    // Finally, the current hand index is increased or decreased
    if(action == 2)
    {
      currentHand--;
    }
    else
    {
      currentHand++;
    }
    
    // The engine's active hand must follow currentHand so hits, stands and recommendations apply
    // to the hand on screen.
    table.selectHand(currentHand, bankroll);
  }
  
  /**
   * Draws the successive frame of the game onto the screen.
   */
  public void paint(Graphics g, int x, int y)
  {    
    // The table is always drawn; at most one overlay covers it, chosen in the order menu, popup,
    // confirmation, strategy table, and the soft key labels follow the overlay shown.
    tableView.paint(g, x, y);
    Resources.drawOverlay(g);
    
    if(menuOpen)
    {
      drawMenu(g);
      drawButton(g, BlackjackData.selectLabel, Resources.softkeyFont);
      drawButtonRight(g, BlackjackData.closeLabel, Resources.softkeyFont);
    }
    else if(popupOpen)
    {
       drawPopup(g);
       drawButtonRight(g, BlackjackData.backLabel, Resources.softkeyFont);
    }
    else if(confirmOpen)
    {
      drawConfirmDialog(g);
      drawButton(g, BlackjackData.yesLabel, Resources.softkeyFont);
      drawButtonRight(g, BlackjackData.noLabel, Resources.softkeyFont);
    }
    else if(strategyOpen)
    {
      drawStrategyTable(g);
      drawButtonRight(g, BlackjackData.backLabel, Resources.softkeyFont);
    }
    else
    {
      drawButton(g, BlackjackData.menuLabel, Resources.softkeyFont);
      drawButtonRight(g, BlackjackData.mainMenuLabel, Resources.softkeyFont);
    }
  }

  /**
   * Constructs the menu by adding the item names into the menu list.
   */
  public void buildMenu()
  {
    // The list is created on first use and rebuilt on every opening, because which items appear
    // depends on the current state; activateMenuItem matches the same label texts, so both must
    // change together.
    if(menuItems == null) menuItems = new Vector();
    menuItems.removeAllElements();
    
    if(canSurrender())
    {
      menuItems.addElement("Surrender");
    }
    
    menuItems.addElement("Strategy Table");
    
    if(isHintAvailable())
    {
      menuItems.addElement("Hint");
    }
    
    menuItems.addElement("Game Stats");
    menuItems.addElement("Return to Main Menu");
    
    menuIndex = 0;
    menuOpen = true;
  }
  
  /**
   * Draws the actions menu on screen.
   */
  public void drawMenu(Graphics g)
  {
    // Example of the size: 4 items with a 14 pixel shadow font are 30 pixels each, giving 4 × 30 +
    // 6 = 126 pixels, centred in a box 200 pixels wide.
    int width = 200;
    
    // Height of one item multiplied by number of items, plus border
    int itemHeight = Resources.shadowFont.getHeight() + 16;
    int height = (itemHeight * menuItems.size()) + 6;
    
    int x = (screenWidth - width) / 2;
    int y = (screenHeight - height) / 2;
    
    // The background tile is repeated in steps of 48 across and 64 down to cover the whole screen
    // under the overlay.
    for(int front = 0; front < getWidth(); front += 48)
    {
      for(int down = 0; down < getHeight(); down += 64)
      {
        g.drawImage(Resources.backgroundTile, front, down, Graphics.TOP | Graphics.LEFT);
      }
    }
    
    g.setColor(0x666666);
    g.fillRoundRect(x, y, width, height, 14, 14);
    g.setColor(0x333333);
    
    int drawY = y + 3;
    
    for(int i = 0; i < menuItems.size(); i++)
    {
      String item = (String)menuItems.elementAt(i);
      
      // The selected item gets a darker bar and the text font drawn over the shadow font offset by
      // one pixel; other items use the shadow font alone.
      if(i == menuIndex)
      {
        g.fillRoundRect(x + 3, drawY, width - 6, itemHeight, 14, 14);
        Resources.shadowFont.drawString(g, item, 1 + ((getWidth() - Resources.shadowFont.stringWidth(item)) / 2), drawY + 7 + 1);
        Resources.textFont.drawString(g, item, (getWidth() - Resources.textFont.stringWidth(item)) / 2, drawY + 7);
      }
      else
      {
        Resources.shadowFont.drawString(g, item, (getWidth() - Resources.shadowFont.stringWidth(item)) / 2, drawY + 7);
      }
      
      drawY += itemHeight;
    }
  }
  
  /**
   * Activates the current menu item
   */
  public void activateMenuItem()
  {
    // The menu closes before acting so the chosen item can open another overlay or leave the
    // screen.
    menuOpen = false;
    String item = (String)menuItems.elementAt(menuIndex);
    
    if(item.equals("Surrender"))
    {
      surrender();
    }
    else if(item.equals("Strategy Table"))
    {
      openStrategyTable();
    }
    else if(item.equals("Hint"))
    {
      String message = "";
      
      // Hint priority: the early surrender offer first, then insurance or even money, else the
      // engine's recommended action plus a rule of thumb.
      if(isEarlySurrenderOffered())
      {
        // 9 is the recommendation code that performAction maps to the surrender button, slot 14.
        if(getRecommendedAction() == 9)
        {
          message = "The recommended action is to Surrender\n\n" +
              "You have been offered early surrender, this is a highly beneficial rule for the player although rarely seen in real casinos.";
        }
        else
        {
          message = "The recommended action is to not surrender\n\n" +
              "You have been offered early surrender, this is a highly beneficial rule for the player although rarely seen in real casinos.";
        }
      }
      else if(isInsuranceOffered() || isEvenMoneyOffered())
      {
        message = "The recommended action is to not take insurance or even money\n\n" +
        	"In almost all circumstances it is a better not to take insurance (or even money). It only increases the house edge!";
      }
      else
      {
        message = "The recommended action is to " + getRecommendedActionName();
      
        // 4 is the code that performAction maps to the split button; the extra line appears only
        // when the first card is an ace or an eight.
        if(getRecommendedAction() == 4)
        {
          if(isAceOrEight())
          {
            message += "\n\nRemember, always split aces and eights!";
          }
        }
        else if(!isSoftHand())
        {
          // Reached only for hard hands. Example: hard 18 gets the 17-or-more line; hard 6 gets
          // the single deck line with one deck and the 4-to-8 line with more; hard 12 gets no
          // extra line.
          if(getTotal() >= 17)
          {
            message += "\n\nRemember, always stand on a hand with a hard total of 17 or more!";
          }
          else if(getTotal() >= 4 && getTotal() <= 7 && (GameEngine.decks == 1))
          {
            message += "\n\nRemember, in a single deck game, always hit on a hand with a hard total of 4 to 7!";
          }
          else if(getTotal() >= 4 && getTotal() <= 8 && (GameEngine.decks > 1))
          {
            message += "\n\nRemember, always hit on a hand with a hard total of 4 to 8!";
          }
        }
      }
      
      message += "\n\nYour strategy will change depending on the rules in play. Check out the strategy table for a detailed view of the best strategy for the current game.";
      
      showPopup(item, message);
    }
    else if(item.equals("Game Stats"))
    {
      showPopup(item, statsPanel.toString());
    }
    else if(item.equals("Return to Main Menu"))
    {
      midlet.showMainMenu();
    }
  }
  
  /**
   * Displays a popup with the given heading and message.
   */
  public void showPopup(String title, String message)
  {
    // The message is wrapped to 190 pixels and scrolling starts from the top.
    popupTitle = title;
    popupLines = Resources.textFont.wrapText(message, 190);
    
    popupScroll = 0;
    // The visible line count that follows is what fits in the popup body: screen height minus the
    // 40 pixel margin, a 3 pixel border, the title box, a 15 pixel text offset and 10 at the
    // bottom, divided by line height. Example: a 320 pixel screen with 14 pixel fonts gives (320 -
    // 40 - 3 - 30 - 15 - 10) / 14 = 15 lines.
    popupOpen = true;
    
    // Determine number of visible lines available during rendering
    popupVisibleLines = (screenHeight - 40 - 3 - (Resources.shadowFont.getHeight() + 16) - 15 - 10) / Resources.textFont.getHeight();
  }
  
  /**
   * Draws the popup on screen.
   */
  public void drawPopup(Graphics g)
  {
    // The popup is 220 wide and 40 shorter than the screen, with a title box whose height is the
    // shadow font plus 10 of padding and 6 of border, and a body box 3 pixels below it filling the
    // rest minus 9 pixels of borders.
    int width = 220;
    int height = screenHeight - 40;
    
    int x = (screenWidth - width) / 2;
    int y = (screenHeight - height) / 2;
    
    int titleHeight = Resources.shadowFont.getHeight() + 10 + 6;
    
    for(int front = 0; front < getWidth(); front += 48)
    {
      for(int down = 0; down < getHeight(); down += 64)
      {
        g.drawImage(Resources.backgroundTile, front, down, Graphics.TOP | Graphics.LEFT);
      }
    }
    
    g.setColor(0x666666);
    g.fillRoundRect(x, y, width, height, 14, 14);
    g.setColor(0x333333);
    
    // Draw a title box first
    g.fillRoundRect(x + 3, y + 3, width - 6, titleHeight, 14, 14);
    
    // Draw the main body
    g.fillRoundRect(x + 3, y + 3 + titleHeight + 3, width - 6, height - 9 - titleHeight, 14, 14);
    
    // Draw the title
    Resources.shadowFont.drawString(g, popupTitle, 1 + ((getWidth() - Resources.shadowFont.stringWidth(popupTitle)) / 2), y + 10 + 1);
    Resources.textFont.drawString(g, popupTitle, (getWidth() - Resources.textFont.stringWidth(popupTitle)) / 2, y + 10);
    
    // Draw the lines of text of the message
    int drawY = y + 3 + titleHeight + 15;
    
    // Draws popupVisibleLines rows starting at popupScroll; rows past the end of the text stay
    // blank but still advance.
    for(int i = 0; i < popupVisibleLines; i++)
    {
      if(popupScroll + i < popupLines.length)
      {
        String text = popupLines[popupScroll + i];
        Resources.textFont.drawString(g, text, x + 15, drawY);
      }
        
      drawY += Resources.textFont.getHeight();
    }
  }
  
  /**
   * Centres a 200 × 180 dialog and records where Yes and No were drawn for the pointer handler;
   * both buttons use the Yes image's size and sit 10 pixels apart.
   */
  public void drawConfirmDialog(Graphics g)
  {
    for(int front = 0; front < getWidth(); front += 48)
    {
      for(int down = 0; down < getHeight(); down += 64)
      {
        g.drawImage(Resources.backgroundTile, front, down, Graphics.TOP | Graphics.LEFT);
      }
    }
    
    int width = 200;
    int height = 180;
    
    int x = (screenWidth - width) / 2;
    int y = (screenHeight - height) / 2;
    
    DialogBox.draw(g, x, y, width, height, Graphics.TOP | Graphics.LEFT, null);
    
    // Draw the title
    Resources.titleFont.drawString(g, "Perfect Play", (getWidth() - Resources.titleFont.stringWidth("Perfect Play")) / 2, y + 15);
    
    // Draw the lines of text of the message
    String message = "The action you have chosen is not the best play for this hand.\n\n" +
	  "Are you sure you want to continue and take this action?";
    String[] lines = Resources.shadowFont.wrapText(message, width - 30);
    
    int drawY = y + 50;
    
    for(int i = 0; i < lines.length; i++)
    {
      int centralX = (screenWidth - Resources.shadowFont.stringWidth(lines[i])) / 2;
      Resources.shadowFont.drawString(g, lines[i], centralX, drawY);
      drawY += Resources.textFont.getHeight();
    }
    
    // Draw the yes/no buttons
    drawY += 10;
    int buttonX = (screenWidth - (2 * Resources.yesImage.getWidth()) - 10)/ 2;
    
    // These positions are rewritten on each paint, so a tap always meets the layout last drawn.
    confirmYesX = buttonX; confirmYesY = drawY;
    confirmNoX = buttonX + Resources.yesImage.getWidth() + 10; confirmNoY  = drawY;
    
    g.drawImage((confirmSelection == 0) ? Resources.yesSelectedImage : Resources.yesImage, buttonX, drawY, Graphics.TOP | Graphics.LEFT);
    
    buttonX += Resources.yesImage.getWidth() + 10;
    
    g.drawImage((confirmSelection == 1) ? Resources.noSelectedImage : Resources.noImage, buttonX, drawY, Graphics.TOP | Graphics.LEFT);
  }
  
  /**
   * Draws only the background when no strategy image is loaded. The dialog is 6 pixels wider and
   * 40 taller than the image, the same height openStrategyTable uses to limit scrolling, and its
   * top follows strategyScroll.
   */
  private void drawStrategyTable(Graphics g)
  {
    for(int front = 0; front < getWidth(); front += 48)
    {
      for(int down = 0; down < getHeight(); down += 64)
      {
        g.drawImage(Resources.backgroundTile, front, down, Graphics.TOP | Graphics.LEFT);
      }
    }
    
    // The highlight is drawn only when the engine has a recommendation and both cell coordinates
    // are set, as row then column.
    if(Strategy.strategyImage != null)
    {
      int x = (screenWidth - Strategy.strategyImage.getWidth()) / 2;
      int y = strategyScroll;
      
      DialogBox.draw(g, x - 3, y, Strategy.strategyImage.getWidth() + 6, Strategy.strategyImage.getHeight() + 40, Graphics.TOP | Graphics.LEFT, null);
      Resources.shadowFont.drawCentered(g, "Strategy Table", screenWidth, y + 8);
      g.drawImage(Strategy.strategyImage, x, y + 30, Graphics.LEFT | Graphics.TOP);
      
      // In the location of a recommended action, draw the highlighter
      if(table.recommendedAction != -1 && table.strategyCell[0] >= 0 && table.strategyCell[1] >= 0)
      {
        // Cells are 16 wide and 8 high after a 32 pixel left and 25 pixel top header. Example:
        // cell [2, 3] gives x + 80 and y + 71, and the sprite is drawn 3 pixels left and 4 up of
        // that.
        int highlightX = x + 32 + (table.strategyCell[1] * 16);
        int highlightY = y + 30 + 25 + (table.strategyCell[0] * 8);
        
        g.drawImage(Sprites.highlight, highlightX - 3, highlightY - 4, Graphics.LEFT | Graphics.TOP);
      }
      
      g.drawImage(Resources.footerImage, (screenWidth - Resources.footerImage.getWidth()) / 2, screenHeight - Resources.footerImage.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  /**
   * Rebuild the view of the table once returned from alternate screen
   */
  public void refresh()
  {
    Resources.reload();
  }
  
  /**
   * Called to perform the real time updates before the next frame is rendered.
   */
  public void update(int elapsedMs)
  {
    // Runs once per frame: advances held scrolling, moves each displayed amount one step towards
    // its real value, then advances animations; speeds are counted per call.
    Resources.tick();
    
    // Scrolling of pop ups
    if(popupOpen)
    {
      // Held down scrolls one line per frame until the last page; popupScroll stays between 0 and
      // lines minus visible.
      if(popupScrollDir > 0)
      {
        if(popupScroll < popupLines.length - popupVisibleLines)
        {
          popupScroll++;
        }
      }
      else if(popupScrollDir < 0)
      {
        if(popupScroll > 0)
        {
          popupScroll--;
        }
      }
    }
    
    if(strategyOpen)
    {
      // The table moves 10 pixels per frame. The lowest offset keeps the table's bottom 10 pixels
      // above the screen's: strategyHeight 440 on a 320 pixel screen gives at most -130.
      if(strategyScrollDir > 0)
      {
        strategyScroll -= 10;
        if(strategyScroll < -(strategyHeight - screenHeight + 10))
        {
          strategyScroll = -(strategyHeight - screenHeight + 10);
        }
      }
      else if(strategyScrollDir < 0)
      {
        strategyScroll += 10;
        // Scrolling up, any offset above 10 snaps back to 5.
        if(strategyScroll > 10)
        {
          strategyScroll = 5;
        }
      }
    }
    
    // Count the displayed bet towards the actual bet, largest steps first
    if(!displayedBet.isEqual(bet))
    {
      // The step follows the remaining whole difference: over 100 moves 100, over 10 moves 10,
      // over 0 moves 1, and cents alone are matched in one step. Example: 0 to 137 takes 100,
      // three steps of 10, then seven of 1; exactly 100 apart moves by tens and then by ones.
      if(bet.isGreaterThan(displayedBet))
      {
        Chips diff = Chips.difference(bet, displayedBet);
        
        if(diff.whole > 100)
        {
          displayedBet.addAmount(100, 0);
        }
        else if(diff.whole > 10)
        {
          displayedBet.addAmount(10, 0);
        }
        else if(diff.whole > 0)
        {
          displayedBet.addAmount(1, 0);
        }
        else
        {
          displayedBet.addAmount(0, diff.cents);
        }
      }
      else
      {
        Chips diff = Chips.difference(bet, displayedBet);
        
        if(diff.whole > 100)
        {
          displayedBet.subtractAmount(100, 0);
        }
        else if(diff.whole > 10)
        {
          displayedBet.subtractAmount(10, 0);
        }
        else if(diff.whole > 0)
        {
          displayedBet.subtractAmount(1, 0);
        }
        else
        {
          displayedBet.subtractAmount(0, diff.cents);
        }
      }
    }
    
    // Count the displayed bankroll towards the actual bankroll
    if(!displayedBankroll.isEqual(bankroll))
    {
      // The bankroll uses the same stepping, so payouts and charges visibly count.
      if(bankroll.isGreaterThan(displayedBankroll))
      {
        Chips diff = Chips.difference(bankroll, displayedBankroll);
        
        if(diff.whole > 100)
        {
          displayedBankroll.addAmount(100, 0);
        }
        else if(diff.whole > 10)
        {
          displayedBankroll.addAmount(10, 0);
        }
        else if(diff.whole > 0)
        {
          displayedBankroll.addAmount(1, 0);
        }
        else
        {
          displayedBankroll.addAmount(0, diff.cents);
        }
      }
      else
      {
        Chips diff = Chips.difference(bankroll, displayedBankroll);
        
        if(diff.whole > 100)
        {
          displayedBankroll.subtractAmount(100, 0);
        }
        else if(diff.whole > 10)
        {
          displayedBankroll.subtractAmount(10, 0);
        }
        else if(diff.whole > 0)
        {
          displayedBankroll.subtractAmount(1, 0);
        }
        else
        {
          displayedBankroll.subtractAmount(0, diff.cents);
        }
      }
    }
      
    // Count the displayed result of each hand towards its actual result
    for(int w = 0; w < handWinnings.size(); w++)
    {
      // Each hand's shown result is counted separately towards its real result; settleRound resets
      // it to 0 so the result counts up from zero.
      Chips shown = (Chips)displayedWinnings.elementAt(w);
      Chips winnings = (Chips)handWinnings.elementAt(w);
      
      if(!shown.isEqual(winnings))
      {
        if(winnings.isGreaterThan(shown))
        {
          Chips diff = Chips.difference(winnings, shown);
          
          if(diff.whole > 100)
          {
            shown.addAmount(100, 0);
          }
          else if(diff.whole > 10)
          {
            shown.addAmount(10, 0);
          }
          else if(diff.whole > 0)
          {
            shown.addAmount(1, 0);
          }
          else
          {
            shown.addAmount(0, diff.cents);
          }
        }
        else
        {
          Chips diff = Chips.difference(winnings, shown);
          
          if(diff.whole > 100)
          {
            shown.subtractAmount(100, 0);
          }
          else if(diff.whole > 10)
          {
            shown.subtractAmount(10, 0);
          }
          else if(diff.whole > 0)
          {
            shown.subtractAmount(1, 0);
          }
          else
          {
            shown.subtractAmount(0, diff.cents);
          }
        }
      }
    }
    
    // Advance all animations and handle those that have finished
    Animation anim = null;
    // The size is read on every pass, so animations added by onAnimationFinished advance in the
    // same frame. A finished one is removed before its handler runs, letting the handler's
    // animations.isEmpty() checks tell whether it was the last; f-- keeps the next element from
    // being skipped.
    for(int f = 0; f < animations.size(); f++)
    {
      anim = (Animation)animations.elementAt(f);
      
      if(!anim.update())
      {
        animations.removeElementAt(f);
        f--;
        onAnimationFinished(anim);
      }
    }
  }
  
  /**
   * First counts any card that has just arrived, then continues the game flow for that animation
   * type.
   */
  private void onAnimationFinished(Animation anim)
  {
    System.out.println(anim.toString() + " finished!");
    
    int action = anim.type;
    int index = anim.index;
    // Player card arrivals (types 0, 1, 4 and 14) always count towards currentHand, dealer
    // arrivals (2, 3 and 5) towards cardsDealt.
    int total = ((Integer)handCardCounts.elementAt(currentHand)).intValue();
    
    // Count the card that has just arrived
    switch(action)
    {
      case 0:
        total++;
        handCardCounts.setElementAt(new Integer(total), currentHand);
      break;

      case 1:
        total++;
        handCardCounts.setElementAt(new Integer(total), currentHand);
      break;
      
      case 2:
        cardsDealt++;
      break;
      
      case 3:
        cardsDealt++;
      break;
      
      case 4:
        total++;
        handCardCounts.setElementAt(new Integer(total), currentHand);
      break;
      
      case 5:
        cardsDealt++;
      break;
      
      case 14:
        total++;
        handCardCounts.setElementAt(new Integer(total), currentHand);
      break;
    }
    
    // Checked against the current hand's count, so dealer arrivals also refresh the labels once
    // the player holds two cards.
    if(total >= 2) updateHandLabels();
    
    if(action == 3)
    {
      // Opening deal is complete
      checkDealerOptions();
    }
    else if(action == 14)
    {
      // Second card of a split hand has arrived
      int cardValue = table.getDealerHand().getCard(1).getValue();
      boolean insuranceDecided = ((Boolean)handInsuranceDecided.elementAt(currentHand)).booleanValue();
      
      // The dealer's card at index 1 is the one the offers are based on; with an ace (value 1)
      // showing and no peek rule, each split hand that has not answered yet may be offered
      // insurance.
      if(cardValue == 1 && !GameEngine.dealerPeeks)
      {
        // Insurance costs half of the bet
        Chips bet = new Chips(this.bet);
        bet.halve();
        
        // Offered only when the rules allow insurance, this hand has not answered and the bankroll
        // covers half the bet; focus goes to slot 7, the take-insurance button.
        if(GameEngine.insuranceRule > 0 && !insuranceDecided && bankroll.isAtLeast(bet))
        {
          insuranceOffered = true;
          if(buttonFocus != -1) buttonFocus = 7;
        }
        else
        {
          if(table.getPlayerHand().isPlayable())
          {
            // A split hand reaching 21 is still played on; an unsplit 21 ends at once.
            if((table.getPlayerHand().getTotal() == 21) && !table.getPlayerHand().isSplit())
            {
              endHand();
            }
            else
            {
              state = 3;
            }
          }
          else
          {
            endHand();
          }
        }
      }
      else
      {
        if(table.getPlayerHand().isPlayable())
        {
          if((table.getPlayerHand().getTotal() == 21) && !table.getPlayerHand().isSplit())
          {
            endHand();
          }
          else
          {
            state = 3;
          }
        }
        else
        {
          endHand();
        }
      }
    }
    else if(action == 5 || action == 6)
    {
      // Both the reveal (type 6) and each dealer hit (type 5) end here: the dealer draws one
      // animated card at a time while the engine requires it, then the round settles in state 5.
      updateDealerLabel();
      
      // Deal to the dealer as long as he must draw
      if(table.dealerMustDraw())
      {
        dealCardToHand(2);
      }
      else
      {
        state = 5;
        settleRound();
      }
    }
    else if(action == 4)
    {
      // After a player hit, a bust, blackjack or total of 21 ends the hand, as does a hand the
      // engine reports as finished.
      if(table.getPlayerHand().isBust())
      {
        endHand();
      }
      else if(table.getPlayerHand().isBlackjack() || table.getPlayerHand().getTotal() == 21)
      {
        endHand();
      }
      else
      {
        if(action == 4 && table.getPlayerHand().isFinished())
        {
          endHand();
        }
      }
    }
    else if(action == 8)
    {
      // The chip rack animations start in index order, so index 4 ends last, making actionsTaken 5
      // and roundOver true once the rack is fully in.
      actionsTaken = index + 1;
      if(actionsTaken == 5)
      {
        roundOver = true;
      }
    }
    else if(action == 17)
    {
      bannerShown = true;
    }
    else if(action == 12 || action == 11)
    {
      // All cards have been collected
      if(animations.isEmpty())
      {
        // Types 11 and 12 move cards back to the shoe; only when the last of them ends does the
        // next round start.
        startNewHand();
      }
    }
    else if(action == 13)
    {
      // Two slides run for a split; acting only on index 1 stops the second card being dealt
      // twice.
      if(anim.index == 1)
      {
        // Split is in place, deal the second card of the new hand
        state = 1;
        animations.addElement(new Animation(14, 1, BlackjackTableView.shoeX, BlackjackTableView.shoeY, BlackjackTableView.secondCardX, BlackjackTableView.secondCardY, 15, 0));
        Resources.playSound("card_deal_1");
      }
    }
    else if(action == 15)
    {
      // When the last slide between hands ends: during play (state 7) the newly shown hand gets
      // its second card, after settlement (state 8) the state returns to 5.
      if(animations.isEmpty())
      {
        if(state == 7)
        {
          state = 1;
          animations.addElement(new Animation(14, 1, BlackjackTableView.shoeX, BlackjackTableView.shoeY, BlackjackTableView.secondCardX, BlackjackTableView.secondCardY, 15, 0));
          Resources.playSound("card_deal_1");
        }
        else if(state == 8)
        {
          state = 5;
        }
      }
    }
    else if(action == 16)
    {
      // The pause queued by endHand is over, so slide back to the previous hand.
      slideCards(2);
    }
  }
  
  /**
   * Called once the opening cards are dealt; offers even money, early surrender or insurance where the rules allow.
   */
  public void checkDealerOptions()
  {
    // Card index 1 decides which options appear and card 0 is checked for blackjack, using values
    // 10 and 1 (the ace, shown as 1/11 in labels). Each offer is made at most once per hand
    // because the decided flags are set when answered; declining surrender calls this again to
    // reach insurance or the peek.
    int d1 = table.getDealerHand().getCard(0).getValue();
    int d2 = table.getDealerHand().getCard(1).getValue();
    boolean insuranceDecided = ((Boolean)handInsuranceDecided.elementAt(currentHand)).booleanValue();
    boolean surrenderDecided = ((Boolean)handSurrenderDecided.elementAt(currentHand)).booleanValue();
    
    // No peek is needed unless the card is 10 or an ace, so the dealer counts as checked at once,
    // which canSurrender needs under rule 2.
    if(d2 != 10 && d2 != 1)
    {
      dealerChecked = true;
    }
    
    // A player blackjack is offered only even money, under insurance rule 2 with an ace showing;
    // otherwise the hand ends straight away.
    if(table.getPlayerHand().isBlackjack())
    {
      if(GameEngine.insuranceRule == 2 && d2 == 1)
      {
        evenMoneyOffered = true;
        if(buttonFocus != -1) buttonFocus = 18;
      }
      else
      {
        endHand();
      }
    }
    else if(d2 == 1)
    {
      if(!table.getPlayerHand().isBlackjack())
      {
        // Insurance costs half of the bet
        Chips bet = new Chips(this.bet);
        bet.halve();
        
        // Early surrender (rule 1) comes before insurance; whichever offer is made moves keyboard
        // focus to its accept button.
        if(GameEngine.surrenderRule == 1 && !surrenderDecided)
        {
          earlySurrenderOffered = true;
          if(buttonFocus != -1) buttonFocus = 14;
          System.out.println("Early surrender offered");
        }
        else if(GameEngine.insuranceRule > 0 && !insuranceDecided && bankroll.isAtLeast(bet))
        {
          insuranceOffered = true;
          if(buttonFocus != -1) buttonFocus = 7;
          System.out.println("Insurance offered");
        }
        else if(GameEngine.dealerPeeks)
        {
          // With peeking the hole card is checked: card 0 worth 10 beside the ace is blackjack and
          // ends the hand, otherwise play moves to state 3; the type 7 animation runs alongside.
          dealerChecked = true;
          
          animations.addElement(new Animation(7, 30, 0));
          
          // If the dealer has a blackjack the hand is over
          if(d1 == 10)
          {
            endHand();
          }
          else
          {
            state = 3;
          }
        }
        else
        {
          state = 3;
        }
      }
      else
      {
        state = 3;
      }
    }
    else if(d2 == 10)
    {
      // The same choices with a 10 showing, minus insurance; here card 0 being an ace means dealer
      // blackjack.
      if(GameEngine.surrenderRule == 1 && !surrenderDecided)
      {
        earlySurrenderOffered = true;
        if(buttonFocus != -1) buttonFocus = 14;
        System.out.println("Early surrender offered");
      }
      else if(GameEngine.dealerPeeks)
      {
        dealerChecked = true;
        
        animations.addElement(new Animation(7, 30, 0));
        
        // If the dealer has a blackjack the hand is over
        if(d1 == 1)
        {
          endHand();
        }
        else
        {
          state = 3;
        }
      }
      else
      {
        state = 3;
      }
    }
    else
    {
      state = 3;
    }
  }
  
  /**
   * A key has been pressed.
   * @param keyCode raw key code
   * @param gameAction game action of the key
   * @param softKey soft key number (1 = left, 2 or 3 = back)
   */
  public void handleKey(int keyCode, int gameAction, int softKey)
  {
    // Open overlays take every key first, in the order menu, popup, strategy table, confirmation,
    // each returning early; only then do soft keys and per-state navigation apply. FIRE only
    // stores pendingButton, and the action runs on release. Key code -8 is ignored here and on
    // release.
    if(keyCode == -8)
    {
      return;
    }
    
    if(menuOpen)
    {
      if(gameAction == Canvas.UP)
      {
        // Up and down wrap around the ends of the menu.
        menuIndex = (menuIndex == 0) ? menuItems.size() - 1 : menuIndex - 1;
      }
      else if(gameAction == Canvas.DOWN)
      {
        menuIndex = (menuIndex == (menuItems.size() - 1)) ? 0 : menuIndex + 1;
      }
      else if(gameAction == Canvas.FIRE || softKey == 1)
      {
        activateMenuItem();
      }
      else if(softKey == 2 || softKey == 3)
      {
        menuOpen = false;
      }
      
      return;
    }
    
    if(popupOpen)
    {
      if(softKey == 2 || softKey == 3)
      {
        popupOpen = false;
      }
      else if(gameAction == Canvas.UP)
      {
        // Up and down only set a held direction; update() scrolls each frame and onKeyReleased
        // stops it.
        popupScrollDir = -1;
      }
      else if(gameAction == Canvas.DOWN)
      {
        popupScrollDir = 1;
      }
      
      return;
    }
    
    if(strategyOpen)
    {
      if(softKey == 2 || softKey == 3)
      {
        strategyOpen = false;
      }
      else if(gameAction == Canvas.UP)
      {
        strategyScrollDir = -1;
      }
      else if(gameAction == Canvas.DOWN)
      {
        strategyScrollDir = 1;
      }
      
      return;
    }
    
    if(confirmOpen)
    {
      if(gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT || gameAction == Canvas.UP || gameAction == Canvas.DOWN)
      {
        // Any direction toggles between Yes (0) and No (1).
        confirmSelection = (confirmSelection == 0) ? 1 : 0;
      }
      else if(gameAction == Canvas.FIRE)
      {
        if(confirmSelection == 0)
        {
          // fromConfirm true makes performAction skip the mistake check, so the dialog does not
          // open again.
          performAction(confirmButton, true);
        }
        
        confirmOpen = false;
      }
      else if(softKey == 1)
      {
        // The left soft key performs the action whichever option is selected.
        performAction(confirmButton, true);
        confirmOpen = false;
      }
      else if(softKey == 2 || softKey == 3)
      {
        confirmOpen = false;
      }
      
      return;
    }
    
    // Left softkey opens the actions menu, back returns to the main menu
    if(softKey == 1)
    {
      // The left soft key opens the menu and back leaves the screen; neither returns early, so the
      // state handling below still sees the key.
      buildMenu();
    }
    else if(softKey == 2 || softKey == 3)
    {
      midlet.showMainMenu();
    }
    
    // In state 1 only the offer on show can be navigated: 7/8 insurance, 18/19 even money, 14/15
    // surrender, each pair toggled by any direction.
    if(state == 1)
    {
      if(insuranceOffered)
      {
        if(gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT || gameAction == Canvas.UP || gameAction == Canvas.DOWN)
        {
          switch(buttonFocus)
          {
            case 7:
              buttonFocus = 8;
            break;
            
            case 8:
              buttonFocus = 7;
            break;
            
            default:
              buttonFocus = 7;
          }
        }
        else if(gameAction == Canvas.FIRE)
        {
          pendingButton = buttonFocus;
          Resources.playSound("button_click");
        }
      }
      else if(evenMoneyOffered)
      {
        if(gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT || gameAction == Canvas.UP || gameAction == Canvas.DOWN)
        {
          switch(buttonFocus)
          {
            case 18:
              buttonFocus = 19;
            break;
            
            case 19:
              buttonFocus = 18;
            break;
            
            default:
              buttonFocus = 18;
          }
        }
        else if(gameAction == Canvas.FIRE)
        {
          pendingButton = buttonFocus;
          Resources.playSound("button_click");
        }
      }
      else if(earlySurrenderOffered)
      {
        if(gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT || gameAction == Canvas.UP || gameAction == Canvas.DOWN)
        {
          switch(buttonFocus)
          {
            case 14:
              buttonFocus = 15;
            break;
            
            case 15:
              buttonFocus = 14;
            break;
            
            default:
              buttonFocus = 14;
          }
        }
        else if(gameAction == Canvas.FIRE)
        {
          pendingButton = buttonFocus;
          Resources.playSound("button_click");
        }
      }
    }
    else if(state == 3)
    {
      // Slots 0 hit, 1 stand, 2 double and 3 split form a row; left and right skip double and
      // split when the engine disallows them or the bankroll cannot cover another bet. Example:
      // from hit, left lands on split if allowed, else double, else stand.
      if(gameAction == Canvas.UP || gameAction == Canvas.DOWN)
      {
        if(buttonFocus == -1)
        {
          buttonFocus = 0;
        }
      }
      else if(gameAction == Canvas.LEFT)
      {
        switch(buttonFocus)
        {
          case 0:
            if(table.canSplit() && bankroll.isAtLeast(bet))
            {
              buttonFocus = 3;
            }
            else if(table.canDouble() && bankroll.isAtLeast(bet))
            {
              buttonFocus = 2;
            }
            else
            {
              buttonFocus = 1;
            }
          break;
          
          case 1:
            buttonFocus = 0;
          break;
          
          case 2:
            buttonFocus = 1;
          break;
          
          case 3:
            if(table.canDouble() && bankroll.isAtLeast(bet))
            {
              buttonFocus = 2;
            }
            else
            {
              buttonFocus = 1;
            }
          break;
          
          default:
            buttonFocus = 0;
        }
      }
      else if(gameAction == Canvas.RIGHT)
      {
        switch(buttonFocus)
        {
          case 0:
            buttonFocus = 1;
          break;
          
          case 1:
            if(table.canDouble() && bankroll.isAtLeast(bet))
            {
              buttonFocus = 2;
            }
            else if(table.canSplit() && bankroll.isAtLeast(bet))
            {
              buttonFocus = 3;
            }
            else
            {
              buttonFocus = 0;
            }
          break;
          
          case 2:
            if(table.canSplit() && bankroll.isAtLeast(bet))
            {
              buttonFocus = 3;
            }
            else
            {
              buttonFocus = 0;
            }
          break;
          
          case 3:
            buttonFocus = 0;
          break;
          
          default:
            buttonFocus = 0;
        }
      }
      else if(gameAction == Canvas.FIRE)
      {
        pendingButton = buttonFocus;
        Resources.playSound("button_click");
      }
    }
    else if(state == 0)
    {
      // The first key only turns focus on: deal (5) when a bet is placed, else the first chip (9).
      // Chips 9 to 13 wrap left and right; up goes from the chips to clear (6) only while a bet
      // exists, then on to deal (5).
      if(buttonFocus == -1)
      {
        if(bet.isZero())
        {
          buttonFocus = 9;
        }
        else
        {
          buttonFocus = 5;
        }
      }
      else if(gameAction == Canvas.LEFT)
      {
        switch(buttonFocus)
        {
          case 6:
            buttonFocus = 5;
          break;
          
          case 9:
            buttonFocus = 13;
          break;
          
          case 10:
            buttonFocus = 9;
          break;
          
          case 11:
            buttonFocus = 10;
          break;
          
          case 12:
            buttonFocus = 11;
          break;
          
          case 13:
            buttonFocus = 12;
          break;
        }
      }
      else if(gameAction == Canvas.RIGHT)
      {
        switch(buttonFocus)
        {
          case 5:
            buttonFocus = 6;
          break;
          
          case 9:
            buttonFocus = 10;
          break;
          
          case 10:
            buttonFocus = 11;
          break;
          
          case 11:
            buttonFocus = 12;
          break;
          
          case 12:
            buttonFocus = 13;
          break;
          
          case 13:
            buttonFocus = 9;
          break;
        }
      }
      else if(gameAction == Canvas.UP)
      {
        if(!bet.isZero() && buttonFocus >= 9 && buttonFocus <= 13)
        {
          buttonFocus = 6;
        }
        else if(buttonFocus == 6)
        {
          buttonFocus = 5;
        }
      }
      else if(gameAction == Canvas.DOWN)
      {
        if(buttonFocus == 5)
        {
          buttonFocus = 6;
        }
        else if(buttonFocus == 6)
        {
          buttonFocus = 9;
        }
      }
      else if(gameAction == Canvas.FIRE)
      {
        pendingButton = buttonFocus;
        // Chip buttons get their own chip sound in performAction, so the click is only for deal
        // and clear.
        if(pendingButton == 5 || pendingButton == 6)
        {
          Resources.playSound("button_click");
        }
      }
    }
    else if(state == 5)
    {
      // After settlement slot 4 sits between previous hand (16) and next hand (17); each arrow is
      // reached only when such a hand exists.
      if(gameAction == Canvas.LEFT)
      {
        if(buttonFocus == -1)
        {
          buttonFocus = 4;
        }
        else if(buttonFocus == 17)
        {
          buttonFocus = 4;
        }
        else if(buttonFocus == 4 && currentHand > 0)
        {
          buttonFocus = 16;
        }
      }
      else if(gameAction == Canvas.RIGHT)
      {
        if(buttonFocus == -1)
        {
          buttonFocus = 4;
        }
        else if(buttonFocus == 4)
        {
          if((handCount - 1) > currentHand)
          {
            buttonFocus = 17;
          }
        }
        else if(buttonFocus == 16)
        {
          buttonFocus = 4;
        }
      }
      else if((gameAction == Canvas.UP || gameAction == Canvas.DOWN) && buttonFocus == -1)
      {
        buttonFocus = 4;
      }
      
      // FIRE is outside the direction chain here, so it acts even on the press that turned focus
      // on.
      if(gameAction == Canvas.FIRE)
      {
        pendingButton = buttonFocus;
        Resources.playSound("button_click");
      }
    }
  }
  
  /**
   * A key has been released.
   * @param keyCode raw key code
   * @param gameAction game action of the key
   * @param softKey soft key number
   */
  public void onKeyReleased(int keyCode, int gameAction, int softKey)
  {
    // With no overlay open, the pending button runs only if focus is still on it, so moving focus
    // between press and release cancels it. With an overlay, held scrolling stops and one more
    // step is applied for the released direction.
    if(keyCode == -8)
    {
      return;
    }
    
    if(!confirmOpen && !menuOpen && !popupOpen && !strategyOpen)
    {
      // Pointer presses clear buttonFocus to -1, so this path only runs buttons chosen by key.
      if(buttonFocus == pendingButton && pendingButton != -1)
      {
        performAction(pendingButton, false);
        pendingButton = -1;
      }
      
      return;
    }
    
    popupScrollDir = 0;
    strategyScrollDir = 0;
    
    if(menuOpen)
    {
      if(gameAction == Canvas.FIRE)
      {
        activateMenuItem();
      }
    }
    else if(strategyOpen)
    {
      if(gameAction == Canvas.UP)
      {
        strategyScroll += 10;
        if(strategyScroll > 10)
        {
          strategyScroll = 5;
        }
      }
      else if(gameAction == Canvas.DOWN)
      {
        strategyScroll -= 10;
        if(strategyScroll < -(strategyHeight - screenHeight + 10))
        {
          strategyScroll = -(strategyHeight - screenHeight + 10);
        }
      }
    }
    else if(popupOpen)
    {
      if(gameAction == Canvas.DOWN)
      {
        if(popupScroll < popupLines.length - popupVisibleLines)
        {
          popupScroll++;
        }
      }
      else if(gameAction == Canvas.UP)
      {
        if(popupScroll > 0)
        {
          popupScroll--;
        }
      }
    }
  }
  
  /**
   * A pointer has been pressed on the screen.
   */
  public void handlePointerPressed(int pressX, int pressY)
  {
    // Captured first because the checks below ask whether animations were running at the moment of
    // the press.
    boolean animationsMayHaveNotFinished = (!animations.isEmpty());
    // Touch turns keyboard focus off; moves elsewhere then leave it off until a key is used.
    buttonFocus = -1;
    
    if(confirmOpen)
    {
      if(pressX >= confirmYesX && pressX <= confirmYesX + Resources.yesImage.getWidth() && pressY >= confirmYesY && pressY <= confirmYesY + Resources.yesImage.getHeight())
      {
        // A second press on the selected button confirms it
        if(confirmSelection == 0)
        {
          handleKey(0, Canvas.FIRE, 0);
        }
        else
        {
          confirmSelection = 0;
        }
      }
      else if(pressX >= confirmNoX && pressX <= confirmNoX + Resources.yesImage.getWidth() && pressY >= confirmNoY && pressY <= confirmNoY + Resources.yesImage.getHeight())
      {
        if(confirmSelection == 1)
        {
          handleKey(0, Canvas.FIRE, 0);
        }
        else
        {
          confirmSelection = 1;
        }
      }
      
      return;
    }

    // Any touch closes the strategy table
    if(strategyOpen)
    {
      strategyOpen = false;
      return;
    }
    
    // Menu selection (if open)
    if(menuOpen)
    {
      // Hit testing repeats drawMenu's geometry: 200 pixels wide, centred, with items starting 3
      // pixels below the box top.
      int itemHeight = Resources.shadowFont.getHeight() + 16;
      int height = (itemHeight * menuItems.size()) + 6;
      int x = (screenWidth - 200) / 2;
      int y = ((screenHeight - height) / 2) + 3;
      
      for(int i = 0; i < menuItems.size(); i++)
      {
        if(pressX >= x && pressX <= x + 200)
        {
          if(pressY >= y && pressY <= y + itemHeight)
          {
            // A first tap selects an item and a tap on the selected item activates it.
            if(menuIndex == i)
            {
              activateMenuItem();
            }
            else
            {
              menuIndex = i;
            }
            
            break;
          }
        }
        
        y += itemHeight;
      }
      
      return;
    }
    
    if(popupOpen)
    {
      return;
    }
    
    // Every slot rectangle is tested; if rectangles overlap, the last match wins. Chip slots 9 to
    // 13 work during animations while betting, but deal and clear need a positive bet and no
    // running animations.
    for(int f = 0; f < BlackjackTableView.slotRects.length; f++)
    {
      if(BlackjackTableView.slotRects[f].contains(pressX, pressY))
      {
        if(state == 0)
        {
          if((f >= 9) && (f <= 13))
          {
            pendingButton = f;
          }
          else if(!animationsMayHaveNotFinished && bet.isPositive() && (f == 5 || f == 6))
          {
            pendingButton = f;
          }
        }
        else if(state == 1 && !animationsMayHaveNotFinished)
        {
          if(insuranceOffered)
          {
            if(f == 8 || f == 7)
            {
              pendingButton = f;
            }
          }
          else if(evenMoneyOffered)
          {
            if(f == 19 || f == 18)
            {
              pendingButton = f;
            }
          }
          else if(earlySurrenderOffered && (f == 15 || f == 14))
          {
            pendingButton = f;
          }
        }
        else if(state == 3 && !animationsMayHaveNotFinished)
        {
          if(f == 0 && table.canHit())
          {
            pendingButton = f;
          }
          else if(f == 1)
          {
            pendingButton = f;
          }
          else if(f == 2 && table.canDouble())
          {
            pendingButton = 2;
          }
          else if(f == 3 && table.canSplit())
          {
            pendingButton = 3;
          }
        }
        else if(state == 5 && !animationsMayHaveNotFinished)
        {
          if(f == 4)
          {
            pendingButton = f;
          }
          else if(f == 16 && currentHand > 0)
          {
            pendingButton = f;
          }
          else if(f == 17 && currentHand < handCount - 1)
          {
            pendingButton = f;
          }
        }
      }
    }
    
    // Chip taps are left to the chip sound played in performAction.
    if(pendingButton != -1 && pendingButton != 9 && pendingButton != 10 && pendingButton != 11 && pendingButton != 12 && pendingButton != 13)
    {
      Resources.playSound("button_click");
    }
  }
  
  /**
   * A pointer has been released; the pressed button is performed.
   */
  public void onPointerReleased(int fromPressX, int fromPressY)
  {
    // Runs whatever was pressed wherever the pointer is released; performAction ignores -1.
    performAction(pendingButton, false);
    pendingButton = -1;
  }
  
  /**
   * Actions are performed for a specific button slot.
   * @param button index of button being pressed
   * @param fromConfirm true if the action was confirmed in the confirmation dialog
   */
  public void performAction(int button, boolean fromConfirm)
  {
    // Outside betting, presses while animations run are dropped. During offers and player
    // decisions (states 1 and 3) the press is compared with the button for the engine's
    // recommendation: with confirmMistakes a different choice opens the dialog and returns,
    // otherwise the choice is recorded as right or wrong before acting.
    if(button == -1 || (state != 0 && !animations.isEmpty())) return;

    int recommendedAction = table.recommendedAction;
    
    // Button matching the recommended action
    int buttonEvent = -1;
    
    if(earlySurrenderOffered)
    {
      if(recommendedAction == 9)
      {
        buttonEvent = 14;
      }
      else
      {
        buttonEvent = 15;
      }
    }
    else if(insuranceOffered)
    {
      // Declining insurance is recommended
      buttonEvent = 8;
    }
    else if(evenMoneyOffered)
    {
      // Declining even money is recommended
      buttonEvent = 19;
    }
    else
    {
      // Recommendation codes map to buttons: 0 to 0, 1 to 1, 4 to split (3), 8 to double (2), 9 to
      // surrender (14); any other code leaves -1, which no button matches.
      switch(recommendedAction)
      {
        case 0:
          buttonEvent = 0;
          break;
          
        case 1:
          buttonEvent = 1;
          break;
          
        case 4:
          buttonEvent = 3;
          break;
          
        case 8:
          buttonEvent = 2;
          break;
          
        case 9:
          buttonEvent = 14;
          break;
      }
    }
    
    // During the player's decisions, check whether the action is the recommended one
    if(state == 3 || state == 1)
    {
      if(confirmMistakes && !fromConfirm && button != buttonEvent)
      {
        confirmButton = button;
        confirmOpen = true;
        confirmSelection = 0;
      
        return;
      }
      
      // Recorded only when the action goes ahead, so a press that opens the dialog is counted
      // once, after confirmation.
      if(button != buttonEvent)
      {
        statsPanel.recordDecision(false);
      }
      else
      {
        statsPanel.recordDecision(true);
      }
    }
    
    switch(button)
    {
      case 0:
        if(table.canHit())
        {
          dealCardToHand(3);
        }
      break;
      
      case 1:
        endHand();
      break;
      
      case 2:
        // Doubling takes another bet from the bankroll before the engine records it, then deals
        // exactly one card.
        if(table.canDouble() && bankroll.isAtLeast(bet))
        {
          bankroll.subtract(bet);
          table.doubleDown();
          Resources.playSound("chips");
          dealCardToHand(3);
        }
        else
        {
          Resources.showMessage("Insufficient cash to double down");
        }
      break;
    
      case 3:
        if(table.canSplit() && bankroll.isAtLeast(bet))
        {
          splitHand();
        }
        else
        {
          Resources.showMessage("Insufficient cash to split hand");
        }
      break;
      
      case 4:
        // The collect animations lead to startNewHand once every card is back in the shoe.
        collectCards();
        if(buttonFocus != -1) buttonFocus = 5;
      break;
      
      case 5:
        if(bet.isPositive())
        {
          // Dealing forces actionsTaken to 5, slides the chip rack out in reverse order with chip
          // 4 first, and sends the banner off to the right edge.
          beginRoundDeal();
          actionsTaken = 5;
          
          // Slide the chip rack off the bottom of the screen
          for(int f = 0; f < 5; f++)
          {
            int chip = 4 - f;
            animations.addElement(new Animation(9, chip, BlackjackTableView.actionX + (chip * BlackjackTableView.actionSpacing), BlackjackTableView.actionY, BlackjackTableView.actionX + (chip * BlackjackTableView.actionSpacing), screenHeight + 35, 6, (f * 60)));
          }
          
          bannerShown = false;
          animations.addElement(new Animation(17, 0, BlackjackTableView.bannerX, BlackjackTableView.bannerY, screenWidth, BlackjackTableView.bannerY, 15, 0));
          roundOver = false;
          if(buttonFocus != -1) buttonFocus = 0;
        }
      break;
      
      case 6:
        // Clear the bet back into the bankroll
        bankroll.add(bet);
        // The bet has gone back to the bankroll in full; update() then counts both displays to
        // their new values.
        bet.set(0, 0);
        if(buttonFocus != -1) buttonFocus = 9;
      break;
      
      case 7:
        resolveInsurance(true);
      break;
      
      case 8:
        resolveInsurance(false);
      break;
      
      case 9:
        // Each chip button moves its value (1, 5, 10, 25 or 50) from bankroll to bet only if the
        // bankroll holds it, and flies a chip from the button to the bet label.
        if(bankroll.hasAmount(1, 0))
        {
          Resources.playSound("chips");
          bet.addAmount(1, 0);
          bankroll.subtractAmount(1, 0);
          animations.addElement(new Animation(10, 0, BlackjackTableView.slotRects[9].x, BlackjackTableView.slotRects[9].y, BlackjackTableView.betLabelX - BlackjackTableView.chipOffsetX, BlackjackTableView.betLabelY, 25, 0));
        }
        else
        {
          Resources.showMessage("Insufficient cash to place bet");
        }
      break;
      
      case 10:
        if(bankroll.hasAmount(5, 0))
        {
          Resources.playSound("chips");
          bet.addAmount(5, 0);
          bankroll.subtractAmount(5, 0);
          animations.addElement(new Animation(10, 1, BlackjackTableView.slotRects[10].x, BlackjackTableView.slotRects[10].y, BlackjackTableView.betLabelX - BlackjackTableView.chipOffsetX, BlackjackTableView.betLabelY, 25, 0));
        }
        else
        {
          Resources.showMessage("Insufficient cash to place bet");
        }
      break;
      
      case 11:
        if(bankroll.hasAmount(10, 0))
        {
          Resources.playSound("chips");
          bet.addAmount(10, 0);
          bankroll.subtractAmount(10, 0);
          animations.addElement(new Animation(10, 2, BlackjackTableView.slotRects[11].x, BlackjackTableView.slotRects[11].y, BlackjackTableView.betLabelX - BlackjackTableView.chipOffsetX, BlackjackTableView.betLabelY, 25, 0));
        }
        else
        {
          Resources.showMessage("Insufficient cash to place bet");
        }
      break;
      
      case 12:
        if(bankroll.hasAmount(25, 0))
        {
          Resources.playSound("chips");
          bet.addAmount(25, 0);
          bankroll.subtractAmount(25, 0);
          animations.addElement(new Animation(10, 3, BlackjackTableView.slotRects[12].x, BlackjackTableView.slotRects[12].y, BlackjackTableView.betLabelX - BlackjackTableView.chipOffsetX, BlackjackTableView.betLabelY, 25, 0));
        }
        else
        {
          Resources.showMessage("Insufficient cash to place bet");
        }
      break;
      
      case 13:
        if(bankroll.hasAmount(50, 0))
        {
          Resources.playSound("chips");
          bet.addAmount(50, 0);
          bankroll.subtractAmount(50, 0);
          animations.addElement(new Animation(10, 4, BlackjackTableView.slotRects[13].x, BlackjackTableView.slotRects[13].y, BlackjackTableView.betLabelX - BlackjackTableView.chipOffsetX, BlackjackTableView.betLabelY, 25, 0));
        }
        else
        {
          Resources.showMessage("Insufficient cash to place bet");
        }
      break;
      
      case 14:
        resolveEarlySurrender(true);
      break;
      
      case 15:
        resolveEarlySurrender(false);
      break;
      
      case 16:
        slideCards(2);
      break;

      case 17:
        slideCards(5);
      break;
      
      case 18:
        resolveEvenMoney(true);
      break;
      
      case 19:
        resolveEvenMoney(false);
      break;
    }
  }
  
  /**
   * Resolves whether the player takes insurance and continues the hand.
   */
  public void resolveInsurance(boolean wantInsurance)
  {
    // Marks this hand as answered so the type 14 path will not offer again, then charges half the
    // bet if taken and continues: player blackjack ends the hand; with peeking, a 10 as card 0
    // ends it; otherwise a playable hand goes to decisions unless it is an unsplit 21.
    handInsuranceDecided.setElementAt(new Boolean(true), currentHand);
  
    // Insurance costs half of the bet
    if(wantInsurance)
    {
      table.takeInsurance();
      // Example: a bet of 20 costs 10 more from the bankroll.
      Chips bet = new Chips(this.bet);
      bet.halve();
      bankroll.subtract(bet);
    }
    
    insuranceOffered = false;
    if(buttonFocus != -1) buttonFocus = 0;
   
    if(table.getPlayerHand().isBlackjack())
    {
      endHand();
    }
    else if(GameEngine.dealerPeeks)
    {
      dealerChecked = true;
      
      animations.addElement(new Animation(7, 30, 0));
      
      // If the dealer has a blackjack the hand is over
      if(table.getDealerHand().getCard(0).getValue() == 10)
      {
        endHand();
      }
      else
      {
        state = 3;
      }
    }
    else if(table.getPlayerHand().isPlayable())
    {
      if((table.getPlayerHand().getTotal() == 21) && !table.getPlayerHand().isSplit())
      {
        endHand();
      }
      else
      {
        state = 3;
      }
    }
    else
    {
      endHand();
    }
  }
  
  /**
   * Called when the player accepts or declines the even money offer
   */
  public void resolveEvenMoney(boolean wantEvenMoney)
  {
    // The hand ends either way; accepting only adds the engine's even money call before it.
    if(wantEvenMoney)
    {
      table.takeEvenMoney();
    }
    
    evenMoneyOffered = false;
    if(buttonFocus != -1) buttonFocus = 1;

    endHand();
  }
  
  /**
   * Called when the player accepts or declines early surrender
   */
  public void resolveEarlySurrender(boolean wantSurrender)
  {
    // Accepting ends the hand through the engine; declining marks this hand answered and checks
    // the dealer options again, which may then offer insurance or peek.
    handSurrenderDecided.setElementAt(new Boolean(true), currentHand);
    earlySurrenderOffered = false;
    if(buttonFocus != -1) buttonFocus = 0;
    
    if(wantSurrender)
    {
      state = 5;
      table.surrender();
      endHand();
    }
    else
    {
      checkDealerOptions();
    }
  }
  
  /**
   * Surrenders the hand
   */
  public void surrender()
  {
    // Goes through performAction so the choice is checked against the recommendation and recorded
    // like a button press.
    performAction(14, false);
  }
  
  /**
   * Collects all cards from the table back to the shoe.
   */
  public void collectCards()
  {
    // Animates the active player hand and the dealer's cards back to the shoe; delays shrink with
    // the card index, so the last card dealt leaves first, and each dealer delay has 50 added.
    state = 6;
    int total = table.getPlayerHand().getCardCount();
    
    for(int f = 0; f < total; f++)
    {
      int x1, y1;
      
      if(f == 0)
      {
        x1 = BlackjackTableView.handX;
        y1 = BlackjackTableView.handY;
      }
      else if(f == 1)
      {
        x1 = BlackjackTableView.secondCardX;
        y1 = BlackjackTableView.secondCardY;
      }
      else
      {
        x1 = BlackjackTableView.secondCardX + (BlackjackTableView.cardSpacingX * (f - 1));
        y1 = BlackjackTableView.secondCardY + (BlackjackTableView.cardSpacingY * (f - 1));
      }
      
      // Example: with 3 cards, card 0 waits 300, card 1 200 and card 2 100.
      animations.addElement(new Animation(11, f, x1, y1, BlackjackTableView.shoeX, BlackjackTableView.shoeY, 15, (total - f) * 100));
    }
    
    // Then the dealer's cards
    total = table.getDealerHand().getCardCount();
    
    for(int f = 0; f < table.getDealerHand().getCardCount(); f++)
    {
      int x2, y2;
      
      if(f == 0)
      {
        x2 = BlackjackTableView.dealerX;
        y2 = BlackjackTableView.dealerY;
      }
      else if(f == 1)
      {
        x2 = BlackjackTableView.dealerSecondX;
        y2 = BlackjackTableView.dealerSecondY;
      }
      else
      {
        x2 = BlackjackTableView.dealerSecondX + (BlackjackTableView.cardSpacingX * (f - 1));
        y2 = BlackjackTableView.dealerSecondY + (BlackjackTableView.cardSpacingY * (f - 1));
      }
      
      animations.addElement(new Animation(12, f, x2, y2, BlackjackTableView.shoeX, BlackjackTableView.shoeY, 15, 50 + ((total - f) * 100)));
    }
  }
  
  /**
   * Settles the round, paying out all hands and recording statistics
   */
  public void settleRound()
  {
    // Runs once the dealer stops drawing. The engine's resultType decides how stakes come back: -4
    // returns the bet as a push; -2 returns the extra bet plus winnings and records the main bet
    // lost; -3 returns both bets plus winnings as a bonus win; another non-positive result loses
    // both; anything else returns the bet plus winnings, counted as a bonus win when it is -1.
    for(int f = 0; f < handCount; f++)
    {
      Chips winnings = table.getWinnings(f);
      statsPanel.countHand();
      statsPanel.addWagered(table.getHand(f).getBet());
      statsPanel.addWagered(table.getHand(f).getExtraBet());
      statsPanel.addPayout(winnings);
      
      if(table.getHand(f).isBlackjack())
      {
        statsPanel.countBlackjack();
      }
      
      if(winnings.resultType == -4)
      {
        bankroll.add(table.getHand(f).getBet());
        statsPanel.countPush();
      }
      else if(winnings.resultType == -2)
      {
        bankroll.add(table.getHand(f).getExtraBet());
        bankroll.add(winnings);
        statsPanel.addLost(table.getHand(f).getBet());
        statsPanel.countLoss();
      }
      else if(winnings.resultType == -3)
      {
        bankroll.add(table.getHand(f).getBet());
        bankroll.add(table.getHand(f).getExtraBet());
        bankroll.add(winnings);
        statsPanel.countBonusWin();
      }
      else if(winnings.resultType != -1 && !winnings.isPositive())
      {
        statsPanel.addLost(table.getHand(f).getBet());
        statsPanel.addLost(table.getHand(f).getExtraBet());
        statsPanel.countLoss();
      }
      else
      {
        // Return original bet money back to bankroll
        bankroll.add(table.getHand(f).getBet());
        bankroll.add(winnings);
        
        if(winnings.resultType == -1)
        {
          statsPanel.countBonusWin();
        }
        else
        {
          statsPanel.countWin();
        }
      }
      // Displayed results restart at 0 so update() counts them up to the new totals.
      handWinnings.setElementAt(winnings, f);
      displayedWinnings.setElementAt(new Chips(0), f);
    }
  }
  
  /**
   * Recomputes the total labels of the player's hands.
   */
  public void updateHandLabels()
  {
    // A one-card hand, as after a split, shows that card with an ace as 1/11; others show
    // Blackjack!, hard/total for a soft hand whose totals differ (a hard 7 that totals 17 shows
    // 7/17), or the plain total.
    String label = "";
    for(int h = 0; h < handCount; h++)
    {
      Hand hand = table.getHand(h);
      
      // A hand with a single card shows only that card's value
      if(((Integer)handCardCounts.elementAt(h)).intValue() == 1)
      {
        if(hand.getCard(0).getValue() == 1)
        {
          label = "1/11";
        }
        else
        {
          label = "" + hand.getCard(0).getValue();
        }
      }
      else
      {
        int total = table.getHand(h).getTotal(), subTotal = table.getHand(h).getHardTotal();
        
        if(hand.isBlackjack())
        {
          label = "Blackjack!";
        }
        else if(hand.isSoft() && (total != subTotal))
        {
          label = subTotal + "/" + total;
        }
        else
        {
          label = "" + total;
        }
      }
      
      handLabels.setElementAt(label, h);
    }
  }
  
  /**
   * Recomputes the total label of the dealer's hand
   */
  public void updateDealerLabel()
  {
    // Uses the same format as the player labels, over the dealer's whole hand.
    String label = "";
    Hand hand = table.getDealerHand();
    int total = hand.getTotal(), subTotal = hand.getHardTotal();
    
    if(hand.isBlackjack())
    {
      label = "Blackjack!";
    }
    else if(hand.isSoft() && (total != subTotal))
    {
      label = subTotal + "/" + total;
    }
    else
    {
      label = "" + total;
    }
    
    dealerLabel = label;
  }
  
  /**
   * Opens the strategy table
   */
  public void openStrategyTable()
  {
    // Needs Strategy.strategyImage loaded; its height plus 40 is the dialog height that limits
    // scrolling in update and onKeyReleased.
    strategyScroll = 3;
    strategyScrollDir = 0;
    strategyHeight = Strategy.strategyImage.getHeight() + 40;
    strategyOpen = true;
  }
  
  // Saves current game state for later
  public void saveGame()
  {
    // Exceptions while storing are swallowed, so a failed save leaves no error behind.
    try
    {
      HighScoreStore.save(toByteArray(), "gamestate");
    }
    catch(Exception e) {}
  }
  
  // Reads this game's state back from storage
  public void loadGame()
  {
    // Does nothing when no saved state exists; any error while loading is swallowed.
    try
    {
      if(HighScoreStore.exists("gamestate"))
      {
        restoreState(HighScoreStore.load("gamestate"));
      }
    }
    catch(Exception e) {}
  }
  
  /**
   * If a saved game can be continued.
   */
  public boolean canContinue()
  {
    return resumable;
  }
  
  // Converts game state into byte array ready for storage
  public byte[] toByteArray()
  {
    // Fields are written in a fixed order that restoreState reads back the same way, so any change
    // must be made in both. Nested objects go out as a length followed by their bytes; null is
    // returned if writing fails.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    byte[] b = null;
    
    try
    {
      dos.writeInt(state);
      b = table.toByteArray();
      dos.writeInt(b.length);
      dos.write(b);
      b = bet.toByteArray();
      dos.writeInt(b.length);
      dos.write(b);
      b = displayedBet.toByteArray();
      dos.writeInt(b.length);
      dos.write(b);
      b = bankroll.toByteArray();
      dos.writeInt(b.length);
      dos.write(b);
      b = displayedBankroll.toByteArray();
      dos.writeInt(b.length);
      dos.write(b);
      int c = handWinnings.size();
      dos.writeInt(c);
      Chips bet2;
      
      for(int f = 0; f < c; f++)
      {
        bet2 = ((Chips)handWinnings.elementAt(f));
        b = bet2.toByteArray();
        dos.writeInt(b.length);
        dos.write(b);
      }
      
      c = displayedWinnings.size();
      dos.writeInt(c);
      for(int f = 0; f < c; f++)
      {
        bet2 = ((Chips)displayedWinnings.elementAt(f));
        b = bet2.toByteArray();
        dos.writeInt(b.length);
        dos.write(b);
      }
      
      dos.writeInt(cardsDealt);
      
      c = handCardCounts.size();
      dos.writeInt(c);
      for(int f = 0; f < c; f++)
      {
        dos.writeInt(((Integer)(handCardCounts.elementAt(f))).intValue());
      }
      
      c = handInsuranceDecided.size();
      dos.writeInt(c);
      for(int f = 0; f < c; f++)
      {
        dos.writeBoolean(((Boolean)(handInsuranceDecided.elementAt(f))).booleanValue());
      }
      
      c = handSurrenderDecided.size();
      dos.writeInt(c);
      for(int f = 0; f < c; f++)
      {
        dos.writeBoolean(((Boolean)(handSurrenderDecided.elementAt(f))).booleanValue());
      }
      
      dos.writeInt(currentHand);
      dos.writeInt(handCount);
      
      c = handLabels.size();
      dos.writeInt(c);
      
      for(int f = 0; f < c; f++)
      {
        String label = (String)handLabels.elementAt(f);
        dos.writeUTF(label);
      }
      
      // Screen flags and labels follow the hand lists, then each running animation with its own
      // length prefix.
      dos.writeInt(waitFrames);
      dos.writeBoolean(roundOver);
      dos.writeBoolean(insuranceOffered);
      dos.writeBoolean(evenMoneyOffered);
      dos.writeBoolean(dealerChecked);
      dos.writeBoolean(earlySurrenderOffered);
      dos.writeBoolean(strategyOpen);
      dos.writeInt(buttonFocus);
      dos.writeInt(actionsTaken);
      dos.writeBoolean(bannerShown);
      dos.writeUTF(dealerLabel);
      dos.writeInt(animations.size());
      
      Animation anim;
      for(int f = 0; f < animations.size(); f++)
      {
        anim = (Animation)animations.elementAt(f);
        b = anim.toByteArray();
        dos.writeInt(b.length);
        dos.write(b);
      }
    }
    catch(Exception e)
    {
      System.out.println(e.toString());
      return null;
    }
    
    return baos.toByteArray();
  }
  
  // Reads game state as saved by toByteArray
  public void restoreState(byte[] data)
  {
    // Builds new engine, money and list objects from the data in the order toByteArray wrote them;
    // a failure part way keeps whatever was read so far and only prints the error.
    if(data == null)
    {
      return;
    }
    
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
    byte[] b = null;
    
    try
    {
      state = dis.readInt();
      
      // Each length prefix sizes a fresh buffer for the next nested object's bytes.
      b = new byte[dis.readInt()];
      dis.read(b);
      table = new GameEngine(b);
      
      b = new byte[dis.readInt()];
      dis.read(b);
      bet = new Chips(b);
      
      b = new byte[dis.readInt()];
      dis.read(b);
      displayedBet =new Chips(b);
      
      b = new byte[dis.readInt()];
      dis.read(b);
      bankroll = new Chips(b);
      
      b = new byte[dis.readInt()];
      dis.read(b);
      displayedBankroll = new Chips(b);
      
      handWinnings = new Vector();
      int c = dis.readInt();
      
      for(int f = 0; f < c; f++)
      {
        b = new byte[dis.readInt()];
        dis.read(b);
        handWinnings.addElement(new Chips(b));
      }
      
      displayedWinnings = new Vector();
      c = dis.readInt();
      for(int f = 0; f < c; f++)
      {
        b = new byte[dis.readInt()];
        dis.read(b);
        displayedWinnings.addElement(new Chips(b));
      }
      
      cardsDealt = dis.readInt();
      
      c = dis.readInt();
      handCardCounts = new Vector();
      for(int f = 0; f < c; f++)
      {
        handCardCounts.addElement(new Integer(dis.readInt()));
      }
      
      c = dis.readInt();
      handInsuranceDecided = new Vector();
      for(int f = 0; f < c; f++)
      {
        handInsuranceDecided.addElement(new Boolean(dis.readBoolean()));
      }
      
      c = dis.readInt();
      handSurrenderDecided = new Vector();
      for(int f = 0; f < c; f++)
      {
        handSurrenderDecided.addElement(new Boolean(dis.readBoolean()));
      }
      
      currentHand = dis.readInt();
      handCount = dis.readInt();
      c = dis.readInt();
      
      handLabels = new Vector();
      for(int f = 0; f < c; f++)
      {
        handLabels.addElement(dis.readUTF());
      }
      
      waitFrames = dis.readInt();
      roundOver = dis.readBoolean();
      insuranceOffered = dis.readBoolean();
      evenMoneyOffered = dis.readBoolean();
      dealerChecked = dis.readBoolean();
      earlySurrenderOffered = dis.readBoolean();
      strategyOpen = dis.readBoolean();
      buttonFocus = dis.readInt();
      actionsTaken = dis.readInt();
      bannerShown = dis.readBoolean();
      dealerLabel = dis.readUTF();
      
      c = dis.readInt();
      animations = new Vector();
      Animation anim;
      for(int f = 0; f < c; f++)
      {
        b = new byte[dis.readInt()];
        dis.read(b);
        anim = new Animation(b);
        animations.addElement(anim);
      }
      
      // A save counts as resumable unless it was sitting in betting with no round over and no
      // animations running.
      if(state == 0 && !roundOver && animations.size() == 0)
      {
        resumable = false;
      }
      else
      {
        resumable = true;
      }
    }
    catch(Exception e)
    {
      System.out.println(e.toString());
    }
  } 
  
  /**
   * Sets the currency id for the game (0 = dollar, 1 = pound, otherwise #).
   * @param id currency identifier
   */
  public void setCurrency(int id)
  {
    // Any id other than 0 or 1 falls back to "#"; the symbol is also passed to statsPanel, which
    // must already be set.
    currencyIndex = id;

    if(currencyIndex == 0)
    {
      currencySymbol = "$";
    }
    else if(currencyIndex == 1)
    {
      currencySymbol = "\u00a3";
    }
    else
    {
      currencySymbol = "#";
    }
    
    statsPanel.setCurrencySymbol(currencySymbol);
  }
  
  public void setStartingBankroll(int choice)
  {
    // choice indexes these amounts: 0 gives 100, 3 gives 1000 and 6 gives 10000; values outside 0
    // to 6 throw ArrayIndexOutOfBoundsException.
    final int[] options = new int[]{100, 250, 500, 1000, 2500, 5000, 10000};
    startingBankroll = options[choice];
  }
  
  /**
   * Sets whether hints should be allowed or not.
   * @param enabled If a suggestion can be provided
   */
  public void setHintsEnabled(boolean enabled)
  {
    this.hintsEnabled = enabled;
  }
  
  /**
   * Sets whether actions that differ from the recommended one should be confirmed.
   * @param enabled If mistakes should be confirmed
   */
  public void setConfirmMistakes(boolean enabled)
  {
    // Also closes a confirmation dialog that is open.
    confirmMistakes = enabled;
    confirmOpen = false;
  }

  /**
   * Statistics panel used to record the results
   */
  public void setStatsPanel(StatsPanel statsPanel)
  {
    this.statsPanel = statsPanel;
  }
  
  public void setAutoPlay(boolean enabled)
  {
    autoPlay = enabled;
  }
  
  /**
   * Returns true if the user can surrender at the current time (if state of game and rules allow).
   */
  public boolean canSurrender()
  {
    // True only in state 3 when the engine's hand allows it: rule 1 at any time, rule 2 only once
    // the dealer has checked for blackjack or never peeks; state 1 always ends false.
    if(state != 3 && state != 1)
    {
      return false;
    }
    else if(table.getPlayerHand().canSurrender())
    {
      System.out.println("CAN SURRENDER rule=" + GameEngine.surrenderRule + " (" + dealerChecked + ")");
      
      if(state == 3)
      {
        if(GameEngine.surrenderRule == 1)
        {
          return true;
        }
        else if(GameEngine.surrenderRule == 2)
        {
          // Only once the dealer's hand has been checked, if the dealer checks at all
          if(!GameEngine.dealerPeeks || (GameEngine.dealerPeeks && dealerChecked))
          {
            return true;
          }
          else
          {
            return false;
          }
        }
      }
    }
    
    return false;
  }
  
  /**
   * Returns the recommended action for the current decision in words, to be used in popup messages.
   */
  public String getRecommendedActionName()
  {
    // Indexes actionNames by the engine's code, so it must only be called while a recommendation
    // exists, not -1.
    return Strategy.actionNames[table.recommendedAction];
  }
  
  public int getRecommendedAction()
  {
    return table.recommendedAction;
  }
  
  /**
   * Returns true if a hint can be given, which is only while hints are on and the player has a decision to make.
   */
  public boolean isHintAvailable()
  {
    if(!hintsEnabled || (state != 1 && state != 3))
    {
      return false;
    }
    
    return true;
  }
  
  /**
   * Returns true if the current hand is a soft hand.
   */
  public boolean isSoftHand()
  {
    return table.getPlayerHand().isSoft();
  }
  
  /**
   * Returns true if the first card of the current hand is an ace or an eight.
   */
  public boolean isAceOrEight()
  {
    // Value 1 is the ace, as in the 1/11 label.
    if(table.getPlayerHand().getCard(0).getValue() == 1 || table.getPlayerHand().getCard(0).getValue() == 8)
    {
      return true;
    }
    
    return false;
  }
  
  /**
   * Returns the total of the current hand.
   */
  public int getTotal()
  {
    return table.getPlayerHand().getTotal();
  }
  
  /**
   * Returns true if insurance is presently offered
   */
  public boolean isInsuranceOffered()
  {
    return insuranceOffered;
  }
  
  /**
   * Returns true if early surrender is presently offered
   */
  public boolean isEarlySurrenderOffered()
  {
    return earlySurrenderOffered;
  }
  
  /**
   * Returns true if even money is presently offered
   */
  public boolean isEvenMoneyOffered()
  {
    return evenMoneyOffered;
  }

}
