/*
 * Handles every "/claim" subcommand for players, turning in-game positions into player-owned
 * WorldGuard cuboid regions and managing them. onCommand first handles "resetconfig", then stops
 * if the config is invalid, then collects the sender's own regions in their current world into a
 * name-to-region map. That map and the per-player corner maps drive the subcommand branches, which
 * are chosen by argument count. Region IDs are built as the owner's UUID, a "+" and the short
 * name, and every lookup rebuilds that ID. All player-facing text goes through msg, so it comes
 * from config paths with placeholders filled in.
 */
package com.lorvalor.Claim;

import com.google.common.collect.ImmutableMap;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.managers.RemovalStrategy;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

// This is where the commands are managed

public class ClaimCommands implements CommandExecutor {

    /**
     * First and second corners set by "setpos", keyed by player name and held only in memory; in
     * this class they are removed only after a successful create, so corners survive failed
     * attempts.
     */
    private HashMap<String, Location> loc1_map = new HashMap<>();
    private HashMap<String, Location> loc2_map = new HashMap<>();
    /**
     * True after a player's first setpos and false after their second, so repeated setpos calls
     * alternate between the two corners.
     */
    private HashMap<String, Boolean> set_loc1_map = new HashMap<>();

    private final Main plugin;
    public ClaimCommands(Main plugin) {
        this.plugin = plugin;

    }

    /**
     * Looks up a message in the config, adds the plugin prefix and fills "{key}" placeholders
     * before sending; a missing or non-string path sends nothing at all.
     */
    public void msg(String path, CommandSender player, ImmutableMap<String, String> replacements){
        if (!plugin.getConfig().isString(path)) {
            // if the message does not exist
            return;
        }
        // Colour translation uses the section sign as the marker character and runs before the
        // prefix is prepended, so the prefix text is not translated here.
        String msg = ChatColor.translateAlternateColorCodes(ChatColor.COLOR_CHAR, plugin.getConfig().getString(path));
        msg = plugin.getConfig().getString("plugin-prefix") + msg;
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            // Keys become regex patterns with escaped braces; callers with nothing to fill pass
            // the pair ("",""), which only strips any literal "{}" from the text.
            msg = msg.replaceAll("\\{" + entry.getKey() + "\\}", entry.getValue());
        }
        player.sendMessage(msg);

    }

    /**
     * Lists the names of all the player's regions, then names each one whose area contains the
     * player's X/Z column.
     */
    private void regionInfo(HashMap<String, ProtectedRegion> p_regions, Player player, RegionManager regionManager) {
        /*
        Send message to the player which informs them of which regions they own and/or if they are in one of these
         */
        msg("messages.shared.all-regions", player, ImmutableMap.of("region_list", String.join(", ", p_regions.keySet())));
        // Regions made by create span y 0 to 256, so probing at y=2 tests only the horizontal
        // position, whatever height the player stands at.
        BlockVector3 loc = BlockVector3.at(player.getLocation().getX(), 2.0, player.getLocation().getZ()); // for most claims y=2 is within it

        Set<ProtectedRegion> world_reg = regionManager.getApplicableRegions(loc).getRegions();

        for (Map.Entry<String, ProtectedRegion> entry : p_regions.entrySet()) {
            // Membership is checked against the player's own regions, so regions owned by others
            // at that spot are never reported.
            if (world_reg.contains(entry.getValue())) {
                msg("messages.shared.current-region", player, ImmutableMap.of("region_name", entry.getKey()));
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Declining any other command name lets Bukkit treat it as unhandled.
        if (!command.getName().equalsIgnoreCase("claim")) {return false;}

        // resets the config, useful if config file is somehow gone wrong
        if (args.length >= 1 && args[0].equalsIgnoreCase("resetconfig")) {
            // This branch sits before the validity check on purpose, so an admin can still reset a
            // broken config while every other subcommand is disabled.
            if (sender.hasPermission("claim.admin")) {
                plugin.configHandler.resetConfig();
                sender.sendMessage(plugin.logPrefix+"Your config file has been reset to default");
                sender.sendMessage(plugin.logPrefix+"Please reload/restart the server for the new config to be loaded in.");

            } else {
                msg("messages.no-permission", sender, ImmutableMap.of("", ""));
            }
            return true;

        }

        // Checked on each call, so the plugin does nothing silently until the config is valid
        // again.
        if (!plugin.configHandler.validConfig ) {
            // There is a problem with the configuration file; disable plugin functions until resolved
            return true;
        }

        // Everything below needs a world, location and UUID, which only a Player has.
        if (!(sender instanceof Player)) { // Command Sender is not a player (maybe console)
            sender.sendMessage(ChatColor.RED+plugin.logPrefix+"This command can only be run by a player.");
            return true;
        }
        Player player = (Player)sender;
        // Getting all the relevant Worldguard stuff
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        // The manager is per world, so claims are only ever listed, created or removed in the
        // world the player is currently in.
        RegionManager regionManager = container.get(BukkitAdapter.adapt(player.getWorld()) );
        // Getting all the regions owned by this player
        HashMap<String, ProtectedRegion> p_regions = new HashMap<>();

        // Loop over all worldguard regions to check for those of the user, since regionManager.getRegions() gives all regions
        for (ProtectedRegion region : regionManager.getRegions().values()) {
            // Ownership is inferred from the ID prefix, not from WorldGuard's owner list; the
            // short name is taken after the last "+", which works because valid names contain no
            // "+".
            if (region.getId().startsWith(player.getUniqueId().toString())) {
                String name = region.getId().substring(region.getId().lastIndexOf("+")+1);
                p_regions.put(name, region);
                // The region ID in regionmanager is the thing we use, so we prefix the UUID of the player to the name to make it unique
            }
        }

        // Now we execute the command the player issued, based on the number of arguments
        if (args.length == 1) {
            // Once of '/claim setpos | show | ...' or illegal command

            if (args[0].equalsIgnoreCase("setpos")) {

                // A missing entry counts as false, so a player's first setpos always stores the
                // first corner; e.g. setpos, setpos, setpos stores corner 1, corner 2, then corner
                // 1 again.
                if (set_loc1_map.containsKey(player.getName()) && set_loc1_map.get(player.getName())) {
                    set_loc1_map.put(player.getName(), false);
                    loc2_map.put(player.getName(), player.getLocation());
                    msg("messages.position.second-bound", player, ImmutableMap.of("", ""));
                } else {
                    set_loc1_map.put(player.getName(), true);
                    loc1_map.put(player.getName(), player.getLocation());
                    msg("messages.position.first-bound", player, ImmutableMap.of("", ""));
                }
                return true;

            } else if (args[0].equalsIgnoreCase("show") || args[0].equalsIgnoreCase("remove")) {
                // With no name given, "show" and "remove" only list the player's regions as a
                // prompt.
                if (p_regions.size() == 0) {
                    msg("messages.shared.no-regions", player, ImmutableMap.of("", ""));
                } else {
                    msg("messages.shared.no-name", player, ImmutableMap.of("command", args[0]));
                    regionInfo(p_regions, player, regionManager);
                }
                return true;

            } else if (args[0].equalsIgnoreCase("create")) {
                msg("messages.create.no-name", player, ImmutableMap.of("", ""));
                return true;

            } else if (  args[0].equalsIgnoreCase("invite") || args[0].equalsIgnoreCase("uninvite")) {
                // Invite rights come from the player's permission class, not a Bukkit permission
                // node.
                ConfigHandler.PermissionClass permClass = plugin.configHandler.getPermClass(player);
                if (permClass.can_invite) {
                    msg("messages.invite.empty", player, ImmutableMap.of("argument", args[0]));
                } else {
                    msg("messages.no-permission", player, ImmutableMap.of("", ""));
                }
                return true;
            }else if (! args[0].equalsIgnoreCase("help")) {
                msg("messages.invalid-argument", player, ImmutableMap.of("",""));
            }
            return false;

        } else if (args.length == 2) {

            // Validation runs in a fixed order: both corners must exist, the player must be under
            // their claim limit, the name must be new and well formed, the size must fit, and the
            // area must not overlap any region.
            if (args[0].equalsIgnoreCase("create")) {
                ConfigHandler.PermissionClass permClass = plugin.configHandler.getPermClass(player);

                // missing location corners
                if (!loc1_map.containsKey(player.getName())) {
                    msg("messages.create.no-first-bound", player, ImmutableMap.of("", ""));
                    return true;
                } else if (!loc2_map.containsKey(player.getName())) {
                    msg("messages.create.no-second-bound", player, ImmutableMap.of("", ""));
                    return true;
                // too many claims
                } else if (p_regions.size() >= permClass.claim_amount) {
                    msg("messages.create.too-many", player, ImmutableMap.of("max_amount", Integer.toString(permClass.claim_amount)));
                    return true;
                // duplicate claim name
                } else if (p_regions.containsKey(args[1])) {
                    msg("messages.create.duplicate-name", player, ImmutableMap.of("region_name", args[1]));
                    return true;
                // invalid name
                } else if (args[1].length() > 20 || !Pattern.matches("[a-z1-9_-]+", args[1])) {
                    msg("messages.create.invalid-name", player, ImmutableMap.of("", ""));
                    return true;
                }
                int size = permClass.claim_size;

                // Each horizontal span is compared with the allowed size separately; with size 50,
                // corners at x=10.5 and x=70 give 59.5 and are refused even if the Z span is
                // small.
                if (Math.abs(loc1_map.get(player.getName()).getX() -  loc2_map.get(player.getName()).getX()) > size
                    || Math.abs(loc1_map.get(player.getName()).getZ() -  loc2_map.get(player.getName()).getZ()) > size
                ) {
                    msg("messages.create.too-large", player, ImmutableMap.of("max", Integer.toString(size)));
                    return true;
                }


                Collection<ProtectedRegion> regions = regionManager.getRegions().values();
                // write important info to WorldGuard in order to create the claim
                BlockVector3 pt1 = BlockVector3.at(loc1_map.get(player.getName()).getX(), 0, loc1_map.get(player.getName()).getZ());
                BlockVector3 pt2 = BlockVector3.at(loc2_map.get(player.getName()).getX(), 256, loc2_map.get(player.getName()).getZ());

                String region_name = player.getUniqueId().toString()+"+"+args[1]; // unique name so it works even when multiple players would want the same region name
                ProtectedCuboidRegion region = new ProtectedCuboidRegion(region_name, pt1, pt2);

                // Overlap is tested against every region in the world, including other players'
                // claims, before anything is saved.
                List<ProtectedRegion> overlapping = region.getIntersectingRegions(regions);
                if (overlapping.size() != 0) {
                    msg("messages.create.illegal-claim", player, ImmutableMap.of("", ""));
                    return true;
                }

                // Priority 2 lets the claim's flags take precedence over overlapping regions of
                // lower priority.
                region.setPriority(2);
                region.getOwners().addPlayer(player.getUniqueId());

                // add default region flags
                for (Map.Entry<StateFlag, StateFlag.State> entry : permClass.flags.entrySet()) {
                    region.setFlag(entry.getKey(), entry.getValue());
                }

                // Corners are cleared only after the region is added, so the next claim needs two
                // new setpos calls.
                regionManager.addRegion(region);
                loc1_map.remove(player.getName());
                loc2_map.remove(player.getName());
                msg("messages.create.success", player, ImmutableMap.of("region_name", args[1]));
                return true;

            } else if (args[0].equalsIgnoreCase("remove")) {
                // Removal works only on names found in p_regions, so a player can only delete IDs
                // carrying their own UUID prefix.
                if (p_regions.size() == 0) {
                    msg("messages.shared.no-regions", player, ImmutableMap.of("", ""));
                } else if (!p_regions.containsKey(args[1])) {
                    regionInfo(p_regions, player, regionManager);
                    msg("messages.shared.not-found", player, ImmutableMap.of("region_name", args[1]));
                } else {
                    // removing claim
                    regionManager.removeRegion(player.getUniqueId().toString()+"+"+args[1], RemovalStrategy.UNSET_PARENT_IN_CHILDREN);
                    // Delete the WorldGuard region
                    msg("messages.remove.success", player, ImmutableMap.of("region_name", args[1]));
                }
                return true;

            } else if (args[0].equalsIgnoreCase("show")) {
                if (p_regions.size() == 0) {
                    msg("messages.shared.no-regions",  player, ImmutableMap.of("", ""));
                } else if (! p_regions.containsKey(args[1])) {
                    msg("messages.shared.not-found", player, ImmutableMap.of("region_name", args[1]));
                    regionInfo(p_regions, player, regionManager);
                } else {
                    // Show off the claim with particles

                    ProtectedRegion region = regionManager.getRegion( player.getUniqueId().toString()+"+"+args[1]);
                    // Minimum and maximum points give the block corners used for both the
                    // coordinate message and the particle outline.
                    BlockVector3 min = region.getMinimumPoint();
                    BlockVector3 max = region.getMaximumPoint();


                    msg("messages.show.location", player, ImmutableMap.of("minX", Integer.toString(min.getX()), "minZ", Integer.toString(min.getZ()), "maxX", Integer.toString(max.getX()), "maxZ", Integer.toString(max.getZ())));

                    // Draws the rectangle's outline as blue dust to this player only; the task
                    // first runs 5 ticks after scheduling and then every 20 ticks.
                    new BukkitRunnable() {
                        private int i = 0;

                        @Override
                        public void run() {
                            // cancel only stops later runs, so the current run still draws; with i
                            // counting 0 to 5, the outline is shown six times before the task
                            // ends.
                            if (i >= 5) {
                                this.cancel();
                            }
                            i++;

                            // The two edges along X at min Z and max Z are sampled every half
                            // block; a claim from x=0 to x=10 gets 21 particles per edge.
                            for (int z : Arrays.asList(min.getZ(), max.getZ())) {
                                for (double x = min.getX(); x <= max.getX(); x += 0.5) {

                                    // Height is read from the player on each run, so the outline
                                    // follows the player up and down while it is shown.
                                    Location loc = new Location(player.getWorld(), x, player.getLocation().getY() + 1, z);
                                    Particle.DustOptions dustOptions = new Particle.DustOptions(Color.fromRGB(102, 102, 255), 1.5F);
                                    player.spawnParticle(Particle.REDSTONE, loc, 1, 0, 0, 0, 0, dustOptions);
                                }
                            }

                            // The same half-block sampling is done along Z for the edges at min X
                            // and max X, closing the rectangle.
                            for (int x : Arrays.asList(min.getX(), max.getX())) {
                                for (double z = min.getZ(); z <= max.getZ(); z += 0.5) {

                                    Location loc = new Location(player.getWorld(), x, player.getLocation().getY() + 1, z);
                                    Particle.DustOptions dustOptions = new Particle.DustOptions(Color.fromRGB(102, 102, 255), 1.5F);
                                    player.spawnParticle(Particle.REDSTONE, loc, 1, 0, 0, 0, 0, dustOptions);
                                }
                            }
                        }

                    }.runTaskTimer(plugin, 5L, 20L);

                }
                return true;
            } else if (args[0].equalsIgnoreCase("invite") || args[0].equalsIgnoreCase("uninvite")) {
                // With only a region name given, an owned region makes the player be asked for a
                // target player; otherwise the region is reported as not found.
                if (! plugin.configHandler.getPermClass(player).can_invite) {
                    msg("messages.no-permission", player, ImmutableMap.of("", ""));

                } else if (p_regions.containsKey(args[1])) {
                    msg("messages.invite.no-player", player, ImmutableMap.of("argument", args[0], "region_name", args[1]));

                } else {
                    msg("messages.shared.not-found", player, ImmutableMap.of("region_name", args[1]));
                }
                return true;
            }
            return false;

        } else if (args.length == 3){

            // A three-word create means the name contained a space, so it is reported as an
            // invalid name.
            if (args[0].equalsIgnoreCase("create")) {
                msg("messages.create.invalid-name", player, ImmutableMap.of("", ""));
                return true;

            } else if (args[0].equalsIgnoreCase("invite")) {
                if (! plugin.configHandler.getPermClass(player).can_invite) {
                    msg("messages.no-permission", player, ImmutableMap.of("", ""));

                    return true;

                } else if (! p_regions.containsKey(args[1])) {
                    msg("messages.shared.not-found", player, ImmutableMap.of("region_name", args[1]));

                    return true;
                }

                // get_uuid returns null for names it cannot resolve, and that case is reported as
                // an invalid player.
                UUID target = plugin.get_uuid(args[2]);
                if (null == target) {
                    msg("messages.invite.invalid-player", player, ImmutableMap.of("player_name", args[2]));

                } else if (target.equals(player.getUniqueId())) {
                    msg("messages.invite.invite-yourself", player, ImmutableMap.of("", ""));

                } else {
                    ProtectedRegion region = regionManager.getRegion(player.getUniqueId().toString()+"+"+args[1]);
                    // Membership is checked first so an existing member gets a message instead of
                    // being added twice.
                    if (region.getMembers().contains(target)) {
                        msg("messages.invite.already-invited", player, ImmutableMap.of("player_name", args[2], "region_name", args[1]));

                    } else {
                        region.getMembers().addPlayer(target);

                        msg("messages.invite.success", player, ImmutableMap.of("region_name", args[1], "player_name", args[2]));
                    }
                }
                return true;

            } else if (args[0].equalsIgnoreCase("uninvite")) {
                if (! plugin.configHandler.getPermClass(player).can_invite) {
                    msg("messages.no-permission", player, ImmutableMap.of("", ""));

                    return true;

                } else if (! p_regions.containsKey(args[1])) {
                    msg("messages.shared.not-found", player, ImmutableMap.of("region_name", args[1]));

                    return true;
                }

                // Same permission, ownership and lookup steps as invite, but the target must
                // already be a member before being removed.
                UUID target = plugin.get_uuid(args[2]);
                if (null == target) {
                    msg("messages.invite.invalid-player", player, ImmutableMap.of("player_name", args[2]));

                } else if (target.equals(player.getUniqueId())) {
                    msg("messages.invite.remove-yourself", player, ImmutableMap.of("region_name", args[1]));

                } else {
                    ProtectedRegion region = regionManager.getRegion(player.getUniqueId().toString()+"+"+args[1]);
                    if (! region.getMembers().contains(target)) {
                        msg("messages.invite.non-member", player, ImmutableMap.of("player_name", args[2]));

                    } else {
                        region.getMembers().removePlayer(target);

                        msg("messages.invite.remove-success", player, ImmutableMap.of("region_name", args[1], "player_name", args[2]));

                    }
                }
                return true;
            }

            return false;


        } else if (args.length > 3 && args[0].equalsIgnoreCase("create")) { // spaces
            msg("messages.create.invalid-name", player, ImmutableMap.of("", ""));
            return true;
        }
        // Anything that does not fall in one of these asks

        return false;
    }
}
