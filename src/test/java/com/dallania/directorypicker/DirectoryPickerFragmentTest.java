/*
 * Drives DirectoryPickerFragment as the game does, saving and deleting under the external
 * storage's RenviTix/ink folder. The test answers the system pickers it starts through
 * Robolectric's shadow activity, then reads what reached the game with received().
 * Content-resolver streams are registered for each document uri, so a picked document reads or
 * writes a real file at the same path. A call made before the fragment is added takes effect only
 * after the main looper idles, so the tests idle after each step.
 */
package com.dallania.directorypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;

import com.dallania.sdkbridge.GameTestBase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class DirectoryPickerFragmentTest extends GameTestBase {
    private static final String AUTHORITY = "com.android.externalstorage.documents";

    /**
     * Where a save lands when the folder argument is "ink": for example, slot1 goes to
     * RenviTix/ink/slot1 under external storage.
     */
    private static File gameFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "RenviTix/ink/" + name);
    }

    /**
     * The uri the storage picker would return for that same file; its id is "primary:" plus the
     * path below external storage, which FileUtil.getPath maps back to gameFile(name).
     */
    private static Uri document(String name) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, "primary:RenviTix/ink/" + name);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs every task queued on the main looper, where the fragment's deferred work and result
     * handling wait.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment, added to the activity, with the game's select and save callbacks set.
     */
    private DirectoryPickerFragment picker() {
        // The first Get starts adding the fragment, and idling lets that finish, so the callbacks
        // are set on the added instance.
        DirectoryPickerFragment.Get();
        idle();
        DirectoryPickerFragment picker = DirectoryPickerFragment.Get();
        picker.UnityCallSetSelectDataAction("SaveMenu", "OnSelect");
        picker.UnityCallSetSaveDataAction("SaveMenu", "OnSave");
        return picker;
    }

    /**
     * Answers the picker that the fragment started last, as the system picker would.
     */
    private Intent answer(String action, int resultCode, Uri uri) {
        // Consumes the started request, so each answer needs a picker that was started for it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent request = started.intent;
        // The fragment may wrap its picker in a chooser; then the action check uses the inner
        // EXTRA_INTENT, while the result is delivered against the outer request that was actually
        // started.
        Intent picked = Intent.ACTION_CHOOSER.equals(request.getAction())
                ? request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
        assertEquals(action, picked.getAction());
        // A null uri delivers no data intent at all.
        shadowOf(activity).receiveResult(request, resultCode, uri == null ? null : new Intent().setData(uri));
        idle();
        return picked;
    }

    @Test
    public void saveOnTheDefaultPathRunsOnceTheFragmentIsAdded() throws Exception {
        // A stale save, so the test sees an overwrite rather than a fresh file.
        write(gameFile("slot1"), "older save");

        DirectoryPickerFragment.Get().creatFileOnDefaultPath("slot1", "level 3", "ink");
        // The fragment isn't added yet, so the save hasn't run.
        assertEquals("older save", read(gameFile("slot1")));
        idle();

        assertEquals("level 3", read(gameFile("slot1")));
    }

    @Test
    public void deleteOnTheDefaultPath() throws Exception {
        write(gameFile("slot2"), "level 4");

        picker().deleteFileOnDefaultPath("slot2", "ink");

        assertFalse(gameFile("slot2").exists());
    }

    @Test
    public void pickedFileIsShownToTheGame() throws Exception {
        // A stream in two parts, whose available() counts only the first.
        shadowOf(activity.getContentResolver()).registerInputStream(document("slot3"), new SequenceInputStream(
                new ByteArrayInputStream("level".getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream(" 5".getBytes(StandardCharsets.UTF_8))));
        DirectoryPickerFragment picker = picker();

        picker.UnityCallSelectFileShow("ink");
        answer(Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK, document("slot3"));
        picker.UnityCallSelectFileShow("ink");
        answer(Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_CANCELED, null);

        // "level" is 5 bytes and " 5" is 2; the game must get all 7 bytes even though available()
        // counts only 5, and then, for the cancel, a failure with empty data.
        assertEquals(Arrays.asList("{\"IsSuccess\":true,\"data\":\"level 5\"}", "{\"IsSuccess\":false,\"data\":\"\"}"),
                received("SaveMenu", "OnSelect"));
    }

    @Test
    public void aPickerThatTheSystemRestoresStillWorks() throws Exception {
        write(gameFile("slot7"), "level 11");
        picker();
        // recreate destroys the activity and builds a new one from saved state, so the picker used
        // next is the one the system restored.
        game.recreate();
        // The old instance is destroyed, so the field must point at the new one.
        activity = game.get();

        picker().UnityCallSelectFileDelete("ink");
        answer(Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK, document("slot7"));

        assertFalse(gameFile("slot7").exists());
    }

    @Test
    public void aFailedSaveOnTheDefaultPathIsToldToTheGame() throws Exception {
        // A folder stands where the save would go.
        write(gameFile("slot8/old"), "level 12");

        // A file can't be written over a directory, so OnSave gets IsSuccess false with empty
        // data.
        picker().creatFileOnDefaultPath("slot8", "level 13", "ink");

        assertEquals(Collections.singletonList("{\"IsSuccess\":false,\"data\":\"\"}"), received("SaveMenu", "OnSave"));
    }

    @Test
    public void emptyStreamFallsBackToThePickedFilesPath() throws Exception {
        write(gameFile("slot4"), "level 6");
        // An empty stream makes the fragment read the file at the path FileUtil.getPath gives for
        // the uri, here gameFile("slot4").
        shadowOf(activity.getContentResolver()).registerInputStream(document("slot4"), new ByteArrayInputStream(new byte[0]));

        picker().UnityCallSelectFileShow("ink");
        answer(Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK, document("slot4"));

        assertEquals(Collections.singletonList("{\"IsSuccess\":true,\"data\":\"level 6\"}"), received("SaveMenu", "OnSelect"));
    }

    @Test
    public void pickedFileIsDeleted() throws Exception {
        write(gameFile("slot5"), "level 7");

        picker().UnityCallSelectFileDelete("ink");
        answer(Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK, document("slot5"));

        assertFalse(gameFile("slot5").exists());
    }

    /**
     * The folder picker, then the create-document picker, which makes name.txt as the documents
     * provider does.
     */
    private void saveThroughChosenFolder(DirectoryPickerFragment picker, String name, String content) throws Exception {
        // The folder picker comes first; the create-document picker starts only once the folder
        // has been answered.
        picker.UnityCallSaveFileChooseFloder(name, content, "ink");
        Uri folder = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:RenviTix/ink");
        answer(Intent.ACTION_OPEN_DOCUMENT_TREE, Activity.RESULT_OK, folder);

        File created = gameFile(name + ".txt");
        // Makes the empty file as a provider would on ACTION_CREATE_DOCUMENT, and points that
        // uri's output stream at it.
        write(created, "");
        shadowOf(activity.getContentResolver()).registerOutputStream(document(name + ".txt"), new FileOutputStream(created));
        Intent create = answer(Intent.ACTION_CREATE_DOCUMENT, Activity.RESULT_OK, document(name + ".txt"));
        // The fragment asks for the bare name; the ".txt" comes from the provider.
        assertEquals(name, create.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void saveThroughAChosenFolderTakesAFreeName() throws Exception {
        DirectoryPickerFragment picker = picker();

        saveThroughChosenFolder(picker, "journey", "level 8");
        saveThroughChosenFolder(picker, "journey", "level 9");

        // The first save's journey.txt ends up as journey; with that name taken, the second save
        // ends up as "journey 1", and no .txt file remains.
        assertEquals("level 8", read(gameFile("journey")));
        assertEquals("level 9", read(gameFile("journey 1")));
        assertFalse(gameFile("journey.txt").exists());
        assertEquals(Arrays.asList("{\"IsSuccess\":true,\"data\":\"journey\"}", "{\"IsSuccess\":true,\"data\":\"journey 1\"}"),
                received("SaveMenu", "OnSave"));
    }

    @Test
    public void cancelledCreateReportsFailure() throws Exception {
        DirectoryPickerFragment picker = picker();
        picker.UnityCallSaveFileChooseFloder("journey", "level 10", "ink");
        answer(Intent.ACTION_OPEN_DOCUMENT_TREE, Activity.RESULT_OK,
                DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:RenviTix/ink"));

        // A folder was chosen but no file was created, and that still counts as a failed save.
        answer(Intent.ACTION_CREATE_DOCUMENT, Activity.RESULT_CANCELED, null);

        assertEquals(Collections.singletonList("{\"IsSuccess\":false,\"data\":\"\"}"), received("SaveMenu", "OnSave"));
    }
}
