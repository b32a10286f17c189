// Stand-in for the analytics SDK that the program was built with; no such library is available.
// It keeps the id of the game being played and logs it, and sends nothing.
package net.ixtalio.casinopack.support;

public class Analytics{
	private static String gameId=null;						// the id of the current game
	public static void setGameId(String id){
		gameId=id;
		System.out.println("Analytics: game "+gameId);
	}
}
