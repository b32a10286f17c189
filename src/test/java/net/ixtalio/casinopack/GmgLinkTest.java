package net.ixtalio.casinopack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import net.ixtalio.casinopack.support.GmgConfig;

/** The .jad's Sprite-GMG keys reach GmgConfig when the pack starts. */
public class GmgLinkTest {
    @Test
    public void jadKeysTurnTheLinkOn() throws Exception {
        File jad = File.createTempFile("link", ".jad");
        jad.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(jad)) {
            out.write(Files.readAllBytes(Paths.get("casinopack.jad")));
            out.write("Sprite-GMG-URL:  http://more.example/x \nSprite-GMG-IgnoreExitRequest: TRUE\nSprite-GMG-Label:  More \n".getBytes("UTF-8"));
        }
        Phone.boot(jad.getPath());
        assertTrue(GmgConfig.gmgEnabled);
        assertEquals("http://more.example/x", GmgConfig.gmgUrl);
        assertTrue(GmgConfig.ignoreExitRequest);
        assertEquals("More", GmgConfig.gmgLabel);
    }
}
