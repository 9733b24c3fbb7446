/*
 * Drives the pack list on MainActivity and checks each change twice: in the visible row and in the
 * settings FileHelper saved, read back with loadCurrentSettings. Switching, editing, deleting and
 * dragging must each persist, so some checks build a second MainActivity to see the saved state.
 * The last test writes its own two-pack settings and clears OneTimeSync to watch the one-time
 * download.
 */
package com.brilelin.adblockerforbrowser.ui.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brilelin.adblockerforbrowser.AppCase;
import com.brilelin.adblockerforbrowser.Configuration;
import com.brilelin.adblockerforbrowser.FileHelper;
import com.brilelin.adblockerforbrowser.MainActivity;
import com.brilelin.adblockerforbrowser.R;
import com.brilelin.adblockerforbrowser.utils.SharedPref;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PacksTest extends AppCase {
    private final Application app = RuntimeEnvironment.getApplication();

    private static RecyclerView packs() {
        // Starts a new MainActivity on each call, which rebuilds the list from the saved settings.
        return startMain().findViewById(R.id.host_entries);
    }

    private static View row(RecyclerView packs, int position) {
        // Only laid-out rows have a holder; others would give null here.
        return packs.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> savedTitles() {
        List<String> titles = new ArrayList<>();
        for (Configuration.Item item : FileHelper.loadCurrentSettings(app).hosts.items) titles.add(item.title);
        return titles;
    }

    @Test
    public void firstStartSavesTheTenPacksThatHaveLogos() {
        RecyclerView packs = packs();
        // Ten packs saved in list order, after which the first-start flag reads "false".
        assertEquals(Arrays.asList("Steven Black", "AdAway", "Energized", "Exodus Privacy", "OISD", "Goodbye Ads",
                "1hosts", "d3host", "Phishing Army", "spam404"), savedTitles());
        assertEquals(10, packs.getAdapter().getItemCount());
        assertEquals("false", new SharedPref(app).getIsFirst());
    }

    @Test
    public void switchStateIsSavedForTheNextStart() {
        SwitchMaterial first = row(packs(), 0).findViewById(R.id.switchMaterial);
        assertTrue(first.isChecked());
        first.performClick();
        // Unchecking the first switch saves state 2 for that pack.
        assertEquals(2, FileHelper.loadCurrentSettings(app).hosts.items.get(0).state);
        // A second MainActivity shows the switch off, so the state came from the saved file, not
        // the old view.
        assertFalse(row(packs(), 0).<SwitchMaterial>findViewById(R.id.switchMaterial).isChecked());
    }

    private static AlertDialog edit(RecyclerView packs, int position, String title) {
        row(packs, position).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Typed before a button is pressed, so each button shows whether it keeps the title.
        dialog.<EditText>findViewById(R.id.edit_title).setText(title);
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editorSavesDeletesOrCancels() {
        RecyclerView packs = packs();
        AlertDialog dialog = edit(packs, 1, "Renamed");
        // Spinner position 1 is saved as state 2, so positions and stored states are not the same
        // numbers.
        dialog.<Spinner>findViewById(R.id.edit_state).setSelection(1);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, FileHelper.loadCurrentSettings(app).hosts.items.get(1).state);
        assertEquals("Renamed", savedTitles().get(1));
        assertEquals("Renamed", row(packs, 1).<TextView>findViewById(R.id.item_title).getText().toString());

        // Negative discards the typed title: the saved one stays "Renamed".
        press(edit(packs, 1, "Ignored"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Renamed", savedTitles().get(1));

        // Neutral deletes the pack: nine remain in MainActivity.config and Energized, formerly
        // third, moves to index 1.
        press(edit(packs, 1, "Ignored"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(9, MainActivity.config.hosts.items.size());
        assertEquals("Energized", savedTitles().get(1));
    }

    @Test
    public void draggedRowTakesItsNewPlaceAndTheOrderIsSaved() throws Exception {
        RecyclerView packs = packs();
        // The helper keeps its callback in a private field; the helper is the list's first item
        // decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(packs.getItemDecorationAt(0))).onMove(packs,
                packs.findViewHolderForAdapterPosition(0), packs.findViewHolderForAdapterPosition(1));
        // Moving row 0 onto row 1 swaps the first two saved titles.
        assertEquals(Arrays.asList("AdAway", "Steven Black"), savedTitles().subList(0, 2));
    }

    @Test
    public void firstStartFetchesEveryPack() throws Exception {
        Configuration config = new Configuration();
        config.hosts.items.add(item(serve("/on", "0.0.0.0 ads.example\n"), 0));
        config.hosts.items.add(item(serve("/off", "tracker.example\n"), 2));
        FileHelper.writeSettings(app, config);
        SharedPref sharedPref = new SharedPref(app);
        sharedPref.saveIsFirst("false");
        // With isFirst "false" and no OneTimeSync, starting MainActivity runs the one-time fetch
        // for these two packs.
        sharedPref.SaveKeyValue("OneTimeSync", null);

        startMain();
        // OneTimeSync turning non-null is taken as the end of the fetch before the files are read.
        idleUntil(() -> sharedPref.getOneTimeSync() != null);
        // The pack's file holds the served body exactly.
        assertEquals("0.0.0.0 ads.example\n", new String(Files.readAllBytes(FileHelper.getItemFile(app, config.hosts.items.get(0)).toPath())));
        // The state-2 pack is downloaded too: the fetch covers every pack whatever its state.
        assertTrue(FileHelper.getItemFile(app, config.hosts.items.get(1)).exists());
    }
}
