/*
 * Exercises SongHelper_llc on a Robolectric application context by inserting two songs and reading
 * them back by category, show name and favourite flag. It then sets and clears that flag and
 * deletes every row. The second test checks that lookups give null or an empty list when that test
 * has inserted nothing.
 */
package jalbenia.iphringtone.sqLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jalbenia.iphringtone.adapter.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The songs table's public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SongHelperTest {

    @Test
    public void songsTableCalls() {
        SongHelper_llc helper = new SongHelper_llc(RuntimeEnvironment.getApplication());
        // Songs takes name, category, favourite and show name in that order, as the getters below
        // confirm. The returned row id is kept to compare with getID, which gives it as a string.
        long id = helper.insertData(new Songs("titanic", "1", "0", "Titanic song"));
        helper.insertData(new Songs("romantic", "2", "0", "Romentic RingTone"));

        assertEquals(Collections.singletonList("titanic"), helper.getNameByCat("1"));
        assertEquals(Collections.singletonList("Romentic RingTone"), helper.getShowNameByCat("2"));
        assertEquals("titanic", helper.getNameByShowName("Titanic song"));
        List<Item> items = helper.getItemByCat("1");
        // getItemByCat builds fileName by adding ".mp3" to the name ("titanic" becomes
        // "titanic.mp3"). The show name is held in the item's first invisible child.
        assertEquals("titanic.mp3", items.get(0).fileName);
        assertEquals("Titanic song", items.get(0).invisibleChildren.get(0).dText_llc);

        // addFavourites and removeFavourites find the row by show name, while getFavByName finds
        // it by name. Both lookups read "1" afterwards.
        helper.addFavourites("Titanic song");
        assertEquals("1", helper.getFavByName("titanic"));
        assertEquals("1", helper.getFavByShowName("Titanic song"));
        assertEquals(Collections.singletonList("titanic"), helper.getNameByFavourites("1"));
        assertEquals(Collections.singletonList("Titanic song"), helper.getShowNameByFavourites("1"));
        helper.removeFavourites("Titanic song");
        // Once the flag is cleared, both rows have favourite "0" and come back in insertion order.
        assertEquals(Arrays.asList("titanic", "romantic"), helper.getNameByFavourites("0"));

        Songs first = helper.getAllSongs().get(0);
        assertEquals(String.valueOf(id), first.getID());
        assertEquals("titanic", first.getName());
        assertEquals("1", first.getCategory());
        assertEquals("0", first.getFavourite());
        assertEquals("Titanic song", first.getshowName());

        // deleteAllSongs returns the number of rows removed as an Integer, which is 2 here.
        assertEquals(Integer.valueOf(2), helper.deleteAllSongs());
        assertEquals(0, helper.getAllSongs().size());
    }

    @Test
    public void unknownNamesGiveNullOrEmpty() {
        SongHelper_llc helper = new SongHelper_llc(RuntimeEnvironment.getApplication());
        // An unknown name gives null, not an empty string.
        assertNull(helper.getFavByName("none"));
        assertNull(helper.getNameByShowName("none"));
        assertEquals(0, helper.getItemByCat("1").size());
    }
}
