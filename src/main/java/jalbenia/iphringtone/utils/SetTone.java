/*
 * Runs in two steps. doInBackground makes sure the tone file exists in the app folder and inserts
 * a MediaStore row for it; onPostExecute then acts on the returned Uri on the main thread. A null
 * Uri from any failure becomes an error toast. For the contact type the Uri goes to
 * Xavier_MainActivity and the picker opens, so context must be that activity; for the other types
 * the Uri becomes the system default of that type.
 */
package jalbenia.iphringtone.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import jalbenia.iphringtone.R;
import jalbenia.iphringtone.Xavier_MainActivity;

/**
 * Saves a tone in the app's folder on external storage, adds it to MediaStore and sets it. Type
 * 1 is the ringtone, 2 the notification sound, 4 the alarm (RingtoneManager's values) and 100 a
 * contact's ringtone, which opens the contacts picker; Xavier_MainActivity finishes that one.
 */
public class SetTone extends AsyncTask<String, Void, Uri> {
    /**
     * Lies outside RingtoneManager's type values, and also serves as the request code of the
     * contacts picker that Xavier_MainActivity.onActivityResult matches.
     */
    public static final int TYPE_CONTACT = 100;
    String fileName;
    String name;
    String url;
    int type;
    Context context;

    public SetTone(String fileName, String name, String url, int type, Context context) {
        this.fileName = fileName;
        this.name = name;
        this.url = url;
        this.type = type;
        this.context = context;
    }

    @Override
    protected Uri doInBackground(String... params) {
        try {
            File file = new File(new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder)), fileName);
            // A copy already saved is used as it is; else the raw resource of that name, else the
            // download from url.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                // The raw resource is looked up by the name without its extension.
                // apple_iphone.mp3 finds R.raw.apple_iphone, Alpha Tone.mp3 finds none, and a name
                // with no dot is never looked up. getIdentifier gives 0 when nothing matches.
                int raw = fileName.lastIndexOf('.') < 0 ? 0 : context.getResources().getIdentifier(
                        fileName.substring(0, fileName.lastIndexOf('.')), "raw", context.getPackageName());
                // The source stream opens before the FileOutputStream, so a download that cannot
                // start leaves no file behind. Spaces are escaped, so url plus Alpha Tone.mp3 is
                // fetched as url plus Alpha%20Tone.mp3.
                InputStream in = raw != 0 ? context.getResources().openRawResource(raw)
                        : new URL((url + fileName).replace(" ", "%20")).openStream();
                HttpServiceHandler.copy(in, new FileOutputStream(file));
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            // The three flags mark which system sound lists the entry joins; a contact tone is
            // flagged as a ringtone.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE || type == TYPE_CONTACT);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // The content Uri is chosen from the file's path, and the insert's result, or null if
            // the provider refuses it, is the task's result. Every run inserts a new row, even for
            // a file saved earlier.
            return context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            Toast.makeText(context, context.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
        } else if (type == TYPE_CONTACT) {
            ((Xavier_MainActivity) context).contactTone = uri;
            ((Xavier_MainActivity) context).startActivityForResult(
                    new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), TYPE_CONTACT);
        } else {
            // Any type other than ringtone or alarm gets the notification message.
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            int message = type == RingtoneManager.TYPE_RINGTONE ? R.string.ringtone_set
                    : type == RingtoneManager.TYPE_ALARM ? R.string.alarm_set : R.string.notification_set;
            Toast.makeText(context, context.getString(message, name), Toast.LENGTH_LONG).show();
        }
    }
}
