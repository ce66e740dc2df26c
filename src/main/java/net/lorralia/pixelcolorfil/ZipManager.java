/*
 * Writes a set of files into one flat zip archive and extracts an archive into a folder. Each
 * entry is named by the file's name alone. unzip returns the extracted file names joined by ":".
 * Any IOException is logged and not rethrown, so callers see no error.
 */
package net.lorralia.pixelcolorfil;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives for the "zip" and "unzip" commands. Entries are named by the files' names, and
 * unzip answers the names it extracted in the "a:b" form that zip takes.
 */
public class ZipManager
{
    private static String LOG_ID = CoronaApplication.LOG_ID;

    public static void zip(String[] files, String zipFile)
    {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            for (String path : files) {
                File file = new File(path);
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                // Folders are dropped from entry names. Two files with the same name make
                // putNextEntry throw, and the catch below logs that.
                out.putNextEntry(new ZipEntry(file.getName()));
                copyStream(in, out);
                in.close();
                out.closeEntry();
            }
            out.close();
        }
        catch (IOException e) {
            // A failure part way through is only logged. The archive may be left incomplete, and
            // the caller is not told.
            Log.d(LOG_ID, "zip failed: " + e);
        }
    }

    public static String unzip(String zipFile, String targetDir)
    {
        StringBuilder names = new StringBuilder();
        try {
            ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry;
            // getNextEntry positions the stream at the next entry's data. copyStream then reads
            // until that entry ends.
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                // Directory entries are created but not added to the returned names.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent folder is made here too, because archives such as those zip writes
                // have no directory entries.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                copyStream(in, out);
                out.close();

                // The names are joined with ":". For example, entries a.png then b.png give
                // "a.png:b.png".
                if (names.length() > 0)
                    names.append(":");
                names.append(entry.getName());
            }
            in.close();
        }
        catch (IOException e) {
            Log.d(LOG_ID, "unzip failed: " + e);
        }

        // After a failure, only the names extracted before it are returned, or "" if there were
        // none.
        return names.toString();
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream, or at the end of the current entry for a
        // ZipInputStream.
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }
}
