/*
 * Runs a headless fragment that lets a Unity game save, load and delete text files, either through
 * the Android Storage Access Framework pickers or directly under a RenviTix/<gameName> folder in
 * external storage. Unity gets the instance with Get and registers its result callbacks with the
 * UnityCallSet methods. It then calls the entry points: the UnityCallSelect methods,
 * UnityCallSaveFileChooseFloder and the DefaultPath methods. Each of these stores itself as a
 * deferred action and returns if the fragment is not attached yet or storage permission is
 * missing, and onAttach or onRequestPermissionsResult replays it. Picker results come back to
 * onActivityResult by request code and are reported to Unity as JSON. Saving chains a directory
 * picker, a create-document picker opened in that directory and the write, and these steps share
 * the fileName and textData fields.
 */
package com.dallania.directorypicker;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class DirectoryPickerFragment extends Fragment {
    private static final String TAG = "DirectoryPickerFragment";
    /**
     * Host activity, used for the content resolver, permission checks and toasts. Create sets it
     * before the commit takes effect, so a freshly created instance has it before attaching.
     */
    private Activity activity;

    /**
     * Get and Create share this tag, so Get returns the instance added earlier for as long as the
     * activity's fragment manager holds it.
     */
    private static final String fragmentTag = "DirectoryPickerFragment";

    /**
     * Runs once the committed add attaches the fragment. A call that arrived while isAdded was
     * still false is replayed here, with null as its unused argument.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.i(TAG, "onAttach: ");
        activity = getActivity();
        if (afterAttachAction != null) {
            afterAttachAction.Invoke(null);
        }
    }

    /**
     * Returns the fragment registered under fragmentTag in Unity's current activity, or creates
     * and adds one. Because a transaction commit is carried out later on the main thread, a new
     * fragment is not yet added when returned, so the first calls on it take the afterAttachAction
     * path.
     */
    public static DirectoryPickerFragment Get() {
        Fragment frag = UnityPlayer.currentActivity.getFragmentManager().findFragmentByTag(fragmentTag);
        // A fragment found under the tag but of another class is not reused; a new one is added in
        // its place.
        if (frag == null || !(frag instanceof DirectoryPickerFragment)) {
            Log.i(TAG, "Get: 2");
            return Create(UnityPlayer.currentActivity);
        }
        Log.i(TAG, "Get: 1");
        return (DirectoryPickerFragment) frag;
    }

    private static DirectoryPickerFragment Create(Activity activity) {
        DirectoryPickerFragment fragment = new DirectoryPickerFragment();
        // onAttach sets the activity again, so a fragment that the system recreates after a
        // configuration change or process death has it too.
        fragment.activity = activity;
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Container id 0 adds the fragment with no view, so it serves only to launch pickers and
        // receive results and permission answers.
        fragmentTransaction.add(0, fragment, fragmentTag);
        fragmentTransaction.commit();
        return fragment;
    }

    /**
     * Dispatches picker results by request code. Choose_Dir opens the create-document picker,
     * CREATE_FILE writes textData and reports through SaveDataAction, SELECT_FILE_SHOW reads the
     * document and reports through SelectDataAction, and SELECT_FILE_DELETE deletes without any
     * callback. Other codes match no case and are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + requestCode + "," + resultCode);
        switch (requestCode) {
            case Choose_Dir:
                Log.i(TAG, "Open_FILE URI " + data + "," + resultCode);
                // The result data contains a URI for the directory that
                // the user selected.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        // The chosen tree URI becomes the starting location of the create-document
                        // picker, which is titled with the fileName that
                        // UnityCallSaveFileChooseFloder stored.
                        createFileByIntent(uri, fileName);
                    }
                }
                break;
            case CREATE_FILE:
                Log.i(TAG, "CREATE_FILE URI " + data + "," + resultCode);
                // The result data contains a URI for the document that
                // the user created.
                boolean result = false;
                // Stays empty on every failure, so Unity then receives an empty data field.
                String fileNameOfUri = "";
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            // Writes through the content resolver first; this works with any
                            // document provider, while the rename below needs a real filesystem
                            // path.
                            try (OutputStream outputStream =
                                    activity.getContentResolver().openOutputStream(uri)) {
                                outputStream.write(textData.getBytes(Charset.forName("UTF-8")));
                                outputStream.flush();
                            }

                            // Maps the new document to a file path through FileUtil, then drops
                            // its last four characters as the extension. For example,
                            // ".../RenviTix/game/save.txt" gives the base
                            // ".../RenviTix/game/save". A path shorter than four characters throws
                            // here and goes to the fallback in the catch.
                            String uriPath = FileUtil.getPath(activity, uri);
                            int length = uriPath.length();
                            String basePath = uriPath.substring(0, length - 4);
                            File oriFile = new File(uriPath);
                            File renamedFile = new File(basePath);
                            // Probes "save", then "save 1", "save 2" and so on until a name is
                            // free, so the rename never replaces an existing file. For example,
                            // with "save" and "save 1" taken, the loop ends at "save 2" with i at
                            // 3.
                            int i = 1;
                            while (true) {
                                if (renamedFile.exists()) {
                                    renamedFile = new File(basePath + " " + i);
                                    i++;
                                } else {
                                    break;
                                }
                            }
                            // If the rename fails, the document keeps its original name and that
                            // name is reported instead. Either way the save counts as a success,
                            // because the bytes were already written.
                            boolean isRenamed = oriFile.renameTo(renamedFile);
                            Log.i(TAG, "renameTo file: file1:" + uriPath + ",file2:" + basePath + "-=-" + isRenamed);
                            if (isRenamed) {
                                fileNameOfUri = renamedFile.getName();
                                Toast.makeText(activity, "saved " + renamedFile.getPath(), Toast.LENGTH_LONG).show();
                            } else {
                                fileNameOfUri = oriFile.getName();
                                Toast.makeText(activity, "saved " + oriFile.getPath(), Toast.LENGTH_LONG).show();
                            }
                            result = true;
                            Log.i(TAG, "onActivityResult origin: result" + result);
                            if (SaveDataAction != null) {
                                SaveDataAction.Invoke(result, fileNameOfUri);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onActivityResult: ", e);
                            e.printStackTrace();
                            try {
                                String dstName = createFile(uri, textData);
                                String uriPath = FileUtil.getPath(activity, uri);
                                result = true;
                                Log.i(TAG, "onActivityResult io: result" + result);
                                if (SaveDataAction != null) {
                                    // Reports the full path of the file written, whereas the
                                    // success path above reports only the file name.
                                    SaveDataAction.Invoke(result, dstName);
                                }
                                // This deletion runs only after createFile returned, so if
                                // createFile fails the provider's document stays in place.
                                File fileDel = new File(uriPath);
                                if (fileDel.exists()) {
                                    Log.i(TAG, "createFile: delete origin" + fileDel.getPath());
                                    fileDel.delete();
                                }
                            } catch (Exception e2) {
                                result = false;
                                Log.i(TAG, "onActivityResult fail: result" + result);
                                if (SaveDataAction != null) {
                                    SaveDataAction.Invoke(result, "");
                                }
                                Log.i(TAG, "onActivityResult: 1 ", e2);
                                e.printStackTrace();
                            }
                        }
                        // Leaves the switch here, so the report below is sent only when the picker
                        // was cancelled or returned no data.
                        break;
                    }
                }
                Log.i(TAG, "onActivityResult exp: result" + result);
                if (SaveDataAction != null) {
                    SaveDataAction.Invoke(result, "");
                }
                break;
            case SELECT_FILE_SHOW:
                Log.i(TAG, "SELECT_FILE_SHOW URI " + data + "," + resultCode);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    String resultStr = null;
                    try {
                        InputStream stream =
                                activity.getContentResolver().openInputStream(uri);
                        // Read to the end, since available() is only an estimate; some providers
                        // give no bytes here, which triggers the path fallback below.
                        byte[] bytes = readAll(stream);
                        int count = bytes.length;

                        resultStr = new String(bytes, "UTF-8");
                        if (count == 0) {
                            // Fall back to reading the file directly from its path
                            String uriPath = FileUtil.getPath(activity, uri);
                            Log.i(TAG, "get file length is 0: " + uriPath + ",origin" + resultStr + "," + count);
                            File file = new File(uriPath);
                            FileInputStream fileStream = new FileInputStream(file);
                            bytes = readAll(fileStream);
                            resultStr = new String(bytes, "UTF-8");
                        }
                        // Unity receives the whole text as the data field; it is an empty string
                        // when both reads gave no bytes.
                        if (SelectDataAction != null) {
                            SelectDataAction.Invoke(true, resultStr);
                        }
                        Log.i(TAG, "onActivityResult: get data" + resultStr + "," + count);
                    } catch (Exception e) {
                        if (SelectDataAction != null) {
                            SelectDataAction.Invoke(false, "");
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (SelectDataAction != null) {
                        SelectDataAction.Invoke(false, "");
                    }
                }
                break;
            case SELECT_FILE_DELETE:
                // Deletion sends nothing back to Unity, whether or not a file was found and
                // removed.
                Log.i(TAG, "SELECT_FILE_DELETE URI ," + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        deleteFile(uri);
                    }
                }
                break;
        }
    }

    /**
     * Handles only REQUEST_FILE_PERMISSION and checks only the first entry, which matches the
     * single permission that isStoragePermissionGranted asks for. If the permission is denied or
     * the result array is empty, the deferred call is not run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_FILE_PERMISSION) {
            if (grantResults.length > 0)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
                    //resume tasks needing this permission
                    if (afterPermissonAction != null) {
                        afterPermissonAction.Invoke(null);
                    }
                }
        }
    }

    /**
     * Prefers the provider's display name for content URIs. For any other scheme, or when the
     * query returns no row or a null name, it takes the last segment of the URI path. For example,
     * "/docs/save.txt" gives "save.txt", and a path with no slash is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result =
                            cursor.getString(
                                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            );
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Writes fileContent to the filesystem path behind the URI, with any ".txt" suffix removed.
     * Like the save flow, it picks "name", "name 1", "name 2" and so on so that it never
     * overwrites an existing file. Returns the path written, and throws on any failure so the
     * caller can report it.
     */
    public String createFile(Uri pickerInitialUri, String fileContent) throws Exception {
        Log.i(TAG, "createFile1: " + pickerInitialUri);
        Log.i(TAG, "createFile2: " + pickerInitialUri.getPath());

        String createFilePath = FileUtil.getPath(activity, pickerInitialUri);

        if (createFilePath.endsWith(".txt")) {
            createFilePath = createFilePath.substring(0, createFilePath.length() - 4);
            Log.i(TAG, "createFile3: " + createFilePath);
        }
        Log.i(TAG, "createFile4: " + createFilePath);

        File fileNew = new File(createFilePath);
        // Creates missing parent folders. The result of mkdirs is not checked, so if it fails the
        // error surfaces as an exception from createNewFile and reaches the caller.
        if (!fileNew.getParentFile().exists()) {
            fileNew.getParentFile().mkdirs();
        }

        int i = 1;
        while (true) {
            if (fileNew.exists()) {
                fileNew = new File(createFilePath + " " + i);
                i++;
            } else {
                break;
            }
        }
        if (!fileNew.exists()) {
            fileNew.createNewFile();
        }
        byte[] text = fileContent.getBytes(Charset.forName("UTF-8"));
        if (fileNew.exists()) {
            try (OutputStream outputStream = new FileOutputStream(fileNew)) {
                outputStream.write(text);
            }
            System.out.println("file created: " + fileNew + "," + fileNew.getName());
            Toast.makeText(activity, "saved " + fileNew.getPath(), Toast.LENGTH_LONG).show();
        }
        // onActivityResult passes this full path to Unity as the data field.
        return fileNew.getPath();
    }

    /**
     * Reads the stream to its end in 8 KB chunks and returns every byte read. The
     * try-with-resources block closes the passed stream even on failure, so callers must not use
     * it afterwards.
     */
    private static byte[] readAll(InputStream stream) throws IOException {
        try (InputStream input = stream) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        }
    }

    /**
     * Writes directly under external storage at RenviTix/<gameName>/<fileName>, replacing any
     * existing file. If the fragment is not added or permission is missing, the call is stored and
     * replayed from onAttach or onRequestPermissionsResult. Only the latest deferred call
     * survives, because each one overwrites the single action field.
     */
    public void creatFileOnDefaultPath(String fileName, String fileContent, String gameName) {
        if (!isAdded()) {
            Log.e(TAG, "creatFile: not added");
            afterAttachAction = (s) -> {
                creatFileOnDefaultPath(fileName, fileContent, gameName);
            };
            return;
        }
        if (!isStoragePermissionGranted()) {
            afterPermissonAction = (s) -> {
                creatFileOnDefaultPath(fileName, fileContent, gameName);
            };
            return;
        }
        // A successful write sends nothing to Unity; only the catch reports a result.
        try {
            // Also overwrites the shared fields that the picker save flow reads, so a save waiting
            // on a picker result will then write this content instead.
            this.fileName = fileName;
            textData = fileContent;
            // java.io.File collapses the repeated separators, so this resolves to <external
            // storage>/RenviTix/<gameName>/<fileName>.
            File saveFile = new File(Environment.getExternalStorageDirectory() + "/" + File.separator + "RenviTix/" + File.separator + gameName + "/" + File.separator + fileName);
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdirs();
            }
            // Deleting and then recreating the file replaces its old content, unlike createFile,
            // which probes for a free name.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            byte[] text = fileContent.getBytes(Charset.forName("UTF-8"));
            if (saveFile.exists()) {
                try (OutputStream outputStream = new FileOutputStream(saveFile)) {
                    outputStream.write(text);
                }
                System.out.println("file created: " + saveFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save is told to the game as the picker's failed saves are.
            if (SaveDataAction != null) {
                SaveDataAction.Invoke(false, "");
            }
        }
    }

    /**
     * Deletes the picked document through its FileUtil path with java.io.File rather than through
     * the content resolver. A missing file is skipped, exceptions are logged, and no result is
     * sent to Unity.
     */
    public void deleteFile(Uri pickerInitialUri) {
        Log.i(TAG, "deleteFile1: " + pickerInitialUri);
        Log.i(TAG, "deleteFile2: " + pickerInitialUri.getPath());
        String createFilePath = FileUtil.getPath(activity, pickerInitialUri);
        Log.i(TAG, "deleteFile3: " + createFilePath);
        try {
            File fileNew = new File(createFilePath);
            if (fileNew.exists()) {
                fileNew.delete();
                System.out.println("file deleted");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteFile: ", e);
        }
    }

    /**
     * Uses the same deferral and the same RenviTix/<gameName>/<fileName> location as
     * creatFileOnDefaultPath. A missing file is ignored, and nothing is reported to Unity.
     */
    public void deleteFileOnDefaultPath(String fileName, String gameName) {
        if (!isAdded()) {
            Log.e(TAG, "deleteFile: not added");

            afterAttachAction = (s) -> {
                deleteFileOnDefaultPath(fileName, gameName);
            };
            return;
        }
        if (!isStoragePermissionGranted()) {
            afterPermissonAction = (s) -> {
                deleteFileOnDefaultPath(fileName, gameName);
            };
            return;
        }
        try {
            File fileNew = new File(Environment.getExternalStorageDirectory() + "/" + File.separator + "RenviTix/" + File.separator + gameName + "/" + File.separator + fileName);
            if (fileNew.exists()) {
                fileNew.delete();
                System.out.println("file deleted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the save flow, called from the Choose_Dir result. Unlike the Unity entry
     * points, it drops the call when the fragment is not added instead of deferring it.
     */
    public void createFileByIntent(Uri pickerInitialUri, String fileName) {
        if (!isAdded()) {
            Log.e(TAG, "createFileByIntent: not added");
            return;
        }
        Log.i(TAG, "createFileByIntent: " + fileName);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        // Sets the proposed name; the CREATE_FILE result then carries the URI of the new, still
        // empty document.
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
        // Launch the creation of the file.
        startActivityForResult(intent, CREATE_FILE);
    }

    /**
     * Lets the user pick any document and sends its text to SelectDataAction through the
     * SELECT_FILE_SHOW result. First it creates RenviTix/<gameName> under external storage, so the
     * folder exists before the picker opens.
     */
    public void UnityCallSelectFileShow(String gameName) {
        if (!isAdded()) {
            Log.e(TAG, "UnityCallSelectFile: not added");
            afterAttachAction = (s) -> {
                UnityCallSelectFileShow(gameName);
            };
            return;
        }
        if (!isStoragePermissionGranted()) {
            afterPermissonAction = (s) -> {
                UnityCallSelectFileShow(gameName);
            };
            return;
        }
        // Choose a file using the Storage Access Framework.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        File file = new File(Environment.getExternalStorageDirectory() + "/" +
                File.separator + "RenviTix/" +
                File.separator + gameName);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Optionally, specify a URI for the file that should appear in the
        // system file picker when it loads.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(Environment.getExternalStorageDirectory() + "/" +
                File.separator + "RenviTix/" +
                File.separator + gameName));
        startActivityForResult(intent, SELECT_FILE_SHOW);
    }

    /**
     * Same as UnityCallSelectFileShow, except that the result is handled as SELECT_FILE_DELETE,
     * which deletes the picked document.
     */
    public void UnityCallSelectFileDelete(String gameName) {
        if (!isAdded()) {
            Log.e(TAG, "UnityCallSelectFile: not added");
            afterAttachAction = (s) -> {
                UnityCallSelectFileDelete(gameName);
            };
            return;
        }
        if (!isStoragePermissionGranted()) {
            afterPermissonAction = (s) -> {
                UnityCallSelectFileDelete(gameName);
            };
            return;
        }
        // Choose a file using the Storage Access Framework.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        File file = new File(Environment.getExternalStorageDirectory() + "/" +
                File.separator + "RenviTix/" +
                File.separator + gameName);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Optionally, specify a URI for the file that should appear in the
        // system file picker when it loads.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(Environment.getExternalStorageDirectory() + "/" +
                File.separator + "RenviTix/" +
                File.separator + gameName));
        startActivityForResult(intent, SELECT_FILE_DELETE);
    }

    /**
     * Entry point of the save flow. It stores fileName and fileContent in the shared fields, then
     * opens a directory picker wrapped in a chooser; the Choose_Dir result continues in
     * createFileByIntent.
     */
    public void UnityCallSaveFileChooseFloder(String fileName, String fileContent, String gameName) {
        if (!isAdded()) {
            Log.e(TAG, "UnityCallSaveFileChooseFloder: not added");
            afterAttachAction = (s) -> {
                UnityCallSaveFileChooseFloder(fileName, fileContent, gameName);
            };
            return;
        }
        Log.i(TAG, "UnityCallSaveFileChooseFloder: ");
        if (!isStoragePermissionGranted()) {
            afterPermissonAction = (s) -> {
                UnityCallSaveFileChooseFloder(fileName, fileContent, gameName);
            };
            return;
        }
        // These must be set before the picker opens, because they are read only when the later
        // results arrive.
        this.fileName = fileName;
        textData = fileContent;
        // Choose a directory using the Storage Access Framework.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(Environment.getExternalStorageDirectory() + "/" +
                File.separator + "RenviTix/" +
                File.separator + gameName);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Optionally, specify a URI for the directory that should appear in the
        // system file picker when it loads.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                Uri.parse(Environment.getExternalStorageDirectory() + "/" +
                        File.separator + "RenviTix/" +
                        File.separator + gameName));
        // This extra has no public constant, so it is passed by its raw string.
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        startActivityForResult(Intent.createChooser(intent, "Choose directory"), Choose_Dir);
    }


    /**
     * Result callbacks to Unity, set by the UnityCallSet methods below. Every call site checks for
     * null, so results are dropped until these are set.
     */
    public IAction2Par<Boolean, String> SelectDataAction;
    public IAction2Par<Boolean, String> SaveDataAction;
    /**
     * Each field holds at most one deferred call, so a second deferred call replaces the first if
     * it comes before the first one runs.
     */
    private IAction<Void> afterPermissonAction;
    private IAction<Void> afterAttachAction;

    /**
     * Sends select results as JSON to the method named method on the Unity GameObject named name.
     * For example, Invoke(true, "abc") sends {"IsSuccess":true,"data":"abc"}. If building the JSON
     * throws, an empty string is still sent.
     */
    public void UnityCallSetSelectDataAction(String name, String method) {
        SelectDataAction = (result, jsonData) -> {
            String jsonStr = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("IsSuccess", result);
                jsonObject.put("data", jsonData);
                jsonStr = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(name, method, jsonStr);
        };
    }

    /**
     * Sends save results in the same JSON shape; data holds the saved name or path, or is empty on
     * failure.
     */
    public void UnityCallSetSaveDataAction(String name, String method) {
        SaveDataAction = (result, jsonData) -> {
            String jsonStr = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("IsSuccess", result);
                jsonObject.put("data", jsonData);
                jsonStr = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(name, method, jsonStr);
        };
    }

    /**
     * Returns true below API 23 and, without checking, from API 30 on. Between those it checks
     * WRITE_EXTERNAL_STORAGE and, if it is missing, requests it and returns false. The answer
     * arrives later in onRequestPermissionsResult, so a caller that stores afterPermissonAction
     * after this returns false is still in time. The check uses activity, which is why callers
     * test isAdded first.
     */
    public boolean isStoragePermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    || Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_FILE_PERMISSION);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Consecutive codes from one base, so each picker launch and the permission request can be
     * told apart in their callbacks.
     */
    private static final int Choose_Dir = 4650000;
    private static final int CREATE_FILE = Choose_Dir + 1;
    private static final int SELECT_FILE_SHOW = CREATE_FILE + 1;
    private static final int SELECT_FILE_DELETE = SELECT_FILE_SHOW + 1;
    private static final int REQUEST_FILE_PERMISSION = SELECT_FILE_DELETE + 1;
    /**
     * The pending save's name and text, set before the directory picker opens and read when the
     * Choose_Dir and CREATE_FILE results arrive. They live only in this instance, so a fragment
     * the system recreates starts with them null.
     */
    private String fileName;
    private String textData;
}
