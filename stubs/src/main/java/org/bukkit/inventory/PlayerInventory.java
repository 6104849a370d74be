// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one: 36 slots of stacks up to 64.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {
	private ItemStack[] slots = new ItemStack[36];

	/** A copy, which later changes of the inventory leave as it is. */
	public ItemStack[] getContents() {
		return Arrays.stream(slots).map(s -> s == null ? null : new ItemStack(s.id, s.amount)).toArray(ItemStack[]::new);
	}

	public void setContents(ItemStack[] items) {
		clear();
		for (int i = 0; i < items.length; i++)
			slots[i] = items[i] == null ? null : new ItemStack(items[i].id, items[i].amount);
	}

	public void clear() {
		Arrays.fill(slots, null);
	}

	/** Fills the stacks of the item's id up to 64, then empty slots; id 0 (air) is left out. */
	public void addItem(ItemStack item) {
		int left = item.id == 0 ? 0 : item.amount;
		for (int pass = 0; pass < 2; pass++)
			for (int i = 0; i < slots.length && left > 0; i++) {
				if (pass == 1 && slots[i] == null)
					slots[i] = new ItemStack(item.id, 0);
				if (slots[i] != null && slots[i].id == item.id) {
					int n = Math.min(64 - slots[i].amount, left);
					slots[i].amount += n;
					left -= n;
				}
			}
	}
}
