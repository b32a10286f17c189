/*
 * Runs a three-reel slots screen over a list of machines. Spinning takes the bet from the credits,
 * and each update advances spinTime until every reel has scrolled back to zero. settle then pays
 * the line and lets the machine award holds and nudges. Key and pointer input is routed by the
 * current view (reels, menu, payout table or hint), and reel play is ignored while spinning.
 * Machines must be added before setupMachines, loadResources or a selectMachine call, because
 * their order fixes both the saved record layout and the symbols array. A machine must be selected
 * before painting.
 */
package net.ixtalio.casinopack.menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.common.DialogBox;
import net.ixtalio.casinopack.common.HighScoreStore;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.slots.SlotsGame;

/**
 * The casino screen: the current machine's reels and the play loop, holds and nudges, the change
 * of machine, the in-game menu with the Payout Table and the Hint. The game is kept in the record
 * "slots_game": credits, bet, machine, casino mode, then each machine's state with its length.
 *
 * Keys: left soft spins, right soft opens the menu, LEFT/RIGHT move the focus over the three
 * reels and the Change button, FIRE holds the reel in focus or changes machine, UP nudges the
 * reel in focus, DOWN changes the bet from 1 to 3 coins.
 */
public class PayTable extends Screen
{
	private static final int START_CREDITS = 100;
	private static final int SYMBOL_W = 64;
	private static final int SYMBOL_H = 48;
	private static final int REELS_X = 12;
	private static final int REELS_Y = 36;
	/**
	 * Reel r's left edge is 12 + 72r, which gives 12, 84 and 156: a 64-pixel symbol plus an
	 * 8-pixel gap.
	 */
	private static final int REEL_STEP = 72;
	// the Change button, and the focus that selects it
	private static final int CHANGE = 3;
	/**
	 * Taps count as the Change button from y 270 up to 295.
	 */
	private static final int CHANGE_Y = 274;
	private static final int VIEW_REELS = 0;
	private static final int VIEW_MENU = 1;
	private static final int VIEW_PAYOUT = 2;
	private static final int VIEW_HINT = 3;
	/**
	 * The number of wrapped help lines shown at once; it also caps how far scrollOffset may go.
	 */
	private static final int HINT_LINES = 14;

	private SlotsGame controller;
	private Vector machines = new Vector();
	private SlotMachine machine;
	/**
	 * Indexes both machines and the first dimension of symbols.
	 */
	private int machineIndex;
	/**
	 * False until reset or a full restore, and saveGame writes nothing while it is false.
	 */
	private boolean started = false;
	private boolean casino;
	private int credits;
	private int bet = 1;
	private String message = "";

	private int view = VIEW_REELS;
	/**
	 * Reels 0 to 2, or CHANGE for the button.
	 */
	private int focus = 0;
	private int menuCursor = 0;
	private boolean spinning = false;
	/**
	 * Milliseconds since the current spin began; reelScroll derives each reel's offset from it.
	 */
	private int spinTime;
	private Image[][] symbols;
	private Vector payoutRows;
	private String[] hintLines;
	private int scrollOffset;
	/**
	 * -1, 0 or 1 while UP or DOWN is held in the hint. Any key release clears it, and update moves
	 * scrollOffset one line per frame.
	 */
	private int scrollDirection;

	public PayTable(SlotsGame controller)
	{
		this.controller = controller;
	}

	public void addMachine(SlotMachine m)
	{
		machines.addElement(m);
	}

	private SlotMachine machineAt(int i)
	{
		return (SlotMachine) machines.elementAt(i);
	}

	/**
	 * Restores the saved game, if there is one.
	 */
	public void setupMachines()
	{
		try
		{
			byte[] data = HighScoreStore.load("slots_game");
			// With no record, every field keeps its default and started stays false.
			if (data == null) return;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			credits = in.readInt();
			bet = in.readInt();
			int index = in.readInt();
			casino = in.readBoolean();
			// Reads exactly one length-prefixed state per machine, in list order. The record must
			// therefore come from the same machine list. If a read runs short it throws, the empty
			// catch ends the restore, and started stays false.
			for (int i = 0; i < machines.size(); i++)
			{
				byte[] state = new byte[in.readInt()];
				in.readFully(state);
				// The saved casino flag applies here, not the one in Drawing.
				machineAt(i).setCasinoMode(casino);
				machineAt(i).restoreState(state);
			}
			selectMachine(index);
			// Set only after every read has succeeded.
			started = true;
		}
		catch (Exception e)
		{
		}
	}

	private void saveGame()
	{
		if (!started) return;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Written in exactly the order setupMachines reads, so a change to one needs the same
			// change to the other.
			out.writeInt(credits);
			out.writeInt(bet);
			out.writeInt(machineIndex);
			out.writeBoolean(casino);
			for (int i = 0; i < machines.size(); i++)
			{
				byte[] state = machineAt(i).toByteArray();
				// The length prefix lets setupMachines size each array exactly and readFully it.
				out.writeInt(state.length);
				out.write(state);
			}
			HighScoreStore.save(bytes.toByteArray(), "slots_game");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Starts a new game in the machine type chosen in the menu.
	 */
	public void reset()
	{
		credits = START_CREDITS;
		bet = 1;
		// A new game takes the mode from the menu's choice.
		casino = Drawing.casinoMode;
		for (int i = 0; i < machines.size(); i++)
		{
			machineAt(i).reset();
			machineAt(i).setCasinoMode(casino);
		}
		started = true;
		spinning = false;
		focus = 0;
		message = "";
		// machineIndex and machine stay as last selected.
		view = VIEW_REELS;
	}

	public void selectMachine(int index)
	{
		machineIndex = index;
		machine = machineAt(index);
	}

	public void resume()
	{
		view = VIEW_REELS;
		scrollDirection = 0;
	}

	public boolean canContinue()
	{
		return started;
	}

	/**
	 * Unlike canContinue, this also needs credits left, so a finished game can still be continued
	 * but does not count as in progress.
	 */
	public boolean hasGameInProgress()
	{
		return started && credits > 0;
	}

	/**
	 * Loads each machine's symbols, /slots + symbol path + /id.png for the ids 0, 1, 2 ... that
	 * exist.
	 */
	public void loadResources()
	{
		symbols = new Image[machines.size()][];
		for (int i = 0; i < machines.size(); i++)
		{
			String path = machineAt(i).getSymbolPath() + "/";
			Vector images = new Vector();
			// Ids count up from 0 until the first missing file, so 0.png, 1.png and 3.png load
			// only two images. The probe names the full path because Drawing.loadImage adds
			// "/slots" itself.
			while (exists("/slots" + path + images.size() + ".png"))
			{
				images.addElement(Drawing.loadImage(path + images.size() + ".png"));
			}
			symbols[i] = new Image[images.size()];
			images.copyInto(symbols[i]);
		}
	}

	private boolean exists(String resource)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(resource);
			if (in == null) return false;
			in.close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Saves the game and drops the images.
	 */
	public void releaseResources()
	{
		// The save runs before the images are dropped.
		saveGame();
		symbols = null;
		payoutRows = null;
		hintLines = null;
	}

	private void spin()
	{
		// The whole bet must be covered; otherwise credits stay as they are.
		if (credits < bet)
		{
			message = "Not enough credits";
			return;
		}
		// The stake is taken up front, and any winnings are added in settle.
		credits -= bet;
		message = "";
		machine.spin();
		spinning = true;
		spinTime = 0;
	}

	// pixels left to scroll on a reel: each reel runs one more turn of six rows than the last
	private int reelScroll(int reel)
	{
		if (!spinning || machine.isHeld(reel)) return 0;
		// Reel r starts 48 × (9 + 6r) pixels back (432, 720 and 1008) and closes at 0.96 px per
		// ms. That stops reels 0, 1 and 2 after 450, 750 and 1050 ms. Held reels never scroll.
		return Math.max(0, SYMBOL_H * (9 + 6 * reel) - spinTime * 96 / 100);
	}

	// the reels have stopped: pay the line, then the machine awards holds and nudges
	private void settle()
	{
		spinning = false;
		// The line pays for the current bet before holds and nudges are awarded.
		pay(machine.payoutForCoins(bet));
		machine.awardHoldsAndNudges();
		if (credits < 1) message = "Game over";
	}

	private void pay(int win)
	{
		// A zero win leaves the current message as it is.
		if (win == 0) return;
		credits += win;
		message = "You win $" + win + "!";
		// The high score is a per-machine record of the largest single win.
		if (win > machine.getHighScore())
		{
			machine.setHighScore(win);
			machine.saveHighScores();
		}
	}

	private void nudge(int reel)
	{
		// The line is checked again only when nudge reports the reel moved.
		if (machine.canNudge() && machine.nudge(reel))
		{
			int win = machine.payoutForCoins(bet);
			if (win > 0)
			{
				pay(win);
				// a paying line ends the holds and nudges
				machine.awardHoldsAndNudges();
			}
		}
	}

	public void update(int elapsedMs)
	{
		if (spinning)
		{
			spinTime += elapsedMs;
			// Settles once, when all three reels read zero, because settle clears spinning.
			if (reelScroll(0) + reelScroll(1) + reelScroll(2) == 0) settle();
		}
		// Stops once the last page shows: with 20 lines, scrollOffset tops out at 6. hintLines is
		// read only while a direction is set.
		if (scrollDirection == 1 && scrollOffset + HINT_LINES < hintLines.length) scrollOffset++;
		else if (scrollDirection == -1 && scrollOffset > 0) scrollOffset--;
	}

	public void handleKey(int keyCode, int action, int softKey)
	{
		// The order matters: the menu first, then hint scrolling, then closing any other overlay,
		// and reel controls only when no spin is running.
		if (view == VIEW_MENU)
		{
			int items = MenuText.inGameMenuItems.length;
			// Adding items - 1 steps back without a negative modulo: with 4 items, 0 goes to 3.
			if (action == UP) menuCursor = (menuCursor + items - 1) % items;
			else if (action == DOWN) menuCursor = (menuCursor + 1) % items;
			else if (action == FIRE || softKey == 1) chooseMenuItem();
			else if (softKey == 2) view = VIEW_REELS;
		}
		else if (view == VIEW_HINT && (action == UP || action == DOWN))
		{
			scrollDirection = action == UP ? -1 : 1;
		}
		else if (view != VIEW_REELS)
		{
			// In the payout or hint view, FIRE or either soft key closes it; LEFT and RIGHT do
			// nothing.
			if (action == FIRE || softKey != 0) view = VIEW_REELS;
		}
		else if (!spinning)
		{
			if (softKey == 1) spin();
			else if (softKey == 2)
			{
				view = VIEW_MENU;
				menuCursor = 0;
			}
			else if (action == LEFT) focus = (focus + 3) % 4;
			else if (action == RIGHT) focus = (focus + 1) % 4;
			else if (action == DOWN) bet = bet % 3 + 1;
			else if (action == UP && focus != CHANGE) nudge(focus);
			else if (action == FIRE && focus == CHANGE)
			{
				// Wraps to the first machine. Credits and bet carry over between machines.
				selectMachine((machineIndex + 1) % machines.size());
				message = machine.getDescription();
			}
			else if (action == FIRE && machine.canHold()) machine.toggleHold(focus);
		}
	}

	public void onKeyReleased(int keyCode, int action, int softKey)
	{
		scrollDirection = 0;
	}

	private void chooseMenuItem()
	{
		// The view returns to the reels first, so only the payout and hint branches leave an
		// overlay open. Item 0 spins, and any item past 2 goes back to the controller's menu.
		view = VIEW_REELS;
		if (menuCursor == 0)
		{
			spin();
		}
		else if (menuCursor == 1)
		{
			payoutRows = new Vector();
			for (int i = 0; i < machine.getPayLineCount(); i++)
			{
				// Values are fixed for the bet at the moment of opening.
				payoutRows.addElement(new PayTableEntry(this, machine.getPayLineLabel(i), machine.getPayLineValue(i, bet)));
			}
			view = VIEW_PAYOUT;
		}
		else if (menuCursor == 2)
		{
			// Wrapped to 190 pixels, which fits inside the 220-pixel hint panel with its 10-pixel
			// left margin.
			hintLines = Drawing.smallFont.wrapText(machine.getHelpText() + "\n", 190);
			scrollOffset = 0;
			view = VIEW_HINT;
		}
		else
		{
			controller.showMenu();
		}
	}

	/**
	 * Taps: the soft-key corners, a reel (hold), the Change button and the menu rows.
	 */
	public void handlePointerPressed(int x, int y)
	{
		// Rows are 20 pixels tall from menuTop, and anything above is -1. Only the menu view uses
		// this.
		int row = y < menuTop() ? -1 : (y - menuTop()) / 20;
		// The bottom 24 pixels act as the soft keys in every view: the left half is soft key 1,
		// the right half soft key 2.
		if (y > height - 24) handleKey(0, 0, x < (width >> 1) ? 1 : 2);
		else if (view == VIEW_MENU && row >= 0 && row < MenuText.inGameMenuItems.length)
		{
			menuCursor = row;
			chooseMenuItem();
		}
		else if (view == VIEW_REELS && y >= CHANGE_Y - 4 && y < CHANGE_Y + 22)
		{
			focus = CHANGE;
			handleKey(0, FIRE, 0);
		}
		else if (view == VIEW_REELS && y >= REELS_Y && y < REELS_Y + 3 * SYMBOL_H && x >= REELS_X && x < REELS_X + 3 * REEL_STEP)
		{
			// For example, x = 100 gives (100 - 12) / 72 = 1. Taps in the gap after a reel count
			// for that reel.
			focus = (x - REELS_X) / REEL_STEP;
			handleKey(0, FIRE, 0);
		}
	}

	public void paint(Graphics g, int w, int h)
	{
		// Paint order is background, reels, pay line, status, Change button and focus frame, with
		// any overlay drawn last on top.
		g.drawImage(Drawing.background, 0, 0, Graphics.TOP | Graphics.LEFT);
		Drawing.boldFont.drawCentered(g, machine.getName(), w, 10);
		for (int r = 0; r < 3; r++)
		{
			paintReel(g, r);
		}
		// the pay line
		g.setColor(0xff2020);
		// Frames the middle row: x 8 to 223, y 83 to 132.
		g.drawRect(REELS_X - 4, REELS_Y + SYMBOL_H - 1, 3 * REEL_STEP, SYMBOL_H + 1);

		// 36 + 144 + 22 = 202, just below the reels.
		int y = REELS_Y + 3 * SYMBOL_H + 22;
		Drawing.smallFont.drawString(g, "Credits: $" + credits, REELS_X, y);
		String betText = "Bet: " + bet + (bet == 1 ? " coin" : " coins");
		Drawing.smallFont.drawString(g, betText, w - REELS_X - Drawing.smallFont.stringWidth(betText), y);
		if (!casino)
		{
			// Holds and nudges are shown only outside casino mode.
			Drawing.smallFont.drawCentered(g, "Holds: " + machine.getHoldsRemaining() + "   Nudges: " + machine.getNudgesRemaining(), w, y + 18);
		}
		String[] lines = Drawing.smallFont.wrapText(message, w - 20);
		// Shows at most two wrapped lines of the message.
		for (int i = 0; i < lines.length && i < 2; i++)
		{
			Drawing.smallFont.drawCentered(g, lines[i], w, y + 36 + i * Drawing.smallFont.getHeight());
		}

		int cw = Drawing.boldFont.stringWidth(MenuText.changeLabel) + 16;
		g.setColor(0x204080);
		g.fillRect((w - cw) >> 1, CHANGE_Y, cw, 20);
		Drawing.boldFont.drawCentered(g, MenuText.changeLabel, w, CHANGE_Y + 2);
		g.setColor(0xffff00);
		// Frames either the button or the whole column of the focused reel.
		if (focus == CHANGE) g.drawRect(((w - cw) >> 1) - 2, CHANGE_Y - 2, cw + 3, 23);
		else g.drawRect(REELS_X + focus * REEL_STEP - 2, REELS_Y - 2, SYMBOL_W + 3, 3 * SYMBOL_H + 3);

		if (view == VIEW_REELS)
		{
			Drawing.drawSelectKey(g, MenuText.inGameMenuItems[0]);
			Drawing.drawBackKey(g, MenuText.menuLabel);
		}
		else if (view == VIEW_MENU)
		{
			paintMenu(g, w, h);
		}
		else if (view == VIEW_PAYOUT)
		{
			paintPayout(g, w, h);
		}
		else
		{
			paintHint(g, w);
		}
	}

	/**
	 * While spinning, a reel scrolls down over a strip of six rows: the rows above, on and below
	 * the pay line after the spin, then the same rows before it.
	 */
	private void paintReel(Graphics g, int reel)
	{
		int x = REELS_X + reel * REEL_STEP;
		int scroll = reelScroll(reel);
		g.setColor(0xffffff);
		g.fillRect(x, REELS_Y, SYMBOL_W, 3 * SYMBOL_H);
		g.setClip(x, REELS_Y, SYMBOL_W, 3 * SYMBOL_H);
		// Four rows are drawn because a scroll that is not a multiple of 48 shows part of a
		// fourth; the clip trims it. Strip rows 0 to 2 hold the new symbols at offsets -1, 0 and
		// 1, and rows 3 to 5 the previous ones. scroll / 48 picks the top strip row, and scroll %
		// 48 lifts the images, so as scroll falls they move down.
		for (int i = 0; i < 4; i++)
		{
			int row = (scroll / SYMBOL_H + i) % 6;
			int id = row < 3 ? machine.symbolAt(reel, row - 1) : machine.prevSymbolAt(reel, row - 4);
			// A missing image, or no symbols loaded yet, leaves the cell white.
			if (symbols != null && id < symbols[machineIndex].length)
			{
				g.drawImage(symbols[machineIndex][id], x, REELS_Y + i * SYMBOL_H - scroll % SYMBOL_H, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Restores the full clip so later drawing is not cut off.
		g.setClip(0, 0, width, height);
		if (machine.isHeld(reel))
		{
			String held = "HELD";
			Drawing.smallFont.drawString(g, held, x + ((SYMBOL_W - Drawing.smallFont.stringWidth(held)) >> 1), REELS_Y + 3 * SYMBOL_H + 3);
		}
	}

	private void paintMenu(Graphics g, int w, int h)
	{
		String[] items = MenuText.inGameMenuItems;
		// The panel's top sits 10 pixels above menuTop, since both centre on half the height:
		// items × 10 + 10 above the centre.
		DialogBox.draw(g, w >> 1, h >> 1, 160, items.length * 20 + 20, Graphics.HCENTER | Graphics.VCENTER, null);
		for (int i = 0; i < items.length; i++)
		{
			(i == menuCursor ? Drawing.boldFont : Drawing.plainFont).drawCentered(g, items[i], w, menuTop() + i * 20);
		}
		Drawing.drawSelectKey(g, MenuText.selectLabel);
		Drawing.drawBackKey(g, MenuText.backLabel);
	}

	// y of the first in-game menu row
	private int menuTop()
	{
		// Painting and taps share this, so the rows drawn and the rows hit line up.
		return (height >> 1) - MenuText.inGameMenuItems.length * 10;
	}

	private void paintPayout(Graphics g, int w, int h)
	{
		// Leaves the bottom 24 pixels for the soft key label.
		DialogBox.draw(g, 5, 4, w - 10, h - 28, Graphics.TOP | Graphics.LEFT, null);
		Drawing.boldFont.drawCentered(g, machine.getName(), w, 10);
		Drawing.smallFont.drawCentered(g, "Pays for " + bet + (bet == 1 ? " coin" : " coins"), w, 30);
		int y = 52;
		// One font line per pay line, from y 52, with no scrolling.
		for (int i = 0; i < payoutRows.size(); i++)
		{
			PayTableEntry row = (PayTableEntry) payoutRows.elementAt(i);
			String value = "$" + row.getValue();
			Drawing.smallFont.drawString(g, row.getLabel(), 14, y);
			Drawing.smallFont.drawString(g, value, w - 14 - Drawing.smallFont.stringWidth(value), y);
			y += Drawing.smallFont.getHeight();
		}
		Drawing.drawBackKey(g, MenuText.backLabel);
	}

	// the machine's help text in a scrolling panel, laid out as the slots menu's help
	private void paintHint(Graphics g, int w)
	{
		// A 220 × 230 panel centred on the screen.
		int dx = (w - 220) >> 1;
		int dy = (height - 230) >> 1;
		DialogBox.draw(g, dx, dy, 220, 230, Graphics.TOP | Graphics.LEFT, null);
		Drawing.boldFont.drawCentered(g, machine.getName(), w, dy + 10);
		int top = dy + 17 + Drawing.boldFont.getHeight();
		for (int i = 0; i < HINT_LINES && i + scrollOffset < hintLines.length; i++)
		{
			Drawing.smallFont.drawString(g, hintLines[i + scrollOffset], dx + 10, top + i * Drawing.smallFont.getHeight());
		}
		if (hintLines.length > HINT_LINES)
		{
			// The thumb moves by scrollOffset's share of the maximum offset: with 20 lines and
			// offset 3 of 6, it sits halfway down its travel.
			int travel = Drawing.smallFont.getHeight() * HINT_LINES - Drawing.scrollThumb.getHeight();
			g.drawImage(Drawing.scrollThumb, dx + 206, top + travel * scrollOffset / (hintLines.length - HINT_LINES), Graphics.TOP | Graphics.LEFT);
		}
		Drawing.drawBackKey(g, MenuText.backLabel);
	}
}
