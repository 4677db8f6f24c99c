// Small working replacement for WorldGuard: what happens to child regions when a region is removed.
package com.sk89q.worldguard.protection.managers;

public enum RemovalStrategy { UNSET_PARENT_IN_CHILDREN }
