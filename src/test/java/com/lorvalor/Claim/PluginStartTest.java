/*
 * Starts in an empty folder: the default config is written identical to the resource and loads,
 * and /claim help reaches alice. The raw output is checked, so the colour codes §3 and §7 still
 * appear.
 */
package com.lorvalor.Claim;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginStartTest {

    @TempDir
    Path dir;

    @Test
    void enablesWithDefaultConfigAndAnswersHelpWithUsage() throws Exception {
        String out = Host.run(dir, "alice /claim help");

        assertTrue(out.contains("[INFO] Config has been succesfully loaded"), out);
        assertFalse(out.contains("Invalid config.yml"), out);
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(Host.config(dir)));
        assertTrue(out.contains("[alice] §3/claim setpos §7- mark a corner"), out);
        assertTrue(out.contains("[alice] §3/claim uninvite <name> <player>"), out);
    }
}
