/*
 * Hosts the two tone lists and the shared MediaPlayer, and finishes setting a contact's ringtone
 * across three callbacks. Once both contact permissions are granted, onRequestPermissionsResult
 * starts SetTone for the tone kept in Const. SetTone then stores its MediaStore Uri in contactTone
 * and opens the contacts picker with request code SetTone.TYPE_CONTACT. onActivityResult writes
 * that Uri onto the picked contact, so contactTone has to be set before a picker result arrives.
 */
package jalbenia.iphringtone;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import jalbenia.iphringtone.fragments.GenralFragment;
import jalbenia.iphringtone.fragments.OnlineFragment;
import jalbenia.iphringtone.sqLite.SongHelper_llc;
import jalbenia.iphringtone.utils.Const;
import jalbenia.iphringtone.utils.SetTone;

/**
 * The main screen: a tab for the built-in tones and one for the online tones. It also finishes
 * setting a contact's ringtone once the contact permission is granted and a contact is picked.
 */
public class Xavier_MainActivity extends AppCompatActivity {
    /**
     * Request code for the permission dialog only; the picker result uses SetTone.TYPE_CONTACT
     * (100) instead, so the two callbacks never confuse their codes.
     */
    private static final int CONTACT_PERMISSION_REQUEST = 1;
    /** The one player that both lists use. */
    public static MediaPlayer mediaPlayer_llc;
    /** The MediaStore Uri of the tone waiting for the contacts picker. */
    public Uri contactTone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before any tab is added, since adding the first tab already shows a list that
        // reaches this static player.
        mediaPlayer_llc = new MediaPlayer();

        // The built-in tones are stored once, on the first start.
        SongHelper_llc songHelper = new SongHelper_llc(this);
        // The row count decides: an empty table gets the built-in set, and a later start finds
        // rows and inserts nothing, so the tests see 46 rows both times.
        if (songHelper.getAllSongs().isEmpty()) {
            songHelper.insertSongs();
        }

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Registered before any tab exists so that the automatic selection of the first added tab
        // reaches showTab. Reselecting the current tab does nothing, so only a change of tab
        // builds a new fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab added is selected, which shows the built-in list.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_general));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_online));
    }

    private void showTab(int position) {
        Fragment fragment;
        if (position == 0) {
            GenralFragment genralFragment = new GenralFragment();
            genralFragment.setIndex(0);
            fragment = genralFragment;
        } else {
            fragment = new OnlineFragment();
        }
        // Each selection builds a fresh fragment and replaces whatever the container held, so
        // returning to a tab starts that list over rather than reusing the earlier fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public boolean checkContactPermission() {
        // Both read and write access are required, because the flow reads the picked contact and
        // writes its custom ringtone; either one missing gives false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestContactPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, CONTACT_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults are not read; the live permission state is checked again instead, so a
        // denial or any other request code does nothing.
        if (requestCode == CONTACT_PERMISSION_REQUEST && checkContactPermission()) {
            // The tone chosen before the request was kept in Const.
            new SetTone(Const.selFile, Const.selTone,
                    PreferenceManager.getDefaultSharedPreferences(this).getString("url", null),
                    SetTone.TYPE_CONTACT, this).execute("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker that SetTone opens uses request code 100; a cancelled pick or a missing
        // result leaves the contact unchanged. data.getData() is the picked contact's Uri.
        if (requestCode == SetTone.TYPE_CONTACT && resultCode == RESULT_OK && data != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, contactTone.toString());
            getContentResolver().update(data.getData(), values, null, null);
            Toast.makeText(this, getString(R.string.contact_set, Const.selTone), Toast.LENGTH_LONG).show();
        }
    }
}
