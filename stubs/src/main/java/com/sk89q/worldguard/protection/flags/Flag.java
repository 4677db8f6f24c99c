// Small working replacement for WorldGuard: a region flag holding values of type T.
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {
    private final String name;

    protected Flag(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
