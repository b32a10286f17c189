/*
 * Draws one frame of the blackjack table onto a MIDP Graphics from the state held in the
 * GameScreen passed to the constructor. The layout is a set of public static coordinates that the
 * constructor rewrites and then uses to rebuild the touch rectangles in slotRects. paint picks a
 * drawing sequence from game.state. Each sequence is built from helpers for cards, hands, the
 * dealer hand, result badges, seat buttons, labels, prompt dialogs and in-flight animations.
 * Sprite sheets are drawn by clipping to one cell and shifting the whole image so the wanted row
 * or column lands inside the clip. Drawing has side effects on the game: game.waitFrames counts
 * down, and game.statusText and game.messageText are overwritten.
 */
package net.ixtalio.casinopack.blackjack;

import javax.microedition.lcdui.Graphics;

import net.ixtalio.casinopack.common.Rect;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.blackjack.engine.Card;
import net.ixtalio.casinopack.blackjack.engine.Chips;
import net.ixtalio.casinopack.blackjack.engine.GameEngine;
import net.ixtalio.casinopack.blackjack.engine.Hand;

public class BlackjackTableView
{
	// table coordinates
 		public static int hiddenY = -115;
 		/**
 		 * Static defaults, and the constructor later replaces tableHeight with 260.
 		 */
 		public static int tableWidth = 240;
 		public static int tableHeight = 320;
   		public static int prevHandX = 9;
		public static int prevHandY = 265;
		public static int handButtonWidth = 20;
		public static int handButtonHeight = 26;
		public static int nextHandX = 213;
		public static int nextHandY = 265;
		/**
		 * Origin of the player's first card. The fields below are offsets from it, so moving a
		 * hand means changing handX and handY and recomputing the fields derived from them.
		 */
		public static int handX = 90;
		public static int handY = 161;
   		/**
   		 * The second card sits 21 px right of and 4 px below the first. Cards from the third on
   		 * continue from here every cardSpacingX px.
   		 */
   		public static int secondCardX = handX + 21;
   		public static int secondCardY = handY + 4;
	 	public static int cardSpacingX = 17;
	 	public static int cardSpacingY = 0;
	 	public static int splitLabelX = handX + 38;
	 	public static int splitLabelY = handY - 16;
	 	public static int playerBadgeX = handX - 5;
	 	public static int playerBadgeY = handY + 33;
	 	/**
	 	 * Horizontal distance between neighbouring split hands. paint adds it per hand so that the
	 	 * current hand lands at offset 0.
	 	 */
	 	public static int handRowSpacing = 250;
	 	public static int betLabelX = handX - 10;
		public static int betLabelY = handY - 3;
		public static int insuranceLabelX = handX - 10;
		public static int insuranceLabelY = handY + 24;
		public static int winningsLabelX = handX - 10;
		public static int winningsLabelY = handY + 51;
		public static int dealerX = 90;
		public static int dealerY = 27;
   		public static int dealerSecondX = dealerX + 21;
   		public static int dealerSecondY = dealerY + 4;
	 	public static int dealerCardSpacing = 17;
	 	public static int dealerSplitX = dealerX + 38;
	 	public static int dealerSplitY = dealerY + 10;
	 	public static int dealerBadgeX = dealerX - 5;
	 	public static int dealerBadgeY = dealerY + 33;
	 	public static int dealerHoleX = dealerX - 5;
	 	public static int dealerHoleY = dealerY;
		public static int tableOverlayX = 54;
		public static int tableOverlayY = 76;
		public static int tableMarkerX = 60;
		public static int tableMarkerY = 113;
		public static int iconSize = 26;
		public static int bannerY = 235;
		public static int bannerX = 62;
  		public static int panelX = 21;
  		public static int panelY = 82;
  		public static int promptX = panelX + 52;
  		public static int promptY = panelY + 21;
  		public static int yesX = panelX + 42;
  		public static int noX = panelX + 108;
  		public static int yesY = panelY + 42;
  		public static int noY = panelY + 42;
  		public static int cardWidth = 52;
  		public static int cardHeight = 36;
  		public static int playerY = 261;
  		public static int playerX = 6;
  		public static int playerSlotSpacing = 59;
		public static int nextRoundX = 93;
  		public static int nextRoundY = playerY;
  		public static int dealX = 95;
  		public static int dealY = 158;
		public static int clearX = 95;
  		public static int clearY = 194;
		public static int actionX = 29;
		public static int actionY = 264;
		public static int actionSpacing = 40;
		public static int actionWidth = 43;
		public static int actionHeight = 45;
		/**
		 * The hint marker is drawn 40 px right of and 4 px above a button's top-left corner.
		 */
		public static int markerOffsetX = 40;
		public static int markerOffsetY = -4;
		/**
		 * The focus frame is drawn 3 px left of and 4 px above the button it surrounds, so it can
		 * overlap the button's edge.
		 */
		public static int iconOffsetX = -3;
		public static int iconOffsetY = -4;
		// cards come from and go back to the shoe, off-screen top right; a bet chip lands at betLabelX - chipOffsetX
		public static int shoeX = 240;
		public static int shoeY = -73;
		public static int chipOffsetX = 26;
		/**
		 * Each entry spans from a button's (x, y) to (x + width, y + height). These are the touch
		 * areas built from the default coordinates, and the constructor replaces this array.
		 */
		public static Rect[] slotRects =	{	new Rect(playerX + 0 * playerSlotSpacing, playerY, playerX + 0 * playerSlotSpacing + cardWidth, playerY + cardHeight),
											new Rect(playerX + 1 * playerSlotSpacing, playerY, playerX + 1 * playerSlotSpacing + cardWidth, playerY + cardHeight),
											new Rect(playerX + 2 * playerSlotSpacing, playerY, playerX + 2 * playerSlotSpacing + cardWidth, playerY + cardHeight),
											new Rect(playerX + 3 * playerSlotSpacing, playerY, playerX + 3 * playerSlotSpacing + cardWidth, playerY + cardHeight),
	                    new Rect(nextRoundX, nextRoundY, nextRoundX + cardWidth, nextRoundY + cardHeight),
	                    new Rect(dealX, dealY, dealX + cardWidth, dealY + cardHeight),
	                    new Rect(clearX, clearY, clearX + cardWidth, clearY + cardHeight),
	                    new Rect(yesX, yesY, yesX + cardWidth, yesY + cardHeight),
	                    new Rect(noX, noY, noX + cardWidth, noY + cardHeight),
	  					new Rect(actionX, actionY, actionX + actionWidth, actionY + actionHeight),
	  					new Rect(actionX + 1 * actionSpacing, actionY, actionX + 1 * actionSpacing + actionWidth, actionY + actionHeight),
	  					new Rect(actionX + 2 * actionSpacing, actionY, actionX + 2 * actionSpacing + actionWidth, actionY + actionHeight),
	  					new Rect(actionX + 3 * actionSpacing, actionY, actionX + 3 * actionSpacing + actionWidth, actionY + actionHeight),
	  					new Rect(actionX + 4 * actionSpacing, actionY, actionX + 4 * actionSpacing + actionWidth, actionY + actionHeight),
                    new Rect(yesX, yesY, yesX + cardWidth, yesY + cardHeight),
                    new Rect(noX, noY, noX + cardWidth, noY + cardHeight),
  					new Rect(prevHandX, prevHandY, prevHandX + handButtonWidth, prevHandY + handButtonHeight),
                    new Rect(nextHandX, nextHandY, nextHandX + handButtonWidth, nextHandY + handButtonHeight),
                    new Rect(yesX, yesY, yesX + cardWidth, yesY + cardHeight),
                    new Rect(noX, noY, noX + cardWidth, noY + cardHeight) };
	public static int modeNone = 0;
 	public static int modeActive = 1; 	
	public static int chipPositions[][] = { {19, 428}, {78, 434}, {138, 437}, {197, 434}, {258, 426} };
	
	/**
	 * Last size passed to paint, kept for the fill done while assets are not loaded.
	 */
	public int viewWidth;
	public int viewHeight;
	/**
	 * Source of every value drawn: state, hands, animations, button focus and pressed ids.
	 */
	private GameScreen game = null;
	/**
	 * Horizontal shift added to both result badges.
	 */
	private int chipOffset = 0;
	private int unusedCounter = 0;

	public BlackjackTableView(GameScreen g)
	{
		// The layout changes below apply from here on. Because the fields are static, a second
		// view would apply the same values again.
		game = g;

		// Static initializers computed the derived coordinates only once, from the first base
		// values, so each base value changed here must be followed by recomputing the fields built
		// from it. For example, handY 133 gives secondCardY 137 and playerBadgeY 166. These fields
		// are static, so constructing a view rewrites the layout for every user of the class.
		prevHandY = 210;
		nextHandY = 210;
		tableHeight = 260;
		handY = 133;
   		secondCardX = handX + 21;
   		secondCardY = handY + 4;
	 	splitLabelX = handX + 38;
	 	splitLabelY = handY - 16;
	 	playerBadgeX = handX - 5;
	 	playerBadgeY = handY + 33;
	 	betLabelX = handX - 10;
		betLabelY = handY - 3;
		insuranceLabelX = handX - 10;
		insuranceLabelY = handY + 24;
		winningsLabelX = handX - 10;
		winningsLabelY = handY + 51;		
		// Example: dealerY 3 gives dealerSecondY 7, dealerSplitY 13, dealerBadgeY 36 and
		// dealerHoleY 3.
		dealerY = 3;
   		dealerSecondX = dealerX + 21;
   		dealerSecondY = dealerY + 4;
	 	dealerSplitX = dealerX + 38;
	 	dealerSplitY = dealerY + 10;
	 	dealerBadgeX = dealerX - 5;
	 	dealerBadgeY = dealerY + 33;
	 	dealerHoleX = dealerX - 5;
	 	dealerHoleY = dealerY;
		tableOverlayX = 54;
		tableOverlayY = 76;
		tableMarkerX = 60;
		tableMarkerY = 113;
  		// Only bannerY moves among the banner fields, so bannerX keeps 62.
  		bannerY = 190;
  		// panelY 60 gives promptY 81 and a Yes/No row at y 102.
  		panelY = 60;
  		promptY = panelY + 21;
  		yesY = panelY + 42;
  		noY = panelY + 42;
  		// playerY 208 puts the hit/stand/double/split buttons at y 208 and the next-round button
  		// 10 px lower at 218.
  		playerY = 208;
  		nextRoundX = 93;
  		nextRoundY = playerY + 10;
  		dealX = 95;
  		dealY = 140;
		clearX = 155;
  		clearY = 140;
		actionX = 29;
		// actionY 207 with actionHeight 45 makes the chip rectangles span y 207 to 252.
		actionY =  207;
		
		// Rebuilt because the Rects from the static initializer still hold the old coordinates.
		// The array index equals the button id used by pendingButton and buttonFocus: 0–3 the hit,
		// stand, double and split buttons, 4 next round, 5 deal and 6 clear, 9–13 the five chips of
		// the rack, and 16 and 17 the previous and next hand buttons. Ids 7/8, 14/15 and 18/19
		// share the Yes and No positions. Keep this order when adding entries.
		slotRects =	new Rect[] {	new Rect(playerX + 0 * playerSlotSpacing, playerY, playerX + 0 * playerSlotSpacing + cardWidth, playerY + cardHeight),
                 					 	  					new Rect(playerX + 1 * playerSlotSpacing, playerY, playerX + 1 * playerSlotSpacing + cardWidth, playerY + cardHeight),
                 					 	  					new Rect(playerX + 2 * playerSlotSpacing, playerY, playerX + 2 * playerSlotSpacing + cardWidth, playerY + cardHeight),
                 					 	  					new Rect(playerX + 3 * playerSlotSpacing, playerY, playerX + 3 * playerSlotSpacing + cardWidth, playerY + cardHeight),
			                                  new Rect(nextRoundX, nextRoundY, nextRoundX + cardWidth, nextRoundY + cardHeight),
		                                  new Rect(dealX, dealY, dealX + cardWidth, dealY + cardHeight),
		                                  new Rect(clearX, clearY, clearX + cardWidth, clearY + cardHeight),
		                                  new Rect(yesX, yesY, yesX + cardWidth, yesY + cardHeight),
		                                  new Rect(noX, noY, noX + cardWidth, noY + cardHeight),
	  					  								new Rect(actionX, actionY, actionX + actionWidth, actionY + actionHeight),
	  					  								new Rect(actionX + 1 * actionSpacing, actionY, actionX + 1 * actionSpacing + actionWidth, actionY + actionHeight),
	  					  								new Rect(actionX + 2 * actionSpacing, actionY, actionX + 2 * actionSpacing + actionWidth, actionY + actionHeight),
	  					  								new Rect(actionX + 3 * actionSpacing, actionY, actionX + 3 * actionSpacing + actionWidth, actionY + actionHeight),
	  					  								new Rect(actionX + 4 * actionSpacing, actionY, actionX + 4 * actionSpacing + actionWidth, actionY + actionHeight),
		                                  new Rect(yesX, yesY, yesX + cardWidth, yesY + cardHeight),
		                                  new Rect(noX, noY, noX + cardWidth, noY + cardHeight),
		                                  new Rect(prevHandX, prevHandY, prevHandX + handButtonWidth, prevHandY + handButtonHeight),
		                                  new Rect(nextHandX, nextHandY, nextHandX + handButtonWidth, nextHandY + handButtonHeight),
		                                  new Rect(yesX, yesY, yesX + cardWidth, yesY + cardHeight),
		                                  new Rect(noX, noY, noX + cardWidth, noY + cardHeight)};

	}
	
	/**
	 * Paints back to front, so each later draw covers the earlier ones. The width and height are
	 * stored before anything else because the unloaded branch fills with them.
	 */
	public void paint(Graphics g, int viewWidth, int viewHeight)
	{
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		
		// Until Assets.loaded is set, the frame is only cleared to black, so no sprite field is
		// read before it exists.
		if( !Assets.loaded )
		{
			g.setColor(0);
			g.fillRect(0, 0, this.viewWidth, this.viewHeight);
		}
		else
		{
			// Background first, then the optional overlay and marker, which sit between the
			// background and everything painted later.
			g.drawImage(Assets.background, 0, 0, Graphics.TOP | Graphics.LEFT);
			if( GameEngine.showOverlay )
				g.drawImage(Assets.tableOverlay, tableOverlayX, tableOverlayY, Graphics.TOP | Graphics.LEFT);	
			if( GameEngine.overlayLevel > 0 )
				g.drawImage(Assets.tableMarker, tableMarkerX, tableMarkerY, Graphics.TOP | Graphics.LEFT);
			
			// The state numbers select which sequence runs. The comparisons are the only meaning
			// this class gives them.
			if( game.state == 0 )
			{
				// Lower animation layer (bet banners only), drawn before buttons and chips so that
				// they cover it.
				drawHandCards(g, false);
				
				// Bet display, deal/clear buttons, chip focus and bet prompt are drawn only while
				// game.roundOver is set. The balance, banner and chip rack below are drawn
				// regardless.
				if( game.roundOver )
				{
					drawLabel(g, betLabelX, betLabelY, "BET", game.displayedBet.toString());
			
					// A positive bet enables deal and clear, showing the pushed cell when the
					// matching id is pending. Otherwise both use the disabled cell and ignore
					// pendingButton.
					if( game.bet.isPositive() )
					{
						drawSeatButton(g, dealX, dealY, 5, game.pendingButton == 5, false);
						drawSeatButton(g, clearX, clearY, 6, game.pendingButton == 6, false);
					}
					else
					{
						drawSeatButton(g, dealX, dealY, 5, false, true);
						drawSeatButton(g, clearX, clearY, 6, false, true);
					}
					
					// At most one focus frame is drawn because the checks are chained. Ids 9–13
					// map to chip slots 0–4, and the chip focus frame is offset 4 px up and left.
					if( game.buttonFocus == 5 )
						g.drawImage(Assets.focusFrame, dealX + iconOffsetX, dealY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
					else
					if( game.buttonFocus == 6 )
						g.drawImage(Assets.focusFrame, clearX + iconOffsetX, clearY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
					else
					if( (game.buttonFocus >= 9) && (game.buttonFocus <= 13) )
					{
						// Example: buttonFocus 11 gives index 2, so the frame lands at actionX +
						// 80 - 4.
						int buttonIndex = game.buttonFocus - 9;
						g.drawImage(Assets.chipFocus, actionX + buttonIndex * actionSpacing - 4, actionY - 4, Graphics.TOP | Graphics.LEFT); 
					}
		
					// The bet prompt appears only while no bet is placed and bankroll.hasAmount(1,
					// 0) holds.
					if( game.bet.isZero() && (game.bankroll.hasAmount(1, 0)) )
					{
						// The bet dialog is raised 20 px above the panelY used by the insurance
						// and surrender dialogs.
						g.drawImage(Assets.dialogPanel, panelX, panelY - 20, Graphics.TOP | Graphics.LEFT);
						g.drawImage(Assets.betPrompt, promptX, promptY - 20, Graphics.TOP | Graphics.LEFT);								
					}
				}
			
				drawBalance(g);
				
				if( game.bannerShown )
					g.drawImage(Assets.betBanner, bannerX, bannerY, Graphics.TOP | Graphics.LEFT);
				
				if( game.actionsTaken > 0 )
				{
					// One chip is drawn per action taken. Chip i is clipped to a 26x25 cell at
					// slot i and shows row i of the chip sheet, because the sheet is shifted up 25
					// * i px.
					for( int i = 0; i < game.actionsTaken; i++ )
					{
						// The clip is not reset inside the loop because every iteration sets its
						// own. The reset after the loop restores full-screen drawing.
						g.setClip(actionX + i * actionSpacing, actionY, 26, 25);
						int activeIndex = -1;
						if( (game.pendingButton >= 9) && (game.pendingButton <= 13) )
							activeIndex = game.pendingButton - 9;
						// The pending chip is drawn with the sheet 26 px further left, so the clip
						// shows the next column of that row. Example: pendingButton 10 changes
						// chip 1.
						if( activeIndex == i )
							g.drawImage(Assets.chips, actionX - 26 + i * actionSpacing, actionY - 25 * i, Graphics.TOP | Graphics.LEFT); 
						else 
							g.drawImage(Assets.chips, actionX + i * actionSpacing, actionY - 25 * i, Graphics.TOP | Graphics.LEFT); 
					}
				}					
			
				// Full-screen clip restored so that the upper animation layer is not cut to the
				// last chip cell.
				g.setClip(0, 0, Screen.width, Screen.height);
				
									
				// Upper layer: cards, chips and the hole card in flight, drawn over all of the
				// table controls.
				drawHandCards(g, true);
			}
			else if( game.state == 6 )
			{			
				// drawHoleCards only draws the upper animation layer. In this branch, no dealer or
				// player cards are drawn from the hands themselves.
				drawHoleCards(g);
				
				drawBalance(g);			
			}
			else if( (game.state != 4) && (game.state != 7) && (game.state != 8) )
			{
				// State 1 draws the animation layers around the dialogs and action icons. The
				// other states in this branch draw only the upper layer, before badges and
				// buttons, so those cover moving cards.
				if( game.state == 1 )
				{			
					drawDealerHand(g);
			
					// Example: currentHand 1 and handCount 3 give offsets -250, 0 and 250. The
					// hand being played sits at the normal position, and the others are shifted
					// off to the sides.
					int handOffset = -(game.currentHand * BlackjackTableView.handRowSpacing);
			
					// handOffset accumulates across iterations, so hand h is drawn at (h -
					// currentHand) * handRowSpacing.
					for( int h = 0; h < game.handCount; h++ )
					{
						drawHand(g, h, handOffset);
						handOffset += BlackjackTableView.handRowSpacing;
					}
			
					// At most one dialog appears per frame, in this priority: insurance, early
					// surrender, even money.
					if( game.insuranceOffered )
						drawInsuranceButtons(g);
					else
					if( game.earlySurrenderOffered )
						drawSurrenderButtons(g);
					else
					if( game.evenMoneyOffered )
						drawEvenMoneyButtons(g);
			
					drawHandCards(g, false);
			
					drawBalance(g);
					
					drawActionIcons(g);
									
					drawHandCards(g, true);
				}
			
				else
				{
				 	// States 4, 7 and 8 were excluded above, so this covers every other state
				 	// except 0, 1 and 6.
				 	drawDealerHand(g);
			
					int handOffset = -(game.currentHand * BlackjackTableView.handRowSpacing);
			
					for( int h = 0; h < game.handCount; h++ )
					{
						drawHand(g, h, handOffset);
						handOffset += BlackjackTableView.handRowSpacing;
					}
			
					// The moving cards are drawn before the badges and dialogs here, so those are
					// painted on top of them.
					drawHoleCards(g);
			
					// drawResultBadges reads game.state itself, so the badges shown depend on
					// which state reached this branch.
					drawResultBadges(g);
			
					if( game.insuranceOffered )
						drawInsuranceButtons(g);
					else
					if( game.earlySurrenderOffered )
						drawSurrenderButtons(g);
					else
					if( game.evenMoneyOffered )
						drawEvenMoneyButtons(g);
			
					drawBalance(g);
					
					drawActionIcons(g);
				}
			}
			else
			{								
				// States 4, 7 and 8: dealer cards, the upper animation layer and the balance. No
				// player hands or buttons are drawn.
				drawDealerHand(g);
				
				drawHoleCards(g);
				
				drawBalance(g);
			}		
		}
	}
	/**
	 * The buttons sheet is a grid of 52x32 cells: row picks the button, and the column is 0
	 * normal, 1 pushed and 2 disabled.
	 */
	public void drawSeatButton(Graphics g, int x, int y, int row, boolean pushed, boolean disabled)
	{
		int buttonOffset = 0;
		if( pushed )
			buttonOffset = 52;
		// Checked after pushed, so a disabled button always shows column 2 even if its id is
		// pending.
		if( disabled )
			buttonOffset = 104;
		g.setClip(x, y, 52, 32);
		// Example: row 5 pushed draws the sheet at (x - 52, y - 160), so cell (column 1, row 5)
		// fills the clip.
		g.drawImage(Assets.buttons, x - buttonOffset, y - row * 32, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, Screen.width, Screen.height);
	}	
	/**
	 * The balance shows the displayed bankroll rather than the live one, prefixed by the currency
	 * symbol.
	 */
	public void drawBalance(Graphics g)
	{
		String balanceString = game.currencySymbol + game.displayedBankroll.toString();
		// On screens 260 px tall or less, the text is centred on x = 18 at y = 20. Taller screens
		// draw it left-aligned at (38, 5).
		if( Screen.height <= 260 )
			Assets.balanceFont.drawString(g, balanceString, 18 - Assets.balanceFont.stringWidth(balanceString) / 2, 20);
		else
			Assets.balanceFont.drawString(g, balanceString, 38, 5);
	}
	/**
	 * Despite its name, top is a horizontal offset added to every x, as computed by paint. index
	 * selects the entry in the per-hand vectors and in game.table.
	 */
	public void drawHand(Graphics g, int index, int top)
	{
		// A hand whose first card would start past the right edge is skipped entirely. Hands at
		// negative offsets are still drawn, at negative x.
		if( top + handX > Screen.width )
			return;
		// Card count comes from game.handCardCounts and not from the hand itself, so cards that
		// are still animating are not drawn twice.
		int cardCount = ((Integer) game.handCardCounts.elementAt(index)).intValue();
		String total = (String) game.handLabels.elementAt(index);
		
		Chips wager = (Chips) game.handWinnings.elementAt(index);
		Chips payout = (Chips) game.displayedWinnings.elementAt(index);
		// The first card is at handX and the second at secondCardX. Card c ≥ 2 is placed
		// cardSpacingX * (c - 1) right of the second. Example: c = 3 gives secondCardX + 34.
		for( int c = 0; c < cardCount; c++ )
		{
			Card card = game.table.getHand(index).getCard(c);
			
			if( c == 0 )
				drawCard(g, card, top + BlackjackTableView.handX, BlackjackTableView.handY, false);
			else
			if( c == 1 )
				drawCard(g, card, top + BlackjackTableView.secondCardX, BlackjackTableView.secondCardY, false);
			else
			{
				int cardX = top + BlackjackTableView.secondCardX + BlackjackTableView.cardSpacingX * (c - 1);
				int cardY = BlackjackTableView.secondCardY + BlackjackTableView.cardSpacingY * (c - 1);
				drawCard(g, card, cardX, cardY, false);
			}
		}

		// The total goes 53 px right of the last card's x, just past its 51 px width. Example:
		// with 3 cards the last card is at secondCardX + 17 and the label at secondCardX + 70.
		if( cardCount >= 2 )
		{
			// Drawn twice, offset by 1 px with shadowFont first, so that labelFont sits on a drop
			// shadow.
			int labelX = top + BlackjackTableView.secondCardX + BlackjackTableView.cardSpacingX * (cardCount - 2) + 53;						
			int labelY = BlackjackTableView.secondCardY + 4;

			Resources.shadowFont.drawString(g, total, labelX + 1, labelY + 1);
			Resources.labelFont.drawString(g, total, labelX, labelY);
		}
		
		// These shared game fields are overwritten for each hand drawn. After paint's loop they
		// hold the values of the last hand.
		game.statusText = game.table.getHand(index).getBet().toString();
		game.messageText = game.table.getHand(index).getExtraBet().toString();
		
		// In state 5, wager.resultType picks which labels appear and which ones use winningFont.
		// Any other value with a zero wager shows only the bet, in winningFont. Otherwise the bet
		// and payout are shown normally.
		if( game.state == 5 )
		{
			// draw result	
			if( wager.resultType == -2 )
			{
				// resultType -2: bet in winning style, plus winnings from displayedWinnings.
				drawLabel(g, top + BlackjackTableView.betLabelX, BlackjackTableView.betLabelY, "BET", game.statusText, true);
				drawLabel(g, top + BlackjackTableView.winningsLabelX, BlackjackTableView.winningsLabelY, "WINNINGS", payout.toString(), false);
			}
			else
			if( wager.resultType == -3 )
			{
				drawLabel(g, top + BlackjackTableView.betLabelX, BlackjackTableView.betLabelY, "BET", game.statusText, false);			
				drawLabel(g, top + BlackjackTableView.winningsLabelX, BlackjackTableView.winningsLabelY, "WINNINGS", payout.toString(), false);
			}
			else
			if( wager.resultType == -4 )
			{
				// resultType -4 shows the bet alone, with no winnings label.
				drawLabel(g, top + BlackjackTableView.betLabelX, BlackjackTableView.betLabelY, "BET", game.statusText, false);
			}
			else
			if( wager.resultType == -1 )
			{
				// resultType -1 shows winnings as the literal "0" rather than the payout.
				drawLabel(g, top + BlackjackTableView.betLabelX, BlackjackTableView.betLabelY, "BET", game.statusText, false);
				drawLabel(g, top + BlackjackTableView.winningsLabelX, BlackjackTableView.winningsLabelY, "WINNINGS", "0", false);
			}
			else
			if( wager.isZero() )
			{
				drawLabel(g, top + BlackjackTableView.betLabelX, BlackjackTableView.betLabelY, "BET", game.statusText, true);
			}
			else
			{
				drawLabel(g, top + BlackjackTableView.betLabelX, BlackjackTableView.betLabelY, "BET", game.statusText, false);			
				drawLabel(g, top + BlackjackTableView.winningsLabelX, BlackjackTableView.winningsLabelY, "WINNINGS", payout.toString(), false);				
			}
			
			// The insurance amount uses the normal font only when resultType is -2. In every other
			// case it uses winningFont.
			if( game.table.getHand(index).hasInsurance() )
			{
				if( wager.resultType == -2 )
					drawLabel(g, top + BlackjackTableView.insuranceLabelX, BlackjackTableView.insuranceLabelY, "INSURANCE", game.messageText, false);								
				else
					drawLabel(g, top + BlackjackTableView.insuranceLabelX, BlackjackTableView.insuranceLabelY, "INSURANCE", game.messageText, true);
			}
		}
		else
		{
			// Outside state 5, only the bet and insurance are drawn, both in the normal font.
			drawLabel(g, top + BlackjackTableView.betLabelX, BlackjackTableView.betLabelY, "BET", game.statusText);
			
			if( game.table.getHand(index).hasInsurance() )
				drawLabel(g, top + BlackjackTableView.insuranceLabelX, BlackjackTableView.insuranceLabelY, "INSURANCE", game.messageText);
		}				
	}
	/**
	 * Draws game.cardsDealt dealer cards, which may be fewer than the hand holds while cards are
	 * still being dealt.
	 */
	public void drawDealerHand(Graphics g)
	{
		// Card 0 is face down except in states 2, 5, 8 and 6, or while waitFrames animates it.
		// Cards 1 and up are always face up.
		for( int c = 0; c < game.cardsDealt; c++ )
		{
			Card card = game.table.getDealerHand().getCard(c);
			if( c == 0 )
			{
				// Each paint consumes one wait frame. Offsets by waitFrames: 20 gives 0, 11 gives
				// -18, 10 gives -20 and 1 gives -2. So the face-down card slides 20 px left and
				// back.
				if( game.waitFrames > 0 )
				{
					if( game.waitFrames > 10 )
						drawCard(g, card, BlackjackTableView.dealerX - 2 * (20 - game.waitFrames), BlackjackTableView.dealerY, true);
					else
						drawCard(g, card, BlackjackTableView.dealerX - 2 * game.waitFrames, BlackjackTableView.dealerY, true);
					// Decremented while drawing, so the animation speed is tied to how often paint
					// runs.
					game.waitFrames--;
				}
				else
				if( (game.state == 2) || (game.state == 5) || (game.state == 8) || (game.state == 6) )
					drawCard(g, card, BlackjackTableView.dealerX, BlackjackTableView.dealerY, false);
				else
					drawCard(g, card, BlackjackTableView.dealerX, BlackjackTableView.dealerY, true);
			}
			else
			if( c == 1 )
				drawCard(g, card, BlackjackTableView.dealerSecondX, BlackjackTableView.dealerSecondY, false);
			else
			{
				// The cards use cardSpacingX, but the label below uses dealerCardSpacing. Both are
				// 17, and they must stay equal for the label to follow the last card.
				int cardX = BlackjackTableView.dealerSecondX + BlackjackTableView.cardSpacingX * (c - 1);
				int cardY = BlackjackTableView.dealerSecondY + BlackjackTableView.cardSpacingY * (c - 1);
				drawCard(g, card, cardX, cardY, false);
			}
		}		
		
		// The dealer total is shown only in states 2, 5 and 8. Its placement follows the same 53
		// px rule as the player label.
		if( (game.state == 2) || (game.state == 5) || (game.state == 8) )
		{
			String total = game.dealerLabel;
			// Example: 3 cards put the label at dealerSecondX + 17 + 53.
			int labelX = BlackjackTableView.dealerSecondX + BlackjackTableView.dealerCardSpacing * (game.cardsDealt - 2) + 53;						
			int labelY = BlackjackTableView.dealerSecondY + 4;
			
			Resources.shadowFont.drawString(g, total, labelX + 1, labelY + 1);
			Resources.labelFont.drawString(g, total, labelX, labelY);	
		}
	}
	/**
	 * Badges are 84x30 cells of one sheet, and the outcome number selects the row; -1 draws no
	 * badge. The player badge goes at playerBadgeX/Y and the dealer badge at dealerBadgeX/Y.
	 * chipOffset is reset to 0 on every call.
	 */
	public void drawResultBadges(Graphics g)
	{
		// -1 means no badge, so states not matched below draw nothing.
		int dealerOutcome = -1;
		int playerOutcome = -1;
		// The offset is cleared before use, so badges always start at their base x.
		chipOffset = 0;

		// States 3 and 9 go to the final else branch. State 2 rates only the player hand. State 5
		// compares the player hand with the dealer hand.
		if( (game.state != 3) && (game.state != 9) )
		{
			// State 2: surrender first, then blackjack, then a total of 21 (row 1), then bust, and
			// otherwise row 5.
			if( game.state == 2 )
			{
				Hand playerHand = game.table.getPlayerHand();
				if( playerHand.isSurrendered() )
					playerOutcome = 6; 	// surrender
				else
				if( playerHand.isBlackjack() )
					playerOutcome = 0; 	// blackjack
				else
				if( playerHand.getTotal() == 21 )
					playerOutcome = 1; 	// 21
				else
				if( playerHand.isBust() )
					playerOutcome = 8; 	// bust
				else 
					playerOutcome = 5; 	// dealer turn
			}
			
			else
			if( game.state == 5 )
			{
				Hand dealerHand = game.table.getDealerHand();
				Hand playerHand = game.table.getPlayerHand();
				
				// Surrender and a resolved hand (row 7) are checked first and skip the comparison
				// entirely, so no dealer badge is shown for them.
				if( playerHand.isSurrendered() )
				{
					playerOutcome = 6; 	// surrender
				}
				else
				if( playerHand.isResolved() )
				{
					playerOutcome = 7;				
				}						
				else
				{
					// Blackjack is checked before totals: both blackjack ties (4/4), player only
					// wins (row 0 against dealer 3), and dealer only wins (row 0 against player
					// 3).
					if( playerHand.isBlackjack() )
					{
						if( dealerHand.isBlackjack() )
						{
							dealerOutcome = 4; //dealer tie
							playerOutcome = 4; //player tie
						}
						else
						{
							dealerOutcome = 3; // dealer loses
							playerOutcome = 0; // blackjack
						}
					}
					else
					{
						if( dealerHand.isBlackjack() )
						{
							dealerOutcome = 0; // blackjack
							playerOutcome = 3; // player loses
						}
						else
						{
							// A player bust gives dealer row 2 and player row 8, whether or not
							// the dealer also busted.
							if( playerHand.isBust() )
							{
								if( dealerHand.isBust() )
								{
									dealerOutcome = 2; // dealer wins
									playerOutcome = 8; // bust
								}
								else
								{
									dealerOutcome = 2; // dealer wins
									playerOutcome = 8; // bust
								}
							}
							else
							{
								// A total above 21 that is not marked bust leaves both outcomes at
								// -1 and draws no badge.
								if( playerHand.getTotal() <= 21 )
								{
									if( dealerHand.isBust() )
									{
										dealerOutcome = 8; // bust
										// A win with exactly 21 shows row 1 instead of row 2.
										playerOutcome = (playerHand.getTotal() == 21) ? 1 : 2;
									}
									else
									{
										// Example: dealer 18 and player 20 give dealer row 3 and
										// player row 2. Player 21 would give player row 1.
										if( dealerHand.getTotal() < game.table.getPlayerHand().getTotal() )
										{
											dealerOutcome = 3; // dealer loses
											playerOutcome = (playerHand.getTotal() == 21) ? 1 : 2;
										}
										else
										if( dealerHand.getTotal() == playerHand.getTotal() )
										{
											dealerOutcome = 4; //dealer tie
											playerOutcome = 4; //player tie									
										}
										else
										{
											// A dealer win on exactly 21 shows row 1, and
											// otherwise row 2.
											dealerOutcome = (dealerHand.getTotal() == 21) ? 1 : 2;
											playerOutcome = 3; // player loses
										}								
									}
								}
							}
						}
					}
				}
			}
		}
		else
		{
			// States 3 and 9 rate the hand still in play. Blackjack is not checked here, so a
			// natural 21 shows row 1. Row 5 appears only in state 9.
			Hand playerHand = game.table.getPlayerHand();
			if( playerHand.isSurrendered() )
				playerOutcome = 6; 	// surrender
			else
			if( playerHand.getTotal() == 21 )
				playerOutcome = 1; 	// 21
			else
			if( playerHand.isBust() )
				playerOutcome = 8; 	// bust
			else 
			if( game.state == 9 )
				playerOutcome = 5; 	// dealer turn
		}

		// Example: playerOutcome 3 shifts the sheet up 90 px, so row 3 fills the 84x30 clip at the
		// badge position.
		if( playerOutcome > -1 )
		{
			g.setClip(BlackjackTableView.playerBadgeX + chipOffset, BlackjackTableView.playerBadgeY, 84, 30);
			g.drawImage(Assets.results, BlackjackTableView.playerBadgeX + chipOffset, BlackjackTableView.playerBadgeY - playerOutcome * 30, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, Screen.width, Screen.height);
		}

		// The dealer badge uses the same sheet and rows as the player badge, so both must keep
		// matching row meanings.
		if( dealerOutcome > -1 )
		{
			g.setClip(BlackjackTableView.dealerBadgeX + chipOffset, BlackjackTableView.dealerBadgeY, 84, 30);
			g.drawImage(Assets.results, BlackjackTableView.dealerBadgeX + chipOffset, BlackjackTableView.dealerBadgeY - dealerOutcome * 30, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, Screen.width, Screen.height);
		}		
	}
	/**
	 * Static, so it uses only its arguments and the shared assets. Card faces are 51x73 cells of
	 * Assets.cards, and a null card is drawn only when down is true.
	 */
	public static void drawCard(Graphics g, Card card, int x, int y, boolean down)
	{
		// The card back is the fifth column (index 4) of the card sheet, whichever card is passed.
		if( down )
		{
			g.setClip(x, y, 51, 73);
			g.drawImage(Assets.cards, x - (4 * 51), y, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, Screen.width, Screen.height);
		}
		else
		if( card != null )
		{
			// The suit picks the card sheet column. The rank is drawn separately as a pip from a
			// sheet of 10x12 cells.
			int distance = card.getSuit();
			int rank = card.getRank();		
			g.setClip(x, y, 51, 73);
			// Example: suit 2 draws the sheet at x - 102 so that column 2 is visible in the clip.
			g.drawImage(Assets.cards, x - distance * 51, y, Graphics.TOP | Graphics.LEFT); 
			g.setClip(0, 0, Screen.width, Screen.height);
			// The pip sits 5 px in from the left edge and 7 px down from the top of the card.
			int pipY = y + 7;
			int pipX = x + 5;
			g.setClip(pipX, pipY, 10, 12);
			// Suits 0 and 2 use pip row 0, and every other suit uses row 1, 12 px lower. The
			// column is the rank, 10 px per step.
			if( (distance == 0) || (distance == 2) )
				g.drawImage(Assets.pips, pipX - 10 * rank, pipY, Graphics.TOP | Graphics.LEFT);
			else
				g.drawImage(Assets.pips, pipX - 10 * rank, pipY - 12, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, Screen.width, Screen.height);
		}
	}
	/**
	 * State 3 draws the four play buttons with focus and hint. State 5 draws next-round and the
	 * hand browsing arrows. Any other state draws nothing.
	 */
	public void drawActionIcons(Graphics g)
	{
		if( game.state == 3 )
		{
			// Hit, double and split are disabled when the table refuses them. Stand (row 1) is
			// always enabled.
			if( game.table.canHit() )
				drawSeatButton(g, playerX, playerY, 0, game.pendingButton == 0, false);
			else
				drawSeatButton(g, playerX, playerY, 0, false, true);
			drawSeatButton(g, playerX + playerSlotSpacing, playerY, 1, game.pendingButton == 1, false);
			if( game.table.canDouble() )
				drawSeatButton(g, playerX + 2 * playerSlotSpacing, playerY, 2, game.pendingButton == 2, false);
			else
				drawSeatButton(g, playerX + 2 * playerSlotSpacing, playerY, 2, false, true);
			if( game.table.canSplit() )
				drawSeatButton(g, playerX + 3 * playerSlotSpacing, playerY, 3, game.pendingButton == 3, false);
			else
				drawSeatButton(g, playerX + 3 * playerSlotSpacing, playerY, 3, false, true);
			
			// Focus ids 0–3 match the button slots, so the frame moves by playerSlotSpacing per
			// id.
			if( game.buttonFocus == 0 )
				g.drawImage(Assets.focusFrame, playerX + iconOffsetX, playerY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
			else
			if( game.buttonFocus == 1 )
				g.drawImage(Assets.focusFrame, playerX + 1 * playerSlotSpacing + iconOffsetX, playerY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
			else						
			if( game.buttonFocus == 2 )
				g.drawImage(Assets.focusFrame, playerX + 2 * playerSlotSpacing + iconOffsetX, playerY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
			else
			if( game.buttonFocus == 3 )
				g.drawImage(Assets.focusFrame, playerX + 3 * playerSlotSpacing + iconOffsetX, playerY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
							
			// The hint waits until no animation is pending, so it never points at a button during
			// dealing.
			if( game.hintsEnabled && game.animations.isEmpty() )
			{
				// Example: recommendedAction 8 puts the marker at x = 6 + 40 + 118 = 164, y = 208
				// - 4 = 204, over the third button.
				int labelX = playerX + markerOffsetX;
				int labelY = playerY + markerOffsetY;
				boolean flash = false;
				// Only the values 0, 1, 8, 4 and 9 draw a marker. They map to slots 0–3, or to a
				// surrender text near the bottom-left. Any other value shows no hint.
				if( game.table.recommendedAction == 0 )
					flash = true;	
				else
				if( game.table.recommendedAction == 1 )
				{
					flash = true;
					labelX = labelX + 1 * playerSlotSpacing;
				}
				else
				if( game.table.recommendedAction == 8 )
				{
					flash = true;
					labelX = labelX + 2 * playerSlotSpacing;
				}
				else
				if( game.table.recommendedAction == 4 )
				{
					flash = true;
					labelX = labelX + 3 * playerSlotSpacing;
				}
				else
				if( game.table.recommendedAction == 9 )
				{
					flash = true;
					// Surrender has no button in this row, so the marker goes at a fixed point 60
					// px above the bottom edge with the word beside it.
					labelX = 4;
					labelY = Screen.height - 60;
					
					// The same 1 px shadow technique as the hand totals.
					Resources.shadowFont.drawString(g, "Surrender", labelX + 24 + 1, labelY + 4 + 1);
					Resources.labelFont.drawString(g, "Surrender", labelX + 24, labelY + 4);				
				}
								
				if( flash )
					g.drawImage(Assets.hintMarker, labelX, labelY, Graphics.TOP | Graphics.LEFT);
			}			
		}
		else
		if( game.state == 5 )
		{
			// The next-round button uses sprite row 4 and id 4 and is never drawn disabled.
			drawSeatButton(g, nextRoundX, nextRoundY, 4, game.pendingButton == 4, false);
			if( game.buttonFocus == 4 )
				g.drawImage(Assets.focusFrame, nextRoundX + iconOffsetX, nextRoundY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
			 	
			// The previous arrow appears only when a hand exists before the current one. Example:
			// currentHand 0 hides it.
			if( game.currentHand > 0 )
			{
				if( game.pendingButton == 16 )
					g.drawImage(Assets.prevHandButtonPressed, prevHandX, prevHandY, Graphics.TOP | Graphics.LEFT);
				else 
					g.drawImage(Assets.prevHandButton, prevHandX, prevHandY, Graphics.TOP | Graphics.LEFT);
								
				if( game.buttonFocus == 16 )
					g.drawImage(Assets.prevHandFocus, prevHandX - 5, prevHandY - 5, Graphics.TOP | Graphics.LEFT);
			}
				
			// The next arrow appears only when a later hand exists. Example: handCount 3 with
			// currentHand 2 hides it.
			if( game.handCount - 1 > game.currentHand )
			{
				if( game.pendingButton == 17 )
					g.drawImage(Assets.nextHandButtonPressed, nextHandX, nextHandY, Graphics.TOP | Graphics.LEFT);
				else 
					g.drawImage(Assets.nextHandButton, nextHandX, nextHandY, Graphics.TOP | Graphics.LEFT);
				
				if( game.buttonFocus == 17 )
					g.drawImage(Assets.nextHandFocus, nextHandX - 3, nextHandY - 5, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	/**
	 * Kept as a separate name but identical to drawing the upper animation layer.
	 */
	public void drawHoleCards(Graphics g)
	{
		drawHandCards(g, true);
	}
	/**
	 * Walks game.animations in order, so later entries paint over earlier ones. Each entry
	 * supplies its type, two indices and its current x, y.
	 */
	public void drawHandCards(Graphics g, boolean top)
	{	
	    // The size is read once. Entries added during the loop are not drawn this frame.
	    int animationCount = game.animations.size();
	    Animation a = null;
	    for( int i = 0; i < animationCount; i++ )
	    {
            a = (Animation) game.animations.elementAt(i);
            // Animation types not matched below are drawn in neither layer.
            int action = a.type;
            int cardIndex = a.index;
            int handIndex = a.subIndex;
            int x = a.x;
            int y = a.y;

            // Two layers. With top false only the bet banners of types 17 and 18 are drawn,
            // so they end up under the buttons. With top true the moving cards, chips and hole
            // card are drawn over everything painted before. paint calls it once before and once
            // after the table controls.
            if( top )
            {
	            // Type 7 draws the hole card image at the fixed dealer hole position and ignores
	            // the animation's x, y.
	            if( action == 7 )
	            	g.drawImage(Assets.holeCard, dealerHoleX, dealerHoleY, Graphics.TOP | Graphics.LEFT);
	            else
	            if( (action == 8) || (action == 9) || (action == 10) )
	            {
	            	// Chip types 8–10 use cardIndex as the chip sheet row, clipped to one 26x25
	            	// chip.
	            	g.setClip(x, y, 26, 25);
	            	// Example: cardIndex 3 shifts the sheet up 75 px.
	            	g.drawImage(Assets.chips, x, y - 25 * cardIndex, Graphics.TOP | Graphics.LEFT);
	            	g.setClip(0, 0, Screen.width, Screen.height);
	            }
	            else
	            if( action == 2 )
	            	drawCard(g, game.table.getDealerHand().getCard(0), x, y, true);
	            else
	            if( (action == 3) || (action == 5) || (action == 12) )
	            	drawCard(g, game.table.getDealerHand().getCard(cardIndex), x, y, false);
	            else
	            if( (action == 4) || (action == 1) || (action == 0) || (action == 11) || (action == 14) )
	            	drawCard(g, game.table.getPlayerHand().getCard(cardIndex), x, y, false);
	            else
	            if( action == 13 )
	            {        	
	            	// Type 13 with cardIndex 0 draws from hand currentHand - 1, and with cardIndex
	            	// 1 draws the first card of the player hand. Other cardIndex values draw
	            	// nothing.
	            	if( cardIndex == 0 )
	            		drawCard(g, game.table.getHand(game.currentHand - 1).getCard(cardIndex), x, y, false);
	            	else
		            if( cardIndex == 1 )
		            	drawCard(g, game.table.getPlayerHand().getCard(0), x, y, false);
	            }
	            else
	    	    if( a.type == 15 )
	    	    	drawCard(g, game.table.getHand(cardIndex).getCard(handIndex), x, y, false);
            }
            else
            {
	    	    // Lower layer: only bet banner types 17 and 18 are drawn here, and they are never
	    	    // drawn in the upper layer.
	    	    if( (a.type == 17) || (a.type == 18) )
	    	    	g.drawImage(Assets.betBanner, x, y, Graphics.TOP | Graphics.LEFT);
            }
	    }
	}	
	/**
	 * Shortcut that always uses the normal value font.
	 */
	public void drawLabel(Graphics g, int x, int y, String labelText, String valueText)
	{
		drawLabel(g, x, y, labelText, valueText, false);
	}
	/**
	 * Right-aligned at x: the label image is anchored by its top-right corner, and the value is
	 * drawn 1 px below it, ending at the same x. Label text other than the three known names draws
	 * no image and puts the value at y.
	 */
	public void drawLabel(Graphics g, int x, int y, String labelText, String valueText, boolean winning)
	{
		// label image
		if( labelText.equals("BET") )
		{
			// y moves down by the image height plus 1 px so that the value text starts under the
			// label.
			g.drawImage(Assets.betLabel, x, y, Graphics.TOP | Graphics.RIGHT);
			// Each of the three label images may have its own height, so the gap is computed per
			// label.
			y += Assets.betLabel.getHeight() + 1;
		}
		else
		if( labelText.equals("INSURANCE") )
		{
			g.drawImage(Assets.insuranceLabel, x, y, Graphics.TOP | Graphics.RIGHT);
			y += Assets.insuranceLabel.getHeight() + 1;
		}
		else
		if( labelText.equals("WINNINGS") )
		{
			g.drawImage(Assets.winningsLabel, x, y, Graphics.TOP | Graphics.RIGHT);
			y += Assets.winningsLabel.getHeight() + 1;
		}
		
		// value text
		x = x - Assets.valueFont.stringWidth(new StringBuffer().append(game.currencySymbol).append(valueText).toString());
		// The right alignment is always measured with valueFont, whichever font draws the text.
		if( winning )
			Assets.winningFont.drawString(g, new StringBuffer().append(game.currencySymbol).append(valueText).toString(), x, y);
		else
			Assets.valueFont.drawString(g, new StringBuffer().append(game.currencySymbol).append(valueText).toString(), x, y);
	}
	/**
	 * The dialog panel and prompt go first, then the Yes/No buttons (ids 7 and 8, sprite rows 7
	 * and 8), then focus, then the hint.
	 */
	private void drawInsuranceButtons(Graphics g)
	{
		// Drawn at panelY itself, unlike the bet prompt's 20 px lift, so it lines up with the
		// yesY/noY touch rectangles.
		g.drawImage(Assets.dialogPanel, panelX, panelY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(Assets.insurancePrompt, promptX, promptY, Graphics.TOP | Graphics.LEFT);
		
		// Yes uses row 7 and No uses row 8 here, the same rows the even money and surrender
		// dialogs use with different ids.
		drawSeatButton(g, yesX, yesY, 7, game.pendingButton == 7, false);
		drawSeatButton(g, noX, noY, 8, game.pendingButton == 8, false);
		
		// No is checked first. Ids 7 and 8 are exclusive, so only one frame appears.
		if( game.buttonFocus == 8 )
			g.drawImage(Assets.focusFrame, noX + iconOffsetX, noY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
		else
		if( game.buttonFocus == 7 )
			g.drawImage(Assets.focusFrame, yesX + iconOffsetX, yesY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
		
		// When hints are on, the marker always points at the No button here, whatever the table
		// recommends.
		if( game.hintsEnabled )
		{
			int labelX = noX + markerOffsetX;						
			int labelY = noY + markerOffsetY;
			g.drawImage(Assets.hintMarker, labelX, labelY, Graphics.TOP | Graphics.LEFT);
		}			
	}
	/**
	 * Same layout as the insurance dialog, but pressed and focus state use ids 18 and 19 while the
	 * sprites stay on rows 7 and 8.
	 */
	private void drawEvenMoneyButtons(Graphics g)
	{
		g.drawImage(Assets.dialogPanel, panelX, panelY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(Assets.evenMoneyPrompt, promptX, promptY, Graphics.TOP | Graphics.LEFT);

		// The row arguments must stay 7/8 while the pending ids change, or the wrong button art
		// would be shown.
		drawSeatButton(g, yesX, yesY, 7, game.pendingButton == 18, false);
		drawSeatButton(g, noX, noY, 8, game.pendingButton == 19, false);
		
		// Focus ids 18 and 19 follow the same rule as 7 and 8: No first, Yes otherwise.
		if( game.buttonFocus == 19 )
			g.drawImage(Assets.focusFrame, noX + iconOffsetX, noY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
		else
		if( game.buttonFocus == 18 )
			g.drawImage(Assets.focusFrame, yesX + iconOffsetX, yesY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
		
		// As with insurance, the hint marker always goes beside No.
		if( game.hintsEnabled )
		{
			int labelX = noX + markerOffsetX;						
			int labelY = noY + markerOffsetY;
			g.drawImage(Assets.hintMarker, labelX, labelY, Graphics.TOP | Graphics.LEFT);
		}			
	}
	/**
	 * Surrender prompt using ids 14 and 15 on sprite rows 7 and 8. The hint marks the left button
	 * when recommendedAction is 9 and the right one otherwise.
	 */
	private void drawSurrenderButtons(Graphics g)
	{
		// Drawn only when game.earlySurrenderOffered is set and insurance is not being offered.
		g.drawImage(Assets.dialogPanel, panelX, panelY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(Assets.surrenderPrompt, promptX, promptY, Graphics.TOP | Graphics.LEFT);

		drawSeatButton(g, yesX, yesY, 7, game.pendingButton == 14, false);
		drawSeatButton(g, noX, noY, 8, game.pendingButton == 15, false);
		
		if( game.buttonFocus == 15 )
			g.drawImage(Assets.focusFrame, noX + iconOffsetX, noY + iconOffsetY, Graphics.TOP | Graphics.LEFT);
		else
		if( game.buttonFocus == 14 )
			g.drawImage(Assets.focusFrame, yesX + iconOffsetX, yesY + iconOffsetY, Graphics.TOP | Graphics.LEFT);

		// The marker position starts at No and moves to Yes only in the recommended-surrender
		// case.
		if( game.hintsEnabled )
		{
			int labelX = noX + markerOffsetX;						
			int labelY = noY + markerOffsetY;
			
			// Example: recommendedAction 9 moves the marker to yesX + 40 at yesY - 4.
			if( game.table.recommendedAction == 9 )
			{
				// surrender
				labelX = yesX + markerOffsetX;						
				labelY = yesY + markerOffsetY;
				
				g.drawImage(Assets.hintMarker, labelX, labelY, Graphics.TOP | Graphics.LEFT);
			}
			else
			{			
				g.drawImage(Assets.hintMarker, labelX, labelY, Graphics.TOP | Graphics.LEFT);
			}
		}			
	}
}
