/*
 * Drives ScreenShotUtil through a media store that the test serves itself. addImage replaces the
 * single row of a provider registered under the media authority, signals a change on one image URI
 * and idles every looper; each test then checks what the game object was sent. Permission is
 * granted or withheld per test. ScreenShotUtil.Init is always called before any image is added,
 * and AddPathMatchName comes before Init where extra names are wanted.
 */
package com.dallania.sdkbridge.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.GameTestBase;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class ScreenShotUtilTest extends GameTestBase {
    /**
     * Media id 7 under the external images URI. addImage announces every change on it, and the
     * no-permission test expects this exact string back.
     */
    private static final Uri IMAGE = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");

    /**
     * The external media store, holding the one image that the test adds.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself. addImage swaps in a new one-row
         * cursor, and the field stays null until the first call.
         */
        static MatrixCursor image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the latest row, whatever URI, projection or selection it asks for.
            return image;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void registerMediaStore() {
        // Runs before each test, so resolver queries on MediaStore URIs land on
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private void addImage(String path, long secondsAgo) {
        MediaStoreProvider.image = new MatrixCursor(new String[]{"_display_name", "_data", "date_added"});
        // The display name is the text after the last slash, so /sdcard/DCIM/Capture_1.png gives
        // Capture_1.png. date_added is in seconds, so a secondsAgo of 60 dates the row a minute
        // back.
        MediaStoreProvider.image.addRow(new Object[]{path.substring(path.lastIndexOf('/') + 1), path,
                System.currentTimeMillis() / 1000 - secondsAgo});
        activity.getContentResolver().notifyChange(IMAGE, null);
        // Idling every looper runs the change callbacks that notifyChange posted before the test
        // asserts.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private static final String DETECTED = "recvDetectScreenShot";

    @Test
    public void aNewScreenshotReachesTheGame() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ScreenShotUtil.Init(false);

        addImage("/storage/emulated/0/Pictures/Screenshots/Screenshot_20261213.png", 2);

        assertEquals(Collections.singletonList("/storage/emulated/0/Pictures/Screenshots/Screenshot_20261213.png"),
                received(BasePlayerActivity.GAME_OBJECT, DETECTED));
    }

    @Test
    public void addedNamesMatchInAnyCaseAndOnlyRecentImagesCount() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ScreenShotUtil.AddPathMatchName("Capture");
        ScreenShotUtil.Init(false);

        addImage("/sdcard/DCIM/Capture_1.png", 0);
        addImage("/sdcard/DCIM/IMG_2.png", 0);
        // Screenshot_3 matches by path but is 60 seconds old, and IMG_2 matches no name, so only
        // Capture_1 is expected.
        addImage("/sdcard/Pictures/Screenshots/Screenshot_3.png", 60);

        assertEquals(Collections.singletonList("/sdcard/DCIM/Capture_1.png"),
                received(BasePlayerActivity.GAME_OBJECT, DETECTED));
    }

    @Test
    public void withoutReadPermissionTheGameGetsTheChangeOnly() {
        // There is no grantPermissions call here, so READ_EXTERNAL_STORAGE stays ungranted.
        ScreenShotUtil.Init(false);

        addImage("/sdcard/Pictures/Screenshots/Screenshot_4.png", 0);

        assertEquals(Collections.singletonList(""), received(BasePlayerActivity.GAME_OBJECT, "recvScreenShotNoPermission"));
        assertEquals(Collections.singletonList(IMAGE.toString()), received(BasePlayerActivity.GAME_OBJECT, "recvMediaChange"));
        assertEquals(Collections.emptyList(), received(BasePlayerActivity.GAME_OBJECT, DETECTED));
    }

    @Test
    public void withoutReadPermissionItIsRequestedWhenAsked() {
        // With true, the change is expected to end in a request for the missing permission rather
        // than only in messages.
        ScreenShotUtil.Init(true);

        addImage("/sdcard/Pictures/Screenshots/Screenshot_5.png", 0);

        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
