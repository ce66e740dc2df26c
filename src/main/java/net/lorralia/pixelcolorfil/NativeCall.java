/*
 * Bridges a Corona Lua app to Android services through one Lua function named "call", whose first
 * argument picks a command and whose later arguments are read by position. Quick queries such as
 * screen size, install checks and image resizing run on the calling thread and push their results
 * straight onto the Lua stack. Work that needs the UI thread or finishes later, such as ads,
 * sign-in, database updates, uploads, video encoding and zipping, reports back through
 * dispatchEventToCorona, which builds a Corona runtime event with a "data" table on the saved
 * static LuaState. The static database reference and listener set up by "fbdb" "init" are cleared
 * by getName and by "signOut", and getName also creates the static analytics loggers that
 * "analytics" relies on.
 */
package net.lorralia.pixelcolorfil;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.facebook.appevents.AppEventsLogger;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.singular.sdk.Singular;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep only the Crashlytics handle and the notification counter; the Lua state, loggers
 * and database listener are static, so code running outside an invoke call, such as callbacks and
 * dispatchEventToCorona, can reach them.
 */
public class NativeCall implements NamedJavaFunction
{
    private static String LOG_ID = CoronaApplication.LOG_ID;
    /**
     * Replaced with the calling state on every invoke; events sent later from callbacks use
     * whichever state was stored last, so an event can only be dispatched after at least one
     * invoke.
     */
    public static LuaState L;
    /**
     * Used only to leave a breadcrumb line for each "analytics" "sendEvent".
     */
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    /**
     * Besides naming the Lua function "call", detaches any database listener left from an earlier
     * "fbdb" "init", so the next init builds a fresh reference and listener, and creates the
     * Firebase and Facebook loggers once, from the current Corona activity, before "analytics"
     * commands use them.
     */
    @Override
    public String getName()
    {
        if(userField != null && userFieldValueEventListener != null) {
            userField.removeEventListener(userFieldValueEventListener);
            userFieldValueEventListener = null;
            userField = null;
        }

        if(mFirebaseAnalytics == null){
            final MainActivity activity = (MainActivity) CoronaEnvironment.getCoronaActivity();

            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            facebookLogger = AppEventsLogger.newLogger(activity);
        }

        return "call";
    }

    /**
     * Created together with mFirebaseAnalytics in getName and used only by "analytics"
     * "sendEvent".
     */
    private static AppEventsLogger facebookLogger = null;

    /**
     * Reference to users/<uid>; it is non-null only between a "fbdb" "init" and the next sign-out
     * or getName, and "saveCoin" and "saveDeviceId" do nothing while it is null.
     */
    public static DatabaseReference userField;
    /**
     * Kept next to userField so the same listener object can be removed later; it is cleared
     * whenever userField is.
     */
    public static ValueEventListener userFieldValueEventListener;
    /**
     * Reads the command name from argument 1 and branches on it; arguments from 2 on are read by
     * position, and their meaning depends on the command. The return value is the number of
     * results pushed: branches that answer at once return 1 or 2, while those that work
     * asynchronously fall through to the final return 0 and answer, if at all, with a Corona
     * event.
     */
    @Override
    public int invoke(LuaState state)
    {
        try {
            // Stored first so that events sent later from callbacks reach the state of this call.
            L = state;

            final MainActivity activity = (MainActivity) CoronaEnvironment.getCoronaActivity();

            String command = state.checkString(1);

            // Pushes width then height of the default display in physical pixels, so Lua receives
            // two numbers.
            if (command.equals("getNativeSize")) {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                L.pushNumber(dm.widthPixels);
                L.pushNumber(dm.heightPixels);

                return 2;
            }
            else if (command.equals("getPST")) {
                // Argument 2 is a SimpleDateFormat pattern; for example "yyyyMMdd" yields an
                // eight-digit day string in Los Angeles time. An invalid pattern throws, and the
                // outer catch then returns no value.
                String df = state.checkString(2);

                String date = getCurrentPSTDate(df);

                state.pushString(date);

                return 1;
            }
            else if(command.equals("checkGooglePlayService")) {
                // When Play services are missing or outdated, false is returned at once and the
                // repair dialog appears afterwards on the UI thread; dismissing it finishes the
                // activity, so a false result is followed by the app closing.
                final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                if (resultCode == ConnectionResult.SUCCESS) {
                    state.pushBoolean(true);

                    return 1;

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // getErrorDialog returns null for errors the user cannot resolve; then
                            // nothing is shown and the activity stays open.
                            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 0);
                            if (dialog != null) {
                                dialog.setCancelable(false);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // exit once the dialog is dismissed
                                        activity.finish();
                                    }
                                });
                                // A dialog cannot be shown on an activity that is already
                                // finishing, so it is skipped then.
                                if (!activity.isFinishing()) {
                                    dialog.show();
                                }
                            }
                        }
                    });

                    state.pushBoolean(false);

                    return 1;
                }
            }
            else if (command.equals("isInstalled")) {
                String packageName = state.checkString(2);

                PackageManager pm = activity.getPackageManager();

                try
                {
                    // The lookup succeeds only for an installed package the app can see;
                    // NameNotFoundException below gives false.
                    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

                    state.pushBoolean(true);

                    return 1;
                }
                catch(PackageManager.NameNotFoundException e)
                {
                    state.pushBoolean(false);

                    return 1;
                }
            }
            else if(command.equals("fcmToken")){
                // getToken can return null before a token exists, so Lua then receives an empty
                // string rather than nil.
                String token = FirebaseInstanceId.getInstance().getToken();
                state.pushString((token != null) ? token : "");

                return 1;
            }
            else if(command.equals("subscribeToTopic")){
                String topic = state.checkString(2);

                // The subscription completes asynchronously and its outcome is not reported back
                // to Lua.
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                return 0;
            }
            else if(command.equals("generateImage")){
                // Argument 2 is an image path and argument 3 a colour limit, both handed to
                // MainActivity.generateImage on the UI thread; nothing is returned to Lua.
                final String path = state.checkString(2);
                final int maxColorCount = state.checkInteger(3);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.generateImage(path, maxColorCount);
                    }
                });
            }
            else if(command.equals("admob")){
                // Most ad subcommands only forward their arguments to MainActivity on the UI
                // thread and return nothing; "getHeight" and "fullScreenAdInited" read the
                // activity on the calling thread and return one value.
                String cmd = state.checkString(2);
                if(cmd.equals("init")){
                    final String appID =  state.checkString(3);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.admobInit(appID);
                        }
                    });
                }
                else if(cmd.equals("show")){
                    final String adUnitID =  state.checkString(3);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.admobShow(adUnitID);
                        }
                    });
                }
                else if(cmd.equals("hide")){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.admobHide();
                        }
                    });
                }
                else if(cmd.equals("changeAdUnitID")){
                    final String adUnitID =  state.checkString(3);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.admobChangeAdUnitID(adUnitID);
                        }
                    });
                }
                else if(cmd.equals("getHeight")){
                    state.pushNumber(activity.admobGetHeight());
                    return 1;
                }
                else if(cmd.equals("initRewardAd")){
                    final String adUnitID =  state.checkString(3);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.admobInitRewardAd(adUnitID);
                        }
                    });
                }
                else if(cmd.equals("isReadyRewardAd")){

                    // The readiness check runs on the UI thread, so the answer reaches Lua as an
                    // "admobEvent" with type "isReadyRewardAd" and a boolean "ready", not as a
                    // return value.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Hashtable<String, Object> table = new Hashtable<String, Object>();
                            table.put("type", "isReadyRewardAd");
                            table.put("ready", activity.admobIsReadyRewardAd());

                            dispatchEventToCorona("admobEvent", table);
                        }
                    });
                }
                else if(cmd.equals("showRewardAd")){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.admobShowRewardAd();
                        }
                    });
                }
                else if(cmd.equals("initFullScreenAd")){
                    final String adUnitID =  state.checkString(3);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.admobFullScreenInit(adUnitID);
                        }
                    });
                }
                else if(cmd.equals("fullScreenAdInited")){

                    // Read without switching threads, so the value is whatever the UI thread last
                    // wrote to the field.
                    state.pushBoolean(activity.admobFullScreenInited);
                    return 1;

                }
                else if(cmd.equals("showFullScreenAd")){

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.admobFullScreenShow();
                        }
                    });

                }
            }
            else if(command.equals("toast")){
                final String message = state.checkString(2);
                // Passed directly as the Toast duration, where Android defines LENGTH_SHORT as 0
                // and LENGTH_LONG as 1.
                final int duration = state.checkInteger(3);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, duration).show();
                    }
                });
            }
            else if(command.equals("copyToClipboard")){
                final String message  = state.checkString(2);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // The label only describes the clip; the message is its text content.
                            ClipData clip = ClipData.newPlainText("Sharing message", message);
                            clipboard.setPrimaryClip(clip);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(command.equals("showShareIntent")){
                // An empty media path means a text-only share. Otherwise the file is copied on the
                // calling thread into the public Pictures directory under its own name,
                // overwriting any file there, and the copy is shared. A failed copy throws before
                // the UI task is posted, so no chooser appears.
                final String mediaPath  = state.checkString(2);
                final String message  = state.checkString(3);
                File toFile = null;
                if(!mediaPath.equals("")) {
                    File file = new File(mediaPath);
                    String enteredPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + file.getName();
                    toFile = new File(enteredPath);

                    copy(file, toFile);

                }
                // A final copy of the target file, since the runnable can only capture final
                // locals.
                final File to = toFile;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String mimeType = "image/*";

                            // The extension is everything after the last dot in the last path
                            // segment, so "a/b.c.mp4" yields "mp4". If there is no dot,
                            // indexOf returns -1 and the whole path is compared.
                            int mediaIdx = mediaPath.lastIndexOf(File.separator);
                            int extIdx = mediaPath.indexOf('.', Math.max(mediaIdx, mediaPath.lastIndexOf('.')));
                            String ext = mediaPath.substring(extIdx + 1);
                            if(ext.equals("mp4")){ //video
                                mimeType = "video/*";
                            }

                            Intent share = new Intent(Intent.ACTION_SEND);

                            // Without a copied file there is no stream to attach, so the type is
                            // forced to text/plain whatever the extension was.
                            if(to != null) {
                                Uri uri = Uri.fromFile(to);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                            else{
                                mimeType = "text/plain";
                            }

                            share.setType(mimeType);
                            share.putExtra(Intent.EXTRA_SUBJECT, "[Pixel ColorFil]");
                            share.putExtra(Intent.EXTRA_TEXT, message);

                            // The subject and message text are attached to every share, with or
                            // without media.
                            activity.startActivity(Intent.createChooser(share, "Clipboard has a text for sharing. Paste it please."));
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(command.equals("postToSocial")){
                // Argument 2 is the target app's package and argument 3 the media file; unlike
                // showShareIntent the media path is required and no text is attached. The copy
                // into Pictures happens on the calling thread before the UI task.
                final String packageName  = state.checkString(2);
                final String mediaPath  = state.checkString(3);

                File file = new File(mediaPath);
                String enteredPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + file.getName();

                final File to = new File(enteredPath);

                copy(file, to);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String mimeType = "image/*";

                            int mediaIdx = mediaPath.lastIndexOf(File.separator);
                            // The extension here is everything after the first dot that follows
                            // the last separator, so "dir/clip.mp4" gives "mp4".
                            int extIdx = mediaPath.indexOf('.', mediaIdx);
                            String ext = mediaPath.substring(extIdx + 1);
                            if(ext.equals("mp4")){ //video
                                mimeType = "video/*";
                            }

                            Intent share = new Intent(Intent.ACTION_SEND);
                            // setPackage limits the intent to that one app; if it cannot handle
                            // the intent, startActivity throws and the catch below only prints the
                            // trace.
                            share.setPackage(packageName);
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            share.setType(mimeType);
                            Uri uri = Uri.fromFile(to);
                            share.putExtra(Intent.EXTRA_STREAM, uri);

                            activity.startActivity(Intent.createChooser(share, "Clipboard has a text for sharing. Paste it please."));
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(command.equals("auth")){
                String cmd = state.checkString(2);

                if(cmd.equals("signIn")){


                    // Opens FirebaseUI sign-in with Apple, Google, Facebook and email providers
                    // and Smart Lock turned off; the activity receives the outcome under
                    // RC_SIGN_IN.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Choose authentication providers
                            List<AuthUI.IdpConfig> providers = Arrays.asList(
                                    new AuthUI.IdpConfig.AppleBuilder().build(),
                                    new AuthUI.IdpConfig.GoogleBuilder().build(),
                                    new AuthUI.IdpConfig.FacebookBuilder().build(),
                                    new AuthUI.IdpConfig.EmailBuilder().build());

// Create and launch sign-in intent
                            activity.startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).setIsSmartLockEnabled(false).build(), RC_SIGN_IN);
                        }
                    });
                }
                else if(cmd.equals("signOut")){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Signing out also clears the analytics user id and, when the database
                            // was initialised, removes this device's dvc_id from the user record
                            // before detaching the listener and dropping the reference, so a later
                            // "fbdb" "init" starts over.
                            FirebaseAuth.getInstance().signOut();

                            mFirebaseAnalytics.setUserId(null);

                            if(userField != null){
                                userField.child("dvc_id").removeValue();

                                userField.removeEventListener(userFieldValueEventListener);
                                userFieldValueEventListener = null;
                                userField = null;
                            }

                            Hashtable<String, Object> table = new Hashtable<String, Object>();
                            // An empty data table signals to Lua that there is no signed-in user
                            // data any more.
                            dispatchEventToCorona("authUserData", table);

                        }
                    });
                }
                else if(cmd.equals("withdrawal")){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // delete user account; with no user signed in, the result is 0
                            if(FirebaseAuth.getInstance().getCurrentUser() == null){
                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                table.put("result", 0);
                                dispatchEventToCorona("withdrawalResult", table);
                                return;
                            }
                            // Deletion completes asynchronously; the event carries result 1 on
                            // success and 0 on any failure.
                            FirebaseAuth.getInstance().getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    Hashtable<String, Object> table = new Hashtable<String, Object>();
                                    if (task.isSuccessful()) {
                                        table.put("result", 1);
                                    }
                                    else {
                                        table.put("result", 0);
                                    }

                                    dispatchEventToCorona("withdrawalResult", table);
                                }
                            });

                        }
                    });
                }
                else if(cmd.equals("getUserData")){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // MainActivity builds and dispatches the user data event itself.
                            activity.dispatchUserDataToCorona();
                        }
                    });
                }
            }
            else if(command.equals("fbdb")){
                String cmd = state.checkString(2);

                if(cmd.equals("init")){

                    // Arguments are the user id, a starting coin count and an install id. The coin
                    // count and install id are captured by the listener and written only when the
                    // record is missing or has no device id.
                    String uid = state.checkString(3);
                    final double coin = state.checkNumber(4);
                    final String installID = state.checkString(5);

                    // Runs only once per reference: a second init while userField is set does
                    // nothing, even for another uid, until sign-out or getName clears it.
                    if(userField == null) {

                        userField = FirebaseDatabase.getInstance().getReference().getRoot().child("users").child(uid).getRef();

                        if(userFieldValueEventListener == null) {
                            userFieldValueEventListener = new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // This method is called once with the initial value and again
                                    // whenever data at this location is updated.
                                    FBDBData fs = dataSnapshot.getValue(FBDBData.class);
                                    // No record exists yet, so the captured coin count and install
                                    // id are written as a new user and reported as "fbdbNewUser".
                                    // These writes change the location, so the listener fires
                                    // again with the stored record.
                                    if(fs == null){
                                        userField.child("coin").setValue(coin);
                                        userField.child("dvc_id").setValue(installID);

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                                table.put("coin", coin);
                                                table.put("dvc_id", installID);
                                                dispatchEventToCorona("fbdbNewUser", table);
                                            }
                                        });
                                    }
                                    else{
                                        String dvc_id = fs.dvc_id;
                                        // A record without dvc_id gets the install id written;
                                        // that write fires the listener again, and the next pass
                                        // reports the record.
                                        if(dvc_id == null){
                                            userField.child("dvc_id").setValue(installID);
                                        }
                                        else {
                                            // A record that names a device goes to Lua as
                                            // "fbdbUpdated" with its coin and dvc_id; it is not
                                            // compared with the install id here.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Hashtable<String, Object> table = new Hashtable<String, Object>();
                                                    table.put("coin", fs.coin);
                                                    table.put("dvc_id", dvc_id);

                                                    dispatchEventToCorona("fbdbUpdated", table);
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {
                                    // Failed to read value
                                    Log.w(LOG_ID, "Failed to read value.", error.toException());
                                }
                            };
                        }

                        // Attaching the listener makes Firebase deliver the current value once,
                        // which drives the first pass above.
                        userField.addValueEventListener(userFieldValueEventListener);

                    }
                }
                else if(cmd.equals("saveCoin")){
                    // The coin count is written only once init has set userField; before that the
                    // call has no effect.
                    final double coin = state.checkNumber(3);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(userField != null)
                                userField.child("coin").setValue(coin);
                        }
                    });
                }
                else if(cmd.equals("saveDeviceId")){
                    // Same as saveCoin but for the device id; skipped while userField is null.
                    final String dvc_id = state.checkString(3);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(userField != null)
                                userField.child("dvc_id").setValue(dvc_id);
                        }
                    });
                }
            }
            else if(command.equals("analytics")){
                String cmd = state.checkString(2);
                if(cmd.equals("sendEvent")){
                    // sendEvent takes exactly fifteen string arguments: the event name and six
                    // name/value pairs. An empty name drops its pair, so unused slots are passed
                    // as empty strings.
                    String name = state.checkString(3);

                    String param1 = state.checkString(4);
                    String value1 = state.checkString(5);

                    String param2 = state.checkString(6);
                    String value2 = state.checkString(7);

                    String param3 = state.checkString(8);
                    String value3 = state.checkString(9);

                    String param4 = state.checkString(10);
                    String value4 = state.checkString(11);

                    String param5 = state.checkString(12);
                    String value5 = state.checkString(13);

                    String param6 = state.checkString(14);
                    String value6 = state.checkString(15);

                    Bundle params = new Bundle();
                    JSONObject singularParams = new JSONObject();

                    // Every event carries log_date, the current Los Angeles day in yyyyMMdd form;
                    // a pair named log_date overwrites it.
                    TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    formatter.setTimeZone(timeZone);
                    String nowDate = formatter.format(new Date());
                    params.putString("log_date", nowDate);
                    singularParams.put("log_date", nowDate);

                    if(!param1.equals("")){
                        params.putString(param1, value1);
                        singularParams.put(param1, value1);
                    }
                    if(!param2.equals("")){
                        params.putString(param2, value2);
                        singularParams.put(param2, value2);
                    }
                    if(!param3.equals("")){
                        params.putString(param3, value3);
                        singularParams.put(param3, value3);
                    }
                    if(!param4.equals("")){
                        params.putString(param4, value4);
                        singularParams.put(param4, value4);
                    }
                    if(!param5.equals("")){
                        params.putString(param5, value5);
                        singularParams.put(param5, value5);
                    }
                    if(!param6.equals("")){
                        params.putString(param6, value6);
                        singularParams.put(param6, value6);
                    }

                    // The same bundle goes to Firebase and Facebook and the JSON copy to Singular.
                    mFirebaseAnalytics.logEvent(name, params);
                    // The breadcrumb lists all six pairs, empty ones included: name "open" with
                    // only screen=home gives "ga_open_screen:home_:_:_:_:_:".
                    crashlytics.log("ga_" + name + "_" + param1 + ":" + value1 + "_" + param2 + ":" + value2 + "_" + param3 + ":" + value3 + "_" + param4 + ":" + value4 + "_" + param5 + ":" + value5 + "_" + param6 + ":" + value6);
                    facebookLogger.logEvent(name, params);


                    Singular.eventJSON(name, singularParams);
                }
            }
            else if(command.equals("imageResizeForCorona")){
                // Scales the whole image to the given width and height, both truncated to ints,
                // and always writes PNG; quality 100 is ignored for PNG. Argument 6 equal to 1
                // turns on filtering. An input path that cannot be decoded gives a null bitmap,
                // which throws and returns false.
                try {
                    String inputPath = state.checkString(2);
                    String outputPath = state.checkString(3);

                    double targetWidth = state.checkNumber(4);
                    double targetHeight = state.checkNumber(5);
                    double isFilter = state.checkNumber(6);

                    Bitmap b = BitmapFactory.decodeFile(inputPath);
                    Bitmap b1 = Bitmap.createScaledBitmap(b, (int)targetWidth, (int)targetHeight, isFilter == 1);

                    try {
                        File out = new File(outputPath);
                        // createNewFile only makes sure the file exists; the stream then truncates
                        // and overwrites it.
                        out.createNewFile();
                        try (OutputStream os = new FileOutputStream(out)) {
                            b1.compress(Bitmap.CompressFormat.PNG, 100, os);
                        }
                    }
                    catch(Exception e){
                        // Both bitmaps are recycled on the failure path too, before false is
                        // returned.
                        b.recycle();
                        b1.recycle();

                        state.pushBoolean(false);

                        return 1;
                    }

                    b.recycle();
                    b1.recycle();

                    state.pushBoolean(true);

                    return 1;
                }
                catch(Exception e){
                    state.pushBoolean(false);

                    return 1;
                }
            }
            else if(command.equals("imageResize")){
                // Crops a square whose side is the shorter image edge, starting at fractions rx
                // and ry of the width and height, then scales it to size by size. For example, a
                // 1200x800 image with rx 0.1 and ry 0 gives an 800x800 crop from x 120, y 0. A
                // crop that runs past an edge makes createBitmap throw, which returns false.
                try {
                    String inputPath = state.checkString(2);
                    double rx = state.checkNumber(3);
                    // Negative fractions are raised to 0; fractions are not limited from above.
                    if (rx < 0) rx = 0;
                    double ry = state.checkNumber(4);
                    if (ry < 0) ry = 0;
                    state.checkString(5);
                    String outputPath = state.checkString(6);

                    String outputFormat = state.checkString(7);

                    int size = state.checkInteger(8);

                    Bitmap b = BitmapFactory.decodeFile(inputPath);
                    int w = b.getWidth();
                    int h = b.getHeight();

                    int minSize = (w < h) ? w : h;

                    int x = (int) (w * rx);
                    int y = (int) (h * ry);

                    Bitmap b2 = Bitmap.createBitmap(b, x, y, minSize, minSize);
                    Bitmap b3 = Bitmap.createScaledBitmap(b2, size, size, false);
                    try {
                        File out = new File(outputPath);
                        out.createNewFile();
                        try (OutputStream os = new FileOutputStream(out)) {
                            // Only "jpg" selects JPEG and any other format string gives PNG;
                            // quality 80 matters only for JPEG.
                            b3.compress((outputFormat.equals("jpg")) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 80, os);
                        }
                    }
                    catch (Exception e){
                        b.recycle();
                        b2.recycle();
                        b3.recycle();

                        state.pushBoolean(false);

                        return 1;
                    }

                    b.recycle();
                    b2.recycle();
                    b3.recycle();

                    state.pushBoolean(true);

                    return 1;
                }
                catch(Exception e){
                    state.pushBoolean(false);

                    return 1;
                }
            }
            else if(command.equals("imageResizeForPhoto")) {
                // Same square crop as imageResize, but always scaled to 100x100 with filtering and
                // written at quality 90.
                try {
                    String inputPath = state.checkString(2);

                    double rx = state.checkNumber(3);
                    if (rx < 0) rx = 0;
                    double ry = state.checkNumber(4);
                    if (ry < 0) ry = 0;

                    String outputPath = state.checkString(5);
                    String outputFormat = state.checkString(6);

                    Bitmap b = BitmapFactory.decodeFile(inputPath);
                    int w = b.getWidth();
                    int h = b.getHeight();

                    int minSize = (w < h) ? w : h;

                    int x = (int) (w * rx);
                    int y = (int) (h * ry);

                    Bitmap b2 = Bitmap.createBitmap(b, x, y, minSize, minSize);
                    Bitmap b3 = Bitmap.createScaledBitmap(b2, 100, 100, true);
                    try {
                        File out = new File(outputPath);
                        out.createNewFile();
                        try (OutputStream os = new FileOutputStream(out)) {
                            b3.compress((outputFormat.equals("jpg")) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, os);
                        }
                    }
                    catch (Exception e){
                        b.recycle();
                        b2.recycle();
                        b3.recycle();

                        state.pushBoolean(false);

                        return 1;
                    }

                    b.recycle();
                    b2.recycle();
                    b3.recycle();

                    state.pushBoolean(true);

                    return 1;
                }
                catch(Exception e){
                    state.pushBoolean(false);

                    return 1;
                }
            }
            else if(command.equals("imageResizeForTitle")) {
                try {
                    String inputPath = state.checkString(2);

                    double rx = state.checkNumber(3);
                    if (rx < 0) rx = 0;
                    double ry = state.checkNumber(4);
                    if (ry < 0) ry = 0;

                    // rh is the crop height as a fraction of the square side, and crop and output
                    // share it, so the output is 800 wide and 800*rh tall. For example, a 1000x800
                    // image with rh 0.5 gives an 800x400 crop, written at 800x400.
                    double rh = state.checkNumber(5);

                    String outputPath = state.checkString(6);
                    String outputFormat = state.checkString(7);

                    Bitmap b = BitmapFactory.decodeFile(inputPath);
                    int w = b.getWidth();
                    int h = b.getHeight();

                    int minSize = (w < h) ? w : h;

                    int x = (int) (w * rx);
                    int y = (int) (h * ry);

                    Bitmap b2 = Bitmap.createBitmap(b, x, y, minSize, (int)(minSize * rh));
                    Bitmap b3 = Bitmap.createScaledBitmap(b2, 800, (int)(800 * rh), true);
                    try {
                        File out = new File(outputPath);
                        out.createNewFile();
                        try (OutputStream os = new FileOutputStream(out)) {
                            b3.compress((outputFormat.equals("jpg")) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, os);
                        }
                    }
                    catch (Exception e){
                        b.recycle();
                        b2.recycle();
                        b3.recycle();

                        state.pushBoolean(false);

                        return 1;
                    }

                    b.recycle();
                    b2.recycle();
                    b3.recycle();

                    state.pushBoolean(true);

                    return 1;
                }
                catch(Exception e){
                    state.pushBoolean(false);

                    return 1;
                }
            }
            else if(command.equals("uploadPost")){
                // Arguments are the endpoint and five strings sent as multipart fields, argument 6
                // being the local path of the file part. The outcome arrives later as
                // "uploadPostCompleted"; an exception while queuing is swallowed, and then Lua
                // gets no event.
                try {
                    String url = state.checkString(2);
                    String uuid = state.checkString(3);
                    String cate_pk = state.checkString(4);
                    String sub_cate_pk = state.checkString(5);
                    String userfile = state.checkString(6);
                    String content = state.checkString(7);

                    uploadPost(url, uuid, cate_pk, sub_cate_pk, userfile, content);
                }
                catch(Exception e){

                }
            }
            else if(command.equals("tabjoy")){

                String cmd = state.checkString(2);

                if(cmd.equals("show")){
                }
            }
            else if(command.equals("localNotification")){
                String cmd = state.checkString(2);

                if(cmd.equals("removeAll")){
                    // Cancels every alarm registered through "regist" and resets the counter, so
                    // the next registration starts again at request code 0.
                    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(activity, LocalPushBroadcastReceiver.class);

                    // Request codes 0 through notiRequestCode-1 are those handed out by "regist",
                    // counted across restarts in the preferences. Matching PendingIntents are
                    // recreated and cancelled. Only the request code and component matter for
                    // matching, because extras are ignored.
                    SharedPreferences prefs = activity.getSharedPreferences("localNotification", Context.MODE_PRIVATE);
                    notiRequestCode = prefs.getInt("notiRequestCode", notiRequestCode);
                    for(int i = notiRequestCode - 1; i >= 0; i--) {
                        PendingIntent sender = PendingIntent.getBroadcast(activity, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager.cancel(sender);
                        sender.cancel();
                    }
                    notiRequestCode = 0;
                    prefs.edit().putInt("notiRequestCode", notiRequestCode).apply();

                }
                else if(cmd.equals("removeAllPending")){

                }
                else if(cmd.equals("removeAllDelivered")){

                }
                else if(cmd.equals("regist")){
                    state.checkString(3);
                    // Argument 4 is a delay in seconds from now, not an absolute time; 3600 fires
                    // one hour later.
                    final int timestamp = state.checkInteger(4);
                    final String title = state.checkString(5);
                    final String message = state.checkString(6);

                    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

                    Intent intent = new Intent(activity, LocalPushBroadcastReceiver.class);
                    intent.putExtra("title", title);
                    intent.putExtra("msg", message);

                    // Each registration takes a fresh request code, kept in the preferences so a
                    // restart does not reuse it, so earlier alarms are not replaced.
                    SharedPreferences prefs = activity.getSharedPreferences("localNotification", Context.MODE_PRIVATE);
                    notiRequestCode = prefs.getInt("notiRequestCode", notiRequestCode);
                    // The post-increment gives this alarm the current count as its code and leaves
                    // the next free code to be stored.
                    PendingIntent sender = PendingIntent.getBroadcast(activity, notiRequestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    prefs.edit().putInt("notiRequestCode", notiRequestCode).apply();
                    // Multiplying by 1000L keeps the arithmetic in long; in int, delays above
                    // 2,147,483 seconds would overflow. RTC_WAKEUP wakes the device at that
                    // wall-clock time.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (timestamp * 1000L), sender);
                }
            }
            else if(command.equals("convertToMP4")){
                // Encodes the input at originPath into an MPEG-4 file at dstPath at 30 frames per
                // second starting from frame 0, 600k bitrate, no audio, scaled to 320x320,
                // overwriting the target. Completion arrives asynchronously as an "ffmpeg" event
                // whose status is "success" or "fail".
                String originPath = state.checkString(2);
                String dstPath = state.checkString(3);

                FFmpeg ffmpeg = FFmpeg.getInstance(CoronaApplication.getInstance());
                if(ffmpeg.isSupported()){
                    String[] cmd = {
                            "-y",
                            "-framerate", "30",
                            "-start_number", "0",
                            "-i", originPath,
                            "-vcodec", "mpeg4",
                            "-b:v", "600k",
                            "-crf", "0",
                            "-an",
                            "-vf", "scale=320:320",
                            dstPath
                    };
                    ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler(){
                        @Override
                        public void onStart() {
                            Log.d(LOG_ID, "onStart==");
                        }

                        @Override
                        public void onProgress(String message) {
                            Log.d(LOG_ID, "onProgress==" + message);
                        }

                        @Override
                        public void onFailure(String message) {
                            Log.d(LOG_ID, "onFailure==" + message);

                            Hashtable<String, Object> table = new Hashtable<String, Object>();
                            table.put("status", "fail");

                            dispatchEventToCorona("ffmpeg", table);
                        }

                        @Override
                        public void onSuccess(String message) {
                            Log.d(LOG_ID, "onSuccess==" + message);

                            Hashtable<String, Object> table = new Hashtable<String, Object>();
                            table.put("status", "success");

                            dispatchEventToCorona("ffmpeg", table);
                        }

                        @Override
                        public void onFinish() {
                            Log.d(LOG_ID, "onFinish==");
                        }
                    });
                }
                else{
                    // Without FFmpeg support only a log line is written, and Lua receives no
                    // "ffmpeg" event.
                    Log.d(LOG_ID, "NO");
                }
            }
            else if(command.equals("zip")){
                // files is a colon-separated list of names relative to root, joined by plain
                // concatenation, so root needs its trailing separator: root "/data/" and
                // "a.png:b.png" give "/data/a.png" and "/data/b.png".
                String dst = state.checkString(2);
                String root = state.checkString(3);
                String files = state.checkString(4);
                String key = state.checkString(5);

                String[] localFiles = files.split(":");
                for(int i = 0, isize = localFiles.length; i < isize; i++){
                    localFiles[i] = root + localFiles[i];
                }

                // Zipping runs on the calling thread and the event follows it; an exception from
                // the zip skips the event. A non-empty key is echoed back so Lua can match the
                // event to its request.
                ZipManager.zip(localFiles, dst);

                Hashtable<String, Object> table = new Hashtable<String, Object>();
                table.put("phase", "completed");
                if(!key.equals(""))
                    table.put("key", key);
                table.put("succeeded", 1);
                dispatchEventToCorona("zip", table);
            }
            else if(command.equals("unzip")){
                String src = state.checkString(2);
                String path = state.checkString(3);
                String key = state.checkString(4);

                // Extraction runs on the calling thread; the string returned by ZipManager.unzip
                // is passed through unchanged as "result".
                String result = ZipManager.unzip(src, path);

                Hashtable<String, Object> table = new Hashtable<String, Object>();
                table.put("phase", "completed");
                table.put("result", result);
                if(!key.equals(""))
                    table.put("key", key);
                table.put("succeeded", 1);
                dispatchEventToCorona("unzip", table);
            }
        }
        catch(Exception e){
            // Any exception escaping a branch is printed here, and the call returns no values.
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Formats the current instant with the given pattern in the America/Los_Angeles zone, so the
     * result follows Pacific standard or daylight time according to the date.
     */
    private String getCurrentPSTDate(String df){
        Date date = new Date();

        DateFormat dateFormat = new SimpleDateFormat(df);
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        String pstDateString = dateFormat.format(date);

        return pstDateString;
    }

    /**
     * Queues a multipart POST on the application's Volley queue and returns at once. Every outcome
     * ends in one "uploadPostCompleted" event: "success" with the server's pub value when the JSON
     * result is 1, otherwise "fail", including for unparsable bodies and network errors.
     */
    private void uploadPost(String url, String uuid, String cate_pk, String sub_cate_pk, String userfile, final String content){
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int result = json.getInt("result");
                            // A result of 1 without a pub field throws JSONException and is
                            // reported as fail.
                            if (result == 1) {
                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                table.put("status", "success");
                                table.put("pub", json.getInt("pub"));

                                dispatchEventToCorona("uploadPostCompleted", table);
                            } else {
                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                table.put("status", "fail");

                                dispatchEventToCorona("uploadPostCompleted", table);
                            }
                        } catch (JSONException e) {
                            Hashtable<String, Object> table = new Hashtable<String, Object>();
                            table.put("status", "fail");

                            dispatchEventToCorona("uploadPostCompleted", table);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Hashtable<String, Object> table = new Hashtable<String, Object>();
                        table.put("status", "fail");

                        dispatchEventToCorona("uploadPostCompleted", table);
                    }
                });
        // The file part is named "userfile" and taken from the given path; the ids and content go
        // as plain string fields.
        smr.addFile("userfile", userfile);
        smr.addStringParam("uuid", uuid);
        smr.addStringParam("cate_pk", cate_pk);
        smr.addStringParam("sub_cate_pk", sub_cate_pk);
        smr.addStringParam("content", content);

        CoronaApplication.getInstance().addToRequestQueue(smr);
    }

    /**
     * Copies the whole file through channels, overwriting f2. The streams are closed even if the
     * transfer throws.
     */
    private void copy(final File f1, final File f2) throws IOException {
        try (FileInputStream in = new FileInputStream(f1);
             FileOutputStream out = new FileOutputStream(f2)) {

            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * Sends a Corona runtime event named eventName with the table as its "data" field, and can be
     * called from any thread. It switches to the UI thread and from there hands a task to the
     * Corona runtime, which runs it against L. Callers get no result, and failures are only logged
     * or retried.
     */
    public static void dispatchEventToCorona(final String eventName, final Hashtable<String, Object> table)
    {
        try {
            // Built from the static L, so it needs a prior invoke to have stored a state.
            final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                public void run() {
                    CoronaRuntimeTask task = new CoronaRuntimeTask() {
                        public void executeUsing(CoronaRuntime runtime) {
                            try {
                                // The stack indices below assume the event is built on an empty
                                // stack.
                                final int TOP = L.getTop();
                                Log.d(LOG_ID, "LUA TOP (1): " + Integer.toString(TOP));

                                // If values are left on the stack, it is cleared and the whole
                                // dispatch is queued again instead of building the event now.
                                if(TOP != 0) {
                                    try {
                                        L.setTop(0);

                                        dispatchEventToCorona(eventName, table);
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    return;
                                }

                                // Pushes a new event table whose name field is eventName.
                                CoronaLua.newEvent(L, eventName);

                                if (table != null) {
                                    Log.d(LOG_ID, "LUA TOP (2): " + Integer.toString(L.getTop()));
                                    CoronaLua.pushValue(L, table);
                                    Log.d(LOG_ID, "LUA TOP (3): " + Integer.toString(L.getTop()));
                                    // From an empty start the stack holds the event at 1 and the
                                    // data at 2, so -L.getTop() is -2, the event table, and
                                    // setField pops the data into its "data" field.
                                    L.setField(-L.getTop(), "data");
                                }

                                Log.d(LOG_ID, "LUA TOP (4): " + Integer.toString(L.getTop()));
                                // Once the data table is assigned, the event table is on
                                // top of the stack, at index -1.
                                CoronaLua.dispatchRuntimeEvent(L, -1);

                                Log.d(LOG_ID, "LUA TOP (5): " + Integer.toString(L.getTop()));
                            } catch (Exception e) {
                                Log.d(LOG_ID, "dispatchEventToCorona Error!!");
                                e.printStackTrace();
                            }
                        }
                    };

                    // The task runs later on the Corona runtime's own thread, not on the UI
                    // thread.
                    dispatcher.send(task);
                }
            });
        }
        catch(Exception e){
            // With the activity gone there is nothing to dispatch to, so the event is dropped;
            // otherwise the stack is cleared and dispatch retried.
            if(MainActivity.isDestroied) return;
            Log.d(LOG_ID, "Error222!!");

            try {
                L.setTop(0);
                dispatchEventToCorona(eventName, table);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies a Lua table at the given stack index into a map of strings. The index should be
     * absolute, because the nil pushed first shifts relative indices.
     */
    private HashMap<String, String> getLuaTable(int index){
        HashMap<String, String> lTable = new HashMap<String, String>();

        // lua_next needs nil as the starting key; each round leaves the key on the stack for the
        // next call.
        L.pushNil();

        while (L.next(index))
        {
            // uses 'key' (at index -2) and 'value' (at index -1)

            String key = null;

            LuaType t = L.type(-2);
            switch(t){
                case STRING:
                    key = L.toString(-2);
                    break;
                // Numeric keys become integer strings such as "1"; keys of any other type are
                // skipped.
                case NUMBER:
                    key = Integer.toString(L.toInteger(-2));
                    break;
            }

            if(key != null) {
                String value = null;
                t = L.type(-1);
                switch (t) {
                    case STRING:
                        value = L.toString(-1);
                        break;
                    case NUMBER:
                        // Numbers are always rendered as doubles, so 3 becomes "3.0".
                        value = Double.toString(L.toNumber(-1));
                        break;
                    case BOOLEAN:
                        value = Boolean.toString(L.toBoolean(-1));
                        break;
                    default:
                        // Tables, functions and other types are stored as their type name rather
                        // than their content.
                        value = t.displayText();
                }

                // A null string result is stored as an empty string, so the map never holds null
                // values.
                if(value == null){
                    value = "";
                }

                // process key here
                lTable.put(key, value);
            }

            // removes 'value'; keeps 'key' for next iteration
            L.pop(1);
        }

        return lTable;
    }

    /**
     * Set once in getName and used by the "analytics" and "signOut" commands.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Request code for the FirebaseUI sign-in activity; the activity's result is matched against
     * this value.
     */
    public static final int RC_SIGN_IN = 123;

    /**
     * Counts the alarm request codes issued, as kept in the preferences. It is reset only by
     * "removeAll".
     */
    private int notiRequestCode = 0;
    
}
