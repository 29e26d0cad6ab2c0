/*
 * Watches the external image store and reports new images to the game through
 * BasePlayerActivity.sendMessage when their path looks like a screenshot and they were added
 * within ten seconds. Init registers the observer, and its callbacks run on a dedicated handler
 * thread rather than the UI thread. On each change, storage read permission is checked first.
 * Without it, the observer either requests the permission or sends a no-permission message, and
 * then sends the changed URI. With it, the image row is queried and tested by matchPath and
 * matchTime, which AddPathMatchName can widen at any time.
 */
package com.dallania.sdkbridge.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class ScreenShotUtil {

    private static final String TAG = "ScreenShotUtil";
    /**
     * Extra lower-cased substrings added by AddPathMatchName; null until the first one is added.
     */
    private static ArrayList<String> pathMatchNames = null;

    /**
     * Read on every change: true requests the permission again, while false only notifies the
     * game.
     */
    public static boolean needRequestPermission = false;
    /**
     * Not PermissionUtil.REQUEST_CODE, so a refusal brings up no dialog on each later media change.
     */
    private static final int REQUEST_CODE = 2;
    /**
     * Each call starts a new thread and registers another observer, so calling it twice reports
     * each change twice.
     */
    public static void Init(boolean request) {

        needRequestPermission = request;

        // 媒体库变化回调在单独的线程上处理
        HandlerThread handlerThread = new HandlerThread("content_observer");
        handlerThread.start();

        // Only this handler's looper matters: the observer's callbacks are posted to that thread,
        // and handleMessage adds nothing.
        final Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };

        UnityPlayer.currentActivity.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new ContentObserver(handler) {
                    @Override
                    public boolean deliverSelfNotifications() {
                        Log.i(TAG, "deliverSelfNotifications");
                        return super.deliverSelfNotifications();
                    }

                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                    }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Starts as granted so that devices below API 23, which have no runtime check, go
                // straight to the query.
                int permission = PackageManager.PERMISSION_GRANTED;
                Log.i(TAG, "onChange1: " +uri);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permission = UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {

                        if(needRequestPermission){
                            UnityPlayer.currentActivity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
                        }else{
                            BasePlayerActivity.sendMessage("recvScreenShotNoPermission","");
                        }
                    }
                }

                if (permission == PackageManager.PERMISSION_GRANTED) {
                    // 获取最新的截图信息
                    if (uri.toString().matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/[0-9]+") ) {
                        Cursor cursor = null;
                        try {
                            cursor = UnityPlayer.currentActivity.getContentResolver().query(uri, new String[]{"_display_name",
                                            "_data",
                                            "date_added"},
                                    null, null, null);
                            Log.i(TAG, "onChange2 " + (cursor != null ));
                            if (cursor != null && cursor.moveToFirst()) {
                                String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                                String data = cursor.getString(cursor.getColumnIndex("_data"));
                                long dateTaken = cursor.getLong(cursor.getColumnIndex("date_added"));
                                // date_added is stored in seconds, so the clock is divided by 1000
                                // to compare the same units.
                                long currentTime = System.currentTimeMillis()/1000;
                                if (matchPath(data) && matchTime(currentTime, dateTaken)) {
                                    Log.i(TAG, "Got screenshot: " + data);
                                    BasePlayerActivity.sendMessage("recvDetectScreenShot", data);
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }else{
                    // Without permission the game still receives the changed URI, in addition to
                    // any no-permission message sent above.
                    BasePlayerActivity.sendMessage("recvMediaChange", uri.toString());
                    Log.i(TAG, "No Permission");
                }
                super.onChange(selfChange, uri);
            }
        });
    }

    /**
     * Adds extra substrings to test against image paths. Each is lower-cased when added, as the
     * path is before the test, so the match ignores case.
     */
    public static void AddPathMatchName(String name) {
        if(pathMatchNames == null) pathMatchNames = new ArrayList<>();
        pathMatchNames.add(name.toLowerCase());
    }

    //匹配是否是截屏
    private static boolean matchPath(String path) {

        // Lower-cases the path, then tests the built-in substrings before the added names; for
        // example, /Pictures/Screenshots/a.png contains "screenshot" once lower-cased and matches.
        path = path.toLowerCase();
        if (path.contains("screenshot") || path.contains("截屏") || path.contains("截图")) {
            return true;
        }


        if(pathMatchNames != null){
            for (String name:pathMatchNames
                 ) {

                if(path.contains(name))
                    return true;
            }
        }

        return false;
    }

    /**
     * 判断时间是否相差10s内
     */
    private static boolean matchTime(long currentTime, long takenTime) {
        // The absolute difference is used, so an image dated up to 10 s in the future also
        // matches. For example, with now at 1000, a date of 992 gives 8 and true, while 985 gives
        // 15 and false.
        long intervalTime = currentTime - takenTime;
        if (Math.abs(intervalTime) <= 10) {
            return true;
        }
        return false;
    }
}
