package net.ixtalio.casinopack.support;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A font that can be drawn to a Graphics instance using one Image containing
// the font symbols at known offsets.
// The Image is stored in a png, while the offset data is stored in an equivalent .dat file with the same name.
public class BitmapFont{
	/**
	 * Both arrays are indexed by glyph number: 0 to 9 for the digits, then 10 ':', 11 '.', 12 ',',
	 * 13 '-', 14 '+', 15 '$', 16 character code 163 and 17 '#'. The png must hold the glyphs in
	 * that order.
	 */
	private int[] charWidths;								// array of character widths of the current font
	private int[] charOffsets;								// array of character offsets of the current font
	private Image glyphImage;								// the image of the glyphs for the current font
	private int glyphHeight;									// the height of the glyphs for the current font
	/**
	 * Spaces have no glyph. They advance by this width and get no fontSpacing.
	 */
	private int spaceWidth=4;									// the width of a space character
	private int colour=0;											// the text colour, set by the $colour setting
	private int fontSpacing=1;								// the displacement after each character (i.e. space between characters)
	/**
	 * Only used for the offsets computed in loadGlyphs, so it must be set in the .dat header
	 * before the widths line.
	 */
	private int pngSpacing=1;								// the displacement between each character in the png file
	private int baseline=0;									// the baseline offset, set by the $baseline setting
	private int offsetX=0;										// unused x-offset
	private int widthLimit=1000;								// unused width limit
	private int heightLimit=1000;								// unused height limit
	private boolean verbose=true;								// if this is true, warnings and status messages are printed

	public BitmapFont(String name){
		loadFont(name);
	}
	// Loads the font from a png + .dat file.
	private void loadFont(String name){
		// get the image
		String png=name+".png";
		// Paths are made absolute so getResourceAsStream resolves them from the jar root rather
		// than from this class's package.
		if(!png.startsWith("/")) png="/"+png;
		// get the font data
		String dat=name+".dat";
		if(!dat.startsWith("/")) dat="/"+dat;
		// load the font
		loadGlyphs(png,dat);
	}
	// Loads the glyphs for this font from the internal resources.
	// Each font is stored as a png with the symbols, and then an equivalent dat with information about the symbols (dimensions, character offsets, etc).
	private void loadGlyphs(String imageResource,String datResource){
		if(verbose)System.out.println("Loading font "+imageResource+" ...");
		// load the image from the png resource
		try{
			// this throws an exception if the image is not found
			glyphImage=Image.createImage(imageResource);
		}catch(Exception e){
			System.out.println("Unable to load font resource: "+imageResource);
			return;
		}
		// get the glyph height
		glyphHeight=glyphImage.getHeight();
		// default value if no setting is provided
		baseline=glyphHeight;
		// read the data from the resource
		String data=readText(datResource);
		//Split up the data into lines
		Vector lines=split("\n",data);
		// skip empty lines and comments, applying any settings found in the header
		int row=0;
		// Blank lines, # comments and $ settings are only read before the widths line. Settings
		// are applied here, before offsets are computed, so $png_character_spacing affects them.
		// The first other line is taken as the widths.
		while(((String)lines.elementAt(row)).trim().length()==0||((String)lines.elementAt(row)).startsWith("#")||((String)lines.elementAt(row)).startsWith("$")){
			// process any settings
			if(((String)lines.elementAt(row)).startsWith("$"))
				applySetting((String)lines.elementAt(row));
			row++;
		}
		// read the comma separated character widths
		Vector tokens=split(",",(String)lines.elementAt(row++));
		// create a fixed-size array of characters
		charWidths=new int[18];
		// Fixed at 18, one entry per glyph index. Extra widths are dropped with a warning, and
		// missing ones stay 0.
		charOffsets=new int[18];
		int offset=0;
		// compute each character's offset in the image from the widths
		for(int i=0;i<tokens.size();i++){
			// make sure that there aren't too many definitions
			if(i<charWidths.length){
				// get the width, this needs to be translated into an image offset
				// by adding up the widths of all previous characters
				try{
					// Offsets add up the widths plus pngSpacing, so widths 5,6,7 with spacing 1
					// give offsets 0, 6 and 13. A width that fails to parse stays 0 and does not
					// advance the offset, so later offsets come out smaller.
					charWidths[i]=Integer.parseInt(((String)tokens.elementAt(i)).trim());
					charOffsets[i]=offset;
					offset+=charWidths[i]+pngSpacing;
				}catch(Exception e){
					System.out.println("Error parsing "+((String)tokens.elementAt(i))+" : "+e.toString());
				}
			}else{
				// too many characters defined
				if(verbose)System.out.println("Warning: Too many character widths defined for number characters");
				break;
			}
		}
		// too few characters defined
		if(tokens.size()<charWidths.length){
			if(verbose)System.out.println("Warning: Missing "+(charWidths.length-tokens.size())+" character definitions for number characters");
		}
		// release the temporary vectors
		lines=null;
		tokens=null;
	}
	// Extracts a setting from a line of the .dat file and changes the corresponding value.
	// The lines must begin with $ in the .dat file to be accepted:
	// $baseline=18
	// This is the setting for baseline offset
	// $colour=0
	// This is the setting for the text colour
	// $png_character_spacing=1
	// The distance between each character in the png file itself
	// $font_spacing=1
	// The distance between each printed character. This is an offset added to each character when they
	// are written to the screen
	private void applySetting(String setting){
			// Keys and values are lowercased and trimmed, and values are parsed as decimal
			// integers, so a hex value fails with a warning. Unknown keys are ignored.
			String key="";
			String value="";
			if(verbose)System.out.println("Parsing setting "+setting);
			if(setting.startsWith("$")){
				// strip the leading $
				setting=setting.substring(1);
				// extract key/value from setting
				int j=setting.indexOf("=");
				if(j>=0){
					// we have some settings
					key=setting.substring(0,j).toLowerCase().trim();
					value=setting.substring(j+1).toLowerCase().trim();
					// check each possibility
					if(key.equals("baseline")){
						// extract the amount to offset
						try{
							baseline=Integer.parseInt(value);
						}catch(NumberFormatException e){
							System.out.println("Warning: Illegal integer setting value $"+setting);
						}
					}else if(key.equals("colour")){
						// store the colour
						try{
							colour=Integer.parseInt(value);
						}catch(NumberFormatException e){
							System.out.println("Warning: Illegal integer setting value $"+setting);
						}
					}else if(key.equals("png_character_spacing")){
						try{
							pngSpacing=Integer.parseInt(value);
						}catch(NumberFormatException e){
							System.out.println("Warning: Illegal integer setting value $"+setting);
						}
					}else if(key.equals("font_spacing")){
						try{
							fontSpacing=Integer.parseInt(value);
						}catch(NumberFormatException e){
							System.out.println("Warning: Illegal integer setting value $"+setting);
						}
					}
				}else{
					System.out.println("Warning: Invalid setting $"+setting);
				}
			}
	}
	// Draws text to a Graphics instance.
	// The return value is the number of rows drawn
	public int drawString(Graphics g,String text,int x,int y){
		// Background -1 means no fill, and wrapWidth 0 means no wrapping.
		return drawText(g,text,x,y,-1,0);
	}
	// Draws text to a Graphics instance, background colour filled, from offset x,y with a wrapwidth number of pixels as the right boundary for wrapping
	// If wrapWidth is not positive, no wrapping is performed.
	// The return value is the number of rows drawn
	public int drawText(Graphics g,String text,int x,int y,int background,int wrapWidth){
		int rawOffset=0;									// horizontal offset of the next character
		int rows=1;											// the number of rows the text spans
		// wrap text
		if(wrapWidth>0)
			text=wrapText(text,wrapWidth);
		// let's draw some text
		char[] data=text.toCharArray();
		// if background has been specified as non-transparent, use it
		if(background>=0){
			// The fill is one glyph high and as wide as the measured text.
			int textWidth=stringWidth(text);
			g.setColor(background);
			g.fillRect(x,y,textWidth,glyphHeight);
		}

		int index;													// index of the character, derived using switch statement
		// draw the characters
		int clipX,clipY,clipW,clipH;
		// save the clipping region
		clipX=g.getClipX();
		// The caller's clip is saved because each glyph narrows it to its own cell. It is restored
		// once after the loop.
		clipY=g.getClipY();
		clipW=g.getClipWidth();
		clipH=g.getClipHeight();
		boolean draw=true;							// whether the glyph should be painted
		for(int i=0;i<data.length;i++){
			index=data[i];
			draw=true;
			// check if the letter is a space, or a newline, or a number
			if(data[i]=='\n'){
				// A newline moves down one glyph height and back to x, and has no glyph.
				index=-1;
				// increase the line offset, this will make the characters appear on the next line
				y+=glyphHeight;
				// reset the character offset to the start of the line again
				rawOffset=0;
				rows++;
			}else if(index==' '){
				index=-1;
				// leave a small space before each character
				rawOffset+=spaceWidth;
			}else if(index>=48&&index<=57){
				index=index-48;
			}else{
				// map symbols to their glyph index
				switch(data[i]){
					case '$':
						index=15;
						break;
					case '#':
						index=17;
						break;
					case '-':
						index=13;
						break;
					case '+':
						index=14;
						break;
					case ':':
						index=10;
						break;
					case '.':
						index=11;
						break;
					case ',':
						index=12;
						break;
					case (char)163:
						index=16;
						break;
					default:
						index=-1;
						System.out.println("Warning: No symbol for "+data[i]+" ("+index+")");
				}
			}
			// draw the character if an index was found
			if(index>=0){
				if(draw){
							// The whole strip is drawn shifted left by the glyph's offset and
							// clipped to a cell of the glyph's width, so only that glyph shows.
							// For example, a glyph at offset 13 and width 7 drawn at x=20 clips to
							// 20..26 and places the strip at x=7.
							g.setClip(x+rawOffset,y,charWidths[index],glyphHeight);
							g.drawImage(glyphImage,(x-charOffsets[index])+rawOffset,y,Graphics.TOP|Graphics.LEFT);
				}
				// advance past the glyph
				rawOffset+=charWidths[index]+fontSpacing;
			}
		}
		//reset clipping region
        g.setClip(clipX,clipY,clipW,clipH);
        // return the number of rows it takes to display the text
        return rows;
	}
	// Returns the width of a string in pixels when drawn to a graphicscomponent.
	public int stringWidth(String text){
		// Uses the same glyph mapping as drawText. Characters without a glyph add nothing, and a
		// newline adds nothing rather than starting a line.
		char[] data=text.toCharArray();
		int index=0,width=0;
		try{
			for(int i=0;i<data.length;i++){
				index=data[i];
				// check if the letter is a space or a number
				if(index==' '){
					index=-1;
					// leave a small space before each character
					width+=spaceWidth;
				}else if(index>=48&&index<=57){
					index=index-48;
				}else{
					// map symbols to their glyph index
					switch(data[i]){
						case '$':
							index=15;
							break;
						case '#':
							index=17;
							break;
						case '-':
							index=13;
							break;
						case '+':
							index=14;
							break;
						case ':':
							index=10;
							break;
						case '.':
							index=11;
							break;
						case ',':
							index=12;
							break;
						case (char)163:
							index=16;
							break;
						default:
							System.out.println("Warning: No symbol for "+data[i]+" ("+index+")");
							index=-1;
					}
				}
				// add the character width if an index was found
				if(index>=0){
					width+=charWidths[index]+fontSpacing;
				}
			}
		}catch(Exception e){System.out.println("offset="+index);}
		// return the total width
		return width;
	}
	//Returns the width of a character in pixels when drawn to a graphics component
	public int charWidth(char key){
		// Gives spaceWidth for a space, the glyph width plus fontSpacing for a mapped character,
		// and 0 otherwise.
		int index=0,width=0;
		index=key;
		// check if the letter is a space or a number
		if(index==' '){
			index=-1;
			// leave a small space before each character
			width+=spaceWidth;
		}else if(index>=48&&index<=57){
			index=index-48;
		}else{
			// map symbols to their glyph index
			switch(key){
				case '$':
					index=15;
					break;
				case '#':
					index=17;
					break;
				case '-':
					index=13;
					break;
				case '+':
					index=14;
					break;
				case ':':
					index=10;
					break;
				case '.':
					index=11;
					break;
				case ',':
					index=12;
					break;
				case (char)163:
					index=16;
					break;
				default:
					index=-1;
					System.out.println("Warning: No symbol for "+key+" ("+index+")");
			}
		}
		// use the glyph width if an index was found
		if(index>=0){
			width=charWidths[index]+fontSpacing;
		}
		// return the total width of this character
		return width;
	}
	// Reads a resource from the internal structures of the jar file.
	private String readText(String resource){
		// Each byte becomes one char, so the .dat file is read as single-byte text. A missing
		// resource gives an empty string.
		StringBuffer contents=new StringBuffer();
		InputStream rin=null;							// the input stream from which to load the data
		try{
			// load the internal resource from the jar
			int i;
			if((rin=this.getClass().getResourceAsStream(resource))!=null){
				// read the internal resource
				while((i=rin.read())!=-1){
					contents.append((char)i);
				}
				// close the stream
				rin.close();
				rin=null;
			}
		}catch(Exception e){
			System.out.println("Unable to load text resource: "+resource);
			return "";
		}
		// return data
		return contents.toString();
	}
	// Returns a vector that contains all occurences of a substring delimited by a token.
	// If multiple occur in a single line, these will all be divided.
	// For example:
	// "split this into two, please"
	// and split the string at each comma is used, the returned vector included two strings: {"split this into two"," please"}
	public static Vector split(String token,String input){
		// Empty or whitespace-only input yields an empty vector. Adjacent delimiters give empty
		// strings, and an empty piece after the last delimiter is dropped.
		int nextToken;
		Vector vector=new Vector();
		// tokenize string
		int lines=input.trim().length()>0?input.length():0;
		while(lines!=0){
			nextToken=input.indexOf(token);
			if(nextToken>=0){
				// store the value before the token
				vector.addElement(input.substring(0,nextToken));
				// and delete the entry, so we can read the only the remaining entries next time
				input=input.substring(nextToken+token.length(),input.length());
				// count down the remaining iterations
				lines--;
			}else{
				if(input.length()>0)
					vector.addElement(input);
				break;
			}
		}
		// return a vector with one string for each parsed token
		return vector;
	}
	// Inserts newlines into sections of this string that exceed a preset limit in pixels.
	// Lines are broken between words; words that are wider than the limit are broken with a hyphen.
	public String wrapText(String text,int wrapWidth){
		// the string to return from this method (with inserted linebreaks)
		StringBuffer returnString=new StringBuffer("");
		// split the input string at existing breaks
		Vector paragraphs=split("\n",text);
		// the words of the current paragraph
		Vector words;
		int currentWidth=0;						// the current width of the line
		int totalWords;								// total number of words in the current paragraph (one paragraph is one block of text delimited by existing breaks in input)
		int wordWidth=0;						// the width of the current word
		// Includes a space even before a line's first word. A line is broken when this reaches
		// wrapWidth, not only when it exceeds it.
		int wordLength=0;						// the proposed line width with a space and the current word added
		int maxStringWidth=wrapWidth;	// if this is reached, a newline is inserted before the current word
		// Every paragraph, including the last, gets a newline appended, so wrapped text always
		// ends in '\n' and drawText's row count includes it.
		int numParagraphs=paragraphs.size();
		// loop throught the paragraphs (generated by an existing newline)
		for(int i=0;i<numParagraphs;i++){
			// populate the words vector with stuff to check
			words=split(" ",((String)paragraphs.elementAt(i)).trim());
			// we currently have an empty line
			currentWidth=0;
			// the number of words in this line
			totalWords=words.size();
			// compose the result
			for(int j=0;j<totalWords;j++){
				// measure the length of the current word as rendered
				wordWidth=stringWidth((String)words.elementAt(j));
				// measure the length of the line with the word (including space)
				wordLength=currentWidth+spaceWidth+wordWidth;
				// if the current (proposed) line width is greater than or equal to the maxStringWidth, insert a linebreak first, then the word
				if(wordLength>=maxStringWidth){
					// insert a manual linebreak, unless the line is still empty
					if(currentWidth>0)
						returnString.append('\n');
					// check if the length of this word alone (without the space) is greater than the maximum width per line
					if(wordWidth>maxStringWidth){
						String pieces=breakWord((String)words.elementAt(j),maxStringWidth);
						returnString.append(pieces);
						// the line goes on after the last piece of the word
						currentWidth=stringWidth(pieces.substring(pieces.lastIndexOf('\n')+1));
					}else{
						// append the word now at the beginning of the line
						returnString.append((String)words.elementAt(j));
						// increase the current width to account for the length of the word
						currentWidth=wordWidth;
					}
				}else{
					if(currentWidth>0){
						// add a space before the word unless it starts the line
						returnString.append(' ');
						currentWidth+=spaceWidth;
					}
					// append the word
					returnString.append((String)words.elementAt(j));
					// increase the current width to account for the length of the word
					currentWidth+=wordWidth;
				}
			}
			// add a newline at the very end, so the next paragraph isn't displayed on the same line
			returnString.append("\n");
		}
		// return the result
		return returnString.toString();
	}
	// Breaks a word that is wider than the limit into hyphenated lines.
	private String breakWord(String word,int limit){
		// the string to return from this method (the word, but with breaks in the long parts)
		StringBuffer returnString=new StringBuffer("");
		// the current length of the outputstring of the word
		int currentWidth=0;
		// character to check for break
		char c;
		// the width of the hyphen that is appended when splitting a word in two
		int breakWidth=charWidth('-');
		int wordlen=word.length();
		int charlen=0;
		// Each line reserves room for a trailing hyphen. With limit 20, a hyphen 4 wide and
		// characters 6 wide, the third character gives 12+4+6=22 > 20, so every line holds two
		// characters.
		for(int i=0;i<wordlen;i++){
			c=word.charAt(i);
			charlen=charWidth(c);
			// if we try adding another character, will it create a word that will display wider than the range?
			if((currentWidth+breakWidth+charWidth(c))>limit){
				// add a hyphen to denote the break
				returnString.append('-');
				// then insert a newline
				returnString.append('\n');
				// and append the character (that didn't fit) at the beginning of the next line
				returnString.append(c);
				currentWidth=charlen;
			}else{
				// append the character to the lineoutput
				returnString.append(c);
				// increase the current output line width by the character width
				currentWidth+=charlen;
			}
		}
		return returnString.toString();
	}
	// Dispose of the resources currently held by this font.
	public void dispose(){
		// flush resources
		glyphImage=null;
		// Drawing or measuring after dispose fails, since the width arrays are gone.
		charWidths=null;
		charOffsets=null;
	}
}
