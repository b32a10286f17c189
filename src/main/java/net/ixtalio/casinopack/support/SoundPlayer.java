package net.ixtalio.casinopack.support;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Plays one sound at a time. A sound that cannot be played is skipped quietly.
public class SoundPlayer{
	private Player player=null;								// the player of the current sound
	private boolean enabled=true;							// false plays nothing
	private int volume=50;									// the volume level 0 to 100
	// Plays a resource, looping the given number of times (-1 for ever).
	public void play(String path,String mime,int loop){
		release();
		if(!enabled)return;
		InputStream in=getClass().getResourceAsStream(path);
		if(in==null)return;
		try{
			player=Manager.createPlayer(in,mime);
			player.realize();
			player.prefetch();
			VolumeControl control=(VolumeControl)player.getControl("VolumeControl");
			if(control!=null)control.setLevel(volume);
			player.setLoopCount(loop);
			player.start();
		}catch(Exception e){
			release();
		}
	}
	// Stops the current sound.
	public void stop(){
		try{
			if(player!=null)player.stop();
		}catch(Exception e){}
	}
	public void setEnabled(boolean enabled){
		this.enabled=enabled;
		if(!enabled)stop();
	}
	public void setVolume(int volume){
		this.volume=volume;
	}
	// Frees the current player.
	public void release(){
		try{
			if(player!=null)player.close();
		}catch(Exception e){}
		player=null;
	}
}
