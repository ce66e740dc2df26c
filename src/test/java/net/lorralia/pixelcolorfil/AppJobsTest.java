/*
 * Covers the app-level Lua calls against a fresh Host: display size, Pacific-time formatting,
 * package checks, toast, clipboard, sharing, posting to a package, and event delivery. Each test
 * makes its call and checks what it left behind, such as a toast, a clip, a started intent or a
 * copied file. Sharing is checked by reading the chooser intent the activity started and
 * unwrapping the intent inside it.
 */
package net.lorralia.pixelcolorfil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest
{
    private Host host;

    @Before
    public void launch()
    {
        host = new Host();
    }

    @Test
    public void getNativeSizeGivesTheDisplaySize()
    {
        DisplayMetrics dm = host.activity.getResources().getDisplayMetrics();
        // Width and height come back as two doubles, in pixels, in that order.
        assertEquals(Arrays.<Object>asList((double) dm.widthPixels, (double) dm.heightPixels), host.call("getNativeSize"));
    }

    @Test
    public void getPSTFormatsPacificTime()
    {
        List<Object> result = host.call("getPST", "zzz");
        // The "zzz" pattern gives the zone's short name, which is PST or PDT depending on daylight
        // saving.
        assertTrue(result.toString(), result.get(0).toString().matches("P[SD]T"));
    }

    @Test
    public void isInstalledTellsInstalledPackagesFromUnknownOnes()
    {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        // Installing the package on the shadow package manager is what makes isInstalled answer
        // true for this name only.
        shadowOf(host.activity.getPackageManager()).installPackage(info);

        assertEquals(Collections.<Object>singletonList(true), host.call("isInstalled", "com.example.installed"));
        assertEquals(Collections.<Object>singletonList(false), host.call("isInstalled", "com.example.unknown"));
    }

    @Test
    public void toastShowsTheText()
    {
        // The second argument is the toast duration. 0 is Toast.LENGTH_SHORT.
        host.call("toast", "Saved", 0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyToClipboardPutsTheTextOnTheClip()
    {
        host.call("copyToClipboard", "#pixelcolorfil");
        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#pixelcolorfil", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private Intent sharedIntent()
    {
        // Sharing starts a chooser. The intent actually shared is wrapped in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private File media(String name) throws Exception
    {
        // Each call gets its own temp folder, so a file name such as clip.mp4 can be reused
        // without clashing.
        File file = new File(Files.createTempDirectory("media").toFile(), name);
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        return file;
    }

    @Test
    public void showShareIntentSharesTextOrTheCopiedFile() throws Exception
    {
        // An empty path means text only: a text/plain intent with no stream.
        host.call("showShareIntent", "", "my picture");
        Intent text = sharedIntent();
        assertEquals("text/plain", text.getType());
        assertEquals("my picture", text.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));

        host.call("showShareIntent", media("clip.mp4").getPath(), "my video");
        Intent video = sharedIntent();
        // The shared file is a copy placed in the public Pictures folder under the same name. The
        // intent points at that copy, not at the source.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "clip.mp4");
        assertEquals("video/*", video.getType());
        assertEquals(Uri.fromFile(copy), video.getParcelableExtra(Intent.EXTRA_STREAM));
        // The copy must hold the source's exact bytes.
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void postToSocialTargetsThePackageWithTheCopiedFile() throws Exception
    {
        host.call("postToSocial", "com.example.social", media("art.png").getPath());
        Intent post = sharedIntent();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "art.png");
        // The intent targets the given package directly, with an image type.
        assertEquals("com.example.social", post.getPackage());
        assertEquals("image/*", post.getType());
        assertEquals(Uri.fromFile(copy), post.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(copy.exists());
    }

    @Test
    public void eventsReachTheRuntimeWithNestedDataEvenOnAStackInUse() throws Exception
    {
        host.call("getPST", "yyyy");
        // A value is left on the Lua stack so the dispatch has to work with a stack already in
        // use.
        host.lua().pushString("left on the stack");
        Hashtable<String, Object> inner = new Hashtable<String, Object>();
        inner.put("ok", true);
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        table.put("count", 3);
        table.put("inner", inner);

        NativeCall.dispatchEventToCorona("custom", table);

        Map<Object, Object> data = host.event("custom");
        // Integers arrive in Lua as numbers, so 3 reads back as 3.0, and the nested table arrives
        // as a map.
        assertEquals(3.0, data.get("count"));
        assertEquals(Collections.singletonMap("ok", true), data.get("inner"));
    }

    @Test
    public void aMissingArgumentIsCaughtAndNothingReturns()
    {
        // With the format argument missing, the error is caught and the call returns no values
        // rather than failing.
        assertEquals(Collections.emptyList(), host.call("getPST"));
    }
}
