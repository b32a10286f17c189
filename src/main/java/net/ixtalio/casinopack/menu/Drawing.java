package net.ixtalio.casinopack.menu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.support.CustomFont;

/**
 * The slots game's shared fonts, images, soft-key labels and settings.
 */
public class Drawing
{
	public static CustomFont smallFont;
	public static CustomFont boldFont;
	public static CustomFont plainFont;

	public static Image background;
	// 48x64 tile laid over the screen behind dialogs when alpha images are off
	public static Image overlayTile;
	public static Image scrollThumb;

	// true when the player chose the Casino machine type
	public static boolean casinoMode = false;

	public static boolean soundOn = true;
	public static int volume = 50;

	/**
	 * Loads the fonts and images that the menu and the casino share.
	 */
	public static void loadResources()
	{
		smallFont = new CustomFont("/fonts/komik_thin");
		boldFont = new CustomFont("/fonts/komik");
		plainFont = new CustomFont("/fonts/komik_disabled");
		background = loadImage("/background.png");
		overlayTile = loadImage("/overlay.png");
		scrollThumb = loadImage("/scroll_thumb.png");
	}

	public static void releaseResources()
	{
		smallFont.dispose();
		boldFont.dispose();
		plainFont.dispose();
		smallFont = boldFont = plainFont = null;
		background = overlayTile = scrollThumb = null;
	}

	/**
	 * Loads an image of the slots game, under /slots.
	 */
	public static Image loadImage(String path)
	{
		return Screen.loadImage("/slots" + path);
	}

	/**
	 * Loads one of the shared alpha images at the root.
	 */
	public static Image loadAlphaImage(String path)
	{
		return Screen.loadImage(path);
	}

	public static void setVolume(int level)
	{
		volume = level;
	}

	// left soft-key label
	public static void drawSelectKey(Graphics g, String text)
	{
		boldFont.drawString(g, text, 3, Screen.height - boldFont.getHeight() - 1);
	}

	// right soft-key label
	public static void drawBackKey(Graphics g, String text)
	{
		boldFont.drawString(g, text, Screen.width - 3 - boldFont.stringWidth(text), Screen.height - boldFont.getHeight() - 1);
	}
}
