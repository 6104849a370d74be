// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one: the colours TeamDM uses.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), DARK_PURPLE('5'), RED('c'), WHITE('f'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
