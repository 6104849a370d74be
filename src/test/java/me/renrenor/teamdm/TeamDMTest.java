/*
 * Drives the TeamDM plugin jar end to end through the console-driven Server in stubs, checking
 * only what it prints and the config file it writes. Each test calls start to wipe the plugins
 * folder, copy the jar, write any config and boot a new Server, then play to feed console lines
 * and collect the output of just those lines. The game helper adds a fixed setup of spawns and
 * three players, so most tests begin from the same state. System.out is swapped for a buffer
 * before each test and restored after, and every assertion reads that buffer.
 */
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
import org.bukkit.configuration.Configuration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Each test lays out a fresh server folder and starts the stand-in server in stubs/ over it. */
public class TeamDMTest {
	/**
	 * The jar path start copies to, inside the addons folder the plugin must sit in to enable.
	 */
	static final String ADDON = "plugins/PvPMode/addons/TeamDM.jar";
	/**
	 * The plugin's data folder sits beside its jar, so this file is only written when the jar is
	 * under addons.
	 */
	static final File CONFIG = new File("plugins/PvPMode/addons/TeamDM/config.yml");
	/**
	 * Collects everything printed since the test began; play resets it, start does not.
	 */
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Kept so restore can hand stdout back after the test swapped it.
	 */
	final PrintStream out = System.out;
	/**
	 * The server of the latest start; play sends its lines here.
	 */
	Server server;

	@Before
	public void capture() {
		// Autoflush and UTF-8 so the § colour codes and German umlauts compare byte for byte.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
	}

	@After
	public void restore() {
		System.setOut(out);
	}

	/** Puts the built jar at each path of the arguments that ends in .jar and the config text, if any, into
	 * TeamDM's data folder, then starts the server with the arguments; returns what it printed. */
	String start(String config, String... args) throws Exception {
		// createDirectories keeps the walk from failing on a first run; reverse order puts
		// children before their folders, so each folder is empty when deleted.
		try (Stream<Path> old = Files.walk(Files.createDirectories(Paths.get("plugins")))) {
			old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		// Each .jar argument gets ../TeamDM.jar copied into its folder; Server then loads every
		// argument not starting with "--" as a plugin jar.
		for (String arg : args)
			if (arg.endsWith(".jar"))
				Files.copy(Paths.get("../TeamDM.jar"), Files.createDirectories(Paths.get(arg).getParent()).resolve("TeamDM.jar"));
		// A null config leaves the plugin to write its own defaults.
		if (config != null) {
			CONFIG.getParentFile().mkdirs();
			Files.writeString(CONFIG.toPath(), config);
		}
		// Enabling the plugins happens inside this constructor, so their startup messages are
		// already in the buffer.
		server = new Server(args);
		return printed.toString(StandardCharsets.UTF_8);
	}

	/** Plays console lines on the running server; returns what they printed. */
	String play(String... lines) {
		// Resetting first makes the result hold only the output of these lines.
		printed.reset();
		for (String line : lines)
			server.console(line);
		return printed.toString(StandardCharsets.UTF_8);
	}

	/** Starts TeamDM with TagAPI and the config text; the op Alice sets the spawns, Bob (with stone) and Carol join
	 * the server; then plays the lines. */
	String game(String config, String... lines) throws Exception {
		start(config, "--tagapi", ADDON);
		// Spawn 1 is world 10 64 10, spawn 2 is world 20 65 20 and the spectate point is arena
		// 30.5 66 -30.5; Bob holds one stack printed as 1x10.
		play("join Alice op", "move Alice world 10 64 10", "Alice /tdm set s1", "move Alice world 20 65 20", "Alice /tdm set s2",
				"move Alice arena 30.5 66 -30.5", "Alice /tdm set sp", "join Bob", "give Bob 1 10", "join Carol");
		return play(lines);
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
		// The file on disk reads true while the running plugin's config reads false in this start
		// without TagAPI.
		assertFalse(server.getPluginManager().getPlugin("TeamDM").getConfig().getBoolean("Options.UseColoredNames"));
		// The console sender is not a Player, so the plugin answers with its players-only message.
		assertEquals("§5[TeamDM] §fTut mir leid, dieser Befehl ist nur für Spieler!\n", play("/tdm"));
	}

	@Test
	public void refusesOutsideTheAddonsFolder() throws Exception {
		assertTrue(start(null, "plugins/TeamDM.jar").contains("[TeamDM] This plugin has to be in the 'addons' folder..."));
		assertFalse(new File("plugins/TeamDM/config.yml").exists());
		// The plugin did not set an executor, so the stub Command returns false and the server
		// prints only the usage.
		assertEquals("Usage: /tdm\n", play("/tdm"));
	}

	@Test
	public void helpForPlayerAndOp() throws Exception {
		start(null, ADDON);
		String help = play("join Bob", "Bob /tdm");
		assertTrue(help.contains("[Bob] /tdm spectate Du schaust einem Spiel zu / You watch a game"));
		// A non-op's help leaves out the reload line that ops see.
		assertFalse(help.contains("reload"));
		assertTrue(play("join Alice op", "Alice /tdm").contains("[Alice] /tdm set sp    Setzt den Spawn für Spectator"));
	}

	@Test
	public void setSpawnsByOpOnly() throws Exception {
		// Bob is not op, so the file still holds Alice's spawns.
		assertTrue(game(null, "Bob /tdm set s1").contains("[Bob] §5[TeamDM] §fYou don't have permissions to do that"));
		Configuration file = Configuration.load(CONFIG);
		assertEquals(10, file.getInt("Database.Arena.Spawn1.X"));
		assertEquals(65, file.getInt("Database.Arena.Spawn2.Y"));
		// -30.5 floors to -31, as Location.getBlockZ does.
		assertEquals(-31, file.getInt("Database.Arena.Spectate.Z"));
		assertEquals("arena", file.getString("Database.Arena.Spectate.World"));
	}

	@Test
	public void join() throws Exception {
		start(null, ADDON);
		// Before any spawn is set, a join is refused with this hint.
		assertTrue(play("join Bob", "Bob /tdm join").contains("Are you sure, you already set all spawns? Type: /tdm"));
		String joined = game(null, "Alice /tdm join", "Bob /tdm join", "info Alice", "info Bob", "Bob /tdm join");
		assertTrue(joined.contains("[Bob] §5[TeamDM] §fAlice joined §cSpetsnaz§f"));
		assertTrue(joined.contains("[Alice] §5[TeamDM] §fBob joined §9OpFor§f"));
		// Alice, first in, goes to Spetsnaz at spawn 1 and Bob to OpFor at spawn 2, each with the
		// same three stacks.
		assertTrue(joined.contains("Alice: world 10 64 10, inventory [276x1, 261x1, 262x64]"));
		assertTrue(joined.contains("Bob: world 20 65 20, inventory [276x1, 261x1, 262x64]"));
		assertTrue(joined.endsWith("[Bob] §5[TeamDM] §fYou're already ingame\n"));
	}

	@Test
	public void leave() throws Exception {
		String left = game(null, "Alice /tdm join", "Carol /tdm join", "move Bob world 5 64 5", "Bob /tdm join", "Bob /tdm leave", "info Bob");
		assertTrue(left.contains("[Carol] §5[TeamDM] §fBob left the game"));
		// After leaving, Bob is back where he stood before joining with his own 1x10 stack.
		assertTrue(left.endsWith("Bob: world 5 64 5, inventory [1x10], no-damage ticks 0\n"));
		assertTrue(play("Bob /tdm leave").contains("[Bob] §5[TeamDM] §fYou're not in a game"));
	}

	@Test
	public void scoreAndList() throws Exception {
		String score = game(null, "Alice /tdm join", "Bob /tdm join", "Alice /tdm score");
		// Each score line goes to every player in the game, Alice first and then Bob.
		assertTrue(score.endsWith("[Bob] §5[TeamDM] §f§cSpetsnaz    §f0\n[Alice] §5[TeamDM] §f§9OpFor        §f0\n[Bob] §5[TeamDM] §f§9OpFor        §f0\n"));
		assertTrue(play("Carol /tdm score").contains("[Carol] §5[TeamDM] §fYou're not in a game"));
		// Listing works for a player outside the game.
		assertTrue(play("Carol /tdm list").endsWith("[Carol] §5[TeamDM] §fPlayers ingame:\n[Carol] §5[TeamDM] §f[Alice, Bob]\n"));
	}

	@Test
	public void spectate() throws Exception {
		// Location prints floored block coordinates, so 30.5 shows as 30.
		assertTrue(game(null, "Carol /tdm spectate", "info Carol").contains("Carol: arena 30 66 -31"));
		assertTrue(play("Alice /tdm join", "Alice /tdm spectate").endsWith("[Alice] §5[TeamDM] §fYou're already ingame\n"));
	}

	@Test
	public void reloadByOpOnly() throws Exception {
		assertTrue(game(null, "Alice /tdm reload").contains("[Alice] §5[TeamDM] §fConfig neu geladen! / Config reloaded"));
		assertTrue(play("Bob /tdm reload").contains("[Bob] §5[TeamDM] §fYou don't have permissions to do that"));
	}

	@Test
	public void unknownSubcommandAndTooManyArguments() throws Exception {
		String unknown = game(null, "Bob /tdm fly");
		assertTrue(unknown.startsWith("[Bob] §5[TeamDM] §fThis command doesn't exist...\n[Bob] §5[TeamDM] §fbietet folgende Commands an:"));
		assertTrue(play("Alice /tdm set s1 now").contains("[Alice] §5[TeamDM] §fZu viele Argumente! / Too many arguments!"));
	}

	@Test
	public void respawnInTheGame() throws Exception {
		String respawned = game(null, "Alice /tdm join", "Bob /tdm join", "kill Alice Bob", "respawn Alice", "info Alice");
		// The stub respawn moves Alice to world 0 64 0, so ending at spawn 1 with 100 no-damage
		// ticks shows the plugin's handler ran.
		assertTrue(respawned.endsWith("Alice: world 10 64 10, inventory [276x1, 261x1, 262x64], no-damage ticks 100\n"));
	}

	@Test
	public void dropCancelledInTheGameOnly() throws Exception {
		// 276x1 is Alice's first stack, the one the stub tries to drop.
		assertTrue(game(null, "Alice /tdm join", "drop Alice").endsWith("Alice may not drop 276x1\n"));
		assertEquals("Bob drops 1x10\n", play("drop Bob"));
	}

	@Test
	public void stopDisables() throws Exception {
		start(null, ADDON);
		assertEquals("[TeamDM] Plugin deaktiviert!\n", play("stop"));
	}

	@Test
	public void aKillScoresForTheKillersTeam() throws Exception {
		String score = game(null, "Alice /tdm join", "Bob /tdm join", "kill Alice Bob");
		// Bob killed Alice, so Bob's team OpFor gains 100.
		assertTrue(score.contains("[Bob] §5[TeamDM] §f§e+ 100\n[Alice] §5[TeamDM] §f§cSpetsnaz    §f0\n"));
		assertTrue(score.contains("[Alice] §5[TeamDM] §f§9OpFor        §f100\n"));
	}

	@Test
	public void aWinAtOrPastPointsToWinEndsTheGameForAllInIt() throws Exception {
		// Each kill is worth 100: with 200 the game ends on the second kill at 200, with 250 only
		// on the third at 300.
		for (int points : new int[] { 200, 250 }) {
			String end = game("Options:\n  PointsToWin: " + points + "\n", "Alice /tdm join", "Bob /tdm join", "Carol /tdm join",
					"kill Alice Bob", "kill Carol Bob", "kill Alice Bob", "info Bob", "Carol /tdm list");
			// (points + 50) / 100 * 100 gives that total: 250 / 100 * 100 = 200 and 300 / 100 *
			// 100 = 300.
			assertTrue(end.contains("[Carol] §5[TeamDM] §9OpFor§f won the game\n[Carol] §5[TeamDM] §f§cSpetsnaz    §f0\n"
					+ "[Carol] §5[TeamDM] §f§9OpFor        §f" + (points + 50) / 100 * 100 + "\n"));
			// Bob returns to his first join point 0 64 0 with his 1x10 plus the win item 265x1,
			// and no one is left in the game.
			assertTrue(end.endsWith("Bob: world 0 64 0, inventory [1x10, 265x1], no-damage ticks 0\n[Carol] §5[TeamDM] §fPlayers ingame:\n[Carol] §5[TeamDM] §f[]\n"));
			// A new game after the win starts from zero.
			assertTrue(play("Alice /tdm join", "Bob /tdm join", "Alice /tdm score").endsWith("[Bob] §5[TeamDM] §f§9OpFor        §f0\n"));
		}
	}

	@Test
	public void aLeaveEndsTheGameOnlyWhenItEmptiesATeam() throws Exception {
		// Carol's leave keeps Alice at spawn 1; Bob's leave empties OpFor, so Spetsnaz wins and
		// Alice ends at the spectate point holding only the win item.
		String left = game(null, "Alice /tdm join", "Bob /tdm join", "Carol /tdm join", "Carol /tdm leave", "info Alice", "Bob /tdm leave", "info Alice");
		assertTrue(left.contains("Alice: world 10 64 10, inventory [276x1, 261x1, 262x64]"));
		assertTrue(left.contains("[Alice] §5[TeamDM] §cSpetsnaz§f won the game\n"));
		assertTrue(left.endsWith("Alice: arena 30 66 -31, inventory [265x1], no-damage ticks 0\n"));
	}

	@Test
	public void aDeathOutsideTheGameIsLeftAlone() throws Exception {
		// Outside a game the stub's death message, drops and exp 0 pass through unchanged.
		assertEquals("Bob died\nDrops [1x10], exp 0\n", game(null, "kill Bob"));
	}

	@Test
	public void nameTagsInTeamColours() throws Exception {
		String tags = game(null, "Alice /tdm join", "Bob /tdm join", "see Bob Alice", "see Alice Bob", "see Alice Carol");
		assertTrue(tags.endsWith("Bob sees §cAlice\nAlice sees §9Bob\nAlice sees Carol\n"));
		// Starting again wipes the folder, so only this one option differs from the defaults.
		game("Options:\n  UseColoredNames: false\n", "Alice /tdm join", "Bob /tdm join");
		assertEquals("Alice sees Bob\n", play("see Alice Bob"));
	}

	@Test
	public void aPlayerWhoQuitInAGameIsRestoredOnItsNextJoinOnce() throws Exception {
		String rejoined = game(null, "Alice /tdm join", "Bob /tdm join", "quit Bob", "join Bob", "info Bob",
				"move Bob world 7 64 7", "quit Bob", "join Bob", "info Bob");
		assertTrue(rejoined.contains("Bob: world 0 64 0, inventory [1x10], no-damage ticks 0\n"));
		// The second rejoin, made outside any game, leaves Bob where he moved.
		assertTrue(rejoined.endsWith("Bob: world 7 64 7, inventory [1x10], no-damage ticks 0\n"));
	}

	@Test
	public void reloadKeepsTheFileAndIsUsedByCommandsAndEvents() throws Exception {
		game(null, "Alice /tdm join", "Bob /tdm join");
		// The file is edited behind the running plugin, so only reload can pick up the new texts.
		Files.writeString(CONFIG.toPath(), Files.readString(CONFIG.toPath()).replace("You're not in a game", "Not playing").replace("XpPerKill: 5", "XpPerKill: 7"));
		String reloaded = play("Alice /tdm reload", "Carol /tdm score", "kill Alice Bob");
		assertTrue(reloaded.contains("[Carol] §5[TeamDM] §fNot playing\n"));
		// A kill in the game clears the drops and sets exp from XpPerKill, now 7.
		assertTrue(reloaded.endsWith("Drops [], exp 7\n"));
		// Reload reads the edited file rather than writing its defaults over it.
		assertEquals("Not playing", Configuration.load(CONFIG).getString("Messages.General.NotInGame"));
	}

	@Test
	public void aSpawnAtX0CountsAsSet() throws Exception {
		start(null, ADDON);
		// Alice still stands at the join point 0 64 0, so every spawn gets X 0.
		String joined = play("join Alice op", "Alice /tdm set s1", "Alice /tdm set s2", "Alice /tdm set sp", "Alice /tdm join");
		assertTrue(joined.endsWith("[Alice] §5[TeamDM] §fAlice joined §cSpetsnaz§f\n"));
	}

	@Test
	public void aJoinFillsSpetsnazWhileOpForIsFull() throws Exception {
		String joined = game("Options:\n  MaxPlayersPerTeam: 2\n", "join Dave", "join Eve", "Alice /tdm join", "Bob /tdm join",
				"Carol /tdm join", "Dave /tdm join", "Alice /tdm leave", "Eve /tdm join", "Alice /tdm join", "Alice /tdm list");
		assertTrue(joined.contains("[Eve] §5[TeamDM] §fEve joined §cSpetsnaz§f\n"));
		// With two a team, Eve fills Spetsnaz after Alice leaves, and Alice's rejoin is not taken.
		assertTrue(joined.endsWith("[Alice] §5[TeamDM] §f[Bob, Carol, Dave, Eve]\n"));
	}
}
