/*
 * Listens for the download manager's completion broadcast and posts a notification for a finished
 * download whose URI contains "telsalix" or ends in ".pdf" and whose local file exists. Tapping
 * that notification sends a broadcast with a private action back to this same receiver, which then
 * opens the file in a PDF viewer. The two branches of onReceive therefore run in sequence: the
 * first builds the pending intent that later triggers the second.
 */
package de.telsalix.receiver;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.telsalix.R;
import de.telsalix.utils.Utils;

import java.io.File;

/**
 * Receiver for downloads which shows a notification upon download completeness
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * Private action that sends the notification tap back to this receiver instead of straight to
     * a viewer activity.
     */
    private static final String ACTION_OPEN_FILE = "de.telsalix.ACTION_OPEN_FILE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The early return covers both actions, so above API level 10 no notification is posted
        // and no file is opened.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) return; // only handled up to API level 10

        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = manager.query(query);
            // Rows are scanned in order. The first row that passes both checks posts its
            // notification and returns, so each broadcast yields at most one notification.
            if (c.moveToFirst()) {
                do {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_URI);
                    int columnStatus = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    String uri = c.getString(columnIndex);
                    int status = c.getInt(columnStatus);
                    File file = Utils.getFileForUri(context, uri);

                    if (uri.contains("telsalix") // only show notifications for our downloads
                            || uri.endsWith(".pdf")) // and for pdf files
                    {
                        if (status == DownloadManager.STATUS_SUCCESSFUL && file.exists()) {
                            String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                            String description = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                            builder.setSmallIcon(R.drawable.ic_stat_downloading);
                            builder.setContentTitle(title);
                            builder.setContentText(description);

                            Intent openFileIntent = new Intent(context, DownloadCompleteReceiver.class);
                            openFileIntent.setAction(ACTION_OPEN_FILE);
                            openFileIntent.setData(Uri.fromFile(file));
                            // The hash of the URI serves as both the request code and the
                            // notification id. A repeated download of the same URI replaces the
                            // earlier notification, and FLAG_UPDATE_CURRENT refreshes the stored
                            // file data.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, uri.hashCode(), openFileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(pendingIntent);

                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                            notificationManagerCompat.notify(uri.hashCode(), builder.build());

                            // Closed here because the return skips the close after the loop.
                            c.close();
                            return;
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        else if (intent.getAction().equals(ACTION_OPEN_FILE)) {
            try {
                Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                // The MIME type is always "application/pdf", including for "telsalix" downloads
                // that do not end in ".pdf".
                openFileIntent.setDataAndType(intent.getData(), "application/pdf");
                // A receiver context has no activity task, so the new task flag is needed to start
                // the viewer.
                openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openFileIntent);
            }
            catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // Shown when no installed app can handle the PDF view intent.
                Toast.makeText(context, R.string.common_message_no_application, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
