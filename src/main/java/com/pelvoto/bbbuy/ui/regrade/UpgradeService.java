/*
 * Downloads the file named by the start intent's "url" extra to external storage on a background
 * thread and reports progress in a single ongoing notification with id 123. When the download
 * finishes, tapping that notification opens the package installer. onCreate builds the one
 * Notification that every later update changes and posts again. onStartCommand derives fileName
 * and apkName from the URL and starts a DownloadThread. download opens the HTTP request and
 * prepares the target file, and copyStream writes the body while updating progress. fileName,
 * apkName, fileSize and downloadFile are shared with the download thread and are overwritten by
 * each start command.
 */
package com.pelvoto.bbbuy.ui.regrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.ui.MainActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class UpgradeService extends Service {
    private NotificationManager notificationManager;
    private Notification notification;
    private Context context;
    /**
     * Content length of the response, cast to int; HttpEntity reports a negative value when the
     * length is unknown.
     */
    private int fileSize;
    private String fileName,apkName;
    private File downloadFile;

    public void onCreate() {
        super.onCreate();
        context = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = buildNotification(this);

    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) { // a sticky restart after the system stopped the service
            return START_NOT_STICKY;
        }
        // The caller must supply this extra, because the substring calls below use it without a
        // check.
        String url = intent.getStringExtra("url");

        // For a URL ending "/x/app.apk", fileName becomes "app.apk" and apkName becomes "app",
        // since apkName stops at the last dot.
        fileName= url.substring(url.lastIndexOf("/") + 1);
        apkName=url.substring(url.lastIndexOf("/") + 1,url.lastIndexOf("."));

        DeviceUtils.log("url:" + url + ",mPath:" + fileName+",name:"+apkName);

        // The HTTP call blocks, so it runs on its own thread, and each start command starts a new
        // one.
        new DownloadThread(url).start();
        return super.onStartCommand(intent, flags, startId);
    }

    class DownloadThread extends Thread {
        private String url;


        public DownloadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            download(url);
        }

    }

    /**
     * Any exception from the request or file setup ends with the error title in the notification;
     * copyStream posts its own completion and errors.
     */
    private void download(final String url) {
        try {
            AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
            HttpGet getRequest = new HttpGet(url);
            HttpResponse getResponse = client.execute(getRequest);

            fileSize = (int) getResponse.getEntity().getContentLength();

            // Only when the length is known does the progress bar get fileSize as its maximum,
            // with apkName as the title.
            if (fileSize > 0) {
                updateNotification(apkName, 0, 0, fileSize);
            }
            InputStream is = getResponse.getEntity().getContent();
            downloadFile=new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
            DeviceUtils.log(downloadFile.getAbsolutePath());
            RandomAccessFile randomAccessFile = new RandomAccessFile(downloadFile,"rw");
            // Truncating removes a leftover file of the same name, so a shorter download does not
            // keep old trailing bytes.
            randomAccessFile.setLength(0);
            copyStream(is, randomAccessFile);
            // copyStream closes the input streams but not this file, so it is closed here.
            randomAccessFile.close();
            client.close();

        } catch (Exception e) {
            e.printStackTrace();
            updateNotification("下载出错", 0, 0, 0);
        }
    }

    /**
     * Reads 8 KB chunks until end of stream and counts the bytes written in progress. updateCount
     * is measured after the check, so a progress update fires on the read that follows the one
     * where more than 2000 ms had passed, and then resets the timer.
     */
    public void copyStream(InputStream in, RandomAccessFile out) {
        BufferedInputStream bis = null;

        try {
            long updateCount = 0;
            byte[] buffer = new byte[8192];
            long then = System.currentTimeMillis();
            bis = new BufferedInputStream(in, 8192);
            int progress = 0;
            while (true) {
                int len = bis.read(buffer, 0, 8192);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
                progress += len;
                // refresh the progress notification at most every two seconds
                if (updateCount > 2000) {
                    updateNotification(apkName, 0, progress, fileSize);
                    then = System.currentTimeMillis();
                }
                updateCount = System.currentTimeMillis() - then;
            }

            // Mode 1 turns the notification into the install action.
            updateNotification("下载完成，点击安装", 1, progress, fileSize);
        } catch (Exception e) {
            e.printStackTrace();
            updateNotification("下载出错", 0, 0, 0);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Mode 1 marks completion: it sets the install intent for downloadFile and hides the bar. Any
     * other mode sets the bar to progress out of size. Both reuse id 123, so each call replaces
     * the same notification.
     */
    private void updateNotification(String text, int mode, int progress, int size) {
        if (mode == 1) {
            Intent i = createInstallIntent(downloadFile);

            notification.contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentView.setViewVisibility(R.id.notification_progress_layout_pb, View.GONE);
            notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_title, text);
            notificationManager.notify(123, notification);

        } else {
            notification.contentView.setProgressBar(R.id.notification_progress_layout_pb, size, progress, false);
            notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_title, text);
            notificationManager.notify(123, notification);
        }

    }

    /**
     * FLAG_ONGOING_EVENT keeps the notification from being swiped away. It starts at 0 of 100 with
     * a fixed title, and tapping it opens MainActivity in a new task until mode 1 replaces the
     * intent.
     */
    public Notification buildNotification(Context context) {
        Notification notification = new Notification(R.drawable.download, "下载提醒", System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT; // 设置常驻 Flag
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_progress_layout);
        notification.contentView.setProgressBar(R.id.notification_progress_layout_pb, 100, 0, false);
        notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_title,"版本更新");

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return notification;
    }

    /**
     * The file Uri is given the APK MIME type so the installer handles it. NEW_TASK is required
     * when the activity is started from outside an activity.
     */
    public static Intent createInstallIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        return intent;
    }

}
