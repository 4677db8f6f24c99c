/*
 * Supplies tab-completion for "/claim" to players holding "claim.min". The first word is completed
 * from the subcommand list, which includes invite and uninvite only for players whose permission
 * class allows inviting. The second word of show, remove, invite and uninvite is completed from
 * the player's own claim names in their current world, found by the UUID-plus-"+" ID prefix. The
 * third word of invite and uninvite is completed from the plugin's list of player names.
 */
package com.lorvalor.Claim;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

// this provides the auto-complete suggestions for tab on chat

public class CommandCompleter implements TabCompleter {
    Main plugin;

    /**
     * Matching on the full UUID-plus-"+" prefix with the typed text attached returns only this
     * player's claims whose short name starts with the query, so "ba" matches "base" but not
     * "farm".
     */
    private List<String> get_regions(Player player, String query) {
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        RegionManager regionManager = container.get(BukkitAdapter.adapt(player.getWorld()) );

        ArrayList<String> region_names = new ArrayList<>();

        for (ProtectedRegion region : regionManager.getRegions().values()) {
            if (region.getId().startsWith(player.getUniqueId().toString()+"+"+query)) {
                String name = region.getId().substring(region.getId().lastIndexOf("+")+1);
                region_names.add(name);
            }
        }
        return region_names;
    }

    /**
     * The match is case-sensitive, and an empty query keeps every entry.
     */
    private List<String> filter(Collection<String> input, String query) {
        List<String> result = new ArrayList<>();
        for (String s : input) {
            if (s.startsWith(query)) {
                result.add(s);
            }
        }
        return result;

    }

    public CommandCompleter(Main plugin) {
        this.plugin=plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player)) {
            // Returning null leaves completion to Bukkit's default behaviour for non-players.
            return null;
        }
        Player player = (Player) sender;

        if (command.getName().equalsIgnoreCase("claim") && player.hasPermission("claim.min")) {
            if (args.length <= 1) {

                List<String> commands = plugin.configHandler.getPermClass(player).can_invite ? Arrays.asList("help", "setpos", "create", "show", "remove", "invite", "uninvite") : Arrays.asList("help", "setpos", "create", "show", "remove");
                return filter(commands, args[0]);

            } else if (args[0].equalsIgnoreCase("uninvite") || args[0].equalsIgnoreCase("invite") || args[0].equalsIgnoreCase("show") || args[0].equalsIgnoreCase("remove")) {

                if (args.length == 2) {
                    return get_regions(player, args[1]);
                }

                if ((args[0].equalsIgnoreCase("invite") || args[0].equalsIgnoreCase("uninvite"))
                        && args.length == 3
                        && plugin.configHandler.getPermClass(player).can_invite) {
                    return filter(plugin.all_player_names(), args[2]);

                }

            }

            // An empty list suppresses suggestions for positions the command does not complete.
            return Collections.emptyList();

        }
        return null;
    }
}
