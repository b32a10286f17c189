package net.ixtalio.casinopack.blackjack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.common.DialogBox;
import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.support.BitmapFont;
import net.ixtalio.casinopack.support.CustomFont;
import net.ixtalio.casinopack.support.SoundPlayer;

/** The blackjack fonts, menu images, settings, sounds and the message shown over any screen. */
public class Resources {
	public static CustomFont bodyFont;
	public static CustomFont highlightFont;
	public static CustomFont menuFont;
	public static CustomFont plainFont;
	public static CustomFont textFont;
	public static CustomFont shadowFont;
	public static CustomFont titleFont;
	public static CustomFont softkeyFont;
	public static CustomFont labelFont;
	public static Image titleImage;
	public static Image backgroundTile;
	public static Image yesImage;
	public static Image yesSelectedImage;
	public static Image noImage;
	public static Image noSelectedImage;
	public static Image footerImage;
	// settings, written by BlackjackMenu.applyRules
	public static boolean soundEnabled = false;
	public static int soundMode = 0;
	public static boolean audioEnabled = false;
	public static boolean hintsEnabled = false;
	public static boolean perfectPlayWarning = false;
	public static int currency = 0;
	public static int startingCash = 0;
	public static int rulesPreset = 0;
	public static int deckCount = 6;
	public static int doubleDownRule = 0;
	public static int dealerInsurance = 0;
	public static boolean doubleOnSplit = false;
	public static boolean dealerHitsSoft17 = false;
	public static boolean dealerPeeksHoleCard = false;
	public static boolean splitAces = false;
	public static boolean hitOnSplitAces = false;
	public static boolean reSplitAces = false;
	public static int maxSplitHands = 2;
	public static int surrender = 0;
	public static int deckShuffling = 0;
	public static boolean autoPlaySetting = false;
	/** True only in the paid full version; nothing in the program sets it. */
	private static boolean fullVersion = false;
	private static SoundPlayer soundPlayer = null;
	private static String message = null;
	private static long messageEnd = 0;

	/** Loads an image from /blackjack; null when it is missing. */
	public static Image loadImage(String path) {
		return Screen.loadImage("/blackjack" + path);
	}

	/** Loads the fonts and menu images. */
	public static void load() {
		bodyFont = new CustomFont("/fonts/komik");
		highlightFont = bodyFont;
		titleFont = bodyFont;
		softkeyFont = bodyFont;
		menuFont = new CustomFont("/fonts/komik_disabled");
		plainFont = menuFont;
		shadowFont = new CustomFont("/blackjack/fonts/shadow");
		textFont = new CustomFont("/fonts/komik_thin");
		labelFont = textFont;
		titleImage = loadImage("/title.png");
		backgroundTile = loadImage("/tile.png");
		yesImage = loadImage("/yes.png");
		yesSelectedImage = loadImage("/yes_selected.png");
		noImage = loadImage("/no.png");
		noSelectedImage = loadImage("/no_selected.png");
		footerImage = loadImage("/strategy_footer.png");
		soundPlayer = new SoundPlayer();
	}

	/** Frees everything load and reload took. */
	public static void release() {
		bodyFont = highlightFont = titleFont = softkeyFont = menuFont = plainFont = shadowFont = textFont = labelFont = null;
		titleImage = backgroundTile = yesImage = yesSelectedImage = noImage = noSelectedImage = footerImage = null;
		if (soundPlayer != null) {soundPlayer.release();}
		soundPlayer = null;
		Assets.release();
	}

	/** Loads the table images and number fonts. */
	public static void reload() {
		Assets.background = loadImage("/table.png");
		Assets.tableOverlay = loadImage("/table_overlay.png");
		Assets.tableMarker = loadImage("/table_marker.png");
		Assets.buttons = loadImage("/buttons.png");
		Assets.chips = loadImage("/chips.png");
		Assets.chipFocus = loadImage("/chip_focus.png");
		Assets.cards = loadImage("/cards.png");
		Assets.pips = loadImage("/pips.png");
		Assets.results = loadImage("/results.png");
		Assets.dialogPanel = loadImage("/dialog_panel.png");
		Assets.betPrompt = loadImage("/bet_prompt.png");
		Assets.insurancePrompt = loadImage("/insurance_prompt.png");
		Assets.evenMoneyPrompt = loadImage("/even_money_prompt.png");
		Assets.surrenderPrompt = loadImage("/surrender_prompt.png");
		Assets.betBanner = loadImage("/bet_banner.png");
		Assets.holeCard = loadImage("/peek.png");
		Assets.hintMarker = loadImage("/hint_marker.png");
		Assets.focusFrame = loadImage("/focus_frame.png");
		Assets.betLabel = loadImage("/bet_label.png");
		Assets.insuranceLabel = loadImage("/insurance_label.png");
		Assets.winningsLabel = loadImage("/winnings_label.png");
		Assets.prevHandButton = loadImage("/prev_hand.png");
		Assets.prevHandButtonPressed = loadImage("/prev_hand_pressed.png");
		Assets.prevHandFocus = loadImage("/hand_focus.png");
		Assets.nextHandButton = loadImage("/next_hand.png");
		Assets.nextHandButtonPressed = loadImage("/next_hand_pressed.png");
		Assets.nextHandFocus = Assets.prevHandFocus;
		Sprites.highlight = loadImage("/highlight.png");
		Assets.balanceFont = new BitmapFont("/blackjack/fonts/balance");
		Assets.valueFont = new BitmapFont("/blackjack/fonts/value");
		Assets.winningFont = new BitmapFont("/blackjack/fonts/lost");
		Assets.loaded = true;
	}

	/** Whether this is the paid full version (Sound rule and audio). */
	public static boolean isFullVersion() {
		return fullVersion;
	}

	/** Shows a message over the current screen for three seconds. */
	public static void showMessage(String text) {
		message = text;
		messageEnd = System.currentTimeMillis() + 3000;
	}

	/** Called once a frame: drops the message when its time is over. */
	public static void tick() {
		if (message != null && System.currentTimeMillis() > messageEnd) {
			message = null;
		}
	}

	/** Draws the message, if one is showing, in a panel in the middle of the screen. */
	public static void drawOverlay(Graphics g) {
		if (message == null || textFont == null) {return;}
		String[] lines = textFont.wrapText(message, 180);
		int height = lines.length * textFont.getHeight() + 16;
		int y = (Screen.height - height) >> 1;
		DialogBox.draw(g, Screen.width >> 1, Screen.height >> 1, 200, height, Graphics.HCENTER | Graphics.VCENTER, null);
		for (int c = 0; c < lines.length; c++) {
			textFont.drawCentered(g, lines[c], Screen.width, y + 8 + c * textFont.getHeight());
		}
	}

	/** Plays /blackjack/sounds/NAME.wav when audio is on, at the volume of the Sound rule. */
	public static void playSound(String name) {
		if (!audioEnabled || soundPlayer == null) {return;}
		soundPlayer.setVolume(soundMode);
		soundPlayer.play("/blackjack/sounds/" + name + ".wav", "audio/x-wav", 1);
	}
}
