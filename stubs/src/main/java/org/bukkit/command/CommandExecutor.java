// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
