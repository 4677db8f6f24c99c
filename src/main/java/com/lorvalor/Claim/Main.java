/*
 * Bukkit entry point that writes the default config if it is absent, registers the "claim" command
 * executor and then builds ConfigHandler. When the config is invalid, onEnable prints two console
 * errors and returns early, leaving the usage text, permission message and tab completer unset.
 * Two helpers scan offline players for names and UUIDs.
 */
package com.lorvalor.Claim;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	//Classes
	ConfigHandler configHandler;
	
	/**
	 * Must be set before ConfigHandler is constructed, because its constructor logs with it.
	 */
	String logPrefix;
	
	@Override
	public void onEnable() {
		//Defaults config file
		saveDefaultConfig();
		
		ClaimCommands commands = new ClaimCommands(this);
		// This is registered before the config check, so it stays in place when that check fails.
		getCommand("claim").setExecutor(commands);	
		
		logPrefix = "[" + this.getName() + "] ";
		configHandler = new ConfigHandler(this);
		
		if (!configHandler.validConfig) {
			getServer().getConsoleSender().sendMessage(ChatColor.BOLD + "" + ChatColor.RED
					+ logPrefix + "Invalid config.yml, plugin will disable to prevent crashing!");
			getServer().getConsoleSender().sendMessage(ChatColor.BOLD + "" + ChatColor.RED
					+ logPrefix + "See the header of the config.yml about fixing the problem.");
			
			return;
		}		
		
		
		//sets correct usage message from config
		getCommand("claim").setUsage(getConfig().getString("messages.help-and-usage"));
		// The configured prefix is joined directly in front of the no-permission message.
		getCommand("claim").setPermissionMessage(getConfig().getString("plugin-prefix") + getConfig().getString("messages.no-permission"));

		
		getLogger().log(Level.INFO, "Config has been succesfully loaded");
		
		// tab-completion
		CommandCompleter completer = new CommandCompleter(this);
		getCommand("claim").setTabCompleter(completer);

	}
	
	@Override
	public void onDisable() {
	
	}
	
	//packaged methods
	 public List<String> all_player_names() {
			List<String> result = new ArrayList<String>();
			for (OfflinePlayer player : Bukkit.getOfflinePlayers()) { //Returns an array of all the previously logged on players.
				result.add(player.getName());
			}
			return result;
	}
	 
	/**
	 * Runs a case-insensitive linear search over every player who has joined before and returns
	 * the first match, or null if none matches.
	 */
	public UUID get_uuid(String player_name) {
			for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
				if (player.getName().equalsIgnoreCase(player_name)) {
					return player.getUniqueId();
				}
			}
			return null;
		
	}
}
