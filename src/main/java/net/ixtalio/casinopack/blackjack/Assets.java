/*
 * Keeps the blackjack table's images and number fonts in static fields, so every class that paints
 * the table shares one copy. release clears the loaded flag and then sets each field, and
 * Sprites.highlight, to null. Once nothing else refers to those images and fonts, the garbage
 * collector can reclaim them. After release, a field must not be drawn until loaded is true again.
 */
package net.ixtalio.casinopack.blackjack;

import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.support.BitmapFont;

/** The table images and number fonts, filled by Resources.reload. */
public class Assets {
	/** False until the table images are loaded; the table paints black until then. */
	public static boolean loaded = false;
	public static Image background;
	public static Image tableOverlay;
	public static Image tableMarker;
	public static Image buttons;
	public static Image chips;
	public static Image chipFocus;
	public static Image cards;
	public static Image pips;
	public static Image results;
	public static Image dialogPanel;
	public static Image betPrompt;
	public static Image insurancePrompt;
	public static Image evenMoneyPrompt;
	public static Image surrenderPrompt;
	public static Image betBanner;
	public static Image holeCard;
	public static Image hintMarker;
	public static Image focusFrame;
	public static Image betLabel;
	public static Image insuranceLabel;
	public static Image winningsLabel;
	public static Image prevHandButton;
	public static Image prevHandButtonPressed;
	public static Image prevHandFocus;
	public static Image nextHandButton;
	public static Image nextHandButtonPressed;
	public static Image nextHandFocus;
	public static BitmapFont balanceFont;
	public static BitmapFont valueFont;
	public static BitmapFont winningFont;

	/** Frees the table images and fonts while the menu shows. */
	public static void release() {
		// Clearing the flag first keeps the table painting black instead of using the fields that
		// are set to null below.
		loaded = false;
		background = tableOverlay = tableMarker = buttons = chips = chipFocus = cards = pips = results = null;
		dialogPanel = betPrompt = insurancePrompt = evenMoneyPrompt = surrenderPrompt = betBanner = holeCard = null;
		hintMarker = focusFrame = betLabel = insuranceLabel = winningsLabel = null;
		prevHandButton = prevHandButtonPressed = prevHandFocus = nextHandButton = nextHandButtonPressed = nextHandFocus = null;
		balanceFont = valueFont = winningFont = null;
		// Sprites.highlight lives in another class but is dropped here too, so releasing the table
		// frees it as well.
		Sprites.highlight = null;
	}
}
