// Stand-in of the TagAPI plugin for TeamDM's build and tests, not the real one: the server loads it only when
// started with --tagapi, and prints each name tag that a player receives.
package org.kitteh.tag;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TagAPI extends JavaPlugin {
	private static final Set<Player> refreshing = new HashSet<>();

	/** Sends the player's tag anew to every other online player; no refresh of it starts while one runs. */
	public static void refreshPlayer(Player player) {
		if (!refreshing.add(player))
			return;
		try {
			for (Player viewer : Bukkit.getServer().getOnlinePlayers())
				if (viewer != player)
					sendTag(viewer, player);
		} finally {
			refreshing.remove(player);
		}
	}

	/** Sends the viewer the named player's tag, as the listeners of PlayerReceiveNameTagEvent leave it. */
	public static void sendTag(Player viewer, Player named) {
		PlayerReceiveNameTagEvent event = new PlayerReceiveNameTagEvent(viewer, named);
		Bukkit.getServer().getPluginManager().callEvent(event);
		System.out.println(viewer.getName() + " sees " + event.getTag());
	}
}
