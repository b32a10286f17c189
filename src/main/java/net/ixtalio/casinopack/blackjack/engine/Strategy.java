package net.ixtalio.casinopack.blackjack.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Basic strategy for the rules in force, and its table drawn as an image.
 * Rows: hard 4-7, 8 ... 17, 18+ (0-11), soft A,2 ... A,9 (12-19), pairs 2,2 ... 10,10, A,A (20-29);
 * columns: the dealer's up card 2 ... 10, A (0-9).
 * Cells: H hit, S stand, D double (else hit), d double (else stand), P split; surrender marks apart.
 */
public class Strategy
{
	/** Names of the action codes of GameEngine.recommendedAction. */
	public static String[] actionNames = {"Hit", "Stand", "", "", "Split", "", "", "", "Double Down", "Surrender"};
	/** The strategy table for the rules in force: 16x8 cells below a 25-pixel header row, right of a 32-pixel header column. */
	public static Image strategyImage = null;
	
	private static final String[] BASE = {
		"HHHHHHHHHH", "HHHHHHHHHH", "HDDDDHHHHH", "DDDDDDDDHH", "DDDDDDDDDH", "HHSSSHHHHH",
		"SSSSSHHHHH", "SSSSSHHHHH", "SSSSSHHHHH", "SSSSSHHHHH", "SSSSSSSSSS", "SSSSSSSSSS",
		"HHHDDHHHHH", "HHHDDHHHHH", "HHDDDHHHHH", "HHDDDHHHHH", "HDDDDHHHHH", "SddddSSHHH",
		"SSSSSSSSSS", "SSSSSSSSSS",
		"PPPPPPHHHH", "PPPPPPHHHH", "HHHPPHHHHH", "DDDDDDDDHH", "PPPPPHHHHH", "PPPPPPHHHH",
		"PPPPPPPPPP", "PPPPPSPPSS", "SSSSSSSSSS", "PPPPPPPPPP"};
	private static final String[] LABELS = {"4-7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18+",
		"A,2", "A,3", "A,4", "A,5", "A,6", "A,7", "A,8", "A,9",
		"2,2", "3,3", "4,4", "5,5", "6,6", "7,7", "8,8", "9,9", "10,10", "A,A"};
	// Cell colours of H, S, D, d, P and R (surrender)
	private static final int[] COLORS = {0xE05050, 0xF0D040, 0x40A0F0, 0x40A0F0, 0x50C050, 0xE0E0E0};
	private static final String GLYPHS = "0123456789ADHPRS,-+";
	// 3x5 pixel glyphs, rows top to bottom, 3 bits a row
	private static final int[] GLYPH_BITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7252, 0x7BEF, 0x7BCF,
		0x2BED, 0x6B6E, 0x5BED, 0x6BA4, 0x6BAD, 0x388E, 0x0014, 0x01C0, 0x05D0};
	
	static char[][] cells = new char[30][10];
	static boolean[][] surrender = new boolean[30][10];
	
	/**
	 * The row for a hand (a pair row only when it may be split), or -1 for soft 12.
	 */
	static int row(Hand hand, boolean pair)
	{
		int total = hand.getTotal();
		
		if(pair)
		{
			int value = hand.getCard(0).getValue();
			return value == 1 ? 29 : 18 + value;
		}
		else if(hand.isSoft())
		{
			return total > 12 ? total - 1 : -1;
		}
		
		return total <= 7 ? 0 : Math.min(total, 18) - 7;
	}
	
	/**
	 * The action code for a cell when the hand may or may not double or surrender.
	 */
	static int advise(int row, int col, boolean canDouble, boolean canSurrender)
	{
		char cell = cells[row][col];
		
		if(canSurrender && surrender[row][col]) return 9;
		if(cell == 'P') return 4;
		if(cell == 'D') return canDouble ? 8 : 0;
		if(cell == 'd') return canDouble ? 8 : 1;
		
		return cell == 'S' ? 1 : 0;
	}
	
	/**
	 * Works out the table for the rules of GameEngine and draws strategyImage.
	 */
	static void build()
	{
		for(int r = 0; r < 30; r++)
		{
			for(int c = 0; c < 10; c++)
			{
				cells[r][c] = adjust(r, c, BASE[r].charAt(c));
				surrender[r][c] = GameEngine.surrenderRule > 0 && shouldSurrender(r, c);
			}
		}
		
		strategyImage = Image.createImage(192, 25 + 30 * 8);
		Graphics g = strategyImage.getGraphics();
		g.setColor(0x202020);
		g.fillRect(0, 0, 192, 25 + 30 * 8);
		g.setColor(0xFFFFFF);
		
		for(int c = 0; c < 10; c++)
		{
			String label = c == 9 ? "A" : String.valueOf(c + 2);
			drawText(g, label, 32 + c * 16 + (16 - label.length() * 8 + 2) / 2, 8, 2);
		}
		
		for(int r = 0; r < 30; r++)
		{
			int y = 25 + r * 8;
			g.setColor(0xFFFFFF);
			drawText(g, LABELS[r], 2, y + 2, 1);
			
			if(r == 12 || r == 20)
			{
				g.fillRect(0, y - 1, 192, 1);
			}
			
			for(int c = 0; c < 10; c++)
			{
				char cell = surrender[r][c] ? 'R' : cells[r][c];
				int x = 32 + c * 16;
				g.setColor(COLORS["HSDdPR".indexOf(cell)]);
				g.fillRect(x, y, 15, 7);
				g.setColor(0);
				drawText(g, cell == 'd' ? "DS" : String.valueOf(cell), cell == 'd' ? x + 4 : x + 6, y + 1, 1);
			}
		}
	}
	
	/**
	 * The base chart (many decks, dealer stands on soft 17, double after split, dealer peeks) changed for the rules.
	 */
	private static char adjust(int row, int col, char cell)
	{
		boolean tenOrAce = col >= 8;
		
		if(GameEngine.hitsSoft17 && ((row == 4 && col == 9) || (row == 18 && col == 4) || (row == 17 && col == 0)))
		{
			cell = (row == 4) ? 'D' : 'd';
		}
		
		if(GameEngine.decks <= 2 && ((row == 2 && col == 0) || (row == 4 && col == 9))) cell = 'D';
		if(GameEngine.decks == 1 && row == 1 && (col == 3 || col == 4)) cell = 'D';
		
		if(!GameEngine.doubleAfterSplit && cell == 'P')
		{
			if(row == 22 || ((row == 20 || row == 21) && col < 2) || (row == 24 && col == 0)) cell = 'H';
		}
		
		if(row == 29 && !GameEngine.splitAces) cell = 'H';
		
		// Without the peek a dealer ten or ace may hold blackjack: no doubles or splits against it, bar aces against a ten
		if(!GameEngine.dealerPeeks && tenOrAce && !(row == 29 && col == 8))
		{
			if(cell == 'D' || cell == 'P') cell = 'H';
			if(cell == 'd') cell = 'S';
		}
		
		// Totals the double rule does not allow
		if(GameEngine.doubleRule > 0 && (cell == 'D' || cell == 'd'))
		{
			int total = (row == 23) ? 10 : (row < 12 ? row + 7 : 0);
			
			if(total > 11 || total < (GameEngine.doubleRule == 1 ? 9 : 10))
			{
				cell = (cell == 'D') ? 'H' : 'S';
			}
		}
		
		return cell;
	}
	
	/**
	 * Late surrender: 16 against 9, 10 and A, 15 against 10 (and with a soft-17 hitting dealer 15 and 17 against A).
	 * Early surrender adds hard 5-7 and 12-17 against A, 14-16 against 10, and pairs 3, 6, 7, 8 against A and 7, 8 against 10.
	 */
	private static boolean shouldSurrender(int row, int col)
	{
		if((row == 9 && col >= 7) || (row == 8 && col == 8)) return true;
		if(GameEngine.hitsSoft17 && col == 9 && (row == 8 || row == 10)) return true;
		if(GameEngine.surrenderRule != 1) return false;
		
		if(col == 9) return row == 0 || (row >= 5 && row <= 10) || row == 21 || row == 24 || row == 25 || row == 26;
		
		return col == 8 && ((row >= 7 && row <= 9) || row == 25 || row == 26);
	}
	
	private static void drawText(Graphics g, String text, int x, int y, int scale)
	{
		for(int i = 0; i < text.length(); i++)
		{
			int bits = GLYPH_BITS[GLYPHS.indexOf(text.charAt(i))];
			
			for(int p = 0; p < 15; p++)
			{
				if((bits & (1 << (14 - p))) != 0)
				{
					g.fillRect(x + (p % 3) * scale, y + (p / 3) * scale, scale, scale);
				}
			}
			
			x += 4 * scale;
		}
	}
}
