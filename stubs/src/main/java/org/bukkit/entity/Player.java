// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one: a player that the console plays.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
	private final Server server;
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;
	private boolean op;
	private Player killer;
	private int noDamageTicks;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/** What a plugin.yml gives everyone (default true), or an op (default op, or a permission none declares). */
	public boolean hasPermission(String permission) {
		Object standard = server.getPluginManager().getPermissionDefault(permission);
		return Boolean.TRUE.equals(standard) || op && !Boolean.FALSE.equals(standard);
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean performCommand(String command) {
		return server.dispatchCommand(this, command);
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}

	public int getNoDamageTicks() {
		return noDamageTicks;
	}

	public void setNoDamageTicks(int ticks) {
		noDamageTicks = ticks;
	}
}
