// Small working replacement for WorldGuard: one RegionManager per world.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;

import com.sk89q.worldguard.protection.managers.RegionManager;

public class RegionContainer {
    private final Map<World, RegionManager> managers = new HashMap<>();

    public RegionManager get(World world) {
        return managers.computeIfAbsent(world, key -> new RegionManager());
    }
}
