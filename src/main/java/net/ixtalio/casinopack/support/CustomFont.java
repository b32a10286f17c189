package net.ixtalio.casinopack.support;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The text font of every screen: the glyphs of the characters 32 to 126 and the pound sign, in
// one png strip, with their widths in a .dat file of the layout that BitmapFont reads.
public class CustomFont{
	private Image glyphImage;								// the strip of glyphs
	private int[] charWidths=new int[96];					// the width of each glyph
	private int[] charOffsets=new int[96];					// the x offset of each glyph in the strip
	private int glyphHeight;								// the height of the glyphs
	private int fontSpacing=1;								// the space between drawn characters
	private int pngSpacing=1;								// the space between glyphs in the strip
	// Loads the font from name.png and name.dat.
	public CustomFont(String name){
		if(!name.startsWith("/"))name="/"+name;
		try{
			glyphImage=Image.createImage(name+".png");
		}catch(Exception e){
			System.out.println("Unable to load font resource: "+name+".png");
			return;
		}
		glyphHeight=glyphImage.getHeight();
		Vector lines=BitmapFont.split("\n",readText(name+".dat"));
		int row=0;
		String line=((String)lines.elementAt(row)).trim();
		// blank lines, # comments and $ settings come before the widths line
		while(line.length()==0||line.startsWith("#")||line.startsWith("$")){
			if(line.startsWith("$")&&line.indexOf('=')>0){
				String key=line.substring(1,line.indexOf('=')).trim().toLowerCase();
				int value=Integer.parseInt(line.substring(line.indexOf('=')+1).trim());
				if(key.equals("png_character_spacing"))pngSpacing=value;
				else if(key.equals("font_spacing"))fontSpacing=value;
			}
			line=((String)lines.elementAt(++row)).trim();
		}
		Vector tokens=BitmapFont.split(",",line);
		int offset=0;
		for(int i=0;i<tokens.size()&&i<charWidths.length;i++){
			charWidths[i]=Integer.parseInt(((String)tokens.elementAt(i)).trim());
			charOffsets[i]=offset;
			offset+=charWidths[i]+pngSpacing;
		}
	}
	// Reads a resource as single-byte text, or returns "" when it is missing.
	private String readText(String name){
		StringBuffer text=new StringBuffer();
		try{
			InputStream in=getClass().getResourceAsStream(name);
			for(int c=in.read();c!=-1;c=in.read())text.append((char)c);
			in.close();
		}catch(Exception e){
			System.out.println("Unable to load text resource: "+name);
		}
		return text.toString();
	}
	// Returns the glyph number of a character, or -1 when the font has none.
	private static int glyph(char c){
		if(c>=32&&c<=126)return c-32;
		if(c==163)return 95;
		return -1;
	}
	// Draws the text with its top left corner at x,y.
	public void drawString(Graphics g,String text,int x,int y){
		int clipX=g.getClipX(),clipY=g.getClipY(),clipW=g.getClipWidth(),clipH=g.getClipHeight();
		for(int i=0;i<text.length();i++){
			int index=glyph(text.charAt(i));
			if(index<0)continue;
			// only the glyph's cell of the strip shows
			g.clipRect(x,y,charWidths[index],glyphHeight);
			g.drawImage(glyphImage,x-charOffsets[index],y,Graphics.TOP|Graphics.LEFT);
			g.setClip(clipX,clipY,clipW,clipH);
			x+=charWidths[index]+fontSpacing;
		}
	}
	// Draws the text centred in an area of the given width starting at x 0.
	public void drawCentered(Graphics g,String text,int areaWidth,int y){
		drawString(g,text,(areaWidth-stringWidth(text))/2,y);
	}
	// Returns the width of the text in pixels.
	public int stringWidth(String text){
		int width=0;
		for(int i=0;i<text.length();i++){
			int index=glyph(text.charAt(i));
			if(index>=0)width+=charWidths[index]+fontSpacing;
		}
		return width;
	}
	public int getHeight(){
		return glyphHeight;
	}
	// Splits the text into lines no wider than maxWidth. Every newline ends a line, so empty
	// lines stay; words are packed onto lines, and a word wider than a line is broken.
	public String[] wrapText(String text,int maxWidth){
		Vector lines=new Vector();
		int start=0;
		while(true){
			int end=text.indexOf('\n',start);
			wrapLine(text.substring(start,end<0?text.length():end),maxWidth,lines);
			if(end<0)break;
			start=end+1;
		}
		String[] result=new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
	// Packs the words of one line without newlines into lines no wider than maxWidth.
	private void wrapLine(String text,int maxWidth,Vector lines){
		String line="";
		int start=0;
		while(start<=text.length()){
			int end=text.indexOf(' ',start);
			if(end<0)end=text.length();
			String word=text.substring(start,end);
			String joined=line.length()==0?word:line+" "+word;
			if(stringWidth(joined)<=maxWidth){
				line=joined;
			}else{
				if(line.length()>0)lines.addElement(line);
				// a word wider than a line is broken where it stops fitting
				while(word.length()>1&&stringWidth(word)>maxWidth){
					int cut=word.length()-1;
					while(cut>1&&stringWidth(word.substring(0,cut))>maxWidth)cut--;
					lines.addElement(word.substring(0,cut));
					word=word.substring(cut);
				}
				line=word;
			}
			start=end+1;
		}
		lines.addElement(line);
	}
	// Frees the glyph image.
	public void dispose(){
		glyphImage=null;
	}
}
