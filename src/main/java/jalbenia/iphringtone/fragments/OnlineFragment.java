/*
 * Lists remote ringtones by file name and lets the user filter them with a search box. When the
 * device is online, onCreateView starts a background fetch that posts to the configured server
 * and, on success, stores the returned list, url and cache value in the default shared
 * preferences. When offline, it builds the list straight from whatever list was stored earlier.
 * Either way settabdata reads the "list" preference, so the list shown is the last successful
 * fetch or empty. Pausing the tab pauses the shared player.
 */
package jalbenia.iphringtone.fragments;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalbenia.iphringtone.R;
import jalbenia.iphringtone.Xavier_MainActivity;
import jalbenia.iphringtone.adapter.Item;
import jalbenia.iphringtone.adapter.OnlineRecyclerView;
import jalbenia.iphringtone.utils.Const;
import jalbenia.iphringtone.utils.HttpServiceHandler;
import jalbenia.iphringtone.utils.SeparatorDecoration;

public class OnlineFragment extends Fragment {


    public RecyclerView recyclerview;
    /**
     * Static, so every instance shares it: each onCreateView replaces it with the bar from its own
     * layout.
     */
    public static ProgressBar progressBar;
    public OnlineRecyclerView recycleAdapterRegular;
    TextView emptyTxt;
    SharedPreferences sharedpreferences;
    JSONArray jsonArray;
    SearchView searchView;
    /**
     * Default endpoint; a "server" preference, when present, is used instead in the fetch.
     */
    String DataCallingURL = "https://www.ringtones.example/Audio/zCode/Get.php";
    public OnlineFragment() {

    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.online_list_view, container, false);
        // Without this the fragment's onCreateOptionsMenu is not called, so no search box appears.
        setHasOptionsMenu(true);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        recyclerview = view.findViewById(R.id.recyclerView);
        emptyTxt = view.findViewById(R.id.emptyTxt);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // When online, the fetch's onPostExecute calls settabdata once it finishes, whether or not
        // the fetch stored anything. When offline, the stored list is shown at once.
        if (Const.isOnline(getContext())) {
            new GetData().execute();
        } else {
            settabdata();
        }

        recyclerview.addItemDecoration(new SeparatorDecoration(Color.LTGRAY, 1f));
        return view;
    }

    @SuppressLint("ResourceType")
    public void open() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder.setMessage(getResources().getString(R.string.error_msg));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        Xavier_MainActivity.mediaPlayer_llc.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays null until settabdata has built an adapter, for example while the first fetch is
        // still running.
        if (recycleAdapterRegular != null) {
            recycleAdapterRegular.refresh();
        }
        if (searchView != null) {
            // Collapses the search box when the tab returns, so it comes back closed.
            searchView.onActionViewCollapsed();
        }
    }

    @SuppressLint("WrongConstant")
    public void settabdata() {
        List<Item> data = new ArrayList<>();
        try {
            jsonArray = new JSONArray(sharedpreferences.getString("list", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {

                String fName = jsonArray.getString(i);
                // This strips the extension, e.g. "titanic.mp3" becomes "titanic". A name with no
                // '.' is shown whole.
                String dName = fName.lastIndexOf('.') < 0 ? fName : fName.substring(0,fName.lastIndexOf('.'));
                // The header displays dName, while fName keeps the full name with its extension.
                Item song = new Item(OnlineRecyclerView.HEADER, dName,fName);
                song.invisibleChildren = new ArrayList<>();
                song.invisibleChildren.add(new Item(OnlineRecyclerView.CHILD, dName,fName));
                data.add(song);
            }
            recycleAdapterRegular = new OnlineRecyclerView((Xavier_MainActivity) getActivity(), data);
            recyclerview.setAdapter(recycleAdapterRegular);
            if (data.size() > 0) {
                emptyTxt.setVisibility(View.GONE);
            } else {
                emptyTxt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // A max width of 0 sets no width cap on the expanded search box.
        searchView.setMaxWidth(0);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting consumes the event and does nothing more; filtering happens on each
                // text change instead.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed. The menu restores the search text
                // when the tab comes back, which can be before the fetch has set the adapter.
                if (recycleAdapterRegular != null) {
                    recycleAdapterRegular.getFilter().filter(query);
                }
                return false;
            }
        });
    }

    /**
     * Runs the fetch off the main thread. onPreExecute shows the progress bar, doInBackground
     * posts the request and stores the result, and onPostExecute rebuilds the list from
     * preferences and hides the bar.
     */
    private class GetData extends AsyncTask<Void, Void, Void> {


        String response;

        @SuppressLint("WrongConstant")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            List<NameValuePair> data = new ArrayList<NameValuePair>(2);
            data.add(new BasicNameValuePair("password", "YOUR_PASSWORD"));
            data.add(new BasicNameValuePair("cache", "" + 0));
            HttpServiceHandler serviceHandler = new HttpServiceHandler();

            // Making a request to url and getting response

            // The "server" setting points the fetch elsewhere; DataCallingURL is its default.
            response = serviceHandler.makeServiceCall(sharedpreferences.getString("server", DataCallingURL), HttpServiceHandler.POST, data);


            // A null response skips storing, so the list shown afterwards is the one stored
            // earlier.
            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int success = jsonObj.getInt("success");
                    // Only success == 1 overwrites the stored values. Any other code, or a missing
                    // key (which throws JSONException), leaves them untouched. "list" is stored as
                    // a string holding the JSON array that settabdata parses.
                    if (success == 1) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("url", jsonObj.getString("url"));
                        editor.putString("list", jsonObj.getString("list"));
                        editor.putInt("cache", jsonObj.getInt("cache"));
                        editor.putBoolean(Const.data, false);

                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so settabdata in onPostExecute already sees the new
                        // list.
                        editor.apply();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }


            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns, which is why it can touch
            // views here.
            settabdata();
            progressBar.setVisibility(View.GONE);
        }


    }


}
