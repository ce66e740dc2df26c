/*
 * Saves a 4x2 PNG with three colours and one transparent pixel, then generates its palette image.
 * The test checks that two "nativeEvent" events arrive: the first with isEnd 0 and the first row's
 * indexes, the second with isEnd 1, the size, the palette and the remaining indexes. Each index is
 * checked by rebuilding the pixel's colour from the palette's red, green and blue fractions. A
 * path that cannot be read must send one ending event with status "fail".
 */
package net.lorralia.pixelcolorfil;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateImageTest
{
    /**
     * Row-major pixels for a 4x2 image. The transparent pixel is at position 5.
     */
    private static final int[] PIXELS = {
            Color.RED, Color.RED, Color.GREEN, Color.BLUE,
            Color.BLUE, Color.TRANSPARENT, Color.GREEN, Color.RED };

    @Test
    public void generateImageSendsThePaletteAndEachPixelsIndex() throws Exception
    {
        Host host = new Host();
        Bitmap bitmap = Bitmap.createBitmap(PIXELS, 4, 2, Bitmap.Config.ARGB_8888);
        File png = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        host.call("generateImage", png.getPath(), 8);
        Map<Object, Object> first = host.event("nativeEvent");
        Map<Object, Object> second = host.event("nativeEvent");

        assertEquals("pixelIdxes", first.get("type"));
        assertEquals(0.0, first.get("isEnd"));
        assertEquals(1.0, second.get("isEnd"));
        assertEquals(4.0, second.get("imgWidth"));
        assertEquals(2.0, second.get("imgHeight"));
        String[] palette = ((String) second.get("baseColorsData")).split(",");
        String[] indexes = (first.get("pixelIdxListData") + "," + second.get("pixelIdxListData")).split(",");
        // The first event carries four indexes, which is one row of the 4-pixel-wide image.
        assertEquals(4, first.get("pixelIdxListData").toString().split(",").length);
        // Nine palette values make three colours of three components each: red, green and blue.
        assertEquals(9, palette.length);
        assertEquals(PIXELS.length, indexes.length);
        for (int i = 0; i < PIXELS.length; i++) {
            int index = Integer.parseInt(indexes[i]);
            if (PIXELS[i] == Color.TRANSPARENT) {
                // A transparent pixel gets the index -2 instead of a palette entry.
                assertEquals(-2, index);
                continue;
            }
            // Components are fractions from 0 to 1. For example, red's 1,0,0 times 255 rounds back
            // to rgb(255,0,0).
            int color = Color.rgb(Math.round(Float.parseFloat(palette[3 * index]) * 255), Math.round(Float.parseFloat(palette[3 * index + 1]) * 255),
                    Math.round(Float.parseFloat(palette[3 * index + 2]) * 255));
            assertEquals("pixel " + i, Integer.toHexString(PIXELS[i]), Integer.toHexString(color));
        }

        // A file that does not exist must end with a single "fail" event that has isEnd 1.
        host.call("generateImage", "/nonexistent.png", 8);
        Map<Object, Object> failed = host.event("nativeEvent");
        assertEquals("fail", failed.get("status"));
        assertEquals(1.0, failed.get("isEnd"));
    }
}
