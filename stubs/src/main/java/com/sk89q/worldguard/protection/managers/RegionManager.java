// Small working replacement for WorldGuard: the regions of one world, kept in memory.
package com.sk89q.worldguard.protection.managers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public Map<String, ProtectedRegion> getRegions() { return Collections.unmodifiableMap(regions); }

    public ProtectedRegion getRegion(String id) { return regions.get(id); }

    public void addRegion(ProtectedRegion region) { regions.put(region.getId(), region); }

    /** Regions have no parents here, so the strategy has no children to act on. */
    public void removeRegion(String id, RemovalStrategy strategy) { regions.remove(id); }

    public ApplicableRegionSet getApplicableRegions(BlockVector3 point) {
        return new ApplicableRegionSet(regions.values().stream().filter(region -> region.contains(point)).collect(Collectors.toSet()));
    }

    /** The regions that hold a point. */
    public static final class ApplicableRegionSet {
        private final Set<ProtectedRegion> regions;

        ApplicableRegionSet(Set<ProtectedRegion> regions) { this.regions = regions; }

        public Set<ProtectedRegion> getRegions() { return regions; }
    }
}
