package com.lorvalor.Claim;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;

// Runs the stand-in server in a folder with typed lines, as the README's start command does
final class Host {

    // "claim <player> <name> <x1> <z1> <x2> <z2>" stands for setting the two corners there and creating the region
    static String run(Path folder, String... lines) throws Exception {
        // Shorthand example: "claim alice home 0 0 5 7" becomes five lines. Words 3 and 4 give the
        // first corner, words 5 and 6 the second, and the height is always 64.
        List<String> typed = new ArrayList<>();
        for (String line : lines) {
            String[] w = line.split(" ");
            typed.addAll(!w[0].equals("claim") ? List.of(line) : List.of(w[1] + " tp " + w[3] + " 64 " + w[4], w[1] + " /claim setpos",
                    w[1] + " tp " + w[5] + " 64 " + w[6], w[1] + " /claim setpos", w[1] + " /claim create " + w[2]));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is UTF-8 with autoflush so the § colour codes survive. The server reads lines
        // until the input ends.
        new Server(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8))
                .run(new BufferedReader(new StringReader(String.join("\n", typed))));
        return out.toString(StandardCharsets.UTF_8);
    }

    // what a player was told, in order, without colour codes, the plug-in's prefix and the corner messages
    static List<String> told(String out, String player) {
        // Adding 3 to the name's length skips "[", the name and "] ", so for bob the cut is at 6.
        return out.lines().filter(line -> line.startsWith("[" + player + "] ") && !line.contains(" corner set!"))
                .map(line -> line.substring(player.length() + 3).replaceAll("§.", "").replace("<<RegionClaim>> ", "")).toList();
    }

    static UUID uuid(String player) {
        // Only players who joined in the last run are found; anyone else gives null.
        for (OfflinePlayer joined : Bukkit.getOfflinePlayers()) {
            if (joined.getName().equals(player)) return joined.getUniqueId();
        }
        return null;
    }

    // the WorldGuard region "<uuid>+<name>" of a player of the last run, or null
    static ProtectedRegion region(String player, String name) {
        // Uses the first joined player's world, so at least one player must have joined in the
        // last run.
        Player any = (Player) Bukkit.getOfflinePlayers()[0];
        return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(any.getWorld()))
                .getRegion(uuid(player) + "+" + name);
    }

    static StateFlag flag(String name) {
        return (StateFlag) WorldGuard.getInstance().getFlagRegistry().get(name);
    }

    static Path config(Path folder) {
        return folder.resolve("plugins/RegionClaim/config.yml");
    }
}
