/*
 * Holds the program's shared state as static members: settings flags, the sound player, fonts and
 * the background images. load must run before the soft-key drawing and sound methods, since they
 * use titleFont and soundPlayer. release disposes each asset and nulls its field, after which load
 * can build them again. Every sound request ends in playSoundFile, which prefixes soundPath and
 * does nothing while sfxEnabled is false.
 */
package net.ixtalio.casinopack.poker;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.common.Config;
import net.ixtalio.casinopack.support.CustomFont;
import net.ixtalio.casinopack.support.SoundPlayer;

/**
 * Game assets
 * 
 */
public class PokerApp {

    public static String[] monthNames = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    public static boolean debugEnabled = true;
    public static boolean sfxEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean paused = false;

    // Game settings, written by the settings menu
    public static boolean showHints = true;
    public static boolean doubleUp = true;
    public static boolean perfectPlay = false;
    public static int startCash = 250;
    public static int coinValue = 1;

    public static int soundVolume = 100;
    public static int soundVolumeStep = 1;
    public static boolean soundLogging = false;
    public static int defaultVolume = 100;
    public static SoundPlayer soundPlayer = null;

    public static String soundExtension = "mp3";
    public static String soundMimeType = "audio/mpeg";
    public static String soundPath = "/videopoker/sounds/";

    public static CustomFont titleFont;
    public static CustomFont menuFont;
    public static CustomFont textFont;
    public static CustomFont miniFont;
    public static DigitFont numberFont;

    public static Image background;
    public static Image overlayTile;

    private static Random random = new Random();

    public static void load() {
        // An existing sound player is kept, so repeated load calls share one instance, while the
        // fonts and images are created anew on every call.
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
        }
        titleFont = new CustomFont("/fonts/komik"); 
        menuFont = new CustomFont("/fonts/komik_disabled"); 
        textFont = new CustomFont("/fonts/komik_thin"); 
        miniFont = new CustomFont("/fonts/bwmini");
        numberFont = new DigitFont("/videopoker/fonts/digits2");

        // The "/videopoker" prefix is added by loadImage, so only the file name is
        // passed.
        background = loadImage("/bg.png");
        // Config.noAlpha only picks which overlay file to load; both go through loadAlphaImage, so
        // neither path gets the "/videopoker" prefix.
        if (!Config.noAlpha) {
            overlayTile = loadAlphaImage("/mesh.png");
        } else {
            overlayTile = loadAlphaImage("/mesh_alpha4.png");
        }
    }

    public static void release() {
        // Each asset is disposed only when present and then nulled, so calling release before load
        // or twice in a row disposes nothing a second time.
        if (soundPlayer != null) soundPlayer.release();
        soundPlayer = null;
        if (titleFont != null) titleFont.dispose();
        titleFont = null;
        if (menuFont != null) menuFont.dispose();
        menuFont = null;
        if (textFont != null) textFont.dispose();
        textFont = null;
        if (miniFont != null) miniFont.dispose();
        miniFont = null;
        if (numberFont != null) numberFont.release();
        numberFont = null;

        background = null;
        overlayTile = null;

        // Make sure everything gets cleaned up
        System.gc();
    }

    /**
     * Returns null instead of throwing when the image cannot be created, so callers must handle a
     * null image. For example "/bg.png" is read from "/videopoker/bg.png", and a failure is
     * printed only while debugEnabled is true.
     */
    public static Image loadImage(String filename) {
        Image image = null;
        try {
            image = Image.createImage("/videopoker" + filename);
        } catch (Exception e) {
            debugLog("Unable to load image: " + filename);
        }
        return image;
    }

    public static Image loadAlphaImage(String filename) {
        Image image = null;
        try {
            image = Image.createImage(filename);
        } catch (Exception e) {
            debugLog("Unable to load image: " + filename);
        }
        return image;
    }

    public static void drawLeftSoftKey(Graphics g, Canvas canvas, String text) {
        titleFont.drawString(g, text, 3, (canvas.getHeight() - titleFont.getHeight() - 1));
    }

    public static void drawRightSoftKey(Graphics g, Canvas canvas, String text) {
        // Mirrors drawLeftSoftKey: the right edge of the text sits 3 pixels in from the canvas edge.
        titleFont.drawString(g, text, canvas.getWidth() - 3 - titleFont.stringWidth(text), (canvas.getHeight() - titleFont.getHeight() - 1));
    }

    /**
     * Plays a sound 
     * @param filename
     */
    public static void playSound(String filename) {
        // For example "win" becomes "win.mp3" with the "audio/mpeg" type, played from
        // "/videopoker/sounds/win.mp3" with a loop count of 1.
        playSoundFile(filename + "." + soundExtension, soundMimeType,1);
    }

    public static void playMedia(String filename, String mime) {
        playSoundFile(filename, mime, 1);
    }

    /**
     * Any exception from the player is caught and printed, so a sound that fails to play never
     * stops the caller.
     */
    public static void playSoundFile(String filename, String mime, int loop) {
        if (!sfxEnabled) return;
        try {
            System.out.println("Playing " + soundPath + filename + " (" + mime + ")");
            soundPlayer.play(soundPath + filename, mime, loop);
        } catch (Exception e) {
            System.out.println("Unable to play " + filename);
        } 
    }

    /**
     * Calls release on the current player without a null check, so a player must already exist.
     * The new player gets defaultVolume rather than soundVolume.
     */
    public static void reloadSoundPlayer() { 
        // Release the current sound player
        soundPlayer.release();
        soundPlayer = null;
        System.gc();

        // Create a new sound player
        soundPlayer = new SoundPlayer();      
        setVolume(defaultVolume);
    }

    public static void stopSounds() {
        if (soundPlayer != null) soundPlayer.stop();
    }

    /**
     * A level of 0 disables the player instead of setting a zero volume; any other level enables
     * it and passes the level on unchanged.
     */
    public static void setVolume(int level) { 
        if (level == 0) {
            soundPlayer.setEnabled(false);
        } else {
            soundPlayer.setEnabled(true);
            soundPlayer.setVolume(level);
        }
    }

    /**
     * Output appears only while debugEnabled is true; Deck.shuffle logs through this method.
     */
    public static void debugLog(String message) {
        if (debugEnabled) {
            System.out.println(message);
        }
    }
}
