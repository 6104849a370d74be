// Stand-in of the TagAPI plugin for TeamDM's build and tests, not the real one: getPlayer receives the name tag
// of getNamedPlayer.
package org.kitteh.tag;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerReceiveNameTagEvent extends PlayerEvent {
	private final Player named;
	private String tag;

	public PlayerReceiveNameTagEvent(Player viewer, Player named) {
		super(viewer);
		this.named = named;
		tag = named.getName();
	}

	public Player getNamedPlayer() {
		return named;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
