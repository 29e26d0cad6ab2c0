package com.dallania.sdkbridge;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The activity's life-cycle calls that BasePlayerActivity hands on to an agent. Each does nothing
 * here; an agent overrides the ones it needs.
 */
public class LifeCycleCallback {
    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    /**
     * Called after the activity's PermissionUtil has handled the same result.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
