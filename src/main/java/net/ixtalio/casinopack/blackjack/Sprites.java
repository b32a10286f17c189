package net.ixtalio.casinopack.blackjack;

import javax.microedition.lcdui.Image;

/** The marker drawn around the recommended cell of the strategy table. */
public class Sprites {
	public static Image highlight;
}
