// Stand-in of the TagAPI plugin for TeamDM's build and tests, not the real one: the server loads it only when
// started with --tagapi, and prints each name tag that a player receives.
package org.kitteh.tag;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TagAPI extends JavaPlugin {
	/** Sends the viewer the named player's tag, as the listeners of PlayerReceiveNameTagEvent leave it. */
	public static void sendTag(Player viewer, Player named) {
		PlayerReceiveNameTagEvent event = new PlayerReceiveNameTagEvent(viewer, named);
		Bukkit.getServer().getPluginManager().callEvent(event);
		System.out.println(viewer.getName() + " sees " + event.getTag());
	}
}
