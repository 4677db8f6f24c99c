// Stand-in for the Minecraft server (Bukkit host, not served on Maven Central): loads the plug-in named in
// plugin.yml and takes players' typed commands on standard input. Start: Server <server folder>.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Object> defaultPermissions = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { out.println("[console] " + message); }

        @Override
        public boolean hasPermission(String name) { return true; }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { out.println("[" + record.getLevel() + "] " + record.getMessage()); }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        new Server(new File(args.length > 0 ? args[0] : "."), new PrintStream(System.out, true, StandardCharsets.UTF_8))
                .run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public Logger getLogger() { return logger; }

    public CommandSender getConsoleSender() { return console; }

    /**
     * Only players who have typed a line since this server started are returned, not every player
     * who has ever joined, as in Bukkit.
     */
    public OfflinePlayer[] getOfflinePlayers() { return players.values().toArray(new OfflinePlayer[0]); }

    /** Loads and enables the plug-in, runs each typed line, and disables the plug-in at the end of input or on stop. */
    @SuppressWarnings("unchecked")
    public void run(BufferedReader in) throws Exception {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((label, command) -> commands.put(label,
                new Command(label, (String) command.get("permission"), String.valueOf(command.getOrDefault("usage", "")))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, permission) -> defaultPermissions.put(node, permission.getOrDefault("default", "op")));
        // Aliases and child permissions in plugin.yml are never read, so unlike Bukkit only a
        // command's own label runs it and a parent node grants no children.
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        logger.info("Enabling " + name);
        plugin.onEnable();
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                type(line.split(" ", -1));
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Error on '" + line + "': " + e);
            }
            // Each scheduled task runs here tick after tick, with no waiting, until all are
            // cancelled, whereas Bukkit's scheduler runs twenty ticks a second.
            BukkitRunnable.runTasks();
            players.values().forEach(Player::printParticles);
        }
        plugin.onDisable();
    }

    private void type(String[] words) {
        CommandSender sender = words[0].equals("console") ? console : players.computeIfAbsent(words[0],
                player -> new Player(player, new Location(world, 0, 64, 0), out, defaultPermissions));
        Player player = sender instanceof Player ? (Player) sender : null;
        String word = words.length > 1 ? words[1] : "";
        String[] args = Arrays.copyOfRange(words, Math.min(words.length, 2), words.length);
        String typed = word.equals("tab") && args.length > 0 ? args[0] : word;
        Command command = typed.startsWith("/") ? commands.get(typed.substring(1)) : null;
        if (word.equals("tab") && command != null) {
            List<String> completions = command.tabComplete(sender, command.getName(), Arrays.copyOfRange(args, 1, args.length));
            sender.sendMessage("tab: " + (completions == null ? "" : String.join(" ", completions)));
        } else if (command != null) {
            command.execute(sender, command.getName(), args);
        } else if (player != null && word.equals("tp") && args.length == 3) {
            player.teleport(new Location(world, Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2])));
        } else if (player != null && word.equals("op")) {
            player.setOp(true);
        } else if (player != null && word.equals("perm") && args.length > 0) {
            player.setPermission(args[0], args.length == 1 || Boolean.parseBoolean(args[1]));
        } else {
            sender.sendMessage("Unknown command.");
        }
    }
}
