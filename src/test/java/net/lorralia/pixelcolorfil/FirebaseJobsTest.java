/*
 * Checks the Play services, messaging, auth, database and analytics calls through Lua on a fresh
 * Host, and signs the user out after each test so the next starts with nobody signed in. record
 * reads a user's stored record straight from the database to check what the calls wrote. Sign-in
 * is driven by starting the activity for a result and delivering RESULT_OK with a current user
 * already set. Results mostly arrive as events, which Host.event waits for.
 */
package net.lorralia.pixelcolorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseJobsTest
{
    private Host host;

    @Before
    public void launch()
    {
        host = new Host();
    }

    @After
    public void signOut()
    {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void checkGooglePlayServiceIsTrueOnlyWithThePackageAndItsDialogEndsTheApp()
    {
        // Without the Play services package the call answers false and shows an error dialog.
        assertEquals(Collections.<Object>singletonList(false), host.call("checkGooglePlayService"));
        host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        host.idle();
        // Dismissing that dialog finishes the activity.
        assertTrue(host.activity.isFinishing());

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(host.activity.getPackageManager()).installPackage(gms);
        assertEquals(Collections.<Object>singletonList(true), host.call("checkGooglePlayService"));
    }

    @Test
    public void fcmTokenIsKeptAndTopicsAreSubscribed()
    {
        Object token = host.call("fcmToken").get(0);
        assertFalse(token.toString().isEmpty());
        // A second call must return the same token, not a new one.
        assertEquals(token, host.call("fcmToken").get(0));

        host.call("subscribeToTopic", "daily");
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("daily"));
    }

    /** The record at users/uid, as the database holds it now. */
    private FBDBData record(String uid)
    {
        // A one-element array lets the anonymous listener hand the value back out. It stays null
        // if no data was delivered.
        final FBDBData[] record = new FBDBData[1];
        ValueEventListener reader = new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                record[0] = snapshot.getValue(FBDBData.class);
            }

            public void onCancelled(DatabaseError error) {
            }
        };
        FirebaseDatabase.getInstance().getReference().child("users/" + uid).addValueEventListener(reader);
        // Idling delivers the listener's first read before it is removed.
        host.idle();
        FirebaseDatabase.getInstance().getReference().child("users/" + uid).removeEventListener(reader);
        return record[0];
    }

    @Test
    public void authSignsInTellsTheUserSignsOutAndWithdraws() throws Exception
    {
        host.call("auth", "signIn");
        host.idle();
        ShadowActivity.IntentForResult signIn = shadowOf(host.activity).getNextStartedActivityForResult();
        // Sign-in starts the sign-in activity for a result, using NativeCall's request code.
        assertEquals(NativeCall.RC_SIGN_IN, signIn.requestCode);
        assertEquals(AuthUI.ACTION_SIGN_IN, signIn.intent.getAction());

        FirebaseUser user = new FirebaseUser("uid-7", "painter@example.com", "Painter");
        FirebaseAuth.getInstance().updateCurrentUser(user);
        // The user is set before RESULT_OK is delivered, because onActivityResult reads the
        // current user.
        shadowOf(host.activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        Map<Object, Object> data = host.event("authUserData");
        assertEquals("uid-7", data.get("uid"));
        assertEquals("painter@example.com", data.get("email"));
        assertEquals("Painter", data.get("name"));

        host.call("auth", "getUserData");
        assertEquals("uid-7", host.event("authUserData").get("uid"));

        // A record with a device id is written first, so the sign-out below can be shown to clear
        // it.
        host.call("fbdb", "init", "uid-7", 1, "device-1");
        host.event("fbdbUpdated");
        host.call("auth", "signOut");
        // Signing out sends an empty "authUserData" table and clears the current user.
        assertTrue(host.event("authUserData").isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Sign-out also clears the stored device id.
        assertNull(record("uid-7").dvc_id);

        FirebaseAuth.getInstance().updateCurrentUser(user);
        host.call("auth", "withdrawal");
        // Withdrawal with a signed-in user reports 1.0 and signs them out. A second attempt, with
        // nobody signed in, reports 0.0.
        assertEquals(1.0, host.event("withdrawalResult").get("result"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        host.call("auth", "withdrawal");
        assertEquals(0.0, host.event("withdrawalResult").get("result"));
    }

    @Test
    public void fbdbWritesNewUsersCompletesRecordsAndReportsChanges() throws Exception
    {
        host.call("fbdb", "init", "new-user", 5, "device-1");
        // A uid with no record gets "fbdbNewUser" and then "fbdbUpdated", both carrying the values
        // passed to init.
        Map<Object, Object> created = host.event("fbdbNewUser");
        assertEquals(5.0, created.get("coin"));
        assertEquals("device-1", created.get("dvc_id"));
        Map<Object, Object> written = host.event("fbdbUpdated");
        assertEquals(5.0, written.get("coin"));
        assertEquals("device-1", written.get("dvc_id"));

        host.call("fbdb", "saveCoin", 9);
        assertEquals(9.0, host.event("fbdbUpdated").get("coin"));
        host.call("fbdb", "saveDeviceId", "device-2");
        assertEquals("device-2", host.event("fbdbUpdated").get("dvc_id"));
        // The database itself holds the saved coin, not only the event.
        assertEquals(9.0, record("new-user").coin, 0);

        // Only a coin is stored for old-user. init must keep the stored 3.0 over the 0 it is
        // given, and fill in the missing device id.
        FirebaseDatabase.getInstance().getReference().child("users/old-user/coin").setValue(3.0);
        Host again = new Host();
        again.call("fbdb", "init", "old-user", 0, "device-3");
        Map<Object, Object> completed = again.event("fbdbUpdated");
        assertEquals(3.0, completed.get("coin"));
        assertEquals("device-3", completed.get("dvc_id"));
        // An existing record must not be reported as new. The check waits only 500 ms for that
        // event.
        assertNull(again.event("fbdbNewUser", 500));
    }

    /**
     * Returns the newest message logged under the tag. It fails if nothing was logged.
     */
    private static String logged(String tag)
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void analyticsSendEventReachesEveryService()
    {
        // After the event name come six key and value pairs. The pair with an empty key ("",
        // "skipped") must be left out, and so must the empty trailing pairs.
        host.call("analytics", "sendEvent", "paint", "level", "3", "", "skipped", "mode", "free", "", "", "", "", "", "");

        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        // log_date is today's date in yyyyMMdd form, in Los Angeles time.
        String today = day.format(new Date());
        for (String tag : new String[] { "FirebaseAnalytics", "AppEventsLogger" }) {
            String params = logged(tag);
            assertTrue(params, params.startsWith("logEvent paint ") && params.contains("log_date=" + today)
                    && params.contains("level=3") && params.contains("mode=free") && !params.contains("skipped"));
        }
        String singular = logged("Singular");
        assertTrue(singular, singular.contains("\"log_date\":\"" + today + "\"") && singular.contains("\"level\":\"3\"") && !singular.contains("skipped"));
        // This log keeps every pair as key:value after "ga_" and the event name, joined by "_".
        // Empty pairs appear as ":".
        assertEquals("ga_paint_level:3_:skipped_mode:free_:_:_:", logged("FirebaseCrashlytics"));
    }
}
