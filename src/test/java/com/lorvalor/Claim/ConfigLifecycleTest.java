/*
 * Writes a config.yml into the run folder before starting, then checks the plug-in's log, replies
 * and the file afterwards. An old-format file is updated in place and works. A broken one silences
 * alice's commands while resetconfig restores the default for the console or a claim.admin player.
 * Flags that are unknown or not state flags are left out with a warning.
 */
package com.lorvalor.Claim;

import static com.lorvalor.Claim.Host.told;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLifecycleTest {

    @TempDir
    Path dir;

    private static final List<String> INVALID = List.of("[RegionClaim] Invalid config.yml, plugin will disable to prevent crashing!",
            "[RegionClaim] See the header of the config.yml about fixing the problem.");
    private static final List<String> RESET = List.of("[RegionClaim] Your config file has been reset to default",
            "[RegionClaim] Please reload/restart the server for the new config to be loaded in.");

    /**
     * The path is relative to the working folder, so the tests run from the project root.
     */
    private static String resource(String name) throws Exception {
        return Files.readString(Path.of("src/main/resources", name));
    }

    private void writeConfig(String content) throws Exception {
        // The temp folder starts empty, so plugins/RegionClaim must be created before writing.
        Files.createDirectories(Host.config(dir).getParent());
        Files.writeString(Host.config(dir), content);
    }

    @Test
    void oldConfigIsUpdatedOnStartAndWorks() throws Exception {
        writeConfig(resource("old-config.yml"));
        String out = Host.run(dir, "bob /claim help", "alice op", "claim alice home 0 0 5 5", "alice /claim invite home bob");

        assertTrue(out.contains("[INFO] [RegionClaim] Old configuration detected, trying to update automatically..."), out);
        assertTrue(out.contains("[INFO] [RegionClaim] Update succesful, your config now functions!"), out);
        assertTrue(out.contains("[INFO] Config has been succesfully loaded"), out);
        // A successful update leaves none of the console replies that a broken config gives.
        assertEquals(List.of(), told(out, "console"));
        assertTrue(Files.readString(Host.config(dir)).contains("plugin-prefix: \"§7<<§3RegionClaim§7>>§r \""));
        assertEquals("Successfully added bob to region 'home'!", told(out, "alice").get(1));
        assertTrue(Host.region("alice", "home").getMembers().contains(Host.uuid("bob")));
    }

    @Test
    void invalidConfigIsReportedAndOnlyResetconfigRuns() throws Exception {
        String valid = resource("config.yml");
        // One copy renames a required key and one gives amount a word instead of a number. Both
        // are reported as a missing or invalid key, not as an old config.
        for (String broken : List.of(valid.replace("   no-permission:", "   no-permisson:"), valid.replace("amount: 3", "amount: three"))) {
            writeConfig(broken);
            String out = Host.run(dir, "alice /claim help", "alice /claim setpos", "console /claim resetconfig");

            assertTrue(out.contains("[WARNING] [RegionClaim] Missing or invalid datatype key"), out);
            assertFalse(out.contains("Old configuration detected"), out);
            // alice's help and setpos get no reply at all while the config is invalid.
            assertEquals(List.of(), told(out, "alice"));
            assertEquals(INVALID, told(out, "console").subList(0, 2));
            assertEquals(RESET, told(out, "console").subList(2, 4));
            // After resetconfig the file equals the default byte for byte; the next iteration
            // overwrites it again.
            assertEquals(valid, Files.readString(Host.config(dir)));
        }
    }

    @Test
    void resetconfigNeedsClaimAdmin() throws Exception {
        // amount 4 keeps the config valid, so only the permission decides the outcome.
        String changed = resource("config.yml").replace("amount: 3", "amount: 4");
        writeConfig(changed);
        assertEquals(List.of("You don't have permission to do that!"), told(Host.run(dir, "alice /claim resetconfig"), "alice"));
        assertEquals(changed, Files.readString(Host.config(dir)));

        for (String admin : List.of("alice op", "alice perm claim.admin")) {
            // The file is rewritten each time because the previous iteration reset it.
            writeConfig(changed);
            assertEquals(RESET, told(Host.run(dir, admin, "alice /claim resetconfig"), "alice"));
            assertEquals(resource("config.yml"), Files.readString(Host.config(dir)));
        }
    }

    @Test
    void unknownOrNonStateFlagIsLoggedAndLeftOut() throws Exception {
        // Two entries go before the first "- tnt", at the same indentation: a name WorldGuard
        // lacks, and greeting, which is registered but as a text flag.
        writeConfig(resource("config.yml").replaceFirst("- tnt", "- nosuchflag\n       - greeting\n       - tnt"));
        String out = Host.run(dir, "claim alice home 0 0 5 5");

        assertTrue(out.contains("[WARNING] [RegionClaim] Flag 'nosuchflag' for minimum.deny-flags doesn't exist and is thus not loaded in."), out);
        assertTrue(out.contains("[WARNING] [RegionClaim] Flag 'greeting' for minimum.deny-flags"), out);
        // Only pvp and tnt remain on the region.
        assertEquals(2, Host.region("alice", "home").getFlags().size());
    }
}
