// Small working replacement for WorldGuard (not served on Maven Central): its flag registry and region container.
package com.sk89q.worldguard;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private final Map<String, Flag<?>> flagRegistry = new HashMap<>();
    private final Platform platform = new Platform();

    private WorldGuard() {
        // Only these eleven flags exist here, while WorldGuard registers many more.
        for (String name : new String[] {"build", "pvp", "tnt", "use", "chest-access", "creeper-explosion",
                "mob-spawning", "fire-spread", "lava-flow", "water-flow"}) {
            flagRegistry.put(name, new StateFlag(name));
        }
        flagRegistry.put("greeting", new Flag<String>("greeting") { }); // a text flag, not a state flag
    }

    public static WorldGuard getInstance() { return INSTANCE; }

    /** The registered flags by name; an unknown name gives null. */
    public Map<String, Flag<?>> getFlagRegistry() { return flagRegistry; }

    public Platform getPlatform() { return platform; }

    public static final class Platform {
        private final RegionContainer regionContainer = new RegionContainer();

        public RegionContainer getRegionContainer() { return regionContainer; }
    }
}
