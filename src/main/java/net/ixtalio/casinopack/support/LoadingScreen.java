/*
 * Paints a black full-screen background with one line of small white system-font text centred on
 * it, for display while another screen loads.
 */
package net.ixtalio.casinopack.support;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import net.ixtalio.casinopack.common.Screen;

// The screen shown while a game or menu loads.
public class LoadingScreen extends Screen{
	public void paint(Graphics g,int width,int height){
		g.setColor(0);
		g.fillRect(0,0,width,height);
		Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(0xffffff);
		// Shifting right by one halves the leftover space, so a 140-pixel-wide string on a
		// 240-wide screen starts at x 50.
		g.drawString("Loading, please wait ...",(width-font.stringWidth("Loading, please wait ..."))>>1,(height-font.getHeight())>>1,Graphics.TOP|Graphics.LEFT);
	}
}
