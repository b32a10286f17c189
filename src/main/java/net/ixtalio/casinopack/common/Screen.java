package net.ixtalio.casinopack.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import net.ixtalio.casinopack.support.CustomFont;

// The base of every screen: a full-screen canvas that turns the Canvas events into the hooks
// paint, update, handleKey, onKeyReleased, handlePointerPressed and onPointerReleased.
public abstract class Screen extends Canvas{
	/**
	 * Held while a hook runs, by the Canvas events and by the FrameTimer, so input, update and
	 * paint never run at the same time.
	 */
	public static final Object lock=new Object();
	public static int width;								// the width of the screen
	public static int height;								// the height of the screen
	public static int screenWidth;							// the width of the screen
	public static int screenHeight;							// the height of the screen
	private static MIDlet midlet=null;						// the running MIDlet
	public Screen(){
		setFullScreenMode(true);
		updateSize();
	}
	// Gives the screens access to the MIDlet.
	public static void setMidlet(MIDlet m){
		midlet=m;
	}
	// Loads an image, or returns null when it cannot be loaded.
	public static Image loadImage(String path){
		try{
			return Image.createImage(path);
		}catch(Exception e){
			System.out.println("Unable to load image: "+path);
			return null;
		}
	}
	// Keeps the size statics in step with the canvas.
	private void updateSize(){
		width=screenWidth=getWidth();
		height=screenHeight=getHeight();
	}
	// Draws the left soft key label at the bottom left corner.
	public void drawButton(Graphics g,String text,CustomFont font){
		font.drawString(g,text,3,getHeight()-font.getHeight()-1);
	}
	// Draws the right soft key label at the bottom right corner.
	public void drawButtonRight(Graphics g,String text,CustomFont font){
		font.drawString(g,text,getWidth()-3-font.stringWidth(text),getHeight()-font.getHeight()-1);
	}
	// Paints the screen; w and h are the size of the screen.
	public abstract void paint(Graphics g,int w,int h);
	// Called by the frame timer with the milliseconds since the last call.
	public void update(int elapsedMs){}
	// Called when a key is pressed: the game action (Canvas.UP ... Canvas.FIRE, or 0) and the
	// soft key (1 left, 2 right, or 0).
	public void handleKey(int keyCode,int gameAction,int softKey){}
	// Called when a key is released, with the same arguments as handleKey.
	public void onKeyReleased(int keyCode,int gameAction,int softKey){}
	// Called when the pointer is pressed.
	public void handlePointerPressed(int x,int y){}
	// Called when the pointer is released.
	public void onPointerReleased(int x,int y){}
	// Returns the soft key of a key code: 1 left, 2 right, 0 none.
	private static int softKey(int keyCode){
		if(keyCode==-6)return 1;
		if(keyCode==-7)return 2;
		return 0;
	}
	// Returns the game action of a key code, with the number keys 2, 4, 6, 8 and 5 as the arrows
	// and fire, and none for the soft keys.
	private int gameAction(int keyCode){
		switch(keyCode){
			case -6: case -7: return 0;
			case Canvas.KEY_NUM2: return Canvas.UP;
			case Canvas.KEY_NUM4: return Canvas.LEFT;
			case Canvas.KEY_NUM6: return Canvas.RIGHT;
			case Canvas.KEY_NUM8: return Canvas.DOWN;
			case Canvas.KEY_NUM5: return Canvas.FIRE;
		}
		try{
			return getGameAction(keyCode);
		}catch(Exception e){
			return 0;
		}
	}
	protected final void paint(Graphics g){
		synchronized(lock){
			updateSize();
			paint(g,getWidth(),getHeight());
		}
	}
	protected void keyPressed(int keyCode){
		synchronized(lock){
			handleKey(keyCode,gameAction(keyCode),softKey(keyCode));
		}
		repaint();
	}
	protected void keyReleased(int keyCode){
		synchronized(lock){
			onKeyReleased(keyCode,gameAction(keyCode),softKey(keyCode));
		}
		repaint();
	}
	protected void keyRepeated(int keyCode){}
	protected void pointerPressed(int x,int y){
		synchronized(lock){
			handlePointerPressed(x,y);
		}
		repaint();
	}
	protected void pointerReleased(int x,int y){
		synchronized(lock){
			onPointerReleased(x,y);
		}
		repaint();
	}
	protected void showNotify(){
		updateSize();
	}
	protected void sizeChanged(int w,int h){
		updateSize();
	}
}
