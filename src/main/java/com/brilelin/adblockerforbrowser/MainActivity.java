/*
 * Hosts the three screens under a bottom navigation and the button that starts or stops the VPN.
 * onCreate loads the settings into the static config, which the screens edit and save, and
 * publishes itself in mainActivity. Starting the VPN needs the user's consent: the button asks for
 * it, and the result arrives in onActivityResult, which sends the START command. editItem is the
 * shared dialog that the screens use to change or delete a pack.
 */
package com.brilelin.adblockerforbrowser;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brilelin.adblockerforbrowser.ui.faq.FaqFragment;
import com.brilelin.adblockerforbrowser.ui.packs.PacksFragment;
import com.brilelin.adblockerforbrowser.ui.stats.StatFragment;
import com.brilelin.adblockerforbrowser.utils.SharedPref;
import com.brilelin.adblockerforbrowser.vpn.AdVpnService;
import com.brilelin.adblockerforbrowser.vpn.Command;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/** Shows the packs, statistics and FAQ screens, with a control that starts and stops the VPN. */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that links the consent screen to its result in onActivityResult.
     */
    private static final int REQUEST_VPN = 1;

    /** The running activity, for screens that need a context before they are attached. */
    public static MainActivity mainActivity;
    /** The settings read at start; screens change them in place and save them with FileHelper. */
    public static Configuration config;

    private Button vpnToggle;

    public interface ItemChangedListener {
        /** Gets the edited item, or null when it was deleted. */
        void onItemChanged(Configuration.Item item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before anything else, because screens and adapters read these statics as soon
        // as they are created.
        mainActivity = this;
        config = FileHelper.loadCurrentSettings(this);
        setContentView(R.layout.activity_main);

        SharedPref sharedPref = new SharedPref(this);
        // The packs' files are fetched once per install, on a background thread, so the first
        // screen does not wait for the network.
        if (sharedPref.getOneTimeSync() == null) {
            // A copy of the list, so the thread iterates a fixed list even if a screen edits the
            // settings list meanwhile.
            ArrayList<Configuration.Item> items = new ArrayList<>(config.hosts.items);
            new Thread(() -> {
                FileHelper.downloadMissing(getApplicationContext(), items);
                // The flag is saved even when some fetches failed; the VPN service fetches any
                // copy that is still missing when it starts.
                sharedPref.saveOneTimeSync("done");
            }).start();
        }

        vpnToggle = findViewById(R.id.vpn_toggle);
        vpnToggle.setOnClickListener(v -> {
            // A running VPN is stopped at once; the label is updated right away instead of waiting
            // for onResume.
            if (AdVpnService.isRunning()) {
                startService(AdVpnService.getIntent(this, Command.STOP));
                showVpnState(false);
                return;
            }
            // prepare returns null when consent was already given, so the result step is run
            // directly as if the consent screen had returned OK.
            Intent consent = VpnService.prepare(this);
            if (consent != null) {
                startActivityForResult(consent, REQUEST_VPN);
            } else {
                onActivityResult(REQUEST_VPN, RESULT_OK, null);
            }
        });

        BottomNavigationView navigation = findViewById(R.id.nav_view);
        navigation.setOnNavigationItemSelectedListener(item -> {
            showScreen(item.getItemId());
            return true;
        });
        // When the activity is recreated, the fragment manager brings back the screen that was
        // shown, so a new one is added only on a fresh start.
        if (savedInstanceState == null) {
            showScreen(R.id.navigation_packs);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showVpnState(AdVpnService.isRunning());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused consent leaves the VPN off and the button unchanged.
        if (requestCode == REQUEST_VPN && resultCode == RESULT_OK) {
            startService(AdVpnService.getIntent(this, Command.START));
            showVpnState(true);
        }
    }

    private void showVpnState(boolean running) {
        vpnToggle.setText(running ? R.string.vpn_stop : R.string.vpn_start);
    }

    private void showScreen(int itemId) {
        Fragment screen;
        if (itemId == R.id.navigation_stats) {
            screen = new StatFragment();
        } else if (itemId == R.id.navigation_faq) {
            screen = new FaqFragment();
        } else {
            screen = new PacksFragment();
        }
        // replace drops the current screen, so each tab press builds a fresh fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen).commit();
    }

    /**
     * Edits a pack in a dialog. With stateChoices 2 the state is on (0) or off (2), else one of the
     * three item_states. Save hands the changed item to the callback, Delete hands it null, and
     * Cancel leaves the item as it was.
     */
    public void editItem(int stateChoices, Configuration.Item item, ItemChangedListener callback) {
        View view = getLayoutInflater().inflate(R.layout.dialog_item, null);
        EditText title = view.findViewById(R.id.edit_title);
        EditText location = view.findViewById(R.id.edit_location);
        Spinner state = view.findViewById(R.id.edit_state);
        // The simple on/off choice is used only when stateChoices is exactly 2; any other value
        // shows all three states.
        boolean onOff = stateChoices == 2;
        title.setText(item.title);
        location.setText(item.location);
        state.setAdapter(ArrayAdapter.createFromResource(this, onOff ? R.array.item_on_off : R.array.item_states,
                android.R.layout.simple_spinner_dropdown_item));
        // In on/off mode only state 0 selects "on"; states 1 and 2 both select position 1, "off".
        state.setSelection(onOff ? (item.state == 0 ? 0 : 1) : item.state);

        new AlertDialog.Builder(this)
                .setTitle(R.string.edit_item)
                .setView(view)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    item.title = title.getText().toString();
                    item.location = location.getText().toString();
                    // On/off positions 0 and 1 stand for states 0 and 2.
                    item.state = onOff ? state.getSelectedItemPosition() * 2 : state.getSelectedItemPosition();
                    callback.onItemChanged(item);
                })
                .setNeutralButton(R.string.delete, (dialog, which) -> callback.onItemChanged(null))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
