/*
 * Holds the shared menu, button, help and sound-option strings as static fields, and fills "$0"
 * and "$1" markers in text. fillPlaceholder and fillPlaceholders both go through
 * replacePlaceholder.
 */
package net.ixtalio.casinopack.menu;

public class MenuText
{
	// button labels
	public static String selectLabel = "Select";
	public static String menuLabel = "Menu";
	public static String backLabel = "Back";
	public static String okLabel = "OK";
	public static String yesLabel = "Yes";
	public static String noLabel = "No";
	public static String exitLabel = "Exit";
	public static String continueLabel = "Continue";
	public static String changeLabel = "Change";
	public static String pauseLabel = "Pause";
	public static String saveLabel = "Save";
	public static String cancelLabel = "Cancel";
	public static String optionsLabel = "Options";
	public static String placeBetLabel = "Place Bet";
	public static String betInfoLabel = "Bet Info";
	
	// menu options labels
	public static String[] inGameMenuItems = { "Spin", "Payout Table", "Hint", "Main Menu" };
	public static final String[] mainMenuItems = { 
		"New Game",
		"Resume Game",
		"Sound:",
		"Help",
		"About",
		"Exit"
	};
	public static final String aboutText = "Ace Roller\n" +
		"3 in 1 Casino Classics\n\n" +
		"Example Studio\n" +
		"Version " + net.ixtalio.casinopack.common.Config.version + "\n\n" +
		"For more information visit www.games.example or contact us on support@games.example";
	public static final String[] mainMenuItemsWithMoreGames = { 
		"New Game",
		"Resume Game",
		"Sound:",
		"Play More Games",
		"Help",
		"About",
		"Exit"
	};
	/**
	 * soundOptions and soundVolumes are read by matching index, so "On (med)" at index 0 pairs
	 * with volume 50 and "Off" at index 2 with 0; both arrays must keep the same order and length.
	 */
	public static final String[] soundOptions = { "On (med)", "On (loud)", "Off", "On (quiet)" };
	public static final int[] soundVolumes = { 50, 75, 0, 25 };
	public static final String[] onOffOptions = { "On", "Off" };
	/**
	 * Paired by index with onOffOptions: "On" gives 100 and "Off" gives 0.
	 */
	public static final int[] onOffValues= { 100, 0 };
	public static final String[] helpTopics = { 
		"Objective", "Controls", "Machine Controls", "Hints"
	};
	public static final String[] machineTypeNames = {
		"Nudge/Hold",	
		"Casino"
	};
	public static final String[] machineDescriptions = {
		"Play using nudge and hold options to increase your chances.",
		"Play using authentic casino style slot machines."
	};

	public static String fillPlaceholder(String text, String param)
	{
		return replacePlaceholder(text, "$0", param);
	}

	public static String fillPlaceholders(String text, String p0, String p1)
	{
		// "$0" is filled before "$1", and only the first occurrence of each marker is replaced.
		return replacePlaceholder(replacePlaceholder(text, "$0", p0), "$1", p1);
	}

	private static String replacePlaceholder(String text, String p, String v)
	{
		// Only the first match is replaced; a null v just removes the marker. For example,
		// "Highest: $$0" with "12" finds "$0" at index 10 and gives "Highest: $12". Text without
		// the marker comes back unchanged.
		int pos = text.indexOf(p);
		if (pos >= 0) 
		{
			StringBuffer buf = new StringBuffer(text.substring(0, pos));
			if (v != null) buf.append(v);
			buf.append(text.substring(pos + p.length()));
			return buf.toString();
		}
		else
		{
			return text;
		}
	}
}
