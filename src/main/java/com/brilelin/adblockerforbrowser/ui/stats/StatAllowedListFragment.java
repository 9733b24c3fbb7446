/*
 * Lists the requests that StatRecord.allowedRequest returns, or shows an empty-state panel when it
 * returns nothing. onCreateView inflates fragment_list_allowed, finds the RecyclerView and the
 * empty panel, gives the list a linear layout, a default animator and vertical dividers, then
 * calls LoadRecord to fill it through a StatListAdapter.
 */
package com.brilelin.adblockerforbrowser.ui.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilelin.adblockerforbrowser.MainActivity;
import com.brilelin.adblockerforbrowser.R;
import com.brilelin.adblockerforbrowser.database.StatRecord;

import java.util.ArrayList;
import java.util.List;

public class StatAllowedListFragment extends Fragment {

    View myView;
    private RecyclerView recyclerView;
    private StatListAdapter statListAdapter;
    List<StatRecord> statRecords;
    LinearLayout activity_empty;

    public StatAllowedListFragment() {
        // The empty list keeps statRecords non-null until LoadRecord assigns the query result.
        statRecords = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_list_allowed, container, false);
        recyclerView = myView.findViewById(R.id.activity_recyclerview);
        activity_empty = myView.findViewById(R.id.activity_empty);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.mainActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(MainActivity.mainActivity, DividerItemDecoration.VERTICAL));

        // LoadRecord relies on recyclerView and activity_empty, so it runs only after both
        // lookups.
        LoadRecord();

        return myView;
    }


    void LoadRecord() {
        statRecords = StatRecord.allowedRequest();
        if (statRecords.size() > 0) {
            // The cache holds one view per allowed record, so rows scrolled back into view are
            // reused without another bind.
            recyclerView.setItemViewCacheSize(statRecords.size());
            statListAdapter = new StatListAdapter(MainActivity.mainActivity, statRecords);
            recyclerView.setAdapter(statListAdapter);
        } else {
            // An empty result leaves the RecyclerView without an adapter and reveals only the
            // empty panel.
            activity_empty.setVisibility(View.VISIBLE);
        }
    }

}
