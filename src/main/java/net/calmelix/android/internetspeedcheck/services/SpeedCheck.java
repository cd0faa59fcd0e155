/*
 * Runs a foreground service that keeps an ongoing notification showing live download and upload
 * rates. An intent extra "commandType" of 1 builds the notification and starts two background
 * tasks. Each task starts a repeating transfer against the speed-test server stored in
 * preferences, and each completed window starts a fresh task, so measuring continues until command
 * 2 arrives. Command 2 detaches and closes both sockets, removes the notification and stops the
 * service. Download reports redraw the notification with both stored rate strings, while upload
 * reports only update their string, so it appears on the next download report.
 */
package net.calmelix.android.internetspeedcheck.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.IRepeatListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.activity.MainActivity;
import net.calmelix.android.internetspeedcheck.util.SharedPref;

public class SpeedCheck extends Service {

    /**
     * Created once in onCreate and reused by every repeat window, so clearNotification can stop
     * whichever transfer is in flight.
     */
    private SpeedTestSocket uploadsocket;
    private SpeedTestSocket downloadsocket;

    NotificationManager mNotificationManager;
    /**
     * Built by notificationActions and then reused by every updateNotification call; it stays null
     * until command 1 has run once.
     */
    Notification.Builder mBuilder;
    private RemoteViews collapsedView;
    /**
     * Pattern "#.#" with CEILING rounding keeps at most one decimal and rounds up, so 12.34
     * becomes "12.4" and 5.0 becomes "5".
     */
    DecimalFormat df;
    /**
     * The same ID is passed to startForeground, notify and cancel, so all three act on one
     * notification.
     */
    final int NOTIFICATION_ID = 1247;
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    Context ctx;
    SharedPref sharedPref;
    /**
     * Set by showNoti so that a repeated command 1 only shows a message instead of starting a
     * second pair of tasks.
     */
    boolean isNotification = false;
    /**
     * Last formatted Mbps values, written from the socket callbacks and read whenever the
     * notification is redrawn; "0" until the first report.
     */
    String downloadspeed = "0", uploadspeed = "0";
    int importance = NotificationManager.IMPORTANCE_LOW;
    private Bitmap mIconBitmap;
    private Canvas mIconCanvas;
    private Paint mIconSpeedPaint;
    private Paint mIconUnitPaint;

    public SpeedCheck() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.CEILING);
        ctx = getApplicationContext();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        downloadsocket = new SpeedTestSocket();
        uploadsocket = new SpeedTestSocket();
        sharedPref = new SharedPref(ctx);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, or a missing or unknown command value, leaves the service state
        // unchanged.
        int commandType = 0;
        if (intent != null) {
            commandType = intent.getIntExtra("commandType", 0);

            // 1: start the notification
            if (commandType == 1) {
                if (!isNotification) {
                    Toast.makeText(this, "Starting notification", Toast.LENGTH_SHORT).show();
                    showNoti();
                } else {
                    Toast.makeText(this, "Notification running in background", Toast.LENGTH_SHORT).show();
                }
            }
            // 2: stop the notification and the service
            else if (commandType == 2) {
                Toast.makeText(this, "Stopping notification", Toast.LENGTH_SHORT).show();
                // Sockets are stopped and the notification is removed before stopSelf, so no later
                // report can post the notification again.
                clearNotification();
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void showNoti() {
        notificationActions();
        // Each direction runs in its own task and restarts itself independently.
        new DownloadSpeedTestTask().execute();
        new UploadSpeedTestTask().execute();
        isNotification = true;
    }

    private final class DownloadSpeedTestTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            repeatDownload();
            return null;
        }
    }


    public void repeatDownload() {
        // Fetches "1M.iso" from the stored server, repeating for a 20000 ms window with a report
        // every 1000 ms; the completion callback then queues a new task for the next window.
        downloadsocket.startDownloadRepeat(sharedPref.getspeedTestServer() + "1M.iso", 20000, 1000, new IRepeatListener() {
            @Override
            public void onCompletion(SpeedTestReport report) {
                new DownloadSpeedTestTask().execute();
            }

            @Override
            public void onReport(SpeedTestReport report) {
                // The rate is in bits per second, so dividing by 1,000,000 gives Mbps; 12,345,678
                // bit/s becomes 12.345678, which is formatted as "12.4".
                final double speed = report.getTransferRateBit().doubleValue();
                downloadspeed = df.format(speed / 1000000);

                // Only download reports trigger a redraw, and each redraw also shows the latest
                // upload string.
                updateNotification();
            }
        });
    }

    private final class UploadSpeedTestTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            repeatUpload();
            return null;
        }
    }

    private void updateNotification() {
        // Precondition: notificationActions must already have created collapsedView and mBuilder.
        // The clone replaces the stored views before new text is set.
        collapsedView = collapsedView.clone();
        // Android N and later fill the custom layout with both rates and the current time; older
        // versions show a single text line instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            collapsedView.setTextViewText(R.id.download, downloadspeed + " Mbps");
            collapsedView.setTextViewText(R.id.upload, (uploadspeed + " Mbps"));
            collapsedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
            mBuilder.setCustomContentView(collapsedView);
        } else {
            mBuilder.setContentText("Download " + downloadspeed + " Mbps  Upload " + uploadspeed + " Mbps");
            mBuilder.setColor(Color.parseColor("#3D375D"));
        }

        // Above M the small icon is redrawn with the current download number; otherwise a fixed
        // drawable is used, matching the null that getIndicatorIcon returns on those versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mBuilder.setSmallIcon(getIndicatorIcon(downloadspeed, "Mbps"));
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_stat_netspeedlogo);
        }
        // Reusing NOTIFICATION_ID replaces the foreground notification in place rather than adding
        // a new one.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public void repeatUpload() {
        // Uploads 5000000 bytes to the same server path, using the same 20000 ms window and 1000
        // ms report period as the download.
        uploadsocket.startUploadRepeat(sharedPref.getspeedTestServer() + "1M.iso", 20000, 1000, 5000000, new IRepeatListener() {
            @Override
            public void onCompletion(SpeedTestReport report) {
                new UploadSpeedTestTask().execute();
            }

            @Override
            public void onReport(SpeedTestReport report) {
                final double speed = report.getTransferRateBit().doubleValue();
                // This only stores the value; the next download report puts it on screen.
                uploadspeed = df.format(speed / 1000000);
            }
        });
    }


    /**
     * Listeners are cleared before each transfer is stopped, so the completion callback of a
     * stopped transfer cannot queue a new task.
     */
    private void clearNotification() {
        if (downloadsocket != null) {
            downloadsocket.clearListeners();
            downloadsocket.forceStopTask();
            downloadsocket.closeSocket();
        }
        if (uploadsocket != null) {
            uploadsocket.clearListeners();
            uploadsocket.forceStopTask();
            uploadsocket.closeSocket();
        }
        sharedPref.setisRunning(false);
        // Leaves foreground state and removes its notification; the explicit cancel also covers
        // the case where the notification was posted only through notify.
        stopForeground(true);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Builds the first notification and enters the foreground, so it must run before any
     * updateNotification call.
     */
    private void notificationActions() {
        // Creates the paints and bitmap that getIndicatorIcon draws on, so it has to come before
        // the first icon request below.
        setupIndicatorIconGenerator();
        collapsedView = new RemoteViews(ctx.getPackageName(),
                R.layout.notification_layout);
        collapsedView.setImageViewResource(R.id.image, R.drawable.netspeedlogo);
        collapsedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(this,
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME));

        Intent resultIntent = new Intent(ctx, MainActivity.class);

        // Tapping the notification opens MainActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, 0);
        mBuilder =
                new Notification.Builder(getApplicationContext())
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setVisibility(Notification.VISIBILITY_SECRET)
                        .setSound(null)
                        .setContentIntent(resultPendingIntent);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mBuilder.setSmallIcon(getIndicatorIcon("0", "Mbps"));
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_stat_netspeedlogo);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setCustomContentView(collapsedView);
        } else {
            mBuilder.setContentTitle(ctx.getResources().getString(R.string.app_name));
            mBuilder.setContentText("Net Speed");
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),
                    R.mipmap.ic_launcher));
            mBuilder.setColor(Color.parseColor("#3D375D"));
        }


        // Android O and later require a channel ID on the builder, and the channel must exist
        // before startForeground posts the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Notification notification = mBuilder
                .build();

        // Starting in the foreground makes the notification ongoing, and the same ID lets later
        // notify calls update it.
        startForeground(NOTIFICATION_ID, notification);
        sharedPref.setisRunning(true);
    }

    /**
     * Redraws one shared 96×96 bitmap: it is cleared to transparent, then the speed is drawn
     * centred at x 48 with baseline 52, and the unit below it with baseline 95.
     */
    private Icon getIndicatorIcon(String speed,
                                  String unit) {

        // Transparent background
        mIconCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Speed text
        mIconCanvas.drawText(speed, 48, 52, mIconSpeedPaint);

        // Unit text
        mIconCanvas.drawText(unit, 48, 95, mIconUnitPaint);
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? Icon.createWithBitmap(mIconBitmap) : null;
    }

    /**
     * Speed text is red at size 66 and unit text is white at size 38. Both are centred, so the x
     * 48 used by getIndicatorIcon is the middle of the 96-pixel bitmap.
     */
    private void setupIndicatorIconGenerator() {

        // Speed text paint
        mIconSpeedPaint = new Paint();
        mIconSpeedPaint.setColor(Color.RED);
        mIconSpeedPaint.setAntiAlias(true);
        mIconSpeedPaint.setTextSize(66);
        mIconSpeedPaint.setTextAlign(Paint.Align.CENTER);

        // Unit text paint
        mIconUnitPaint = new Paint();
        mIconUnitPaint.setColor(0xFFFFFFFF);
        mIconUnitPaint.setAntiAlias(true);
        mIconUnitPaint.setTextSize(38);
        mIconUnitPaint.setTextAlign(Paint.Align.CENTER);
        mIconUnitPaint.setTypeface(Typeface.DEFAULT);

        // Bitmap setup
        mIconBitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        mIconCanvas = new Canvas(mIconBitmap);
    }
}
