package me.renrenor.teamdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Each test lays out a fresh server folder and starts the stand-in server in stubs/ over it. */
public class TeamDMTest {
	static final String ADDON = "plugins/PvPMode/addons/TeamDM.jar";
	static final File CONFIG = new File("plugins/PvPMode/addons/TeamDM/config.yml");
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	final PrintStream out = System.out;
	Server server;

	@Before
	public void capture() {
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
	}

	@After
	public void restore() {
		System.setOut(out);
	}

	/** Puts the built jar at each path of the arguments that ends in .jar and the config text, if any, into
	 * TeamDM's data folder, then starts the server with the arguments; returns what it printed. */
	String start(String config, String... args) throws Exception {
		try (Stream<Path> old = Files.walk(Files.createDirectories(Paths.get("plugins")))) {
			old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		for (String arg : args)
			if (arg.endsWith(".jar"))
				Files.copy(Paths.get("../TeamDM.jar"), Files.createDirectories(Paths.get(arg).getParent()).resolve("TeamDM.jar"));
		if (config != null) {
			CONFIG.getParentFile().mkdirs();
			Files.writeString(CONFIG.toPath(), config);
		}
		server = new Server(args);
		return printed.toString(StandardCharsets.UTF_8);
	}

	String console(String commandLine) {
		printed.reset();
		server.dispatchCommand(new CommandSender(), commandLine);
		return printed.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void enablesInTheAddonsFolderAndWarnsWithoutTagAPI() throws Exception {
		String printed = start(null, ADDON);
		assertTrue(printed.contains("[TeamDM] Addon loaded..."));
		assertTrue(printed.contains("[TeamDM] WARNING: To use all features of TeamDM, you have to download TagAPI plugin."));
		Configuration file = Configuration.load(CONFIG);
		assertEquals("%player% joined %team%", file.getString("Messages.SendToAll.Join"));
		assertEquals("You're not in a game", file.getString("Messages.General.NotInGame"));
		assertEquals(64, file.getInt("Items.ItemsOnArenaJoin.i3.Amount"));
		assertEquals(265, file.getInt("Items.ItemsOnWinGame.i1.ItemID"));
		assertEquals(5000, file.getInt("Options.PointsToWin"));
		assertEquals("world", file.getString("Database.Arena.Spectate.World"));
		assertTrue(file.getBoolean("Options.UseColoredNames"));
		assertFalse(server.getPluginManager().getPlugin("TeamDM").getConfig().getBoolean("Options.UseColoredNames"));
		assertTrue(console("tdm").contains("dieser Befehl ist nur für Spieler!"));
	}

	@Test
	public void refusesOutsideTheAddonsFolder() throws Exception {
		assertTrue(start(null, "plugins/TeamDM.jar").contains("[TeamDM] This plugin has to be in the 'addons' folder..."));
		assertFalse(new File("plugins/TeamDM/config.yml").exists());
		assertEquals("Usage: /tdm\n", console("tdm"));
	}
}
