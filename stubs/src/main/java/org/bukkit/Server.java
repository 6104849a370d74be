// Stand-in of the Bukkit server for TeamDM's build and tests: not the real Bukkit and no game or network server.
// Its main is a console that plays the server and its players, one line a tick.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.kitteh.tag.TagAPI;

public class Server {
	final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, World> worlds = new HashMap<>();
	/** Everyone who ever joined, with the location and inventory it left with, as the host keeps player data. */
	private final Map<String, Player> players = new HashMap<>();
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

	/** Loads TagAPI (--tagapi) and the plugin jars named, then plays the lines of standard input until stop. */
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
		Server server = new Server(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		do
			line = in.readLine();
		while (server.console(line == null ? "stop" : line));
	}

	/** Plays one console line, then lets one tick pass; false after stop. */
	public boolean console(String line) {
		String[] a = line.trim().split(" +");
		try {
			switch (a[0]) {
			case "stop":
				pluginManager.disablePlugins();
				return false;
			case "join":
				Player player = players.computeIfAbsent(a[1], name -> new Player(this, name, spawn()));
				player.setOp(a.length > 2 && a[2].equals("op"));
				if (online.add(player))
					pluginManager.callEvent(new PlayerJoinEvent(player));
				break;
			case "quit":
				pluginManager.callEvent(new PlayerQuitEvent(player(a[1])));
				online.remove(player(a[1]));
				break;
			case "move":
				player(a[1]).teleport(new Location(world(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5])));
				break;
			case "give":
				player(a[1]).getInventory().addItem(new ItemStack(Integer.parseInt(a[2]), Integer.parseInt(a[3])));
				break;
			case "kill":
				kill(player(a[1]), a.length > 2 ? player(a[2]) : null);
				break;
			case "respawn":
				player(a[1]).teleport(spawn());
				pluginManager.callEvent(new PlayerRespawnEvent(player(a[1])));
				break;
			case "drop":
				drop(player(a[1]));
				break;
			case "see":
				if (pluginManager.getPlugin("TagAPI") != null)
					TagAPI.sendTag(player(a[1]), player(a[2]));
				else
					System.out.println(a[1] + " sees " + player(a[2]).getName());
				break;
			case "info":
				Player p = player(a[1]);
				System.out.println(a[1] + ": " + p.getLocation() + ", inventory " + stacks(p) + ", no-damage ticks " + p.getNoDamageTicks());
				break;
			default:
				if (a[0].startsWith("/"))
					dispatchCommand(new CommandSender(), line.trim().substring(1));
				else if (a.length > 1 && a[1].startsWith("/"))
					player(a[0]).performCommand(line.substring(line.indexOf('/') + 1));
				else
					System.out.println("Unknown line: " + line);
			}
		} catch (RuntimeException e) {
			System.out.println("Error: " + e);
		}
		scheduler.tick();
		return true;
	}

	private Location spawn() {
		return new Location(world("world"), 0, 64, 0);
	}

	private Player player(String name) {
		for (Player player : online)
			if (player.getName().equals(name))
				return player;
		throw new IllegalArgumentException(name + " is not online");
	}

	private static List<ItemStack> stacks(Player player) {
		List<ItemStack> stacks = new ArrayList<>(Arrays.asList(player.getInventory().getContents()));
		stacks.removeIf(Objects::isNull);
		return stacks;
	}

	private void kill(Player player, Player killer) {
		player.setKiller(killer);
		PlayerDeathEvent event = new PlayerDeathEvent(player, stacks(player), 0,
				player.getName() + (killer == null ? " died" : " was slain by " + killer.getName()));
		pluginManager.callEvent(event);
		if (event.getDeathMessage() != null)
			System.out.println(event.getDeathMessage());
		System.out.println("Drops " + event.getDrops() + ", exp " + event.getDroppedExp());
		player.getInventory().clear();
	}

	/** The player drops its first stack, unless a handler cancels it. */
	private void drop(Player player) {
		List<ItemStack> stacks = stacks(player);
		ItemStack first = stacks.remove(0);
		PlayerDropItemEvent event = new PlayerDropItemEvent(player);
		pluginManager.callEvent(event);
		if (!event.isCancelled())
			player.getInventory().setContents(stacks.toArray(new ItemStack[0]));
		System.out.println(player.getName() + (event.isCancelled() ? " may not drop " : " drops ") + first);
	}
}
