package net.ixtalio.casinopack.support;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import net.ixtalio.casinopack.common.Screen;

// Drives the animations: about every 80 ms the current screen is updated and repainted.
public class FrameTimer implements Runnable{
	private static final int PERIOD=80;						// the milliseconds between frames
	private Display display;								// the display whose current screen is driven
	private volatile boolean running=false;					// cleared by stop()
	public FrameTimer(Display display){
		this.display=display;
	}
	// Starts the timer thread.
	public void start(){
		running=true;
		new Thread(this).start();
	}
	// Stops the timer thread after its current frame.
	public void stop(){
		running=false;
	}
	public void run(){
		long last=System.currentTimeMillis();
		while(running){
			try{
				Thread.sleep(PERIOD);
			}catch(InterruptedException e){}
			long now=System.currentTimeMillis();
			Displayable d=display.getCurrent();
			if(running&&d instanceof Screen){
				Screen screen=(Screen)d;
				synchronized(Screen.lock){
					screen.update((int)(now-last));
				}
				screen.repaint();
			}
			last=now;
		}
	}
}
