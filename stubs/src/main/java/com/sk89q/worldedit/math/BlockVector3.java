// Small working replacement for WorldEdit: the position of a block.
package com.sk89q.worldedit.math;

public record BlockVector3(int x, int y, int z) {
    /** The block that holds the point. */
    public static BlockVector3 at(double x, double y, double z) {
        return new BlockVector3((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public BlockVector3 getMinimum(BlockVector3 v) { return new BlockVector3(Math.min(x, v.x), Math.min(y, v.y), Math.min(z, v.z)); }

    public BlockVector3 getMaximum(BlockVector3 v) { return new BlockVector3(Math.max(x, v.x), Math.max(y, v.y), Math.max(z, v.z)); }
}
