package net.ixtalio.casinopack.poker;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws only the characters 0-9, ':', '.', '"' and '\'' from one strip image. Any other character
 * is skipped and takes no space.
 */
public class DigitFont {

    private int[] glyphWidths;
    private int[] glyphOffsets;
    private Image glyphImage;
    private int glyphHeight;
    private int glyphSpacing = 1;

    public DigitFont(String filename) {
        load(filename + ".png", filename + ".dat");
    }

    /**
     * The .dat file lists glyph widths in strip order, separated by commas.
     */
    private void load(String imageFilename, String dataFilename) {
        try {
            glyphImage = Image.createImage(imageFilename);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        glyphHeight = glyphImage.getHeight();

        // Read the glyph data
        String data = readResource(dataFilename);
        Vector vector = split(",", data);
        glyphWidths = new int[vector.size()];
        glyphOffsets = new int[glyphWidths.length];

        Enumeration elements = vector.elements();
        int i = 0; 
        int offset = 0;
        while (elements.hasMoreElements()) {
            // Each glyph starts one pixel after the previous one ends. For example, widths 5,3,4
            // give offsets 0,6,10.
            glyphWidths[i] = Integer.parseInt( ((String) elements.nextElement()).trim() );
            glyphOffsets[i] = offset;
            offset += (glyphWidths[i++] + 1);
        }
        
        elements = null;
        vector = null;
        data = null;
        
        System.gc();
    }

    public void release() {
        glyphWidths = null;
        glyphOffsets = null;
        glyphImage = null;
        
        System.gc();
    }

    public void drawNumber(Graphics graphics, String text, int x, int y) {
        // Back up the old clip region
        int origX = graphics.getClipX();
        int origY = graphics.getClipY();
        int origWidth = graphics.getClipWidth();
        int origHeight = graphics.getClipHeight();
        int offset = 0;

        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Glyph order in the strip: digits 0-9 at indexes 0-9, then ':' 10, '.' 11, '"' 12 and
            // '\'' 13.
            int index = chars[i];
            boolean glyphFound = true;
            if (chars[i] >= '0' && chars[i] <= '9') {
                index = chars[i] - 48;
            } else if (chars[i] ==':') {
                index = 10;
            } else if (chars[i] =='.') {
                index = 11;
            } else if (chars[i] =='\"') {
                index = 12;
            } else if (chars[i] =='\'') {
                index = 13;
            } else {
                glyphFound = false;
            }

            if (glyphFound) {
                // Make sure we do not draw outside of this block
                graphics.setClip(x + offset, y, glyphWidths[index], glyphHeight);
                graphics.drawImage(glyphImage, x - glyphOffsets[index] + offset, y, Graphics.LEFT | Graphics.TOP);
                // glyphSpacing sets the on-screen gap and is separate from the 1-pixel gap in the
                // strip.
                offset += (glyphWidths[index] + glyphSpacing);
            }
        }

        // Reset the clip region
        graphics.setClip(origX, origY, origWidth, origHeight);
    }
    
    private String readResource(String filename) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            InputStream inputStream = null;
            if ((inputStream = getClass().getResourceAsStream(filename)) != null) {
                int b;
                while ((b = inputStream.read()) != -1) {
                    // Each byte becomes one char, so the data file must be single-byte text.
                    stringBuffer.append((char) b); 
                }
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer.toString();
    }

    /**
     * Returns the pieces between delimiters in order. Text after the last delimiter becomes the
     * final piece, and an empty or blank string gives no pieces.
     */
    private static Vector split(String delimiter, String string) {
        // a Vector for the result
        Vector vector = new Vector();;

        // Upper bound on the number of pieces: length of the trimmed string
        int length = string.trim().length();
        for (int i = 0; i < length; i++) {
            // See if the delim is present
            int positionOfDelim = string.indexOf(delimiter);

            if (positionOfDelim < 0) {
                // If the delim is not present, just add what's left of the string
                vector.addElement(string); 
                break;
            } else {
                // Add everything in front of the delim
                vector.addElement(string.substring(0, positionOfDelim)); 
                // Modify the string to be what is behind the delim
                string = string.substring(positionOfDelim + delimiter.length(), string.length());
            }
        }

        return vector;
    }  
}
