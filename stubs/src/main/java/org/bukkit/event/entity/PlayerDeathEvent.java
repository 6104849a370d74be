// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, which extends EntityDeathEvent, this stub extends no event class.
 */
public class PlayerDeathEvent {
	private final Player player;
	private final List<ItemStack> drops;
	private int droppedExp;
	private String deathMessage;

	public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
		this.player = player;
		this.drops = drops;
		this.droppedExp = droppedExp;
		this.deathMessage = deathMessage;
	}

	public Player getEntity() {
		return player;
	}

	public List<ItemStack> getDrops() {
		return drops;
	}

	public int getDroppedExp() {
		return droppedExp;
	}

	public void setDroppedExp(int exp) {
		droppedExp = exp;
	}

	public String getDeathMessage() {
		return deathMessage;
	}

	public void setDeathMessage(String message) {
		deathMessage = message;
	}
}
