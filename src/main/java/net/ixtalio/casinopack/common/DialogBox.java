package net.ixtalio.casinopack.common;

import javax.microedition.lcdui.Graphics;

// Paints the dialog panels of every screen.
public class DialogBox{
	// Draws a filled panel with a light border. With the anchor HCENTER|VCENTER the panel is
	// centred on x,y, else x,y is its top left corner. A title, when given, is drawn at its top.
	public static void draw(Graphics g,int x,int y,int w,int h,int anchor,String title){
		if((anchor&Graphics.HCENTER)!=0)x-=w/2;
		if((anchor&Graphics.VCENTER)!=0)y-=h/2;
		g.setColor(0x102040);
		g.fillRect(x,y,w,h);
		g.setColor(0xc0c0e0);
		g.drawRect(x,y,w-1,h-1);
		if(title!=null){
			g.setColor(0xffffff);
			g.drawString(title,x+w/2,y+2,Graphics.TOP|Graphics.HCENTER);
		}
	}
}
