// Stand-in for the Bukkit API: a player on the stand-in server, whose messages and particles are printed.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID uuid;
    private final PrintStream out;
    private final Map<String, Object> permissions = new HashMap<>();
    private final List<Location> particles = new ArrayList<>();
    private Particle particle;
    private Location location;
    private boolean op;

    /** A player who joins at the given location, with the permissions' defaults that plugin.yml declares. */
    public Player(String name, Location location, PrintStream out, Map<String, Object> defaultPermissions) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.out = out;
        permissions.putAll(defaultPermissions);
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uuid; }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    public void teleport(Location location) { this.location = location; }

    public void setOp(boolean op) { this.op = op; }

    public void setPermission(String node, boolean value) { permissions.put(node, value); }

    /** A permission is true, false, or given by op ("op", "not op"); one that nobody declared goes to ops. */
    @Override
    public boolean hasPermission(String node) {
        Object value = permissions.getOrDefault(node, "op");
        return value.equals(true) || value.equals("op") && op || value.equals("not op") && !op;
    }

    @Override
    public void sendMessage(String message) { out.println("[" + name + "] " + message); }

    public <T> void spawnParticle(Particle particle, Location location, int count,
            double offsetX, double offsetY, double offsetZ, double extra, T data) {
        this.particle = particle;
        for (int i = 0; i < count; i++) {
            particles.add(location);
        }
    }

    /** Prints the particles shown since the last call as one line: how many, which kind, the x and z range. */
    public void printParticles() {
        if (particles.isEmpty()) return;
        DoubleSummaryStatistics x = particles.stream().mapToDouble(Location::getX).summaryStatistics();
        DoubleSummaryStatistics z = particles.stream().mapToDouble(Location::getZ).summaryStatistics();
        sendMessage(particles.size() + " " + particle + " particles, x " + x.getMin() + ".." + x.getMax()
                + ", z " + z.getMin() + ".." + z.getMax());
        particles.clear();
    }
}
