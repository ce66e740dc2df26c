/*
 * Checks the four image-resizing calls made through Host against an 8 x 4 PNG that makePicture
 * writes anew into a temporary folder before each test. Each test calls a function by name and
 * expects back a one-element list holding true. It then reads the output file back with output,
 * which checks the file's first byte and its size. Last, assertColor compares colours at chosen
 * pixels with some slack, so JPEG loss and scaling blends still pass. The last test expects a list
 * holding false for a missing picture and for a crop that would run past the edge.
 */
package net.lorralia.pixelcolorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The picture is 8 x 4: red, blue above; green, yellow below, each a 4 x 2 quarter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageResizeTest
{
    /**
     * List equality compares elements, so any one-element list holding true from a successful call
     * matches this.
     */
    private static final Object TRUE = Collections.<Object>singletonList(true);

    private Host host;
    private File dir;
    private String picture;

    @Before
    public void makePicture() throws Exception
    {
        host = new Host();
        dir = Files.createTempDirectory("resize").toFile();
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 8; x++)
                bitmap.setPixel(x, y, (y < 2) ? ((x < 4) ? Color.RED : Color.BLUE) : ((x < 4) ? Color.GREEN : Color.YELLOW));
        }
        picture = new File(dir, "in.png").getPath();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality of 100 is ignored for it and the saved colours stay
            // exact.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The output read back, after checking its size and its format's signature. */
    private Bitmap output(String name, int width, int height, boolean jpeg) throws Exception
    {
        File file = new File(dir, name);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A PNG file starts with byte 0x89 and a JPEG with 0xFF, so this tells which encoder wrote
        // the file whatever its extension.
        assertEquals(jpeg ? (byte) 0xFF : (byte) 0x89, bytes[0]);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        return bitmap;
    }

    private static void assertColor(int expected, Bitmap bitmap, int x, int y)
    {
        int actual = bitmap.getPixel(x, y);
        // Each channel may be off by up to 39, yet any two of the four test colours differ by 255
        // in some channel, so none can pass for another.
        assertTrue(Integer.toHexString(actual) + " at " + x + "," + y,
                Math.abs(Color.red(actual) - Color.red(expected)) < 40 && Math.abs(Color.green(actual) - Color.green(expected)) < 40
                        && Math.abs(Color.blue(actual) - Color.blue(expected)) < 40);
    }

    @Test
    public void imageResizeForCoronaScalesTheWholePicture() throws Exception
    {
        // Halving 8 x 4 to 4 x 2 turns each quarter into a 2 x 1 block, so the four corner pixels
        // give one colour each.
        assertEquals(TRUE, host.call("imageResizeForCorona", picture, dir + "/out.png", 4, 2, 0));
        Bitmap out = output("out.png", 4, 2, false);
        assertColor(Color.RED, out, 0, 0);
        assertColor(Color.BLUE, out, 3, 0);
        assertColor(Color.GREEN, out, 0, 1);
        assertColor(Color.YELLOW, out, 3, 1);
    }

    @Test
    public void imageResizeCropsASquareAtTheRatiosWithNegativesAsZero() throws Exception
    {
        // The test expects the 4 x 4 square to start at 0.5 x 8 = 4, giving the blue-over-yellow
        // right half. Scaled by 4 to 16 x 16, rows 0-7 are blue and rows 8-15 yellow.
        assertEquals(TRUE, host.call("imageResize", picture, 0.5, 0, "", dir + "/right.jpg", "jpg", 16));
        Bitmap right = output("right.jpg", 16, 16, true);
        assertColor(Color.BLUE, right, 8, 2);
        assertColor(Color.YELLOW, right, 8, 13);

        // Ratios of -1 are expected to act as 0, giving the red-over-green left half, which
        // shrinks to one red row over one green row.
        assertEquals(TRUE, host.call("imageResize", picture, -1, -1, "", dir + "/left.png", "png", 2));
        Bitmap left = output("left.png", 2, 2, false);
        assertColor(Color.RED, left, 1, 0);
        assertColor(Color.GREEN, left, 0, 1);
    }

    @Test
    public void imageResizeForPhotoMakesA100PixelSquare() throws Exception
    {
        // Same right-half crop, scaled by 25 to 100 x 100: rows 0-49 are blue and rows 50-99
        // yellow.
        assertEquals(TRUE, host.call("imageResizeForPhoto", picture, 0.5, 0, dir + "/photo.png", "png"));
        Bitmap photo = output("photo.png", 100, 100, false);
        assertColor(Color.BLUE, photo, 50, 10);
        assertColor(Color.YELLOW, photo, 50, 90);
    }

    @Test
    public void imageResizeForTitleCropsRhTimesAsHighAs800Wide() throws Exception
    {
        // The test expects an 800 x 400 picture, half as high as it is wide, cut from inside the
        // bottom-right yellow quarter, so both far corners are yellow.
        assertEquals(TRUE, host.call("imageResizeForTitle", picture, 0.5, 0.5, 0.5, dir + "/title.jpg", "jpg"));
        Bitmap title = output("title.jpg", 800, 400, true);
        assertColor(Color.YELLOW, title, 10, 10);
        assertColor(Color.YELLOW, title, 790, 390);
    }

    @Test
    public void anUnreadablePictureOrACropPastTheEdgeGivesFalse()
    {
        Object no = Collections.<Object>singletonList(false);
        // A picture that cannot be read gives false rather than an exception.
        assertEquals(no, host.call("imageResize", dir + "/missing.png", 0, 0, "", dir + "/x.png", "png", 2));
        // 0.75 x 8 = 6, and a 4-wide square from x = 6 would end at 10, past the 8-pixel width, so
        // false is expected.
        assertEquals(no, host.call("imageResizeForPhoto", picture, 0.75, 0, dir + "/x.png", "png"));
    }
}
