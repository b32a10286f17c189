/*
 * Copies the GMG options from the MIDlet's application properties into shared static fields, which
 * keep their defaults when a property is absent.
 */
package net.ixtalio.casinopack.support;

import javax.microedition.midlet.MIDlet;

/** 
 * Contains configuration options for sprite's GMG
 */

public class GmgConfig {
    public static String connectionErrorMessage = "Sorry, there was "+
                "a connection problem.\n\n"+
                "Please check your network settings or contact your service provider.";
    /**
     * Stays false unless a Sprite-GMG-URL property is present and is not disable.
     */
    public static boolean gmgEnabled=false;
    public static String gmgUrl="http://www.games.example";
    public static String gmgLabel="Play More Games";
    public static boolean ignoreExitRequest=false;
    //Load the configuration from the jad file
    public static void loadSettings(MIDlet midlet) {
    	try{
    		//Load the GMG url
   			String url=midlet.getAppProperty("Sprite-GMG-URL");
   			if(url!=null){
   				url=url.trim();
   				System.out.println("Sprite-GMG-URL: "+url);
   				// The match is case-sensitive after trimming, so any other value, such as Disable,
   				// is stored as the URL and turns GMG on.
   				if(url.equals("disable")){
   					gmgEnabled=false;
   				}else{
   					gmgEnabled=true;
   					gmgUrl=url;
   				}
   			}
   			//Load the ignore exit request option
   			String ignore=midlet.getAppProperty("Sprite-GMG-IgnoreExitRequest");
   			if(ignore!=null){
   				// Lower-cased first, so TRUE also matches; values other than true or false leave
   				// the current setting unchanged.
   				ignore=ignore.toLowerCase().trim();
   				System.out.println("Sprite-GMG-IgnoreExitRequest: "+ignore);
   				if(ignore.equals("true")){
   					ignoreExitRequest=true;
   				}else if(ignore.equals("false")){
   					ignoreExitRequest=false;
   				}
   			}
   			//Load the GMG label
   			String label=midlet.getAppProperty("Sprite-GMG-Label");
   			if(label!=null){
   				System.out.println("Sprite-GMG-Label: "+label);
   				gmgLabel=label.trim();
   			}
    		
    	}catch(Exception e){
    		// An exception stops loading, so settings read before it stay applied and later ones
    		// keep their defaults.
    		e.printStackTrace();
    	}


    }

};
