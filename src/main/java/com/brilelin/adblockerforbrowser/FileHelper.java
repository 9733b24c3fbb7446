/*
 * Keeps the settings as one JSON file in app-private storage and keeps one local file per pack,
 * named from the pack's location. loadCurrentSettings seeds the defaults on first start and then
 * reads that file. downloadMissing fills in the local copies that are absent, and readHosts turns
 * one copy into host names. A pack is read only after its copy exists, so callers fetch first.
 */
package com.brilelin.adblockerforbrowser;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.brilelin.adblockerforbrowser.utils.SharedPref;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Reads and writes the settings, and keeps the local copies of the packs' hosts files. */
public final class FileHelper {
    private static final String TAG = "FileHelper";
    private static final String SETTINGS = "settings.json";

    private FileHelper() {
    }

    /** The saved settings; on first start the defaults shipped in res/raw are saved first. */
    public static Configuration loadCurrentSettings(Context context) {
        SharedPref sharedPref = new SharedPref(context);
        // A null flag means no start has saved settings yet, so the bundled defaults are copied
        // into the settings file before it is read.
        if (sharedPref.getIsFirst() == null) {
            // writeSettings only logs a failure, so if this write fails the read below throws
            // instead.
            writeSettings(context, read(context.getResources().openRawResource(R.raw.default_settings)));
            sharedPref.saveIsFirst("false");
        }
        try {
            return read(context.openFileInput(SETTINGS));
        } catch (IOException e) {
            // A missing or unreadable settings file becomes an unchecked exception, so callers
            // have no checked error to handle.
            throw new UncheckedIOException(e);
        }
    }

    private static Configuration read(InputStream in) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Configuration.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void writeSettings(Context context, Configuration config) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(SETTINGS, Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            new Gson().toJson(config, writer);
        } catch (IOException e) {
            Log.e(TAG, "Could not save the settings", e);
        }
    }

    /** The local copy of a pack's hosts file, named after its location. */
    public static File getItemFile(Context context, Configuration.Item item) {
        // URL-safe Base64 with NO_WRAP turns any location, including its slashes, into one file
        // name with no path separators or line breaks, so each location always maps to the same
        // file.
        byte[] location = item.location.getBytes(StandardCharsets.UTF_8);
        return new File(context.getFilesDir(), Base64.encodeToString(location, Base64.URL_SAFE | Base64.NO_WRAP));
    }

    /** Fetches each pack's hosts file that has no local copy yet; a failed fetch is logged. */
    public static void downloadMissing(Context context, List<Configuration.Item> items) {
        for (Configuration.Item item : items) {
            File file = getItemFile(context, item);
            if (file.exists()) continue;
            // The download goes to a ".part" file first, so a fetch that fails midway never leaves
            // a file at the final name; the pack still counts as missing and is fetched again next
            // time.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(item.location).openStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // The complete copy replaces the final name only after the whole body has been
                // written.
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                Log.w(TAG, "Could not fetch " + item.location, e);
            }
        }
    }

    /**
     * Adds the hosts of a pack's local copy to hosts. Lines are "address host" or "host"; "#"
     * starts a comment.
     */
    public static void readHosts(Context context, Configuration.Item item, Set<String> hosts) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(getItemFile(context, item)), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf('#');
                String[] words = (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+");
                // An empty or comment-only line trims to "", which splits into one empty word and
                // is skipped.
                if (!words[0].isEmpty()) {
                    hosts.add(words[words.length > 1 ? 1 : 0].toLowerCase(Locale.ROOT));
                }
            }
        }
    }
}
