/*
 * Shows the songs of one stored category as an expandable list. setIndex turns a zero-based tab
 * index into a category number, onCreateView builds the adapter from that category's database
 * rows, and onPause and onResume pause the shared player and reset the adapter's shared ringtone
 * value. setIndex must run before onCreateView, because the query reads the category field at that
 * point.
 */
package jalbenia.iphringtone.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jalbenia.iphringtone.R;
import jalbenia.iphringtone.Xavier_MainActivity;
import jalbenia.iphringtone.adapter.llc_ExpandableRecyclerView;
import jalbenia.iphringtone.sqLite.SongHelper_llc;
import jalbenia.iphringtone.utils.SeparatorDecoration;

public class GenralFragment extends Fragment {

    List<String> listDataHeader;
    public RecyclerView recyclerview;
    public llc_ExpandableRecyclerView recycleAdapterRegular;
    int category = 0;
    SongHelper_llc songHelper;

    public GenralFragment() {
        // Required empty public constructor
    }

    /**
     * Categories are stored one higher than the index passed in. Index 0 selects rows whose
     * category is "1", which is the value insertSongs writes for every built-in song.
     */
    public void setIndex(int indexForCategory) {
        category = indexForCategory + 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recycler_list_view, container, false);

        recyclerview = view.findViewById(R.id.recyclerView);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // This must run before setAdapter because it is what creates recycleAdapterRegular; if the
        // order were swapped, the list would get a null adapter.
        getListRecycleData();
        recyclerview.setAdapter(recycleAdapterRegular);
        recyclerview.addItemDecoration(new SeparatorDecoration(Color.LTGRAY, 1f));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Xavier_MainActivity.mediaPlayer_llc.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the static ringtone field shared by every llc_ExpandableRecyclerView, then
        // redraws the rows against the cleared value.
        llc_ExpandableRecyclerView.ringtone = "";
        recycleAdapterRegular.notifyDataSetChanged();
        Log.d("Log", "" + category);
    }

    private void getListRecycleData() {
        songHelper = new SongHelper_llc(getContext());
        // The category goes in as text because the column is TEXT and the query binds string
        // arguments.
        listDataHeader = songHelper.getShowNameByCat(category + "");
        recycleAdapterRegular = new llc_ExpandableRecyclerView((Xavier_MainActivity) getActivity(), songHelper.getItemByCat(category + ""));
    }
}
