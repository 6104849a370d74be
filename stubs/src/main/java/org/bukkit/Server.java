// Stand-in of the Bukkit server for TeamDM's build and tests: not the real Bukkit and no game or network server.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.kitteh.tag.TagAPI;

public class Server {
	final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, World> worlds = new HashMap<>();
	private final Set<Player> online = new LinkedHashSet<>();

	/** Loads TagAPI where the arguments hold --tagapi, then each plugin jar that they name. */
	public Server(String... args) throws Exception {
		Bukkit.server = this;
		world("world");
		if (Arrays.asList(args).contains("--tagapi"))
			pluginManager.enable(new TagAPI(), "TagAPI", new File("plugins", "TagAPI"), List.of());
		for (String arg : args)
			if (!arg.startsWith("--"))
				pluginManager.loadPlugin(new File(arg));
	}

	/** The world of that name, made the first time it is named. */
	World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	public void broadcastMessage(String message) {
		for (Player player : online)
			player.sendMessage(message);
	}

	/** Runs a command line, without its slash, for the sender; a false result prints the usage. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			Command command = plugin.getCommand(words[0].toLowerCase());
			if (command != null) {
				if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length)))
					sender.sendMessage("Usage: /" + command.getName());
				return true;
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return false;
	}
}
