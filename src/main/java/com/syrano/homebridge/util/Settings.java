/*
 * Keeps config.cfg in memory as ordered section maps, loaded lazily on first access. Getters and
 * putObject load first, store writes the maps back, and reset reloads from the copied default.
 * Every public method is synchronized, so load and the maps are used by one thread at a time.
 */
package com.syrano.homebridge.util;

import com.syrano.homebridge.constants.ContextConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The config.cfg in DATA_PATH, read by section and key: "[Section]" headers and "key=value" lines.
 * Other lines are kept as they are and written back by store. reset copies config-def.cfg over it.
 */
public enum Settings {
    INSTANCE;

    private static final Logger LOGGER = LoggerFactory.getLogger(Settings.class);

    /**
     * Maps each section name to an ordered key/value map, and the name "" holds the lines before
     * the first header. Insertion order is kept, so store writes lines back in file order.
     */
    private Map<String, Map<String, String>> sections = new LinkedHashMap<>();
    // false until the file has been read; the application copies it in at start on a background thread
    private boolean loaded;

    /**
     * A missing key parses as false.
     */
    public synchronized boolean getBoolean(String section, String key) {
        return Boolean.parseBoolean(get(section, key));
    }

    /**
     * A missing key gives 0, and a non-numeric value makes parseInt throw NumberFormatException.
     */
    public synchronized int getInt(String section, String key) {
        String value = get(section, key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public synchronized String getString(String section, String key) {
        return get(section, key);
    }

    public synchronized void putObject(String section, String key, Object value) {
        load();
        Map<String, String> entries = sections.get(section);
        if (entries == null) {
            entries = new LinkedHashMap<>();
            sections.put(section, entries);
        }
        // Replacing an existing key keeps its place in the file order.
        entries.put(key, String.valueOf(value));
    }

    public synchronized void store() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            if (!section.getKey().isEmpty()) {
                lines.add("[" + section.getKey() + "]");
            }
            for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                // A null value marks a kept line. Its key is the line, then "\n", then a position,
                // so cutting at the last "\n" gives the line back; for example, the key "#
                // note\n3" writes "# note".
                lines.add(entry.getValue() == null ? entry.getKey().substring(0, entry.getKey().lastIndexOf('\n')) : entry.getKey() + "=" + entry.getValue());
            }
        }
        try {
            FileUtils.writeLines(configFile("config.cfg"), "UTF-8", lines, "\n");
        } catch (IOException e) {
            LOGGER.error("Cannot store settings: " + e.getMessage());
        }
    }

    public synchronized void reset() {
        try {
            FileUtils.copyFile(configFile("config-def.cfg"), configFile("config.cfg"));
        } catch (IOException e) {
            LOGGER.error("Cannot reset settings: " + e.getMessage());
        }
        // Clearing loaded and the maps makes load read the copied default instead of merging the
        // old values over it.
        loaded = false;
        sections = new LinkedHashMap<>();
        load();
    }

    private String get(String section, String key) {
        load();
        Map<String, String> entries = sections.get(section);
        return entries == null ? null : entries.get(key);
    }

    private void load() {
        File file = configFile("config.cfg");
        // If config.cfg is missing, loaded stays false. The next access then tries again, and
        // values put in the meantime stay only in memory.
        if (loaded || !file.exists()) {
            return;
        }
        Map<String, Map<String, String>> read = new LinkedHashMap<>();
        Map<String, String> entries = new LinkedHashMap<>();
        read.put("", entries);
        try {
            for (String line : FileUtils.readLines(file, "UTF-8")) {
                String trimmed = line.trim();
                int eq = trimmed.indexOf('=');
                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    entries = new LinkedHashMap<>();
                    read.put(trimmed.substring(1, trimmed.length() - 1).trim(), entries);
                } else if (eq > 0 && !trimmed.startsWith("#") && !trimmed.startsWith(";")) {
                    entries.put(trimmed.substring(0, eq).trim(), trimmed.substring(eq + 1).trim());
                } else {
                    // comments and blank lines: the line itself plus its position as key, no value
                    entries.put(line + "\n" + entries.size(), null);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Cannot read settings: " + e.getMessage());
            return;
        }
        // Values put before a successful load are merged over the file's values, so a putObject
        // made while the file was missing survives the first read.
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            Map<String, String> target = read.get(section.getKey());
            if (target == null) {
                target = new LinkedHashMap<>();
                read.put(section.getKey(), target);
            }
            target.putAll(section.getValue());
        }
        sections = read;
        loaded = true;
    }

    private static File configFile(String name) {
        return new File(ContextConstants.DATA_PATH, name);
    }
}
