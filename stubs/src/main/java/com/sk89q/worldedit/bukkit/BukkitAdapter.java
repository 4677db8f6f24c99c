// Small working replacement for WorldEdit's Bukkit adapter: here a Bukkit world serves as WorldEdit's world.
package com.sk89q.worldedit.bukkit;

import org.bukkit.World;

public final class BukkitAdapter {
    public static World adapt(World world) { return world; }
}
