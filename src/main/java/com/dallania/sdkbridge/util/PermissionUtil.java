/*
 * Checks runtime permissions for the current Unity activity, requests any that are missing, and
 * once the system answers, explains which permission groups were refused in a dialog that can open
 * the app's settings page. A semicolon-separated list is filtered through a permission-to-group
 * table that is built on first use, and only permissions not yet held are passed to
 * requestPermissions with REQUEST_CODE. The host activity must forward its
 * onRequestPermissionsResult here so that refusals are mapped to groups and then to localized
 * descriptions. Both lookup tables stay in static fields once built, and their strings are read
 * from UnityPlayer.currentActivity, so an activity must exist first.
 */
package com.dallania.sdkbridge.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.dallania.sdkbridge.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc : 申请权限类
 */
public class PermissionUtil {

    /**
     * Cache for getName2group: null until the first call, then shared by both checks and by the
     * result handler.
     */
    private static HashMap<String, String> _name2Group;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only looks at results
     * that carry this same value.
     */
    static int REQUEST_CODE = 1;


    /**
     * Fills the table on the first call and returns the same map afterwards. Its key set also
     * works as a filter: names not listed are skipped by both checks and by the result handler, so
     * supporting a new permission means adding an entry here. Several permissions share a group;
     * for example, READ_SMS and SEND_SMS both map to SMS, so refusing either one produces the same
     * single dialog line.
     */
    public static HashMap<String, String> getName2group() {
        if (_name2Group == null) {
            _name2Group = new HashMap<String, String>();
            _name2Group.put(Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission_group.CONTACTS);
            _name2Group.put(Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission_group.CONTACTS);
            _name2Group.put(Manifest.permission.READ_CONTACTS,
                    Manifest.permission_group.CONTACTS);

            _name2Group.put(Manifest.permission.READ_CALL_LOG,
                    Manifest.permission_group.PHONE);
            _name2Group.put(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission_group.PHONE);
            _name2Group.put(Manifest.permission.CALL_PHONE,
                    Manifest.permission_group.PHONE);
            _name2Group.put(Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission_group.PHONE);
            _name2Group.put(Manifest.permission.USE_SIP,
                    Manifest.permission_group.PHONE);
            _name2Group.put(Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission_group.PHONE);
            // The voicemail permission is keyed by its literal string instead of a Manifest
            // constant.
            _name2Group.put("com.android.voicemail.permission.ADD_VOICEMAIL",
                    Manifest.permission_group.PHONE);

            _name2Group.put(Manifest.permission.READ_CALENDAR,
                    Manifest.permission_group.CALENDAR);
            _name2Group.put(Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission_group.CALENDAR);
            _name2Group.put(Manifest.permission.CAMERA,
                    Manifest.permission_group.CAMERA);
            _name2Group.put(Manifest.permission.BODY_SENSORS,
                    Manifest.permission_group.SENSORS);

            _name2Group.put(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission_group.LOCATION);
            _name2Group.put(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission_group.LOCATION);

            _name2Group.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission_group.STORAGE);
            _name2Group.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission_group.STORAGE);

            _name2Group.put(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission_group.MICROPHONE);
            _name2Group.put(Manifest.permission.READ_SMS,
                    Manifest.permission_group.SMS);
            _name2Group.put(Manifest.permission.RECEIVE_WAP_PUSH,
                    Manifest.permission_group.SMS);
            _name2Group.put(Manifest.permission.RECEIVE_MMS,
                    Manifest.permission_group.SMS);
            _name2Group.put(Manifest.permission.RECEIVE_SMS,
                    Manifest.permission_group.SMS);
            _name2Group.put(Manifest.permission.SEND_SMS,
                    Manifest.permission_group.SMS);
        }
        return _name2Group;
    }

    private static HashMap<String, String> _permission2Reason;
    // <分组，描述>
    private static HashMap<String, String> _group2Desc;

    /**
     * Builds the map only when the field is null; later calls return the cached map at once. The
     * strings are resolved a single time, so they keep the language of the activity that was
     * current at the first call.
     */
    public static HashMap<String, String> getGroup2Desc() {
        if (_group2Desc == null) {
            _group2Desc = new HashMap<String, String>();
        } else {
            return _group2Desc;
        }
        _group2Desc.put(Manifest.permission_group.CONTACTS,
                getStringById(R.string.permission_contacts));
        _group2Desc.put(Manifest.permission_group.PHONE,
                getStringById(R.string.permission_phone));
        _group2Desc.put(Manifest.permission_group.CALENDAR,
                getStringById(R.string.permission_calendar));
        _group2Desc.put(Manifest.permission_group.CAMERA,
                getStringById(R.string.permission_camera));
        _group2Desc.put(Manifest.permission_group.SENSORS,
                getStringById(R.string.permission_sensors));
        _group2Desc.put(Manifest.permission_group.LOCATION,
                getStringById(R.string.permission_location));
        _group2Desc.put(Manifest.permission_group.STORAGE,
                getStringById(R.string.permission_storage));
        _group2Desc.put(Manifest.permission_group.MICROPHONE,
                getStringById(R.string.permission_microphone));
        _group2Desc.put(Manifest.permission_group.SMS, getStringById(R.string.permission_sms));
        return _group2Desc;
    }

    static String Tag = "Permission";

    // 权限检查，有权限返回true，没有弹权限申请框，返回false
    public static boolean checkPermissions(String names) {
        // Resets the map to null, while checkPermissionsForReason resets it to an empty map;
        // otherwise the two methods run the same steps.
        _permission2Reason = null;
        // Example: "android.permission.CAMERA;foo" splits into two entries, and foo is skipped
        // below because it has no group. An empty string yields one empty entry, which is also
        // skipped, so the call returns true.
        String[] nameArr = names.split(";");
        Log.i(Tag, "checkPermission: " + nameArr.length);

        List<String> deniedPermissions = new ArrayList<>();
        for (String nameNode : nameArr) {

            Log.i("Unity", "CheckPermissions:" + nameNode);
            if (!getName2group().containsKey(nameNode)) {
                continue;
            }
            // Below API 23 checkPermission always reports granted, so nothing is collected and the
            // method returns true on those devices.
            if (!checkPermission(UnityPlayer.currentActivity, nameNode)) {
                deniedPermissions.add(nameNode);
                Log.i("Unity", "CheckPermissions denied:" + nameNode);
            }
        }
        //没权限申请
        if (deniedPermissions.size() > 0) {
            // All missing permissions go into one system prompt. Returning false means the request
            // is pending, not refused; the outcome arrives later through
            // onRequestPermissionsResult.
            requestPermission(UnityPlayer.currentActivity, deniedPermissions.toArray(new String[deniedPermissions.size()]));
            Log.i(Tag, "checkPermission false: " + deniedPermissions.size());
            return false;
        }
        Log.i(Tag, "checkPermission true: ");
        return true;
    }

    // 权限检查，有权限返回true，没有弹权限申请框，返回false
    public static boolean checkPermissionsForReason(String names) {
        // Same flow as checkPermissions, except that this map is set to a new empty map before the
        // check.
        _permission2Reason = new HashMap();
        String[] nameArr = names.split(";");
        Log.i(Tag, "checkPermission: " + nameArr.length);

        List<String> deniedPermissions = new ArrayList<>();
        for (String nameNode : nameArr) {

            Log.i("Unity", "CheckPermissions:" + nameNode);
            if (!getName2group().containsKey(nameNode)) {
                continue;
            }
            if (!checkPermission(UnityPlayer.currentActivity, nameNode)) {
                deniedPermissions.add(nameNode);
                Log.i("Unity", "CheckPermissions denied:" + nameNode);
            }
        }
        //没权限申请
        if (deniedPermissions.size() > 0) {
            requestPermission(UnityPlayer.currentActivity, deniedPermissions.toArray(new String[deniedPermissions.size()]));
            Log.i(Tag, "checkPermission false: " + deniedPermissions.size());
            return false;
        }

        Log.i(Tag, "checkPermission true: ");

        return true;


    }

    /**
     * Returns true only when the activity holds the permission on API 23 or later, or on any older
     * device. Every state other than PERMISSION_GRANTED gives false.
     */
    private static boolean checkPermission(Activity context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0才用动态权限
            return true;
        }

        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    /**
     * The request does not block: the system shows its prompt and later delivers the answer to the
     * activity's onRequestPermissionsResult, tagged with REQUEST_CODE.
     */
    private static void requestPermission(Activity context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0才用动态权限
            return;
        }
        context.requestPermissions(permissions, REQUEST_CODE);

    }

    // 需要在Activity重载的接口
    public static void onRequestPermissionsResult(Activity context,
                                                  int requestCode, String[] permissions, int[] grantResults) {
        // Results tagged with any other request code are left alone and never bring up the dialog.
        if (requestCode == REQUEST_CODE) {
            // Keyed by group, so several refused permissions from one group give a single line;
            // refusing both READ_SMS and SEND_SMS adds only SMS.
            HashMap<String, Boolean> groupDenied = new HashMap<String, Boolean>();

            // 检查申请权限结果
            for (int i = 0; i < permissions.length; ++i) {
                // permissions and grantResults are parallel arrays from the same request, so index
                // i pairs a name with its outcome.
                int result = grantResults[i];
                String pName = permissions[i];

                // 判断是不是权限表里的权限
                if (!getName2group().containsKey(pName)) {
                    continue;
                }
                if (result != PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String pGroup = getName2group().get(pName);
                        groupDenied.put(pGroup, true);
                    }
                }
            }

            // Example: if CAMERA and RECORD_AUDIO are refused, two lines are built, each "- " plus
            // the group's description. They appear in HashMap iteration order, which is
            // unspecified.
            String desc = "";
            for (Map.Entry<String, Boolean> node : groupDenied.entrySet()) {
                if (node.getValue()) {
                    String groupName = getGroup2Desc().get(node.getKey());
                    desc += "- " + groupName + "\n";
                }
            }

            // Text stays empty when no permission from the table was refused, and in that case no
            // dialog is shown.
            if (!"".equals(desc)) {
                String descMsg = getStringById(R.string.permission_title)
                        + "\n" + desc + "\n";
                popAlterDialog(context, "", descMsg);
            }
        }

    }

    /**
     * Shows an alert with two buttons. The negative button only dismisses it; the positive one
     * opens this app's system details page, where refused permissions can be switched on. The
     * title comes from the warning string resource.
     */
    private static void popAlterDialog(final Activity context,
                                       String title, String msg) {
        new AlertDialog.Builder(context)

                .setTitle(getStringById(R.string.warning)).setMessage(msg)
                .setNegativeButton(getStringById(R.string.permission_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getStringById(R.string.permission_open),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    // The package: scheme URI selects this app on the application
                                    // details settings screen.
                                    Uri packageURI = Uri.parse("package:"
                                            + context.getPackageName());
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            packageURI);
                                    // NEW_TASK starts the settings page as a separate task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    // If starting the settings page throws, a short toast is shown
                                    // instead, and the dialog is still dismissed below.
                                    Toast.makeText(context, "Failed",
                                            Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        }).create().show();

    }

    /**
     * Reads the string through UnityPlayer.currentActivity, so it needs a live activity there; an
     * id missing from the app's resources throws Resources.NotFoundException.
     */
    static String getStringById(int id) {

        return UnityPlayer.currentActivity.getResources().getString(id);
    }

    /**
     * Returns true only when the named permission exists, is defined by a system app, has the
     * dangerous base protection level, the device runs API 23 or later, and the activity does not
     * hold it. Any lookup failure, such as the permission not being defined on the device, is
     * caught and yields false.
     */
    static boolean isShowInstallDescDialog() {
        boolean needPermission = false;
        try {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            String permission = "com.android.permission.GET_INSTALLED_APPS";
            PermissionInfo pInfo = pm.getPermissionInfo(permission, 0);
            // Looks up the package that defines the permission so that its system-app flag can be
            // tested.
            ApplicationInfo appInfo = pm.getApplicationInfo(pInfo.packageName, 0);
            if (pInfo != null) {
                // Masking keeps the base protection level and drops the extra flag bits.
                if ((pInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        //6.0才用动态权限
                        needPermission = false;
                    } else {
                        needPermission = UnityPlayer.currentActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return needPermission;
    }
}
