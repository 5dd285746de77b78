/*
 * Runs the integration check inside an IntentService, whose single worker thread calls
 * onHandleIntent for each start and stops the service once its queue is empty. onCreate moves the
 * service to the foreground. onHandleIntent logs an SDK and app summary, starts the check, then
 * waits for it to end.
 */
package com.meizu.comm.debug;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.meizu.ads.AdSDK;

import java.util.concurrent.CountDownLatch;

public class CheckerService extends IntentService {
    public CheckerService() {
        super("#ImportCheckerService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //启动前台服务
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // If no NotificationManager is returned, startForeground is skipped and the service stays
        // in the background.
        if (null != notificationManager) {
            String channelId = "com.meizu.ads.debug.N1";
            // Notification channels exist only from API 26, so the channel is created only there;
            // older versions need none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "MZAdsDebugger", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            startForeground(1, new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle("这是测试通知标题")
                    .setContentText("这是测试通知内容")
                    .setWhen(System.currentTimeMillis())
                    .build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debug("检查服务已停止...");
    }

    private String formatLine(String line) {
        // Prefixes "* " and ends the line, so "abc" becomes "* abc" followed by a newline.
        return String.format("* %s\n", line);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.info("Current thread name : " + Thread.currentThread());

        StringBuilder builder = new StringBuilder();
        builder.append("\n******************************************************************\n");
        builder.append(formatLine("广告SDK版本：" + AdSDK.getSdkVersion()));
        builder.append(formatLine("应用包名：" + getPackageName()));
        // If the package lookup fails, the name, version and fingerprint lines are skipped, but
        // the closing rule line is still written.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            builder.append(formatLine("应用名称：" + pi.applicationInfo.loadLabel(getPackageManager())));
            builder.append(formatLine("应用版本名：" + pi.versionName));
            builder.append(formatLine("应用版本号：" + pi.versionCode));
            builder.append(formatLine("签名指纹-SHA1：" + SignatureUtils.getSha1Fingerprint(getApplicationContext())));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.append("******************************************************************");
        DebugLog.error(builder.toString());

        IntegrationChecker checker = new IntegrationChecker();
        checker.startCheck();
        // The serial executor runs this only after the check task has ended, passed or not.
        final CountDownLatch checkEnded = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                checkEnded.countDown();
            }
        });
        // Polls once a second until the check has ended. This keeps the worker thread, and so the
        // service, running until then. An interrupt ends the loop.
        while (checkEnded.getCount() > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }


}
