/*
 * Reads and writes the songs table through DbHelper_llc. Each method opens its own database
 * handle, runs one insert, query, update or delete, and closes the handle before returning.
 * Queries select on one column (category, favourite flag, display name or file name). They return
 * the values of one column, the first match's flag or name, or Item rows for the list adapter.
 * Favourite state is the text "1" or "0", and it is changed by matching on the display name.
 */
package jalbenia.iphringtone.sqLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jalbenia.iphringtone.adapter.Item;
import jalbenia.iphringtone.adapter.llc_ExpandableRecyclerView;
import jalbenia.iphringtone.sqLite.DbStructure.SongInfo;

public class SongHelper_llc {

    DbHelper_llc mDbHelper_llc;
    Context context;
    /**
     * This column order fixes the cursor indexes used below: 0 id, 1 name, 2 category, 3
     * favourite, 4 showName.
     */
    String[] projection = {SongInfo.COLUMN_SONG_ID,
            SongInfo.COLUMN_SONG_NAME, SongInfo.COLUMN_SONG_CATEGORY,
            SongInfo.COLUMN_IS_FAV, SongInfo.COLUMN_SONG_SHOW_NAME};


    public SongHelper_llc(Context context) {
        this.context = context;
        mDbHelper_llc = new DbHelper_llc(context);
    }

    /**
     * Seeds the built-in songs, each in category "1" with favourite "0". Each call adds every row
     * again; the name column has no unique constraint, so a second call leaves two rows per song.
     */
    public void insertSongs() {
        // The first argument is the file name without extension; getItemByCat appends ".mp3" to
        // it.
        insertData(new Songs("apple_iphone", "1", "0","Apple Ringtone"));
        insertData(new Songs("apple_ring", "1", "0","Apple Ringtone New"));
        insertData(new Songs("attention_flute_tune", "1", "0","Attension Flute Tunes"));
        insertData(new Songs("baaghi2", "1", "0","Baaghi2"));
        insertData(new Songs("beautiful_ringtone", "1", "0","Beautiful Ringtones"));
        insertData(new Songs("behlul_iphone", "1", "0","Behlul Iphone Ringtone"));

        insertData(new Songs("birdssinging_remix", "1", "0","Birds Singinging Remix Song"));
        insertData(new Songs("cheap_thrills_iphone", "1", "0","Cheap Thrills IPHone "));

        insertData(new Songs("closer_marimba_rem", "1", "0","Closer Marimba Remix"));
        insertData(new Songs("crystal_clear", "1", "0","Chrystal Clear Tone "));
        insertData(new Songs("crystals_iphone_5", "1", "0","Crystals Iphone Tone"));
        insertData(new Songs("deadpool_iphone", "1", "0","Dead Pool Iphone"));
        insertData(new Songs("despacito_marimba", "1", "0","Despacito Marimba"));
        insertData(new Songs("despacito_flute_01", "1", "0","Despacito Flute Tone"));
        insertData(new Songs("despacito_iphone_2", "1", "0","Despacito Flute Tone2"));
        insertData(new Songs("digital_iphone", "1", "0","Digital Iphone Tune"));
        insertData(new Songs("drumdance", "1", "0","DrumDance"));


        insertData(new Songs("i_miss_you", "1", "0","I Miss You Ringtone"));
        insertData(new Songs("i_phone_4s_tune", "1", "0","Iphone 4s Tune"));
        insertData(new Songs("i_phone4s_whistle", "1", "0","Iphone 4s Whistle"));
        insertData(new Songs("iphone_6_original", "1", "0","Iphone6 Original Ringtone"));
        insertData(new Songs("iphone_6_plus", "1", "0","Iphone6 Plus Ringtone"));
        insertData(new Songs("iphone_6s_remix_v3", "1", "0","Iphone6 Plus Remix"));
        insertData(new Songs("iphone_7_beats", "1", "0","Iphone7 Beats Ringtone"));
        insertData(new Songs("iphone_8_remix", "1", "0","Iphone8 Remix Ringtone"));

        insertData(new Songs("iphone_9", "1", "0","iphone9 Music"));
        insertData(new Songs("iphone_rebirth", "1", "0","Iphone REbirth"));
        insertData(new Songs("iphone_hip_hop_remix", "1", "0","Iphone Hip Hop Remix Tone"));
        insertData(new Songs("iphone_mgm", "1", "0","Iphone Tune Old"));
        insertData(new Songs("iphone_old_phone", "1", "0","Iphone Tune Old2"));
        insertData(new Songs("iphone_original", "1", "0","Iphone Original Tone"));
        insertData(new Songs("iphone_x", "1", "0","Iphone X Ringtone"));
        insertData(new Songs("popcorn_ios_10", "1", "0","Popcorn Ios10"));


        insertData(new Songs("iphone4snewtone", "1", "0","Iphone 4s New Tone"));
        insertData(new Songs("melody_alarm_clock", "1", "0","Melody Alarm Clock"));
        insertData(new Songs("never_cry_again", "1", "0","Never Cry Again"));
        insertData(new Songs("newfunnybaby", "1", "0","New Funny baby"));
        insertData(new Songs("nice_flute", "1", "0","Nice Flute"));
        insertData(new Songs("ringtone_of_the_year", "1", "0","Ringtone Of The Year"));
        insertData(new Songs("romantic", "1", "0","Romentic RingTone"));
        insertData(new Songs("shape_of_you_iphone", "1", "0","Shape of you Iphone"));
        insertData(new Songs("spanish_guitar", "1", "0","Spanish Guitar"));
        insertData(new Songs("titanic", "1", "0","Titanic song"));
        insertData(new Songs("two_rhythm", "1", "0","Two Rhythm songtone"));
        insertData(new Songs("winter_wonderland", "1", "0","Winter Wonderland"));
        insertData(new Songs("yarateriyariko", "1", "0","Yara teri yari "));


    }

    /**
     * id is left out of the values, so SQLite assigns it. Returns the new row id, or -1 if
     * SQLiteDatabase.insert fails. A writable handle is opened and closed for each row, so
     * insertSongs opens one per song.
     */
    public long insertData(Songs addsong) {

        SQLiteDatabase db = mDbHelper_llc.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SongInfo.COLUMN_SONG_NAME, addsong.getName());
        values.put(SongInfo.COLUMN_SONG_CATEGORY, addsong.getCategory());
        values.put(SongInfo.COLUMN_IS_FAV, addsong.getFavourite());
        values.put(SongInfo.COLUMN_SONG_SHOW_NAME, addsong.getshowName());
        long value = db.insert(SongInfo.TABLE_SONGS, null, values);
        db.close();

        return value;
    }

    public ArrayList<String> getNameByCat(String category) {
        SQLiteDatabase db = mDbHelper_llc.getReadableDatabase();
        String selection = SongInfo.COLUMN_SONG_CATEGORY + "= ?";
        String[] selectionArgs = {category};
        Cursor cursor = db.query(SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        ArrayList<String> nameList = new ArrayList<>();
        // moveToFirst returns false on an empty result, which leaves the list empty.
        if (cursor != null && cursor.moveToFirst()) {

            do {
                nameList.add(cursorToName(cursor));

            }
            while (cursor.moveToNext());
            db.close();


        } else {
            db.close();
        }

        if (cursor != null) {
            cursor.close();
        }
        return nameList;
    }

    /**
     * Same shape as getNameByCat but matches the favourite flag; for example, "1" gives the file
     * names of all favourites.
     */
    public ArrayList<String> getNameByFavourites(String fav) {
        SQLiteDatabase db = mDbHelper_llc.getReadableDatabase();
        String selection = SongInfo.COLUMN_IS_FAV + "= ?";
        String[] selectionArgs = {fav};
        Cursor cursor = db.query(SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        ArrayList<String> songList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {

            do {
                songList.add(cursorToName(cursor));

            }
            while (cursor.moveToNext());
            db.close();


        } else {
            db.close();
        }

        if (cursor != null) {
            cursor.close();
        }
        return songList;
    }


    /**
     * Matches the favourite flag like getNameByFavourites but returns display names (index 4)
     * instead of file names.
     */
    public ArrayList<String> getShowNameByFavourites(String fav) {
        SQLiteDatabase db = mDbHelper_llc.getReadableDatabase();
        String selection = SongInfo.COLUMN_IS_FAV + "= ?";
        String[] selectionArgs = {fav};
        Cursor cursor = db.query(SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        ArrayList<String> songList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {

            do {
                songList.add(cursorToshowName(cursor));

            }
            while (cursor.moveToNext());
            db.close();


        } else {
            db.close();
        }

        if (cursor != null) {
            cursor.close();
        }
        return songList;
    }

    /**
     * Returns the favourite flag (index 3) of the first row whose file name matches, or null when
     * no row does.
     */
    public String getFavByName(String name) {
        SQLiteDatabase db = mDbHelper_llc.getReadableDatabase();
        String fav = null;
        String selection = SongInfo.COLUMN_SONG_NAME + "= ?";
        String[] selectionArgs = {name};
        Cursor cursor = db.query(SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            fav = cursor.getString(3);
        }
        cursor.close();
        db.close();
        return fav;
    }

    /**
     * Maps a display name to its file name. If several rows share the display name, the first one
     * returned wins; no match gives null.
     */
    public String getNameByShowName(String showname) {

        SQLiteDatabase db = mDbHelper_llc.getReadableDatabase();
        String name = null;
        String selection = SongInfo.COLUMN_SONG_SHOW_NAME + "= ?";
        String[] selectionArgs = {showname};
        Cursor cursor = db.query(SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(1);
        }
        cursor.close();
        db.close();

        return name;
    }

    /**
     * Display names of one category, in the order the query returns the rows.
     */
    public ArrayList<String> getShowNameByCat(String category) {
        SQLiteDatabase db = mDbHelper_llc.getReadableDatabase();
        String selection = SongInfo.COLUMN_SONG_CATEGORY + "= ?";
        String[] selectionArgs = {category};
        Cursor cursor = db.query(SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        ArrayList<String> nameList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {

            do {
                nameList.add(cursorToshowName(cursor));

            }
            while (cursor.moveToNext());
            db.close();


        } else {
            db.close();
        }

        if (cursor != null) {
            cursor.close();
        }
        return nameList;
    }


    /**
     * Builds the rows GenralFragment shows. Each song becomes a header Item holding the display
     * name and the file name with ".mp3" appended, plus one hidden child Item with the same two
     * values. For example, the row ("titanic", showName "Titanic song") yields a header and a
     * child both holding ("Titanic song", "titanic.mp3").
     */
    public ArrayList<Item> getItemByCat(String category) {
        SQLiteDatabase db = mDbHelper_llc.getReadableDatabase();
        String selection = SongInfo.COLUMN_SONG_CATEGORY + "= ?";
        String[] selectionArgs = {category};
        Cursor cursor = db.query(SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        ArrayList<Item> itemList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {

            do {
                String dName = cursor.getString(4);
                String fName = cursor.getString(1)+".mp3";
                Item song = new Item(llc_ExpandableRecyclerView.HEADER,dName,fName);
                song.invisibleChildren = new ArrayList<>();
                song.invisibleChildren.add(new Item(llc_ExpandableRecyclerView.CHILD,dName,fName));
                itemList.add(song);

            }
            while (cursor.moveToNext());
            db.close();


        } else {
            db.close();
        }

        if (cursor != null) {
            cursor.close();
        }
        return itemList;
    }

    /**
     * Sets the flag to "1" on every row whose display name equals the argument, so the argument is
     * a display name. A name with no match updates nothing.
     */
    public void addFavourites(String fav) {
        SQLiteDatabase db = mDbHelper_llc.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SongInfo.COLUMN_IS_FAV, "1");
        String selection = SongInfo.COLUMN_SONG_SHOW_NAME + " = ?";
        String[] whereArgs = {fav};
        db.update(SongInfo.TABLE_SONGS, values, selection, whereArgs);
        db.close();
    }


    /**
     * Returns the flag ("1" or "0") of the first row with this display name, or null when none
     * matches.
     */
    public String getFavByShowName(String showname) {

        SQLiteDatabase db = mDbHelper_llc.getReadableDatabase();
        String fav = null;
        String selection = SongInfo.COLUMN_SONG_SHOW_NAME + "= ?";
        String[] selectionArgs = {showname};
        Cursor cursor = db.query(SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            fav = cursor.getString(3);
        }
        cursor.close();
        db.close();

        return fav;
    }

    /**
     * Mirrors addFavourites but writes "0" to every row with the given display name.
     */
    public void removeFavourites(String fav) {
        SQLiteDatabase db = mDbHelper_llc.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SongInfo.COLUMN_IS_FAV, "0");
        String selection = SongInfo.COLUMN_SONG_SHOW_NAME + " = ?";
        String[] whereArgs = {fav};
        db.update(SongInfo.TABLE_SONGS, values, selection, whereArgs);
        db.close();
    }

    /**
     * Reads every row, in the order SQLite returns them, into Songs objects; an empty table gives
     * an empty list.
     */
    public List<Songs> getAllSongs() {
        List<Songs> songList = new ArrayList<Songs>();

        String selectQuery = "SELECT  * FROM " + SongInfo.TABLE_SONGS;
        SQLiteDatabase db = mDbHelper_llc.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {


                songList.add(cursorToSong(cursor));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return songList;
    }

    /**
     * getAllSongs passes its SELECT * cursor here, and the five-argument constructor keeps the id.
     */
    Songs cursorToSong(Cursor cursor) {
        // SELECT * gives the table order: id, name, category, favourite, showName.
        return new Songs(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4));
    }

    /**
     * Index 1 is name both in the projection and in the table order, so this reads correctly from
     * either kind of cursor.
     */
    String cursorToName(Cursor cursor) {
        return cursor.getString(1);
    }

    /**
     * Index 4 is showName in the projection.
     */
    String cursorToshowName(Cursor cursor) {
        return cursor.getString(4);
    }

    /**
     * A null where clause deletes every row; the return value is how many rows were removed.
     */
    public Integer deleteAllSongs() {
        SQLiteDatabase db = mDbHelper_llc.getWritableDatabase();
        int count = db.delete(SongInfo.TABLE_SONGS, null, null);
        db.close();
        return count;
    }

}
