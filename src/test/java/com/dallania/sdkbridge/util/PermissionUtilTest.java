/*
 * Checks PermissionUtil against Robolectric's permission state: which names it asks the system
 * for, and the dialog it shows when the activity reports denials. Names arrive as one
 * ";"-separated string, and a name PermissionUtil has no mapping for is never requested and
 * doesn't block a true result. Results come in through activity.onRequestPermissionsResult, which
 * passes them to PermissionUtil as BasePlayerActivity does.
 */
package com.dallania.sdkbridge.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.dallania.sdkbridge.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionUtilTest extends GameTestBase {
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    @Test
    public void deniedMappedNamesAreRequestedUntilGranted() {
        // Three names with an unmapped one in the middle, so only the other two should be
        // requested, in the order given.
        String names = Manifest.permission.CAMERA + ";com.example.permission.UNMAPPED;" + Manifest.permission.RECORD_AUDIO;

        // False while any mapped name is denied, and the denied ones are requested.
        assertFalse(PermissionUtil.checkPermissionsForReason(names));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once both are granted, the same check returns true even though the unmapped name was
        // never granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtil.checkPermissions(names));
    }

    @Test
    public void onlyUnmappedNamesAreNotRequested() {
        assertTrue(PermissionUtil.checkPermissions("com.example.permission.UNMAPPED"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedGroupsAreListedOnceAndOpenLeadsToTheSettings() {
        // Both contacts permissions belong to one group, so "Contacts" is listed once; the granted
        // camera and the unmapped name add nothing.
        activity.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.CAMERA, "com.example.permission.UNMAPPED"},
                new int[]{DENIED, DENIED, GRANTED, DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        // The message is permission_title, then one "- Group" line for each denied group, then a
        // blank line.
        assertEquals(activity.getString(com.dallania.sdkbridge.R.string.permission_title) + "\n- Contacts\n\n", message);

        // The positive button opens this package's app-details settings and dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeDismissesTheDialog() {
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Close only dismisses the dialog; no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void grantedOrForeignResultsShowNoDialog() {
        // Request code 1 with everything granted, and code 2 even with a denial, both leave no
        // dialog, so only code 1 is handled.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{GRANTED});
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{DENIED});

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
