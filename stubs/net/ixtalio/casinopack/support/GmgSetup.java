// Stand-in for the "more games" SDK setup that the program was built with; no such library is
// available. It keeps the MIDlet and does nothing else: the link itself is read by GmgConfig.
package net.ixtalio.casinopack.support;

import javax.microedition.midlet.MIDlet;

public class GmgSetup{
	private static MIDlet midlet=null;						// the running MIDlet
	public static void init(MIDlet m){
		midlet=m;
	}
}
