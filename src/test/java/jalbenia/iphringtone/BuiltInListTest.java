/*
 * Checks the first start, the expandable built-in list, and play and stop in it. The row tests
 * rely on the opening order: 46 headers, each opening a single child row just below itself when
 * tapped.
 */
package jalbenia.iphringtone;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import jalbenia.iphringtone.fragments.GenralFragment;
import jalbenia.iphringtone.sqLite.SongHelper_llc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the built-in list, and playing a built-in tone.
 */
public class BuiltInListTest extends AppTest {

    @Test
    public void startShowsTwoTabsAndStoresTheTonesOnce() {
        start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GenralFragment);
        assertEquals(46, new SongHelper_llc(activity).getAllSongs().size());

        // A second activity on the same database finds the rows and adds none, so the count stays
        // 46.
        Robolectric.buildActivity(Xavier_MainActivity.class).setup();
        assertEquals(46, new SongHelper_llc(activity).getAllSongs().size());
    }

    @Test
    public void rowsByShowNameOpenOneAtATime() {
        start();
        RecyclerView.Adapter adapter = list().getAdapter();
        assertEquals(46, adapter.getItemCount());
        assertEquals("Apple Ringtone", ((TextView) row(0).findViewById(R.id.header_title)).getText().toString());

        tap(0, R.id.relativeFull);
        assertEquals(47, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(1));

        // With header 0 open, the second header sits at position 2. Opening it closes the first,
        // so the count stays 47, the header moves to position 1 and its child is at position 2.
        tap(2, R.id.relativeFull);
        assertEquals(47, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals("Apple Ringtone New", ((TextView) row(2).findViewById(R.id.txt)).getText().toString());

        // Position 1 is now the open header, so this tap closes it and the list is back to its 46
        // headers.
        tap(1, R.id.relativeFull);
        assertEquals(46, adapter.getItemCount());
    }

    @Test
    public void playStopAndPauseOnLeaving() {
        start();
        tap(0, R.id.btn_play);
        assertTrue(Xavier_MainActivity.mediaPlayer_llc.isPlaying());
        assertEquals(R.raw.apple_iphone, shadowOf(Xavier_MainActivity.mediaPlayer_llc).getSourceResId());
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) row(0).findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.equalizer_view).getVisibility());

        // A second tap on the playing row stops it and puts the play icon back.
        tap(0, R.id.btn_play);
        assertFalse(Xavier_MainActivity.mediaPlayer_llc.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) row(0).findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());

        tap(1, R.id.btn_play);
        assertTrue(Xavier_MainActivity.mediaPlayer_llc.isPlaying());
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
        assertFalse(Xavier_MainActivity.mediaPlayer_llc.isPlaying());
    }
}
