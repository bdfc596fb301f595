/*
 * Runs the online tab against the local server: the fetched list, its cached copy, streaming,
 * saved copies, search and the error dialog. Each test starts from the list URL in the server
 * preference. A fetch stores the files URL under url and the name list under list, and later
 * openings read these back when offline or when a fetch fails.
 */
package jalbenia.iphringtone;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import jalbenia.iphringtone.fragments.OnlineFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online list against the server stand-in.
 */
public class OnlineListTest extends AppTest {
    SharedPreferences preferences;

    @Before
    public void pointAtServer() throws Exception {
        serve();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The fragment takes the server from this preference, so a test can switch servers by
        // rewriting it before the tab is opened again.
        preferences.edit().putString("server", server).commit();
    }

    private void openOnlineTab() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab 0 is selected first because reselecting tab 1 does nothing. The switch forces a
        // fresh OnlineFragment on every call.
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        settle();
    }

    private OnlineFragment fragment() {
        return (OnlineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.header_title)).getText().toString();
    }

    @Test
    public void fetchShowsAndCachesTheCatalogue() {
        start();
        openOnlineTab();
        // Rows follow the order of the stored list. Titles drop the extension, and README, having
        // none, keeps its whole name.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Alpha Tone", title(0));
        assertEquals("README", title(1));
        assertEquals("beta", title(2));
        // The files URL is the list URL with its /Audio/zCode/Get.php path swapped for /files/.
        assertEquals(server.replace("/Audio/zCode/Get.php", "/files/"), preferences.getString("url", null));
        assertEquals("[\"Alpha Tone.mp3\",\"README\",\"beta.mp3\"]", preferences.getString("list", null));
        assertTrue(preferences.contains("cache"));
    }

    @Test
    public void cachedListShowsWhenTheFetchFailsOrOffline() {
        start();
        openOnlineTab();
        // This server runs with another password, and the three rows of the first fetch are still
        // shown.
        preferences.edit().putString("server", wrongPasswordServer).commit();
        openOnlineTab();
        assertEquals(3, list().getAdapter().getItemCount());

        goOffline();
        openOnlineTab();
        assertEquals(3, list().getAdapter().getItemCount());

        // With the stored list gone while offline, there is nothing left to show, so the list is
        // empty and the empty message appears.
        preferences.edit().remove("list").commit();
        openOnlineTab();
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyTxt).getVisibility());
    }

    @Test
    public void streamPlaysAfterPreparingAndStops() {
        start();
        openOnlineTab();
        row(0).findViewById(R.id.btn_play).performClick();
        // The progress bar shows while the stream prepares. The data source is the files URL plus
        // the name with its space escaped as %20.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(DataSource.toDataSource(preferences.getString("url", null) + "Alpha%20Tone.mp3"),
                shadowOf(Xavier_MainActivity.mediaPlayer_llc).getDataSource());
        // Preparation has no delay, so one settle delivers the prepared callback: playback starts
        // and the bar hides.
        settle();
        assertTrue(Xavier_MainActivity.mediaPlayer_llc.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) row(0).findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());

        tap(0, R.id.btn_play);
        assertFalse(Xavier_MainActivity.mediaPlayer_llc.isPlaying());
    }

    @Test
    public void savedCopyPlaysFirstAndOfflineWithoutOneSaysSo() throws Exception {
        start();
        openOnlineTab();
        // An empty file in the app folder with the row's name counts as a saved copy, and the
        // player then takes its path instead of the URL.
        File copy = new File(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_folder)), "beta.mp3");
        copy.getParentFile().mkdirs();
        copy.createNewFile();
        tap(2, R.id.btn_play);
        assertTrue(Xavier_MainActivity.mediaPlayer_llc.isPlaying());
        assertEquals(DataSource.toDataSource(copy.getPath()), shadowOf(Xavier_MainActivity.mediaPlayer_llc).getDataSource());

        // Row 0 has no saved copy, so offline it cannot play, and the snackbar shows the
        // no-connection text.
        goOffline();
        tap(0, R.id.btn_play);
        assertEquals(activity.getString(R.string.no_connection),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void searchFiltersByFileNameAndResumeShowsAll() throws Exception {
        start();
        openOnlineTab();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        // The match ignores case: ALPHA finds Alpha Tone.mp3.
        search.setQuery("ALPHA", false);
        // Filtering finishes off the main thread, so waitFor polls instead of relying on one
        // settle.
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("Alpha Tone", title(0));
        search.setQuery("", false);
        waitFor(() -> list().getAdapter().getItemCount() == 3);

        // filtered as the search does, but with the search box left empty, which resume keeps
        ((Filterable) list().getAdapter()).getFilter().filter("beta");
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        controller.pause().resume();
        settle();
        assertEquals(3, list().getAdapter().getItemCount());
        // Position 2 is the beta header; opening it adds its child and takes the count from 3 to
        // 4.
        tap(2, R.id.relativeFull);
        assertEquals(4, list().getAdapter().getItemCount());

        // resumed with a header open: it closes, then opens again
        controller.pause().resume();
        settle();
        tap(2, R.id.relativeFull);
        assertEquals(3, list().getAdapter().getItemCount());
        tap(2, R.id.relativeFull);
        assertEquals(4, list().getAdapter().getItemCount());
    }

    @Test
    public void openShowsTheErrorMessage() {
        start();
        openOnlineTab();
        fragment().open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
