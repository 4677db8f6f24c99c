// Small working replacement for WorldGuard: the players, by UUID, who own or are members of a region.
package com.sk89q.worldguard.domains;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class DefaultDomain {
    private final Set<UUID> players = new HashSet<>();

    public void addPlayer(UUID uuid) { players.add(uuid); }

    public void removePlayer(UUID uuid) { players.remove(uuid); }

    public boolean contains(UUID uuid) { return players.contains(uuid); }
}
