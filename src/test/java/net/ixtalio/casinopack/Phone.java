package net.ixtalio.casinopack;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

import net.ixtalio.casinopack.common.Screen;
import net.ixtalio.casinopack.support.LoadingScreen;

/** Runs the real MIDlet in headless MicroEmulator in this JVM and drives it with keys. */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static DisplayAccess display;

    /** Starts the MIDlet with the project's .jad and waits for its splash. */
    public static void boot() {
        boot("casinopack.jad");
    }

    /** Starts the MIDlet with the project's .jad plus the given lines, and waits for its splash. */
    public static void bootWith(String jadLines) {
        try {
            File jad = File.createTempFile("casinopack", ".jad");
            jad.deleteOnExit();
            Files.write(jad.toPath(), (new String(Files.readAllBytes(Paths.get("casinopack.jad")), "UTF-8") + jadLines).getBytes("UTF-8"));
            boot(jad.getPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Answers the MIDlet's platformRequest in place of the phone: records each URL and returns true, or throws
     * ConnectionNotFoundException while fail[0] is set.
     */
    public static List<Object> answerPlatformRequests(final boolean[] fail) {
        final MicroEmulator phone = MIDletBridge.getMicroEmulator();
        final List<Object> urls = new Vector<Object>();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (p, m, a) -> {
                    if (!m.getName().equals("platformRequest")) return m.invoke(phone, a);
                    urls.add(a[0]);
                    if (fail[0]) throw new ConnectionNotFoundException();
                    return Boolean.TRUE;
                }));
        return urls;
    }

    /** Starts the MIDlet with the given .jad and waits for its splash. */
    public static synchronized void boot(String jad) {
        if (display != null) return;
        final String[] args = {"--logCallLocation", "false", "--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "net.ixtalio.casinopack.CasinoPack", "--propertiesjad", jad};
        Thread t = new Thread(() -> Headless.main(args));
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null) {
                display = MIDletBridge.getMIDletAccess().getDisplayAccess();
                waitFor(MainMenu.class);
                return;
            }
            sleep(50);
        }
        fail("the MIDlet did not start");
    }

    public static Displayable current() {
        return display.getCurrent();
    }

    /** Waits until the current screen is a c and returns it. */
    @SuppressWarnings("unchecked")
    public static <T> T waitFor(Class<T> c) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Displayable d = display.getCurrent();
            if (c.isInstance(d)) return (T) d;
            sleep(20);
        }
        fail("expected " + c.getSimpleName() + " but " + display.getCurrent() + " is current");
        return null;
    }

    /** From the splash or the casino menu: opens the game of the row (1 Blackjack, 2 Video Poker, 3 Slots). */
    public static Screen openGame(int row) {
        MainMenu menu = waitFor(MainMenu.class);
        if (((Integer) field(menu, "state")).intValue() == 0) press(FIRE);
        while (((Integer) field(menu, "state")).intValue() != row) press(DOWN);
        press(FIRE);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Displayable d = display.getCurrent();
            if (d instanceof Screen && !(d instanceof MainMenu) && !(d instanceof LoadingScreen)) {
                sleep(250);
                return (Screen) d;
            }
            sleep(20);
        }
        fail("game " + row + " did not open");
        return null;
    }

    /** Presses a key; the emulator delivers it on its own thread, so this waits a little. */
    public static void keyDown(int code) {
        display.keyPressed(code);
        sleep(100);
    }

    public static void keyUp(int code) {
        display.keyReleased(code);
        sleep(100);
    }

    /** Presses and releases a key, then waits a timer period. */
    public static void press(int code) {
        keyDown(code);
        keyUp(code);
        sleep(80);
    }

    public static void tap(int x, int y) {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        sleep(250);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Paints the current screen into an image. */
    public static BufferedImage shot() {
        Image img = Image.createImage(240, 320);
        synchronized (Screen.lock) {
            display.paint(img.getGraphics());
        }
        java.awt.Image awt = ((J2SEMutableImage) img).getImage();
        BufferedImage out = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(awt, 0, 0, null);
        return out;
    }

    public static BufferedImage shot(File png) {
        BufferedImage img = shot();
        try {
            ImageIO.write(img, "png", png);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return img;
    }

    public static Object field(Object o, String name) {
        try {
            return find(o, name).get(o instanceof Class ? null : o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void setField(Object o, String name, Object v) {
        try {
            find(o, name).set(o instanceof Class ? null : o, v);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field find(Object o, String name) throws NoSuchFieldException {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method by name (the first with that name and argument count), under the screen lock. */
    public static Object call(Object o, String name, Object... args) {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        synchronized (Screen.lock) {
                            return m.invoke(o instanceof Class ? null : o, args);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name);
    }
}
