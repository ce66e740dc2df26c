/*
 * Zips two files, one of them in a subfolder, into one archive, then unzips it into another folder
 * and compares the bytes. Each result is read from the event Host collects for that call.
 */
package net.lorralia.pixelcolorfil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipTest
{
    @Test
    public void zipThenUnzipGivesTheFilesBack() throws Exception
    {
        Host host = new Host();
        File dir = Files.createTempDirectory("zip").toFile();
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes());
        new File(dir, "b").mkdir();
        Files.write(new File(dir, "b/c.png").toPath(), new byte[] { (byte) 0x89, 0, 7 });

        // Names are joined by colons and taken relative to the folder, which is given with a
        // trailing slash; the last argument is expected back as the event's key.
        host.call("zip", dir + "/all.zip", dir + "/", "a.txt:b/c.png", "save1");
        Map<Object, Object> zipped = host.event("zip");
        assertEquals("completed", zipped.get("phase"));
        assertEquals("save1", zipped.get("key"));
        assertEquals(1.0, zipped.get("succeeded"));

        host.call("unzip", dir + "/all.zip", dir + "/out", "");
        Map<Object, Object> unzipped = host.event("unzip");
        // The unzipped names lose their folder: b/c.png comes back as c.png and is written
        // directly under out.
        assertEquals("a.txt:c.png", unzipped.get("result"));
        // An empty key leaves key out of the event instead of setting it to an empty string.
        assertFalse(unzipped.containsKey("key"));
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(dir, "out/a.txt").toPath()));
        assertArrayEquals(new byte[] { (byte) 0x89, 0, 7 }, Files.readAllBytes(new File(dir, "out/c.png").toPath()));

        host.call("unzip", dir + "/missing.zip", dir + "/out", "k");
        // A missing archive gives an empty result rather than an error event.
        assertEquals("", host.event("unzip").get("result"));
    }
}
