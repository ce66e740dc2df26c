/*
 * Writes three 16x16 PNG frames, converts them to MP4 by a numbered file pattern, and checks both
 * the "ffmpeg" event's status and the output file. A pattern that matches no files must report
 * "fail".
 */
package net.lorralia.pixelcolorfil;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConvertToMP4Test
{
    @Test
    public void framesBecomeAnMp4AndAMissingPatternFails() throws Exception
    {
        Host host = new Host();
        File dir = Files.createTempDirectory("frames").toFile();
        for (int i = 0; i < 3; i++) {
            Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            // The frames step from rgb(0,0,255) through rgb(80,0,175) to rgb(160,0,95), so each
            // frame differs from the one before.
            frame.eraseColor(Color.rgb(80 * i, 0, 255 - 80 * i));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "frame" + i + ".png"))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        // %d in the pattern is filled with the frame number, so it matches frame0.png to
        // frame2.png.
        host.call("convertToMP4", dir + "/frame%d.png", dir + "/out.mp4");
        assertEquals("success", host.event("ffmpeg").get("status"));
        byte[] mp4 = Files.readAllBytes(new File(dir, "out.mp4").toPath());
        // An MP4 file starts with an "ftyp" box. Its type name sits in bytes 4 to 7, after the
        // 4-byte size.
        assertEquals("ftyp", new String(Arrays.copyOfRange(mp4, 4, 8)));

        // No none*.png files exist, so the conversion must report "fail".
        host.call("convertToMP4", dir + "/none%d.png", dir + "/none.mp4");
        assertEquals("fail", host.event("ffmpeg").get("status"));
    }
}
