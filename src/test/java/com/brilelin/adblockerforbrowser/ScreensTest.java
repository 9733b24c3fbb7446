/*
 * Saves StatRecord rows, opens MainActivity on the statistics or FAQ screen and reads what the
 * lists show. The statistics tabs live in a ViewPager whose pages are child fragments of
 * StatFragment, so each page is found by type after its tab is selected and the main looper has
 * run.
 */
package com.brilelin.adblockerforbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilelin.adblockerforbrowser.database.StatRecord;
import com.brilelin.adblockerforbrowser.ui.stats.StatAllListFragment;
import com.brilelin.adblockerforbrowser.ui.stats.StatAllowedListFragment;
import com.brilelin.adblockerforbrowser.ui.stats.StatBlockedListFragment;
import com.brilelin.adblockerforbrowser.ui.stats.StatFragment;
import com.google.android.material.tabs.TabLayout;

import org.joda.time.DateTime;
import org.junit.Test;

public class ScreensTest extends AppCase {
    /**
     * Dated two minutes back, so the date column renders an age starting "2m, " as checked below.
     */
    static void save(String host, String status) {
        StatRecord record = new StatRecord();
        record.setHost_name(host);
        record.setHost_status(status);
        record.setRequest_size("40");
        record.setRequest_date(DateTime.now().minusMinutes(2).toString());
        record.save();
    }

    /** The list of the statistics tab at position tab. */
    private static View page(MainActivity main, int tab, Class<? extends Fragment> type) {
        main.<ViewPager>findViewById(R.id.view_pager).setCurrentItem(tab);
        // Lets the pager create and attach the selected page before its fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the static StatFragment.statFragment, so the statistics screen must be the one
        // showing.
        for (Fragment fragment : StatFragment.statFragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type);
    }

    private static String row(View page, int id) {
        RecyclerView list = page.findViewById(R.id.activity_recyclerview);
        // Reads the first laid-out row, the top entry of the list.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsTabsListTheSavedQueriesOrShowEmpty() {
        save("ads.example", "Blocked");
        save("ads.example", "Blocked");
        save("news.example", "Blocked");
        MainActivity main = show(startMain(), R.id.navigation_stats);
        TabLayout tabs = main.findViewById(R.id.activity_tabs);
        assertEquals("All Allowed Blocked", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        View all = page(main, 0, StatAllListFragment.class);
        // Three Blocked rows over two hosts give two entries on All: one row per host.
        assertEquals(2, ((RecyclerView) all.findViewById(R.id.activity_recyclerview)).getAdapter().getItemCount());
        View allowed = page(main, 1, StatAllowedListFragment.class);
        // No row is Allowed, so the page shows its empty view instead.
        assertEquals(View.VISIBLE, allowed.findViewById(R.id.activity_empty).getVisibility());
        View blocked = page(main, 2, StatBlockedListFragment.class);
        assertEquals("ads.example", row(blocked, R.id.activity_name));
        // The counter is the host's row count: two saves of ads.example.
        assertEquals("2", row(blocked, R.id.activity_counter));
        assertTrue(row(blocked, R.id.activity_date).startsWith("2m, "));

        show(main, R.id.navigation_packs);
        // Switching screens leaves a single fragment in the activity's manager.
        assertEquals("the pages leave with the statistics screen", 1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void faqQuestionExpandsToItsAnswer() {
        MainActivity main = show(startMain(), R.id.navigation_faq);
        ExpandableListView faq = main.findViewById(R.id.ExpandableListView);
        // Groups start collapsed, so the question is the only row.
        assertEquals(1, faq.getChildCount());
        assertEquals("What Is Ad blocker?", ((TextView) faq.getChildAt(0)).getText().toString());

        faq.performItemClick(faq.getChildAt(0), 0, 0);
        // Runs the looper so the expanded answer row is laid out before it is read at index 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(faq.isGroupExpanded(0));
        assertTrue(((TextView) faq.getChildAt(1)).getText().toString().startsWith("It helps block annoying pop-ups."));
    }
}
