// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one: the console lets one tick pass a line.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Map<Runnable, Long> due = new LinkedHashMap<>();
	private long tick;

	public void scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		due.put(task, tick + delay);
	}

	/** Lets one tick pass and runs the tasks that are due by then. */
	public void tick() {
		tick++;
		for (Runnable task : new ArrayList<>(due.keySet()))
			if (due.get(task) <= tick) {
				due.remove(task);
				task.run();
			}
	}
}
