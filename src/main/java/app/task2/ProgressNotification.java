/*
 * Holds one task's progress notification and its builder, and hands the service's foreground
 * notification between tasks. Type 60 notifications can take id 69, recorded in the static
 * foregroundId, while type 70 ones are made non-dismissable. setProgress and notifyProgress
 * rebuild and repost the notification, and updateForeground releases it, passing id 69 to another
 * type-60 task or stopping foreground mode.
 */
package app.task2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;
import android.util.SparseArray;

public class ProgressNotification
{
    /**
     * Not final because updateForeground switches it between 69 and taskId + 60.
     */
    public int notificationId;
    public final int type;
    public Notification.Builder builder;
    /**
     * Shared by all instances: 69 while a notification holds the foreground id, reset to 0 after
     * stopForeground.
     */
    public static int foregroundId;

    public ProgressNotification(int notifyId, int type)
    {
        this.notificationId = notifyId;
        this.type = type;
        this.builder = null;
    }

    public final Notification buildNotification()
    {
        // builder must have been set before building, since the constructor leaves it null.
        Notification notification = builder.build();
        switch (type)
        {
            case 70:
            {
                notification.flags |= Notification.FLAG_NO_CLEAR;
                break;
            }
            case 60:
            {
                // Only the notification currently holding id 69 is marked as the foreground
                // service one.
                if (notificationId == 69)
                    notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
                break;
            }
        }
        return notification;
    }

    public synchronized void updateForeground(NotificationManager notificationManager, Service service, int taskId, SparseArray<ProgressNotification> notifications)
    {
        // Only the foreground holder needs a hand-off; every other notification is just cancelled.
        if (type == 60 && notificationId == foregroundId)
        {
            int nextId = -1;
            // Locks the same flags array as TaskStateManager so slot bits cannot change during the
            // scan.
            synchronized (TaskStateManager.flags)
            {
                // first other slot whose 0x100000 bit is clear
                for (int i = 0; i < 5; ++i)
                {
                    if (i == taskId)
                        continue;
                    if ((TaskStateManager.flags[i] & 0x100000) != 0)
                        continue;
                    nextId = i;
                    break;
                }
            }
            // Example: taskId 2 holds 69, slot 0 has bit 0x100000 set and slot 1 is clear, so
            // nextId is 1; slot 1's old notification is cancelled and reposted as 69, and this one
            // becomes 62.
            if (nextId >= 0 && notifications != null)
            {
                ProgressNotification nextNotification = notifications.get(nextId);
                if (nextNotification != null && nextNotification.type == 60 && notificationManager != null)
                {
                    notificationManager.cancel(nextNotification.notificationId);
                    nextNotification.notificationId = 69;
                    foregroundId = 69;
                    nextNotification.notifyProgress(notificationManager);
                    notificationId = taskId + 60;
                }
            }
            // With no successor found, foreground mode ends and its notification is removed.
            if (notificationId == foregroundId)
            {
                service.stopForeground(true);
                foregroundId = 0;
            }
        } else
        {
            if (notificationManager != null)
                notificationManager.cancel(notificationId);
        }
    }

    public synchronized void setProgress(NotificationManager notificationManager, int progress)
    {
        builder.setProgress(100, progress, false);
        // Before API 24 the percentage is shown as the notification number; later versions show
        // text such as "45%".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            builder.setNumber(progress);
        else
            builder.setContentText(progress + "%");
        notifyProgress(notificationManager);
    }

    public synchronized void notifyProgress(NotificationManager notificationManager)
    {
        Notification notification = buildNotification();
        notificationManager.notify(notificationId, notification);
    }


}
