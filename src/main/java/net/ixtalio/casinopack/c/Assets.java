package net.ixtalio.casinopack.c;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.a.BitmapFont;
import net.ixtalio.casinopack.a.Settings;
import net.ixtalio.casinopack.a.SoundPlayer;

/**
 * Game assets
 * 
 */
public class Assets {

    public static String[] MONTHS = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    public static boolean debugEnabled = true;
    public static boolean sfxEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean paused = false;

    public static int soundVolume = 100;
    public static int soundVolumeStep = 1;
    public static boolean soundLogging = false;
    public static int defaultVolume = 100;
    public static SoundPlayer soundPlayer = null;

    public static String soundExtension = "mp3";
    public static String soundMimeType = "audio/mpeg";
    public static String soundPath = "/videopoker/sounds/";

    public static BitmapFont komikFont;
    public static BitmapFont komikDisabledFont;
    public static BitmapFont komikThinFont;
    public static BitmapFont miniFont;
    public static DigitFont digitFont;

    public static Image backgroundImage;
    public static Image meshImage;

    private static Random random = new Random();

    public static void load() {
        // An existing player is kept, so calling load again does not replace a live sound player.
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
        }
        // Font resources are given without extension; the font classes add their own suffixes.
        komikFont = new BitmapFont("/fonts/komik"); 
        komikDisabledFont = new BitmapFont("/fonts/komik_disabled"); 
        komikThinFont = new BitmapFont("/fonts/komik_thin"); 
        miniFont = new BitmapFont("/fonts/bwmini");
        // DigitFont reads "digits2.png" and "digits2.dat" from the videopoker folder.
        digitFont = new DigitFont("/videopoker/fonts/digits2");

        // The "/videopoker" prefix is added by loadVideopokerImage, so only the file name is
        // passed.
        backgroundImage = loadVideopokerImage("/bg.png");
        if (Settings.highQualityMesh) {
            meshImage = loadImage("/mesh.png");
        } else {
            meshImage = loadImage("/mesh_alpha4.png");
        }
    }

    /**
     * Each asset is released before its reference is cleared. Calling this twice is harmless
     * because every release is guarded by a null check.
     */
    public static void release() {
        if (soundPlayer != null) soundPlayer.release();
        soundPlayer = null;
        if (komikFont != null) komikFont.release();
        komikFont = null;
        if (komikDisabledFont != null) komikDisabledFont.release();
        komikDisabledFont = null;
        if (komikThinFont != null) komikThinFont.release();
        komikThinFont = null;
        if (miniFont != null) miniFont.release();
        miniFont = null;
        if (digitFont != null) digitFont.release();
        digitFont = null;

        backgroundImage = null;
        meshImage = null;

        // Make sure everything gets cleaned up
        System.gc();
    }

    /**
     * Returns null when the image cannot be created, so callers must handle a missing image.
     */
    public static Image loadVideopokerImage(String filename) {
        Image image = null;
        try {
            image = Image.createImage("/videopoker" + filename);
        } catch (Exception e) {
            debugLog("Unable to load image: " + filename);
        }
        return image;
    }

    public static Image loadImage(String filename) {
        Image image = null;
        try {
            image = Image.createImage(filename);
        } catch (Exception e) {
            debugLog("Unable to load image: " + filename);
        }
        return image;
    }

    public static void drawLeftText(Graphics g, Canvas canvas, String text) {
        // Text sits 3 pixels in from the left, with its bottom 1 pixel above the canvas edge.
        Assets.komikFont.drawText(g, text, 3, (canvas.getHeight() - Assets.komikFont.getHeight() - 1));
    }

    public static void drawRightText(Graphics g, Canvas canvas, String text) {
        // Mirrors drawLeftText: the right edge of the text sits 3 pixels in from the canvas edge.
        Assets.komikFont.drawText(g, text, canvas.getWidth() - 3 - Assets.komikFont.stringWidth(text), (canvas.getHeight() - Assets.komikFont.getHeight() - 1));
    }

    /**
     * Plays a sound 
     * @param filename
     */
    public static void playSound(String filename) {
        // Adds the configured extension and MIME type, so "win" is played as "win.mp3".
        playSoundFile(filename + "." + soundExtension, soundMimeType,1);
    }

    /**
     * Here filename must already include its extension, because none is appended.
     */
    public static void playSound(String filename, String mime) {
        playSoundFile(filename, mime, 1);
    }

    /**
     * The path is always prefixed with soundPath. Failures are printed and swallowed, so a missing
     * sound never interrupts play.
     */
    public static void playSoundFile(String filename, String mime, int loop) {
        if (!Assets.soundLogging) return;
        try {
            System.out.println("Playing " + soundPath + filename + " (" + mime + ")");
            soundPlayer.play(soundPath + filename, mime, loop);
        } catch (Exception e) {
            System.out.println("Unable to play " + filename);
        } 
    }

    /**
     * The old player is closed before the new one is created. The volume resets to defaultVolume,
     * not to the current soundVolume.
     */
    public static void reloadSoundPlayer() { 
        // Release the current sound player
        soundPlayer.close();
        soundPlayer = null;
        System.gc();

        // Create a new sound player
        soundPlayer = new SoundPlayer();      
        setVolume(defaultVolume);
    }

    public static void setVolume(int level) { 
        // A level of 0 disables the player instead of passing 0 as a volume.
        if (level == 0) {
            soundPlayer.setEnabled(false);
        } else {
            soundPlayer.setEnabled(true);
            soundPlayer.setVolume(level);
        }
    }

    public static void debugLog(String message) {
        if (debugEnabled) {
            System.out.println(message);
        }
    }
}
