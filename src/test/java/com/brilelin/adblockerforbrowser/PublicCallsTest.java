/*
 * Calls StatRecord's queries and AppState's popup directly, without the screens that use them,
 * checking the rows each query returns and which callback each popup button fires.
 */
package com.brilelin.adblockerforbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.brilelin.adblockerforbrowser.database.StatRecord;
import com.brilelin.adblockerforbrowser.utils.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PublicCallsTest extends AppCase {
    @Test
    public void statRecordQueries() {
        ScreensTest.save("ads.example", "Blocked");
        ScreensTest.save("ads.example", "Blocked");
        ScreensTest.save("news.example", "Allowed");
        // The lowercase status is counted by none of the queries: getAll sees three of the four
        // rows and allowedRequest only news.example.
        ScreensTest.save("other.example", "allowed");
        assertEquals(3, StatRecord.getAll().size());
        assertEquals(2, StatRecord.blockedRequest().size());
        // The two ads.example rows collapse into one group.
        assertEquals(1, StatRecord.blockedGroupedRequest().size());
        assertEquals("news.example", StatRecord.allowedRequest().get(0).getHost_name());
        assertEquals(1, StatRecord.allowedRequest().size());
        assertEquals(2, StatRecord.getHostRecord("ads.example").size());
        // A bare prefix finds nothing; the host must match whole.
        assertTrue(StatRecord.getHostRecord("news").isEmpty());

        StatRecord.DeleteData();
        assertTrue(StatRecord.getAll().isEmpty());
    }

    @Test
    public void popupButtonsCloseItAndCallBack() {
        Activity activity = startMain();
        List<String> calls = new ArrayList<>();
        AppState.OnPopupResult callback = new AppState.OnPopupResult() {
            @Override
            public void onPositive() {
                calls.add("positive");
            }

            @Override
            public void onNegative() {
                calls.add("negative");
            }
        };
        // The tenth argument is false here; in the second call true hides the Positive button.
        AppState.getInstance().PopupDialog(activity, activity.getLayoutInflater(), "Title", "Message", "Yes", "No", null, Color.RED, 0, false, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.Positive).performClick();
        // Pressing Positive closes the dialog besides calling onPositive.
        assertFalse(dialog.isShowing());

        AppState.getInstance().PopupDialog(activity, activity.getLayoutInflater(), "Title", "Message", "Yes", "No", null, Color.RED, 0, true, callback);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.Positive).getVisibility());
        dialog.findViewById(R.id.Negative).performClick();
        // One entry per click in click order, so each button called its own callback once.
        assertEquals("[positive, negative]", calls.toString());
    }
}
