/*
 * Checks under Robolectric's shadow alarm and notification services that each "regist" sets its
 * own alarm after the given number of seconds. Firing an alarm should post a notification with the
 * given title, the given text and the plugin's status-bar icon. "removeAll" should cancel every
 * alarm, including one set through an earlier Host.
 */
package net.lorralia.pixelcolorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
    @Test
    public void registSetsAlarmsThatPostTheNotificationAndRemoveAllCancelsThem() throws Exception
    {
        Host host = new Host();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));

        long now = System.currentTimeMillis();
        host.call("localNotification", "regist", "", 60, "Daily gift", "Come and paint");
        host.call("localNotification", "regist", "", 120, "Later", "Again");
        // Two regists with different delays give two alarms, not one replacing the other.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        long delay = next.getTriggerAtMs() - now;
        // 60 seconds is checked as 60000 ms from the time read before the call; the extra 1000 ms
        // covers how long the call itself takes.
        assertTrue(delay + " ms", delay >= 60000 && delay < 61000);

        next.operation.send();
        host.idle();
        Notification notification = shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Daily gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and paint", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(plugin.library.R.drawable.corona_statusbar_icon_default, notification.getSmallIcon().getResId());

        host.call("localNotification", "removeAll");
        assertNull(alarms.getNextScheduledAlarm());

        host.call("localNotification", "regist", "", 60, "Daily gift", "Come and paint");
        // A second Host, as after a restart, must still cancel the alarm the first Host set, so
        // cancelling cannot rest on one Host's memory.
        Host restarted = new Host();
        restarted.call("localNotification", "regist", "", 120, "Later", "Again");
        assertEquals(2, alarms.getScheduledAlarms().size());
        restarted.call("localNotification", "removeAll");
        assertNull(alarms.getNextScheduledAlarm());
    }
}
