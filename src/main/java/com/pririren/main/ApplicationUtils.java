/*
 * Serves as the app's Application class and as a static helper hub: onCreate stores the
 * application context in a static field, sets up the connection detector and image loader, and
 * optionally turns on StrictMode. Static preference helpers read and write the user id, device id
 * and on/off flags in one private SharedPreferences file through that stored context, so they need
 * onCreate to have run first. Instance fields hold in-memory feed, hashtag, notification and
 * location data that screens share through the object returned by getInstance. Other helpers
 * manage a single progress dialog, show alerts and toasts, hide the keyboard, convert dp units,
 * and turn timestamps into dates or relative-time text.
 */
package com.pririren.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pririren.main.wrapper.AroundFeedWrapper;
import com.pririren.main.wrapper.HashTagWrapper;
import com.pririren.main.wrapper.NotificationWrapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ApplicationUtils extends Application {
    public final static String TAG = ApplicationUtils.class.getSimpleName();
    public Context context;
    private static ProgressDialog dialog;
    /**
     * Application context captured in onCreate; every preference helper below reads through it, so
     * calling them before onCreate throws a NullPointerException.
     */
    private static Context ctx;
    private static final String USER_ID = "user_id";
    private static boolean DEVELOPER_MODE = false;
    public static String SHARED_PREF_NAME = "timepass_pref";
    private static ApplicationUtils myRef = null;
    private LatLng latLng;
    private static final String DEVICE_ID = "deviceid";
    private static final String IS_FIRSTTIME = "isfirsttime";
    private static final String KEYSERVERID = "keyserverid";
    public static final String DISPLAY_MESSAGE_ACTION =
            "pushnotifications.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    private static final String IS_SOUND = "issound";
    private static final String IS_LEDLIGHT = "isledlight";
    private static final String IS_NOTIFICATION = "isnotification";
    private int mememeTab = 0;
    /**
     * Each list getter returns the live list rather than a copy, so additions made by one screen
     * are seen by every other caller, while the matching setter swaps in a new list object.
     */
    private ArrayList<AroundFeedWrapper> feedList = new ArrayList<AroundFeedWrapper>();
    private ArrayList<AroundFeedWrapper> hotStuff = new ArrayList<AroundFeedWrapper>();
    private ArrayList<AroundFeedWrapper> replyList = new ArrayList<AroundFeedWrapper>();
    private ArrayList<AroundFeedWrapper> topPostList = new ArrayList<AroundFeedWrapper>();
    private ArrayList<NotificationWrapper> notifArr = new ArrayList<NotificationWrapper>();
    private ArrayList<AroundFeedWrapper> myPostList = new ArrayList<AroundFeedWrapper>();
    private ArrayList<HashTagWrapper> myHashTagList = new ArrayList<HashTagWrapper>();
    private ArrayList<HashTagWrapper> nearbyTagsList = new ArrayList<HashTagWrapper>();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /*
    * class field for notification
    * */
    private String notifJson = "";
    private int notifCount = 0;

    public int getMememeTab() {
        return mememeTab;
    }

    public void setMememeTab(int mememeTab) {
        this.mememeTab = mememeTab;
    }

    public ArrayList<AroundFeedWrapper> getFeedList() {
        return feedList;
    }

    public void setFeedList(ArrayList<AroundFeedWrapper> feedList) {
        this.feedList = feedList;
    }

    /* *
    * HotStuff List update.
    */
    public ArrayList<AroundFeedWrapper> getHSList() {
        return hotStuff;
    }

    public void setHSList(ArrayList<AroundFeedWrapper> hotStuffList) {
        this.hotStuff = hotStuffList;
    }

    /* *
     * my reply list getter setter
	 */
    public ArrayList<AroundFeedWrapper> getReplyList() {
        return replyList;
    }

    public void setReplyList(ArrayList<AroundFeedWrapper> replyList) {
        this.replyList = replyList;
    }

    /* *
         * top post list getter setter
         */
    public ArrayList<AroundFeedWrapper> getTopPostList() {
        return topPostList;
    }

    public void setTopPostList(ArrayList<AroundFeedWrapper> toppostList) {
        this.topPostList = toppostList;
    }

    /* *
     * notification list getter setter
     */
    public ArrayList<NotificationWrapper> getNotifArr() {
        return notifArr;
    }

    public void setNotifArr(ArrayList<NotificationWrapper> notifArr) {
        this.notifArr = notifArr;
    }

    /* *
      * mypost list getter setter
      */
    public ArrayList<AroundFeedWrapper> getMyPostList() {
        return myPostList;
    }

    public void setMyPostList(ArrayList<AroundFeedWrapper> myPostList) {
        this.myPostList = myPostList;
    }

    //My Hastag list
    public ArrayList<HashTagWrapper> getMyHashTagList() {
        return myHashTagList;
    }

    public void setMyHashTagList(ArrayList<HashTagWrapper> list) {
        this.myHashTagList = list;
    }

    //Nearby tags list
    public ArrayList<HashTagWrapper> getNearbyTagList() {
        return nearbyTagsList;
    }

    public void setNearbyTagList(ArrayList<HashTagWrapper> list) {
        this.nearbyTagsList = list;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    /* *
         * get single instance
    */
    public static ApplicationUtils getInstance() {
        if (myRef == null) {
            myRef = new ApplicationUtils();
        }
        return myRef;
    }


    public String getNotifJson() {
        return notifJson;
    }

    public void setNotifJson(String notifJson) {
        this.notifJson = notifJson;
    }

    public int getNotifCount() {
        return notifCount;
    }

    public void setNotifCount(int notifCount) {
        this.notifCount = notifCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else because ConnectionDetector and the preference helpers depend
        // on it.
        ctx = getApplicationContext();
        ConstantUtils.cd = new ConnectionDetector(ctx);
        /**StrictMode activation code for intense checking **/
        if (DEVELOPER_MODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyDialog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyDeath().build());
        }
        // initialize image loader when created first.
        initImageLoader(getApplicationContext());
    }

    /**
	 * retrieve image loader option.
	 */
    public DisplayImageOptions getLoaderOption() {
        // No drawable is shown while loading (0); the app icon stands in for empty URIs and
        // failures, and RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves
        // bitmap memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.appicon)
                .showImageOnLoading(0).showImageOnFail(R.drawable.appicon)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    public static void initImageLoader(Context context) {
        // 20 * 1024 * 1024 = 20,971,520 bytes, used both as the configured cap and as the LRU
        // cache size.
        int memoryCacheSize = 20 * 1024 * 1024; // 20 Mb
        // LIFO order loads the most recently requested image first; ImageLoader must be
        // initialized this way before any display call.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).memoryCacheSize(memoryCacheSize)
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    public static void spinnerStart(final Context context) {
        String message = context.getResources().getString(R.string.pleaseWait);
        // Only one dialog is tracked at a time, so spinnerStop dismisses just the one created by
        // the latest call here.
        dialog = ProgressDialog.show(context, "", message, true);
        dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.my_progress_indeterminate));
        // The back key can cancel the spinner, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void spinnerStop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void popCustomDialog(String messg, Context context) {
    }

    /** ALERT DIALOG INITIATION */
    public static void blockDialog(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Oops!");
        builder.setMessage("You're so far away ... we can't hear you very well :-( Please check your internet connection.")
                .setCancelable(false)
                .setPositiveButton("ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                ((Activity) mContext).finish();
                            }
                        });
        builder.show();
    }

    public static void ShowMassage(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Hide Soft Keyboard
     *
     * @param activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // When no view has focus, getCurrentFocus returns null and the resulting exception is
        // caught and printed here.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only alpha_up runs: the view fades from 30% to full opacity over 500 ms and keeps that state
     * because fillAfter is set.
     */
    public void produceAnimation(View v) {
        Animation alpha_down = new AlphaAnimation(1.0f, 0.3f);
        Animation alpha_up = new AlphaAnimation(0.3f, 1.0f);

        alpha_down.setDuration(1000);
        alpha_up.setDuration(500);
        alpha_down.setFillAfter(true);
        alpha_up.setFillAfter(true);
        v.startAnimation(alpha_up);
    }

    public static String myUserId() {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        // Returns an empty string when no id has been saved.
        String userId = sp.getString(USER_ID, "");
        return userId;
    }

    public static void saveUserId(String userId) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        String isSaved = sp.getString(USER_ID, null);
        // Writes only when nothing is stored or the value differs ignoring case, so replacing
        // "Abc" with "abc" leaves the stored value unchanged.
        if (isSaved == null || !isSaved.equalsIgnoreCase(userId)) {
            Editor editor = sp.edit();
            editor.putString(USER_ID, userId);
            editor.commit();
        }
    }

    /*
    * get set user device id flag to server
    *
    * */
    public static boolean myDeviceIdFlag() {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        return sp.getBoolean(KEYSERVERID, false);
    }

    public static void saveDeviceIdFlag(boolean flag) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        // Once true has been saved, the flag can no longer change; while it is false or missing,
        // the passed flag is written.
        boolean settoserverflag = sp.getBoolean(KEYSERVERID, false);
        if (!settoserverflag) {
            Editor editor = sp.edit();
            editor.putBoolean(KEYSERVERID, flag);
            editor.commit();

        }

    }

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Receivers registered for DISPLAY_MESSAGE_ACTION read the text back under the
        // EXTRA_MESSAGE key.
        context.sendBroadcast(intent);
    }

    public static void saveDeviceId(String deviceId) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        String isSaved = sp.getString(DEVICE_ID, null);
        // Same write-only-on-change rule as saveUserId, including the case-insensitive comparison.
        if (isSaved == null || !isSaved.equalsIgnoreCase(deviceId)) {
            Editor editor = sp.edit();
            editor.putString(DEVICE_ID, deviceId);
            editor.commit();
        }
    }

    public static String myDeviceId() {
        SharedPreferences sp = ctx
                .getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        return sp.getString(DEVICE_ID, "");
    }

    public static void saveFirstTimeFlag(final boolean flag) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        // Missing key reads as true, so saving true on a fresh install writes nothing, and only a
        // change is committed.
        boolean firsttime = sp.getBoolean(IS_FIRSTTIME, true);
        if (flag != firsttime) {
            Editor editor = sp.edit();
            editor.putBoolean(IS_FIRSTTIME, flag);
            editor.commit();
        }
    }

    public static boolean isFirstTime() {
        return ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE).
                getBoolean(IS_FIRSTTIME, true);
    }


    /**
     * Sound, LED and notification flags are written on every call; the matching getters below
     * default to true when nothing was saved.
     */
    public static void saveSoundsFlag(final boolean flag) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(IS_SOUND, flag);
        editor.commit();
    }

    public static void saveLedFlag(final boolean flag) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(IS_LEDLIGHT, flag);
        editor.commit();
    }

    public static void saveNotificationFlag(final boolean flag) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(IS_NOTIFICATION, flag);
        editor.commit();
    }

    public static boolean isSoundOn() {
        return ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE).
                getBoolean(IS_SOUND, true);
    }

    public static boolean isLedOn() {
        return ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE).
                getBoolean(IS_LEDLIGHT, true);
    }

    public static boolean isNotification() {
        return ctx.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE).
                getBoolean(IS_NOTIFICATION, true);
    }

    public static int dpToPx(float dp, final Resources resources) {
        // The float result is truncated: on a screen of density 1.5, 10 dp gives 15 px and 3 dp
        // gives 4.5, returned as 4.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
        return (int) px;
    }

    /*
    *
    * convert timestamp to millisecond.. */
    public long relativeTime(String timeStamp) {

        // Parses in the device's default time zone and returns epoch milliseconds, or 0 when the
        // text does not match the pattern.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeMillis = 0;
        try {
            Date date = df.parse(timeStamp);
            timeMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMillis;
    }
    
    private static final int _A_SECOND = 1000;
    private static final int _A_MINUTE = 60 * _A_SECOND;
    private static final int _AN_HOUR = 60 * _A_MINUTE;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int.
     */
    private static final int _A_DAY = 24 * _AN_HOUR;

    /**
     * Returns a human-readable string telling how long ago <code>time</code> was:
     * "just now", minutes, hours, "yesterday" or days.
     * Future and non-positive times give an empty string.
     *
     * @param time	time in seconds or milliseconds since January 1st, 1970, 00:00:00 GMT.
     * @param context Android context, used to retrieve string resources.
     * @return A string that represents <code>time</code> as a relative time.
     */
    public String getTimeAgo(long time, Context context) {
        // Values below 10^12 are taken as seconds: 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = new Date().getTime();
        
        String timeAgo = "";
        // Future times and non-positive times skip every branch and leave the empty string.
        if (time <= now && time > 0) {
            Resources resources = context.getResources();
            final long time_difference = now - time;

            // Seconds
            if (time_difference < _A_MINUTE) {
            	timeAgo = resources.getString(R.string.just_now);

            // Minutes
            } else if (time_difference < 50 * _A_MINUTE) {
                // The cast applies before the division; a difference under one day fits in an int,
                // so no overflow occurs here.
                timeAgo = resources.getString(R.string.time_ago,
                        resources.getQuantityString(R.plurals.minutes, (int) time_difference / _A_MINUTE, (int) time_difference / _A_MINUTE));
            } else if (time_difference < _A_DAY) { // Hours
                // Covers 50 minutes up to one day; for 7,500,000 ms, 7,500,000 / 3,600,000 = 2
                // hours.
                timeAgo = resources.getString(R.string.time_ago,
                        resources.getQuantityString(R.plurals.hours, (int) time_difference / _AN_HOUR, (int) time_difference / _AN_HOUR));

            // Days
            } else if (time_difference < _A_DAY * 2L) {
                timeAgo = resources.getString(R.string.yesterday);
            } else {
                // Division happens before the cast here; 259,200,000 / 86,400,000 = 3 days.
                timeAgo = resources.getString(R.string.time_ago,
                        resources.getQuantityString(R.plurals.days, (int) (time_difference / _A_DAY), (int) (time_difference / _A_DAY)));
            }
        }

        return timeAgo;
    }

    /**
     * Prints the current GMT and local date and time and returns the
     * local GMT offset (format "Z", e.g. +0530).
     */
    @SuppressLint("SimpleDateFormat") 
    public String getLocalTimeStamp() {
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String local_timestamp;
        String localTimeZone;
        // Prints three diagnostic lines to standard output, and only the "Z" offset string is
        // returned.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = calendar.getTime();

        System.out.println("Current GMT Date and Time : "
                + date_format.format(currentLocalTime));

        DateFormat date = new SimpleDateFormat("Z");
        localTimeZone = date.format(currentLocalTime);
        System.out.println("my country GMT offset: " + localTimeZone);
        date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        local_timestamp = date_format.format(new Date());
        System.out.println("Current Date and Time in local timezone: " + local_timestamp);

        return localTimeZone;
    }


    @SuppressLint("SimpleDateFormat")
    public Date getDateCurrentTimeZone(String timestamp) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTimeZone = null;
        try {
            long timeStampMilli;
            // Parses in the default zone, then adds that zone's offset; with an offset of +5:30,
            // 19,800,000 ms are added to the parsed instant.
            timeStampMilli = sdf2.parse(timestamp).getTime();
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timeStampMilli);
            calendar.add(Calendar.MILLISECOND,
                    tz.getOffset(calendar.getTimeInMillis()));
            currentTimeZone = calendar.getTime();

        } catch (Exception e) {


        }
        // Null when parsing or any other step throws, since the exception is swallowed.
        return currentTimeZone;
    }

    /**
     * Return the current date and time in GMT.
     *
     * @return String representing the date in yyyy-MM-dd HH:mm:ss format
     */
    @SuppressLint("SimpleDateFormat")
    public String GetUTCdatetimeAsString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Setting the formatter's zone makes the output independent of the device's time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String utcTime = sdf.format(new Date());
        return utcTime;
    }


}
