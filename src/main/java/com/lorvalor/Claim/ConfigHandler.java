/*
 * Loads config.yml into permission classes keyed by the section names under "claims". Before
 * loading, it checks that the file's "messages" and "claims" sections have the same keys and value
 * types as the bundled config.yml resource. If that check fails and the file's full key set equals
 * that of the bundled old-config.yml, it rewrites the file's text to add the newer entries,
 * reloads it and validates again. validConfig gates both loadConfig and getPermClass. getPermClass
 * picks a class by the claim.max, claim.normal or claim.min permission, checked in that order.
 */
package com.lorvalor.Claim;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ConfigHandler {

	Main plugin;

	// makes sure plugin can use configfile
	boolean validConfig; // required for many other objects, but then initialization requires a plugin, so not final
	
	//PermClasses:
	public class PermissionClass {	

		/**
		 * A flag listed in both allow-flags and deny-flags ends up as DENY, because loadConfig
		 * adds deny-flags after allow-flags and put overwrites the earlier entry.
		 */
		HashMap<StateFlag, StateFlag.State> flags = new HashMap<StateFlag, StateFlag.State>();
		/**
		 * Copied from the class's amount and size keys; the fallback class built in getPermClass
		 * has 0 for both.
		 */
		int claim_amount, claim_size;
		boolean can_invite;
		
		public PermissionClass(int amount, int size, boolean invite) {
			claim_amount = amount;
			claim_size = size;
			can_invite = invite;

		}
		
		/**
		 * Returns false when WorldGuard's registry has no flag of that name or the flag is not a
		 * StateFlag, such as a string flag, so loadConfig can warn. A true state is stored as
		 * ALLOW and false as DENY.
		 */
		public boolean addFlag(String flagname, boolean state) {
			Flag<?> flag = WorldGuard.getInstance().getFlagRegistry().get(flagname);
			if (!(flag instanceof StateFlag)) return false;
			
			StateFlag stateFlag = (StateFlag) flag;
			
			StateFlag.State saved_state;
			if (state) {
				saved_state = StateFlag.State.ALLOW;
			} else { saved_state =  StateFlag.State.DENY; }
			
			flags.put(stateFlag, saved_state);
			return true;
		}
		
	}
	
	/**
	 * Filled by loadConfig and keyed by the section names under "claims". getPermClass reads only
	 * "maximum", "normal" and "minimum", so other names are stored but never returned.
	 */
	HashMap<String, PermissionClass> classes = new HashMap<String, ConfigHandler.PermissionClass>();
	
	
	public ConfigHandler(Main plugin) {
		this.plugin = plugin;
		validConfig = validateKeys();
		
		//Checks for Old configuration, updates it if possible
		if (!validConfig) {
			//reads template of old-config.yml
			InputStream oldTemplate = this.getClass().getClassLoader().getResourceAsStream("old-config.yml");
		    // old-config.yml serves only as a key template. getKeys(true) compares the full nested
		    // key set, so a file with even one key added or removed is not updated.
		    FileConfiguration templateConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(oldTemplate));
		    //checks if keys are same in template and config.yml
		    //if so, tries to update by insert new features
			if (templateConfig.getKeys(true).equals(plugin.getConfig().getKeys(true))) {
				Bukkit.getLogger().log(Level.INFO, plugin.logPrefix+"================================================================");
				Bukkit.getLogger().log(Level.INFO, plugin.logPrefix+"Old configuration detected, trying to update automatically...");
				Bukkit.getLogger().log(Level.INFO, plugin.logPrefix+"================================================================");
				if (updateConfig()) { 
					Bukkit.getLogger().log(Level.INFO, plugin.logPrefix+"Update succesful, your config now functions!");
					// validConfig turns true only if the rewritten file now passes the same
					// checks.
					validConfig = validateKeys(); //re-execute validation to check if update was succesful
				} else {
					Bukkit.getLogger().log(Level.INFO, plugin.logPrefix+"Automatic configuration update failed! See the header of the config.yml about fixing it");
				}
			}
			
		}
		
		// Runs even after a failed check; loadConfig then returns at once and classes stays empty.
		loadConfig(); //should fail if not valid, important for resetting
	}
	
	/**
	 * Checks if sections of the config at path template_path request template file
	 * 	have same keys and same value datatypes for these keys
	 * 
	 * paths should not end in a dot (or any other identifying character)
	 */
	private boolean validateSection(String template_path, String real_path) {
		// The bundled template is parsed again on every call, so validateKeys reads it twice.
		InputStream templateFile = this.getClass().getClassLoader().getResourceAsStream("config.yml");
	    FileConfiguration templateConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(templateFile));
	    
		ConfigurationSection real_section = plugin.getConfig().getConfigurationSection(real_path);
		ConfigurationSection template_section = templateConfig.getConfigurationSection(template_path);
		
		//section missing enitrely -> invalid
		if (real_section == null || template_section == null) return false;
 		
		// Keys are deep and relative to the section, so "claims.normal.amount" is checked as
		// "normal.amount". Extra keys in the real file pass, and only template keys must exist.
		// Because classes are compared, an amount written as 5.0 loads as Double and fails against
		// an Integer template.
		for (String key : template_section.getKeys(true)) {										//checks each key one by one				
			if (!real_section.getKeys(true).contains(key) || 									//is it even present?
					template_section.get(key).getClass() != real_section.get(key).getClass()) { //same datatypes?
				
 				Bukkit.getLogger().log(Level.WARNING, plugin.logPrefix 
						+ "Missing or invalid datatype key '" + key + "' and possibly others in config.yml");
 				return false;
 			}
		}
		return true;
		
	}
	
	public boolean validateKeys() {
		//checks multiple paths in the config
		if (plugin.getConfig().getString("plugin-prefix") == null) return false;
		if (!validateSection("messages", "messages")) return false;
		if (!validateSection("claims", "claims")) return false;
		
		return true;
	}
	
	public void loadConfig() {
		if (!validConfig) return;
		
		// This section is non-null here, because validConfig is true only after validateSection
		// found "claims".
		for (String key : plugin.getConfig().getConfigurationSection("claims").getKeys(false)) {
			
			// Missing keys fall back to 0 from getInt and false from getBoolean; validation covers
			// only the class names present in the template.
			int amount = plugin.getConfig().getInt("claims." + key + ".amount");
			int size = plugin.getConfig().getInt("claims." + key + ".size");
			boolean can_invite = plugin.getConfig().getBoolean("claims." + key + ".can-invite");
			PermissionClass permClass = new PermissionClass(amount, size, can_invite);
			
			for (String flag : plugin.getConfig().getStringList("claims." + key + ".allow-flags")) {
				if (!permClass.addFlag(flag, true)) {
					Bukkit.getLogger().log(Level.WARNING, plugin.logPrefix 
						+ "Flag '" + flag + "' for " + key + ".allow-flags doesn't exist and is thus not loaded in.");
				}
			}
			
			for (String flag : plugin.getConfig().getStringList("claims." + key + ".deny-flags")) {
				if (!permClass.addFlag(flag, false)) {
					Bukkit.getLogger().log(Level.WARNING, plugin.logPrefix 
							+ "Flag '" + flag + "' for " + key + ".deny-flags doesn't exist and is thus not loaded in.");
				}
			}
			
			classes.put(key, permClass);
		}
	}
	
	public PermissionClass getPermClass(Player player) {
		// Returns a zero-limit class instead of null. The named lookups below return null when
		// config.yml has no class of that name.
		if (!validConfig) return new PermissionClass(0,0,false);
				
		// The order sets priority: a player holding both claim.max and claim.min gets "maximum".
		if (player.hasPermission("claim.max")) {
			return classes.get("maximum");
		} else if (player.hasPermission("claim.normal")) {
			return classes.get("normal");
		} else if (player.hasPermission("claim.min")) {
			return classes.get("minimum");
		} else {
			return new PermissionClass(0,0,false);
		}
	}
	
	/**
	 * Deleting first lets saveDefaultConfig write the bundled file, because it leaves an existing
	 * file in place. reloadConfig then replaces the cached values. validConfig and classes are not
	 * changed here.
	 */
	public void resetConfig() {
		File configFile = new File(plugin.getDataFolder(), "config.yml");
		configFile.delete();
		plugin.saveDefaultConfig();
		plugin.reloadConfig();
	}
	
	public boolean updateConfig() {
		//get file path to config.yml
		String configFile = new File(plugin.getDataFolder(), "config.yml").getPath();
		try {
			String content = new String(Files.readAllBytes(Paths.get(configFile)));
			
			// The lookbehind matches a newline directly after an "amount:" value of one to ten
			// digits. For example, "amount: 3\n" gains the commented can-invite: true lines after
			// it, once for each class.
			content = content.replaceAll("(?<=amount: [0-9]{1,10})\n", 
					"\n       # whether players can use '/claim invite' and '/claim uninvite', must be either true or false \n"
							+ "       # when this is false, the inviting options won't show up in the tab-completion\n"
							+ "       can-invite: true\n");
			// The lookahead keeps "messages:" itself and inserts the plugin-prefix block before
			// each line that starts with it.
			content = content.replaceAll("\n(?=messages:)", 
					"\n\n# Replace with empty string (\"\") to disable \n"
							+ "plugin-prefix: \"§7<<§3RegionClaim§7>>§r \"\n\n");
			
			// Every occurrence of the text is renamed, in keys and values alike.
			content = content.replaceAll("remove-show", "shared");
			
			
			// Appended at the end of the file with three-space indentation. The block therefore
			// nests under messages only when messages is the last top-level section.
			content += "\n   # messages for BOTH invite and uninvite command \n"
					+ "   invite:\n"
					+ "      # Shown when no region name and player name are provided, {argument} will be replaced by either invite/uninvite\n"
					+ "      empty: \"§7Please also provide the region's name and the player, so §f/claim {argument} <region_name> <player_name>\"\n"
					+ "      # Player name was not provided {argument} will be replaced by either invite/uninvite, {region_name} with the actual name of the region\n"
					+ "      no-player: \"§7Please also provide the player's name, so §f/claim {argument} {region_name} <player_name>\"\n"
					+ "      # {player_name} will be replaced with the inputted player's name (who could not be found)\n"
					+ "      invalid-player: \"§c'{player_name}' could not be found!\"\n"
					+ "      # Shown on INVITE success. applicable arguments: {player_name} and {region_name}\n"
					+ "      success: \"§aSuccessfully added {player_name} to region '{region_name}'!\"\n\n"
					+ "      invite-yourself: \"§aThis is your own region, you don't have to invite yourself!\"\n"
					+ "      # Shown when you try to remove yourself from your region, applicable: {region_name}\n"
					+ "      remove-yourself: \"§7You are the owner! if you want to remove this region, use §f/claim remove {region_name}\"\n"
					+ "      # Shown when trying to invite player twice, applicable: {player_name} and {region_name}\n"
					+ "      already-invited: \"§7'{player_name}' is already a member of this claim! Remove? Do §f/claim uninvite {region_name} {player_name}\"\n"
					+ "      # Shown when trying to uninvite non-member, applicable {player_name}\n"
					+ "      non-member: \"§c'{player_name}' is not a member of this claim\"\n"
					+ "      # Applicable arguments: {player_name} and {region_name}\n"
					+ "      remove-success: \"§a'{player_name}' has been removed from region '{region_name}'!\"\n";
			
			
			// This overwrites the whole file. reloadConfig makes getConfig return the rewritten
			// content for the validateKeys call that follows in the constructor.
			Files.write(Paths.get(configFile), content.getBytes());
			plugin.reloadConfig();	
			return true;
		} catch (IOException e) { return false; //will notify user and stop enabling the plugin
		}
	}
	
}
