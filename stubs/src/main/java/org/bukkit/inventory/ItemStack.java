// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one: an amount of one item id.
package org.bukkit.inventory;

public class ItemStack {
	final int id;
	int amount;

	public ItemStack(int id, int amount) {
		this.id = id;
		this.amount = amount;
	}

	@Override
	public String toString() {
		return id + "x" + amount;
	}
}
