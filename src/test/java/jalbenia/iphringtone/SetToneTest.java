/*
 * Sets tones through the row buttons, then checks the saved file, the MediaStore row, and the
 * system default or the contact's ringtone. MediaStoreStandIn puts every insert into the static
 * added list and returns a Uri whose id is the number of rows so far, so after n inserts the
 * newest tone's Uri ends in n. Each test starts with write-settings access denied, added empty and
 * the server preference set. Tests that need access grant it with writeSettings(true).
 */
package jalbenia.iphringtone;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setting a built-in or online tone as a default sound or a contact's ringtone.
 */
public class SetToneTest extends AppTest {
    /**
     * The contact Uri, with id 7, that the picker returns as its choice.
     */
    static final Uri CONTACT = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
    /**
     * Static so that the provider instance Robolectric creates and the test read the same list.
     * pointAtServer clears it before each test.
     */
    static List<ContentValues> added = new ArrayList<>();

    /** MediaStore as it takes a file already saved (Robolectric's own refuses the _data column). */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            added.add(values);
            // Ids start at 1: the first insert returns a Uri ending in 1, the third one ending in
            // 3.
            return ContentUris.withAppendedId(uri, added.size());
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void pointAtServer() throws Exception {
        serve();
        writeSettings(false);
        added.clear();
        // Registered under MediaStore's authority, so SetTone's insert reaches this class.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", server).commit();
    }

    private File saved(String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_folder)), fileName);
    }

    /** Gives or takes the write-settings access that the user grants on the system screen. */
    private static void writeSettings(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        // Confirms that Settings.System.canWrite follows the AppOps mode just set.
        assertEquals(allowed, Settings.System.canWrite(app));
    }

    private void openOnlineTab() {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
    }

    /** Taps the button, checks the saved file and that the default of this type is its MediaStore entry. */
    private void setsDefault(int button, int type, String fileName, int message) {
        // Row 1 is the child of the header opened before this call, and it holds the buttons that
        // set a tone.
        tap(1, button);
        assertTrue(saved(fileName).exists());
        // The newest insert belongs to this tap. The expected default Uri is built from the same
        // path with id added.size(), which matches MediaStoreStandIn's numbering.
        ContentValues values = added.get(added.size() - 1);
        assertEquals(saved(fileName).getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(type == RingtoneManager.TYPE_ALARM, values.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(saved(fileName).getPath()), added.size()),
                RingtoneManager.getActualDefaultRingtoneUri(activity, type));
        // The toast names the tone by the text shown in the child row.
        assertEquals(activity.getString(message, ((TextView) row(1).findViewById(R.id.txt)).getText()), ShadowToast.getTextOfLatestToast());
    }

    /** Picks a contact in the picker that the tone opened, and checks its custom ringtone. */
    private void pickContact() {
        ShadowActivity shadowActivity = shadowOf(activity);
        // The picker is the next activity started for result. Answering it with RESULT_OK and
        // CONTACT runs Xavier_MainActivity.onActivityResult.
        Intent picker = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowActivity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(CONTACT));
        List<ShadowContentResolver.UpdateStatement> updates = shadowOf(activity.getContentResolver()).getUpdateStatements();
        ShadowContentResolver.UpdateStatement update = updates.get(updates.size() - 1);
        assertEquals(CONTACT, update.getUri());
        // The contact's custom ringtone must be the Uri that SetTone handed to the activity, and
        // exactly one MediaStore row must have been added in the test.
        assertEquals(activity.contactTone.toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals(1, added.size());
    }

    @Test
    public void builtInToneAsRingtoneAlarmNotification() {
        start();
        tap(0, R.id.relativeFull);
        // Without write-settings access, the ringtone button opens a dialog titled with the
        // permission request. Its positive button opens the system settings screen for this
        // package, and no default is set.
        tap(1, R.id.relativeViewRingtone);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sys_permission), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:jalbenia.iphringtone"), settings.getData());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        writeSettings(true);
        // Each call inserts a new row (ids 1 to 3), while the file saved by the first call is
        // reused, because SetTone copies only when the file is missing.
        setsDefault(R.id.relativeViewRingtone, RingtoneManager.TYPE_RINGTONE, "apple_iphone.mp3", R.string.ringtone_set);
        setsDefault(R.id.relativeViewAlaram, RingtoneManager.TYPE_ALARM, "apple_iphone.mp3", R.string.alarm_set);
        setsDefault(R.id.relativeViewNotification, RingtoneManager.TYPE_NOTIFICATION, "apple_iphone.mp3", R.string.notification_set);
    }

    @Test
    public void builtInToneForAContactAfterThePermission() {
        start();
        tap(0, R.id.relativeFull);
        tap(1, R.id.relativeViewContact);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, request.requestedPermissions);

        // Takes the next started-for-result intent off the queue before the grant, so that the one
        // pickContact reads is the picker SetTone opens afterwards.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Called by hand after the grant; 0 is PERMISSION_GRANTED, although the activity checks
        // the granted state itself.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        settle();
        assertTrue(saved("apple_iphone.mp3").exists());
        pickContact();
        // The toast uses the show name kept in Const.selTone while the permission was asked.
        assertEquals(activity.getString(R.string.contact_set, "Apple Ringtone"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineToneIsDownloadedAndSet() throws Exception {
        start();
        openOnlineTab();
        tap(0, R.id.relativeFull);
        tap(1, R.id.relativeViewAlaram);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // For an online tone without access, the dialog's message is the permission text.
        assertEquals(activity.getString(R.string.permission_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        writeSettings(true);
        setsDefault(R.id.relativeViewAlaram, RingtoneManager.TYPE_ALARM, "Alpha Tone.mp3", R.string.alarm_set);
        // The saved copy matches the served file byte for byte, so the tone came from the server
        // through SetTone's copy.
        assertArrayEquals(Files.readAllBytes(new File(served, "Alpha Tone.mp3").toPath()), Files.readAllBytes(saved("Alpha Tone.mp3").toPath()));
    }

    @Test
    public void failedDownloadSaysSoAndSetsNothing() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Offline from the start, the tab shows this stored one-name list without fetching.
        // gone.mp3 is not in the served folder, so SetTone's download fails and its null result
        // gives the error toast.
        preferences.edit().putString("url", server.replace("/Audio/zCode/Get.php", "/files/"))
                .putString("list", "[\"gone.mp3\"]").commit();
        goOffline();
        start();
        writeSettings(true);
        openOnlineTab();
        tap(0, R.id.relativeFull);
        tap(1, R.id.relativeViewRingtone);
        assertEquals(activity.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void onlineToneForAContact() {
        // Both contact permissions are granted before start, so the contact button runs SetTone at
        // once and no permission request comes between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        start();
        openOnlineTab();
        // beta is the third header, at position 2, so its child with the buttons is at position 3.
        tap(2, R.id.relativeFull);
        tap(3, R.id.relativeViewContact);
        assertTrue(saved("beta.mp3").exists());
        pickContact();
    }
}
