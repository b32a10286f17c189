/*
 * Boots with a descriptor that sets the link property, then uses the poker menu's fourth row
 * twice. The first time the request succeeds and the address from the descriptor is requested. The
 * second time fail[0] makes it fail, and an error dialog must appear. answerPlatformRequests takes
 * the fail array and returns the list of requested addresses.
 */
package net.ixtalio.casinopack.videopoker;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.Test;

import net.ixtalio.casinopack.MainMenu;
import net.ixtalio.casinopack.Phone;
import net.ixtalio.casinopack.poker.MainScreen;

/** The "more games" row of the poker menu when the .jad turns the link on. */
public class VideoPokerLinkTest {
    @Test
    public void moreGamesRequestsTheLinkAndShowsTheErrorWhenItFails() throws Exception {
        Phone.bootWith("Sprite-GMG-URL: http://more.example/vp\n");
        boolean[] fail = {false};
        List<Object> urls = Phone.answerPlatformRequests(fail);
        MainScreen menu = (MainScreen) Phone.openGame(2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(3, menu.menuIndex);
        Phone.shot();
        Phone.press(Phone.FIRE);
        assertEquals("http://more.example/vp", urls.get(0));
        Phone.waitFor(MainMenu.class);

        fail[0] = true;
        menu = (MainScreen) Phone.openGame(2);
        // The row is set directly; the down presses above already showed it is index 3.
        menu.menuIndex = 3;
        Phone.press(Phone.FIRE);
        Phone.sleep(600);
        assertEquals(4, Phone.field(menu, "dialogType"));
        BufferedImage img = Phone.shot();
        // Counts pixels in the dialog area that differ from 0x102040; more than 100 is taken as
        // drawn error text.
        int text = 0;
        for (int y = 100; y < 220; y++)
            for (int x = 30; x < 210; x++)
                if ((img.getRGB(x, y) & 0xffffff) != 0x102040) text++;
        assertEquals("the dialog shows the error text", true, text > 100);
    }
}
