/*
 * Reads an image, builds a reduced color palette from its fully opaque pixels with a native
 * quantizer, maps every pixel to a palette entry natively, and reports the result to Corona as
 * events. run decodes the bitmap, writes the opaque pixels to a one-row PNG temp file for
 * GetPalette, converts the palette and all pixels to LAB, and passes both to GetPixelIdxList. The
 * index list is then split into two events, where only the second carries isEnd 1, the image size
 * and the palette. An exception inside run instead produces a single event with status "fail" and
 * isEnd 1.
 */
package kr.co.lorvanix.kpopstarpic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import net.lorralia.pixelcolorfil.CoronaApplication;
import net.lorralia.pixelcolorfil.NativeCall;

/**
 * All work happens in run on this thread; the constructor only stores the image path and the color
 * limit.
 */
public class GenerateImageThread extends Thread {
    private String LOG_ID = CoronaApplication.LOG_ID;
    /**
     * Passed to GetPalette as its maxColors argument.
     */
    private int maxColorCount;
    private String path;

    /**
     * The result is read in groups of four shorts, where run uses the first three as red, green
     * and blue and skips the fourth.
     */
    public native short[] GetPalette(String filePath, int level, int maxColors);

    /**
     * Both arrays hold flattened LAB triples, three doubles per pixel or per palette color, in the
     * order run builds them.
     */
    public native short[] GetPixelIdxList(double[] pixelColors, double[] baseColors, boolean flag, int option);

    static {
        // Runs once when the class is initialized, so both native methods are bound before any
        // instance can call them.
        System.loadLibrary("imagequant");
    }

    public GenerateImageThread(String path, int maxColorCount) {
        this.path = path;
        this.maxColorCount = maxColorCount;
    }

    /**
     * Writes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect;
     * write errors are printed and not passed on.
     */
    private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;
        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        File tempFile = null;
        try {
            Log.d(LOG_ID, "^^^^^^^^Start!!");
            // decodeFile returns null for an unreadable path. The resulting exception is caught at
            // the end of run, which sends Corona a last event with status "fail".
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // Opaque pixels are collected in row-major order; pixels with any transparency are
            // left out of the palette input.
            ArrayList<Integer> noTransparentColor = new ArrayList<>();
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            for (int y = 0; y < imageHeight; y++) {
                for (int x = 0; x < imageWidth; x++) {
                    int c = bitmap.getPixel(x, y);
                    if (Color.alpha(c) >= 255) {
                        noTransparentColor.add(c);
                    }
                }
            }
            int colorCount = noTransparentColor.size();
            // One-row bitmap holding only the fully opaque pixels, used to build the palette
            Bitmap noTransBitmap = Bitmap.createBitmap(colorCount, 1, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < colorCount; i++) {
                noTransBitmap.setPixel(i, 0, noTransparentColor.get(i));
            }
            tempFile = File.createTempFile("tmp_", ".png");
            String tempFilePath = tempFile.getAbsolutePath();
            SaveBitmapToFileCache(noTransBitmap, tempFilePath);
            short[] paletteResult = GetPalette(tempFilePath, 10, maxColorCount);
            int paletteLength = paletteResult.length;
            // Three doubles per four shorts: for example 8 palette colors give 32 shorts and 24
            // LAB values.
            double[] baseColorsArray = new double[paletteLength / 4 * 3];
            int j = 0;
            for (int count = 0; count < paletteLength; count += 4) {
                double[] tempColor = new double[3];
                ColorUtils.RGBToLAB(paletteResult[count], paletteResult[count + 1], paletteResult[count + 2], tempColor);
                baseColorsArray[j++] = tempColor[0];
                baseColorsArray[j++] = tempColor[1];
                baseColorsArray[j++] = tempColor[2];
            }
            StringBuilder baseColorsData = new StringBuilder();
            // Builds "r,g,b,r,g,b,..." with each channel scaled to 0..1, so 255 becomes "1.0".
            for (int i = 0; i < paletteLength; i += 4) {
                baseColorsData.append(Float.toString(paletteResult[i] / 255.0f) + ",");
                baseColorsData.append(Float.toString(paletteResult[i + 1] / 255.0f) + ",");
                baseColorsData.append(Float.toString(paletteResult[i + 2] / 255.0f));
                // Adds a separator after every group but the last: with 8 shorts, i=0 passes 0 < 3
                // while i=4 fails 4 < 3.
                if (i < paletteLength - 5) {
                    baseColorsData.append(",");
                }
            }
            double[] pixelColors = new double[imageWidth * imageHeight * 3];
            int idx = 0;
            for (int y = 0; y < imageHeight; y++) {
                for (int x = 0; x < imageWidth; x++) {
                    int red = Color.red(bitmap.getPixel(x, y));
                    int green = Color.green(bitmap.getPixel(x, y));
                    int blue = Color.blue(bitmap.getPixel(x, y));
                    int alpha = Color.alpha(bitmap.getPixel(x, y));
                    // This test matches the opaque test used when collecting palette input, so the
                    // marked pixels are exactly those left out of the palette.
                    if (alpha < 255) {
                        // Transparent pixels get an out-of-range marker value
                        pixelColors[idx++] = 1.0E9d;
                        pixelColors[idx++] = 1.0E9d;
                        pixelColors[idx++] = 1.0E9d;
                    } else {
                        double[] labColor = new double[3];
                        ColorUtils.RGBToLAB(red, green, blue, labColor);
                        pixelColors[idx++] = labColor[0];
                        pixelColors[idx++] = labColor[1];
                        pixelColors[idx++] = labColor[2];
                    }
                }
            }
            // Both bitmaps are released before the native index pass, which needs only pixelColors
            // and baseColorsArray.
            bitmap.recycle();
            noTransBitmap.recycle();
            // A failed delete is ignored; the temp file is tried again only in the catch block.
            try {
                tempFile.delete();
            } catch (Exception e) {
            }
            short[] pixelIdxList = GetPixelIdxList(pixelColors, baseColorsArray, true, -2);
            StringBuilder pixelIdxList01 = new StringBuilder();
            StringBuilder pixelIdxList02 = new StringBuilder();
            int totalCount = pixelIdxList.length;
            // An odd count puts the extra index in the second half: 7 indices give 3 in the first
            // event and 4 in the second.
            int halfCount = (int) Math.floor(totalCount * 0.5d);
            for (int count = 0; count < halfCount; count++) {
                pixelIdxList01.append(Short.toString(pixelIdxList[count]));
                // The last index of each half gets no trailing comma, so each string is a plain
                // comma-separated list.
                if (count < halfCount - 1) {
                    pixelIdxList01.append(",");
                }
            }
            for (int count = halfCount; count < totalCount; count++) {
                pixelIdxList02.append(Short.toString(pixelIdxList[count]));
                if (count < totalCount - 1) {
                    pixelIdxList02.append(",");
                }
            }
            // The first event goes out before the second, which carries the image size and
            // palette, so a receiver can append the two index lists in arrival order and finish
            // when isEnd is 1.
            Hashtable<String, Object> resData01 = new Hashtable<>();
            resData01.put("type", "pixelIdxes");
            resData01.put("pixelIdxListData", pixelIdxList01.toString());
            resData01.put("isEnd", 0);
            NativeCall.dispatchEventToCorona("nativeEvent", resData01);
            Hashtable<String, Object> resData02 = new Hashtable<>();
            resData02.put("type", "pixelIdxes");
            resData02.put("imgWidth", imageWidth);
            resData02.put("imgHeight", imageHeight);
            resData02.put("baseColorsData", baseColorsData.toString());
            resData02.put("pixelIdxListData", pixelIdxList02.toString());
            resData02.put("isEnd", 1);
            NativeCall.dispatchEventToCorona("nativeEvent", resData02);
            Log.d(LOG_ID, "^^^^^^^^End!!");
        } catch (Exception e) {
            e.printStackTrace();
            // tempFile is still null when the failure happens before createTempFile, such as a
            // failed decode.
            if (tempFile != null) {
                tempFile.delete();
            }
            Hashtable<String, Object> resData = new Hashtable<>();
            resData.put("type", "pixelIdxes");
            resData.put("status", "fail");
            resData.put("isEnd", 1);
            NativeCall.dispatchEventToCorona("nativeEvent", resData);
        }
    }

    /**
     * Copies a raw resource to outFile in 4 KB chunks. On a failure the streams are closed and the
     * error is only printed.
     */
    private void copyResource(Resources resources, int id, File outFile) throws IOException {
        try (InputStream in = resources.openRawResource(id);
             FileOutputStream out = new FileOutputStream(outFile)) {
            byte[] buff = new byte[4096];
            while (true) {
                // read returns -1 at end of stream; otherwise only the bytes actually read are
                // written, so a short last chunk is copied exactly.
                int read = in.read(buff);
                if (read != -1) {
                    out.write(buff, 0, read);
                } else {
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
