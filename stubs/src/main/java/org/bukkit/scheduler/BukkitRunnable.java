// Stand-in for the Bukkit API: a repeating task, run by the stand-in Server's scheduler tick by tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private static final List<BukkitRunnable> TASKS = new ArrayList<>();
    private long nextTick, period;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.nextTick = delay;
        this.period = period;
        TASKS.add(this);
    }

    public void cancel() {
        TASKS.remove(this);
    }

    /** Runs the scheduled tasks, tick by tick from now, until every one is cancelled. */
    public static void runTasks() {
        for (long tick = 0; !TASKS.isEmpty(); tick++) {
            for (BukkitRunnable task : new ArrayList<>(TASKS)) {
                if (task.nextTick == tick) {
                    task.nextTick += task.period;
                    task.run();
                }
            }
        }
    }
}
