/*
 * Boots with three Sprite-GMG lines appended to the project's .jad and checks the values that
 * GmgConfig holds once the pack has started.
 */
package net.ixtalio.casinopack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.ixtalio.casinopack.support.GmgConfig;

/** The .jad's Sprite-GMG keys reach GmgConfig when the pack starts. */
public class GmgLinkTest {
    @Test
    public void jadKeysTurnTheLinkOn() {
        // The URL and label carry extra spaces around them, and the assertions expect those spaces
        // trimmed and TRUE read as true.
        Phone.bootWith("Sprite-GMG-URL:  http://more.example/x \nSprite-GMG-IgnoreExitRequest: TRUE\nSprite-GMG-Label:  More \n");
        assertTrue(GmgConfig.gmgEnabled);
        assertEquals("http://more.example/x", GmgConfig.gmgUrl);
        assertTrue(GmgConfig.ignoreExitRequest);
        assertEquals("More", GmgConfig.gmgLabel);
    }
}
