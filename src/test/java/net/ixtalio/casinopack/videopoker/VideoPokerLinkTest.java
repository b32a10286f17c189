package net.ixtalio.casinopack.videopoker;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import net.ixtalio.casinopack.MainMenu;
import net.ixtalio.casinopack.Phone;
import net.ixtalio.casinopack.poker.MainScreen;

/** The "more games" row of the poker menu when the .jad turns the link on. */
public class VideoPokerLinkTest {
    @Test
    public void moreGamesRequestsTheLinkAndShowsTheErrorWhenItFails() throws Exception {
        File jad = File.createTempFile("link", ".jad");
        jad.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(jad)) {
            out.write(Files.readAllBytes(Paths.get("casinopack.jad")));
            out.write("Sprite-GMG-URL: http://more.example/vp\n".getBytes("UTF-8"));
        }
        Phone.boot(jad.getPath());
        final MicroEmulator phone = MIDletBridge.getMicroEmulator();
        final Vector<Object> urls = new Vector<Object>();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (p, m, a) -> {
                    if (!m.getName().equals("platformRequest")) return m.invoke(phone, a);
                    urls.add(a[0]);
                    if (urls.size() > 1) throw new ConnectionNotFoundException();
                    return Boolean.TRUE;
                }));
        MainScreen menu = (MainScreen) Phone.openGame(2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(3, menu.menuIndex);
        Phone.shot();
        Phone.press(Phone.FIRE);
        assertEquals("http://more.example/vp", urls.get(0));
        Phone.waitFor(MainMenu.class);

        menu = (MainScreen) Phone.openGame(2);
        menu.menuIndex = 3;
        Phone.press(Phone.FIRE);
        Phone.sleep(600);
        assertEquals(4, Phone.field(menu, "dialogType"));
        BufferedImage img = Phone.shot();
        int text = 0;
        for (int y = 100; y < 220; y++)
            for (int x = 30; x < 210; x++)
                if ((img.getRGB(x, y) & 0xffffff) != 0x102040) text++;
        assertEquals("the dialog shows the error text", true, text > 100);
        MIDletBridge.setMicroEmulator(phone);
    }
}
