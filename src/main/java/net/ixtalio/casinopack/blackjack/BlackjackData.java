package net.ixtalio.casinopack.blackjack;

import net.ixtalio.casinopack.common.Config;

/** The fixed texts and tables of the blackjack menus: menu rows, help topics, rules and presets. */
public class BlackjackData {
	/** Menu rows; slot 4 shows the link label instead of its text. */
	public static final String[] menuItems = {"New Game", "Continue", "Rules", "Help", "More Games", "About", "Exit"};
	/** Help topic i is read from /blackjack/help/help<i>.txt. */
	public static final String[] helpTitles = {"How to Play", "Controls", "Your Options", "Insurance and Surrender", "Rules Settings"};
	/** The choices of each rule, in the order of BlackjackMenu.ruleNames; for the on/off rules index 0 is off. */
	public static final String[][] ruleOptions = {
		{"Off", "On"},
		{"Off", "On"},
		{"Off", "On"},
		{"Dollar", "Pound", "None"},
		{"100", "250", "500", "1,000", "2,500", "5,000", "10,000"},
		{"Las Vegas Strip", "Downtown Vegas", "Atlantic City", "European", "Single Deck"},
		{"1", "2", "4", "6", "8"},
		{"Any Two Cards", "9, 10 or 11", "10 or 11"},
		{"None", "Insurance", "Insurance and Even Money"},
		{"No", "Yes"},
		{"No", "Yes"},
		{"No", "Yes"},
		{"No", "Yes"},
		{"No", "Yes"},
		{"No", "Yes"},
		{"2", "3", "4"},
		{"None", "Early", "Late"},
		{"Every Hand", "Half Shoe", "Three Quarters"}};
	/** The setting value of each choice (rule row, choice index). */
	public static final int[][] ruleTable = {
		{0, 100},
		{0, 1},
		{0, 1},
		{0, 1, 2},
		{0, 1, 2, 3, 4, 5, 6},
		{0, 1, 2, 3, 4},
		{1, 2, 4, 6, 8},
		{0, 1, 2},
		{0, 1, 2},
		{0, 1},
		{0, 1},
		{0, 1},
		{0, 1},
		{0, 1},
		{0, 1},
		{2, 3, 4},
		{0, 1, 2},
		{0, 50, 75}};
	/** The choices of rules 6 to 17 that each rules preset sets. */
	public static final int[][] presetTable = {
		{3, 0, 2, 1, 0, 1, 1, 0, 0, 2, 2, 2},
		{1, 0, 2, 1, 1, 1, 1, 0, 0, 2, 0, 1},
		{4, 0, 2, 1, 0, 1, 1, 0, 0, 2, 2, 2},
		{3, 1, 1, 1, 0, 0, 1, 0, 0, 1, 0, 2},
		{0, 2, 2, 0, 1, 1, 1, 0, 0, 0, 0, 0}};
	/** The rule choices of a first start: sound on, hints on, dollars, 1,000 cash and the first preset. */
	public static final int[] defaultRuleValues = {1, 1, 0, 0, 3, 0, 3, 0, 2, 1, 0, 1, 1, 0, 0, 2, 2, 2};
	/** The About text. */
	public static final String aboutText = "Blackjack\n\nVersion " + Config.version + "\n\nBeat the dealer without going over 21. Blackjack pays 3 to 2.";
	public static final String selectLabel = "Select";
	public static final String backLabel = "Back";
	public static final String okLabel = "OK";
	public static final String yesLabel = "Yes";
	public static final String noLabel = "No";
	public static final String applyLabel = "Change";
	public static final String closeLabel = "Close";
	public static final String menuLabel = "Menu";
	public static final String mainMenuLabel = "Main Menu";
}
