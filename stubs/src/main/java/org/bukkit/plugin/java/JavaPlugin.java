// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one: a plugin, with config.yml in its
// data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.Configuration;

public class JavaPlugin {
	private final Map<String, Command> commands = new HashMap<>();
	private Server server;
	private File dataFolder;
	private Configuration config;

	/** Called by the loader before onEnable, with the commands that the plugin.yml names. */
	public final void init(Server server, File dataFolder, Iterable<String> commands) {
		this.server = server;
		this.dataFolder = dataFolder;
		for (String name : commands)
			this.commands.put(name, new Command(name));
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public Configuration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	/** Reads config.yml anew into a new object: one taken earlier from getConfig keeps the old values. */
	public void reloadConfig() {
		config = Configuration.load(new File(dataFolder, "config.yml"));
	}

	public void saveConfig() {
		getConfig().save(new File(dataFolder, "config.yml"));
	}
}
