// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one: a world is only its name.
package org.bukkit;

public class World {
	private final String name;

	World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
