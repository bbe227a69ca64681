/*
 * Downloads a TSV from a published Google Sheets spreadsheet, or from the URL in the
 * counterbanconote.sheetUrl system property, and fills shared static state that the client reads
 * once isLoaded turns true. Row one's first cell gives the required version and its other cells
 * the column prefixes. Each later row's first cell, if non-empty, is added as a lowercased allowed
 * player name, and it is also used as an item key mapped to the row's remaining cells. All writes
 * happen on the background thread started by loadItemValues.
 */
package me.mrl.manager;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.mrl.CounterBanconote;

import org.apache.commons.io.IOUtils;

public class Version {
    private static final Map<String, String[]> ITEM_VALUES = new HashMap<>();
    private static String[] COLUMN_PREFIXES = new String[0];
    private static String latestVersion = null;
    private static final Set<String> ALLOWED_PLAYERS = new HashSet<>();

    private static final String GOOGLE_SHEETS_URL =
            "https://docs.google.com/spreadsheets/d/e/SHEET_ID_PLACEHOLDER/pub?gid=0&single=true&output=tsv";

    /**
     * Set true after either a successful parse or an IOException, so callers waiting on it stop in
     * both cases; a null latestVersion tells the failure apart.
     */
    private static boolean isLoaded = false;

    public static void loadItemValues() {
        new Thread(() -> {
            try {
                CounterBanconote.LOGGER.info("Downloading item values from Google Sheets...");

                String tsv = IOUtils.toString(new URL(System.getProperty("counterbanconote.sheetUrl", GOOGLE_SHEETS_URL)), StandardCharsets.UTF_8);
                CounterBanconote.LOGGER.info("Received TSV data:\n{}", tsv);

                String[] lines = tsv.split("\n");

                if (lines.length > 0) {
                    // First row: version cell followed by the column prefixes
                    String[] firstCell = lines[0].split("\t");
                    if (firstCell.length > 0) {
                        String versionCell = firstCell[0].trim();
                        if (versionCell.startsWith("V=")) {
                            // A cell 'V=1.0.7' yields '1.0.7'; a cell without the prefix is used
                            // whole.
                            latestVersion = versionCell.substring(2);
                        } else {
                            latestVersion = versionCell;
                        }
                        CounterBanconote.LOGGER.info("Latest mod version from sheet: {}", latestVersion);
                    }

                    // One fewer prefix than header cells, since the first cell holds the version.
                    COLUMN_PREFIXES = new String[firstCell.length - 1];
                    for (int i = 1; i < firstCell.length; i++) {
                        // trim also drops a trailing carriage return when rows end in \r\n,
                        // because split only cuts at \n.
                        COLUMN_PREFIXES[i - 1] = firstCell[i].trim();
                    }

                    ALLOWED_PLAYERS.clear();
                    for (int i = 1; i < lines.length; i++) {
                        String[] parts = lines[i].split("\t");
                        if (parts.length > 0) {
                            String playerName = parts[0].trim();
                            if (!playerName.isEmpty()) {
                                // Stored lowercased so isPlayerAllowed can compare without regard
                                // to case.
                                ALLOWED_PLAYERS.add(playerName.toLowerCase());
                                CounterBanconote.LOGGER.info("Allowed player: {}", playerName);
                            }
                        }
                    }
                    CounterBanconote.LOGGER.info("Loaded {} allowed players", ALLOWED_PLAYERS.size());
                }

                for (int i = 1; i < lines.length; i++) {
                    String line = lines[i];
                    String[] parts = line.split("\t");

                    if (parts.length >= 1) {
                        String itemName = parts[0].trim();
                        String[] values = new String[parts.length - 1];
                        for (int j = 1; j < parts.length; j++) {
                            values[j - 1] = parts[j].trim();
                        }
                        // A later row with the same first cell replaces the earlier entry.
                        ITEM_VALUES.put(itemName, values);
                    }
                }

                CounterBanconote.LOGGER.info("Loaded {} item values", ITEM_VALUES.size());
                isLoaded = true;

            } catch (IOException e) {
                CounterBanconote.LOGGER.error("Failed to load item values", e);
                isLoaded = true;
            }
        }).start();
    }

    public static String getLatestVersion() {
        return latestVersion;
    }

    public static boolean isLoaded() {
        return isLoaded;
    }

    public static boolean isPlayerAllowed(String playerName) {
        // Lowercasing the argument matches the lowercased stored names; a null name throws here.
        return ALLOWED_PLAYERS.contains(playerName.toLowerCase());
    }
}
