// Stand-in for the Bukkit API: a command declared in plugin.yml, run as Bukkit runs a plug-in command.
package org.bukkit.command;

import java.util.List;

import org.bukkit.ChatColor;

public class Command {
    private final String name, permission;
    private String usage, permissionMessage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public Command(String name, String permission, String usage) {
        this.name = name;
        this.permission = permission;
        this.usage = usage;
    }

    public String getName() { return name; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public void setUsage(String usage) { this.usage = usage; }

    public void setPermissionMessage(String permissionMessage) { this.permissionMessage = permissionMessage; }

    /** Without the permission, the permission message; else the executor, and the usage when it returns false. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage(permissionMessage != null ? permissionMessage
                    : ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
        } else if (!executor.onCommand(sender, this, label, args) && !usage.isEmpty()) {
            for (String line : usage.replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? null : completer.onTabComplete(sender, this, alias, args);
    }
}
