/*
 * Drives /claim through Host.run and checks each player's replies and the WorldGuard regions left
 * behind. A "claim <player> <name> x1 z1 x2 z2" line expands to a teleport and a setpos at each
 * corner, then /claim create. told drops the corner messages, so only the create reply remains.
 * Host.region and Host.uuid read the server of the latest run, so they are called after it.
 */
package com.lorvalor.Claim;

import static com.lorvalor.Claim.Host.flag;
import static com.lorvalor.Claim.Host.told;
import static org.junit.jupiter.api.Assertions.*;

import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClaimJobsTest {

    /**
     * JUnit gives each test a new empty folder, so each test starts from the default config.
     */
    @TempDir
    Path dir;

    private static final String NO_PERMISSION = "You don't have permission to do that!";

    @Test
    void setposAlternatesBetweenTheTwoCorners() throws Exception {
        // Lines without the green corner text pass through the replaceAll unchanged, so the output
        // must be exactly two leading lines and then the three replies. setpos alternates even
        // though alice never moves.
        String out = Host.run(dir, "alice /claim setpos", "alice /claim setpos", "alice /claim setpos");
        assertEquals(List.of("First corner set!", "Second corner set!", "First corner set!"),
                out.lines().map(line -> line.replaceAll(".*§a(.*corner set!).*", "$1")).skip(2).toList());
    }

    @Test
    void createMakesAnOwnedRegionWithTheClassFlags() throws Exception {
        String out = Host.run(dir, "claim alice home 0 0 5 7");
        assertEquals(List.of("Region 'home' has been claimed!"), told(out, "alice"));

        ProtectedRegion region = Host.region("alice", "home");
        assertEquals(Host.uuid("alice") + "+home", region.getId());
        // The height spans 0 to 256 whatever y the corners were set at.
        assertEquals("BlockVector3[x=0, y=0, z=0] BlockVector3[x=5, y=256, z=7]",
                region.getMinimumPoint() + " " + region.getMaximumPoint());
        assertTrue(region.getOwners().contains(Host.uuid("alice")));
        // The priority and both deny flags match a player with default permissions, the same class
        // as min in permissionClassesSetTheLimits.
        assertEquals(2, region.getPriority());
        assertEquals(Map.of(flag("pvp"), State.DENY, flag("tnt"), State.DENY), region.getFlags());
    }

    @Test
    void createRefusals() throws Exception {
        // alice's creates fail in turn on the missing name, the first and then the second missing
        // corner, and four names outside the name rule: a capital, the digit 0, 21 characters and
        // a space. Next comes the width once the second corner is at (30, 30), then the overlap of
        // 0..3 with bob's 0..5.
        String out = Host.run(dir, "claim bob base 0 0 5 5", "alice /claim create", "alice /claim create a", "alice /claim setpos",
                "alice /claim create a", "alice tp 30 64 30", "alice /claim setpos", "alice /claim create Home",
                "alice /claim create home0", "alice /claim create abcdefghijklmnopqrstu", "alice /claim create my home",
                "alice /claim create a", "claim alice a 0 0 3 3",
                "claim carl home 50 50 55 55", "claim carl more 60 60 65 65", "carl op", "claim carl home 70 70 75 75");
        String invalid = "A name has at most 20 characters out of a-z, 1-9, _ and -, without spaces!";
        assertEquals(List.of("Please provide a name, so /claim create <region_name>", "Set the first corner first with /claim setpos",
                "Set the second corner first with /claim setpos", invalid, invalid, invalid, invalid,
                "Your region can be at most 25 blocks wide!", "This region overlaps another region!"), told(out, "alice"));
        assertNull(Host.region("alice", "a"));
        // subList(1, 3) skips carl's first claim reply; after op, the duplicate name is what
        // refuses his third region.
        assertEquals(List.of("You can't have more than 1 regions!", "You already have a region called 'home'!"),
                told(out, "carl").subList(1, 3));
    }

    @Test
    void permissionClassesSetTheLimits() throws Exception {
        // min asks for 41 blocks (0..40 inclusive) against a limit of 25. norm, given
        // claim.normal, gets 40 blocks from corners given high to low, but is refused 201. op is
        // allowed 81.
        String out = Host.run(dir, "claim min a 0 0 40 40", "norm perm claim.normal", "claim norm a -1 -1 -40 -40",
                "claim norm b 0 0 200 200", "op op", "claim op a 100 100 180 180");
        assertEquals("Your region can be at most 25 blocks wide!", told(out, "min").get(0));
        assertEquals("Your region can be at most 50 blocks wide!", told(out, "norm").get(1));
        // The normal class adds creeper-explosion and the operator class allows pvp.
        assertEquals(Map.of(flag("pvp"), State.DENY, flag("tnt"), State.DENY, flag("creeper-explosion"), State.DENY),
                Host.region("norm", "a").getFlags());
        assertEquals(Map.of(flag("pvp"), State.ALLOW, flag("tnt"), State.DENY, flag("creeper-explosion"), State.DENY),
                Host.region("op", "a").getFlags());
    }

    @Test
    void showListsRegionsAndOutlinesOne() throws Exception {
        // Before the claim, even a named show only says there are none. At (20, 20), outside home,
        // the bare show gives the usage and the list; at (2, 2), inside it, the list also names
        // the region alice stands in.
        String out = Host.run(dir, "alice /claim show", "alice /claim show home", "claim alice home 0 0 6 4", "alice tp 20 64 20",
                "alice /claim show", "alice tp 2 64 2", "alice /claim show nope", "alice /claim show home");
        // The last reply sums up the outline's particles, spanning the corners' x 0..6 and z 0..4.
        assertEquals(List.of("You don't have any regions yet", "You don't have any regions yet", "Region 'home' has been claimed!",
                "Please provide the region's name, so /claim show <region_name>", "Your regions: home",
                "Region 'nope' could not be found!", "Your regions: home", "You are standing in 'home'",
                "Your region goes from 0, 0 to 6, 4", "264 REDSTONE particles, x 0.0..6.0, z 0.0..4.0"), told(out, "alice"));
    }

    @Test
    void removeDeletesTheRegion() throws Exception {
        // After the claim alice stands at (5, 5), inside home, so each list adds the standing
        // line. Unlike show, remove puts the list before the not-found reply.
        String out = Host.run(dir, "alice /claim remove home", "claim alice home 0 0 5 5", "alice /claim remove nope",
                "alice /claim remove", "alice /claim remove home", "alice /claim remove home");
        assertEquals(List.of("You don't have any regions yet", "Region 'home' has been claimed!", "Your regions: home",
                "You are standing in 'home'", "Region 'nope' could not be found!",
                "Please provide the region's name, so /claim remove <region_name>", "Your regions: home",
                "You are standing in 'home'", "Region 'home' has been removed!", "You don't have any regions yet"), told(out, "alice"));
        assertNull(Host.region("alice", "home"));
    }

    @Test
    void inviteAndUninviteChangeMembers() throws Exception {
        // bob and carl type a line first so that invite can find them by name. alice is made op
        // because carl is refused invite without it.
        String out = Host.run(dir, "bob /claim help", "carl /claim help", "alice op", "claim alice home 0 0 5 5",
                "alice /claim invite home bob", "alice /claim uninvite home bob", "alice /claim invite home carl");
        assertEquals(List.of("Successfully added bob to region 'home'!", "'bob' has been removed from region 'home'!",
                "Successfully added carl to region 'home'!"), told(out, "alice").subList(1, 4));
        assertFalse(Host.region("alice", "home").getMembers().contains(Host.uuid("bob")));
        assertTrue(Host.region("alice", "home").getMembers().contains(Host.uuid("carl")));
    }

    @Test
    void inviteRefusals() throws Exception {
        // carl, without op, is refused all three commands before any argument check. zed never
        // types a line and so cannot be found.
        String out = Host.run(dir, "claim carl home 0 0 5 5", "carl /claim invite", "carl /claim invite home",
                "carl /claim uninvite home bob", "bob /claim help", "alice op", "claim alice home 10 10 15 15",
                "alice /claim invite", "alice /claim uninvite home", "alice /claim invite nope bob", "alice /claim invite home zed",
                "alice /claim invite home alice", "alice /claim uninvite home alice", "alice /claim uninvite home bob",
                "alice /claim invite home bob", "alice /claim invite home bob");
        assertEquals(Collections.nCopies(3, NO_PERMISSION), told(out, "carl").subList(1, 4));
        assertEquals(List.of("Please also provide the region's name and the player, so /claim invite <region_name> <player_name>",
                "Please also provide the player's name, so /claim uninvite home <player_name>", "Region 'nope' could not be found!",
                "'zed' could not be found!", "This is your own region, you don't have to invite yourself!",
                "You are the owner! if you want to remove this region, use /claim remove home", "'bob' is not a member of this claim",
                "Successfully added bob to region 'home'!",
                "'bob' is already a member of this claim! Remove? Do /claim uninvite home bob"), told(out, "alice").subList(1, 10));
    }

    @Test
    void helpUsageAndPermission() throws Exception {
        // The bare /claim, help, and the reply to an unknown argument each print the same help.
        // carol, with claim.min false, is refused even help.
        String out = Host.run(dir, "alice /claim", "alice /claim help", "alice /claim nope", "carol perm claim.min false",
                "carol /claim help", "console /claim setpos");
        List<String> alice = told(out, "alice");
        // Three six-line listings plus "Unknown argument!" at index 12 make 19 lines, so setpos
        // heads the listings at 0, 6 and 13.
        assertEquals(List.of(19, "Unknown argument!"), List.of(alice.size(), alice.get(12)));
        assertEquals(Collections.nCopies(3, "/claim setpos - mark a corner where you stand (twice)"),
                List.of(alice.get(0), alice.get(6), alice.get(13)));
        assertEquals(List.of(NO_PERMISSION), told(out, "carol"));
        assertEquals(List.of("[RegionClaim] This command can only be run by a player."), told(out, "console"));
    }

    @Test
    void tabCompletion() throws Exception {
        // Completion filters by the typed prefix and by permission. alice, not op, lacks invite
        // and uninvite and gets no players. Op bob gets those who have joined so far, alice and
        // bob, since carol joins later.
        String out = Host.run(dir, "claim alice home 0 0 5 5", "alice tab /claim ", "alice tab /claim s", "alice tab /claim show h",
                "alice tab /claim remove x", "alice tab /claim invite home ", "bob op", "bob tab /claim ",
                "bob tab /claim invite home ", "carol perm claim.min false", "carol tab /claim ");
        assertEquals(List.of("Region 'home' has been claimed!", "tab: help setpos create show remove", "tab: setpos show",
                "tab: home", "tab: ", "tab: "), told(out, "alice"));
        assertEquals(List.of("tab: help setpos create show remove invite uninvite", "tab: alice bob"), told(out, "bob"));
        assertEquals(List.of("tab: "), told(out, "carol"));
    }
}
