// Small working replacement for WorldGuard: a box-shaped region with owners, members, a priority and flags.
package com.sk89q.worldguard.protection.regions;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;

public abstract class ProtectedRegion {
    private final String id;
    private final BlockVector3 min, max;
    private final DefaultDomain owners = new DefaultDomain(), members = new DefaultDomain();
    private final Map<Flag<?>, Object> flags = new HashMap<>();
    private int priority;

    protected ProtectedRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
        this.id = id;
        min = pt1.getMinimum(pt2);
        max = pt1.getMaximum(pt2);
    }

    public String getId() { return id; }

    public BlockVector3 getMinimumPoint() { return min; }

    public BlockVector3 getMaximumPoint() { return max; }

    public int getPriority() { return priority; }

    public void setPriority(int priority) { this.priority = priority; }

    public DefaultDomain getOwners() { return owners; }

    public DefaultDomain getMembers() { return members; }

    public Map<Flag<?>, Object> getFlags() { return flags; }

    /**
     * A null value is stored as is here, whereas WorldGuard's setFlag removes the flag when given
     * null.
     */
    public <V> void setFlag(Flag<V> flag, V value) { flags.put(flag, value); }

    public boolean contains(BlockVector3 pt) {
        // Any region is tested as a box, bounds included, whereas WorldGuard leaves contains to
        // each region shape.
        return min.getMinimum(pt).equals(min) && max.getMaximum(pt).equals(max);
    }

    /** The given regions that share a block with this one: then the largest of both minimum points lies in both. */
    public List<ProtectedRegion> getIntersectingRegions(Collection<ProtectedRegion> regions) {
        return regions.stream().filter(other -> {
            BlockVector3 corner = min.getMaximum(other.min);
            return contains(corner) && other.contains(corner);
        }).toList();
    }
}
