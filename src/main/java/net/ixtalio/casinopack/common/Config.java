package net.ixtalio.casinopack.common;

// Device flags and the program version.
public class Config{
	public static final String version="1.0.0";				// the MIDlet-Version of the .jad
	public static boolean noAlpha=false;					// true draws plain tiles instead of alpha images
	public static boolean noAnimation=false;				// true shows dialogs without their grow animation
	public static boolean simpleSound=false;				// true offers only On/Off for sound
}
