// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one: this class is the server console,
// Player the other sender.
package org.bukkit.command;

public class CommandSender {
	public void sendMessage(String message) {
		System.out.println(message);
	}
}
