/*
 * Runs the /tdm command for a two-team deathmatch arena on a Bukkit server. Players can join,
 * leave, spectate, see the score or list who is playing, and admins set the three spawns or reload
 * the configuration. Team lists, the in-game list and each joiner's saved location and inventory
 * sit in static collections shared with the static helpers. A join stores location and inventory
 * before teleporting and clearing, and leave and end read them back. After a leave, tae checks for
 * an empty team and end declares the winner, reports TeamDMListener.punkte, restores each player
 * and hands out win items.
 */
package me.renrenor.teamdm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TeamDMCommands  implements CommandExecutor {
	/**
	 * Reload assigns the fresh configuration to this field and to TeamDMListener.config together,
	 * so both classes read the same values afterwards.
	 */
	public static Configuration config;
	/**
	 * Names on Spetsnaz, the team getTeamName shows in red; piht adds to it and rft removes from
	 * it.
	 */
	static ArrayList<String> t1p = new ArrayList<String>();
	/**
	 * Names on OpFor, the team getTeamName shows in blue.
	 */
	static ArrayList<String> t2p = new ArrayList<String>();
	/**
	 * Where each player stood when joining, keyed by name; leave and end teleport the player back
	 * there.
	 */
	static HashMap<String, Location> loca = new HashMap<String, Location>();
	/**
	 * Inventory contents taken at join, keyed by name; leave and end put them back.
	 */
	static HashMap<String, ItemStack[]> invs = new HashMap<String, ItemStack[]>();
	/**
	 * Names currently in the arena; it gates join, score, leave and spectate, and selects who end
	 * restores.
	 */
	static ArrayList<String> ingame = new ArrayList<String>();
	public static TeamDM plugin;
	/**
	 * Stores config and plugin in static fields that tae, end and giveWin use, so an instance must
	 * exist before any of them is called.
	 */
	public TeamDMCommands(TeamDM plugin) {
		config = plugin.getConfig();
		TeamDMCommands.plugin = plugin;
		
	}
	
	/**
	 * Called after a leave. Each online in-game player is taken out of its team, restored and
	 * given the win items once a team has no players left: the other team wins.
	 */
	public static void tae(){
		// If both lists are empty this first branch decides, so OpFor is named winner.
		if(t1p.isEmpty()){
			end(ChatColor.BLUE + "OpFor");
		}
		else
		if(t2p.isEmpty()){
			end(ChatColor.RED + "Spetsnaz");
		}
	}
	/**
	 * Ends the game: each online in-game player is told the winner and the final score, restored,
	 * taken out of its team and the game and given the win items. The scores start at 0 again.
	 */
	public static void end(String winner){
		// Seeds zeros when no points were recorded, so the two get calls below unbox 0 instead of
		// null.
		if(TeamDMListener.punkte.isEmpty()){
			TeamDMListener.punkte.put("Spetsnaz", 0);
			TeamDMListener.punkte.put("OpFor", 0);
		}
		int t1 = TeamDMListener.punkte.get("Spetsnaz");
		int t2 = TeamDMListener.punkte.get("OpFor");
		// Both scores are read into locals before the clear, so the messages still show the final
		// values.
		TeamDMListener.punkte.clear();
		for(Player p : plugin.getServer().getOnlinePlayers()){
			String pn = p.getName();
			if(ingame.contains(pn)){
				p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + winner + ChatColor.WHITE + config.getString("Messages.SendToAll.Won"));
				p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ChatColor.RED + "Spetsnaz    " + ChatColor.WHITE + t1);
				p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ChatColor.BLUE + "OpFor        " + ChatColor.WHITE + t2);
				rft(pn); // Remove From Team
				Location loc = loca.get(pn);
				ItemStack[] inv = invs.get(pn);
				// The saved inventory goes back before giveWin, so the win items are added on top
				// of it instead of being overwritten by the restore.
				p.getInventory().setContents(inv);
				p.teleport(loc);
				ingame.remove(pn);
				giveWin(p);
			}
		}
	}
	/**
	 * Removes the name from whichever list holds it; a name in neither list changes nothing.
	 */
	public static void rft(String pn){ // Remove From Team
		if(t1p.contains(pn))
		{
			t1p.remove(pn);
		}
		if(t2p.contains(pn))
		{
			t2p.remove(pn);
		}
	}
	
	public void giveItems(Player p){
		// The key set only supplies a count; entries are read by index from i0 up to i<count>, so
		// with 2 keys s is 3 and i0, i1 and i2 are read. addItem adds beside existing contents,
		// which is why join clears the inventory first.
		Set<String> ak = config.getConfigurationSection("Items.ItemsOnArenaJoin").getKeys(false);
		int s = ak.size()+1;
		for(int i = 0; i < s; ++i){
			int id=config.getInt("Items.ItemsOnArenaJoin.i"+i+".ItemID");
			int amount=config.getInt("Items.ItemsOnArenaJoin.i"+i+".Amount");
			p.getInventory().addItem(new ItemStack(id, amount));
		}
	}
	/**
	 * Same indexing as giveItems, under Items.ItemsOnWinGame: 3 keys read i0 through i3.
	 */
	public static void giveWin(Player p){
		Set<String> ak = config.getConfigurationSection("Items.ItemsOnWinGame").getKeys(false);
		int s = ak.size()+1;
		for(int i = 0; i < s; ++i){
			int id=config.getInt("Items.ItemsOnWinGame.i"+i+".ItemID");
			int amount=config.getInt("Items.ItemsOnWinGame.i"+i+".Amount");
			p.getInventory().addItem(new ItemStack(id, amount));
		}
	}
	/**
	 * The trailing WHITE resets the colour so text after %team% in a message is white again. A
	 * name in neither list yields the error text, which is why leave broadcasts before rft.
	 */
	public String getTeamName(String playername){
		String pn = playername;
		if(t1p.contains(pn))
			return ChatColor.RED + "Spetsnaz" + ChatColor.WHITE;
		if(t2p.contains(pn))
			return ChatColor.BLUE + "OpFor" + ChatColor.WHITE;
		return ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "ERROR - Tell this to a developer!";
	}
	
	/**
	 * Colour codes are translated first, case-insensitively and only for 0-9 and a-f: "&cJoined"
	 * becomes "§cJoined", "&C" becomes "§C", while "&l" stays as typed. The placeholders are
	 * filled afterwards, so the inserted names are not rescanned.
	 */
	public String r(Player player, String string) {
		return string
				.replaceAll("(?i)&([a-f0-9])", "§$1")
				.replace("%player%", player.getName())
				.replace("%team%", getTeamName(player.getName()));
	}
	
	public void piht(String pn){	// Put In Team
		// The first two joiners fill the empty teams in turn before any maximum is checked: the
		// first goes to t1p, the second to t2p.
		if(t1p.isEmpty()){
			t1p.add(pn);
			return;
		} else
		if(t2p.isEmpty()){
			t2p.add(pn);
			return;
		} else
		
		{int t1 = t1p.size();
		int t2 = t2p.size();
		// When both teams hold MaxPlayersPerTeam the name is added to neither list, and the join
		// handler then falls through without teleporting.
		if(t1 == config.getInt("Options.MaxPlayersPerTeam") && t2 == config.getInt("Options.MaxPlayersPerTeam"))
				return;
		// Worked cases below the maximum: t1 3 and t2 2 adds to t2p; t1 2 and t2 3 adds to t1p; t1
		// 2 and t2 2 adds to t1p. With t1 at the maximum and t2 smaller, the name goes to t2p.
		if(t1 > t2 || t1 == config.getInt("Options.MaxPlayersPerTeam"))
			t2p.add(pn);
		if(t2 > t1)
			t1p.add(pn);
		if(t1 == t2)
			t1p.add(pn);
		}

	}
	
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args){
		// Every branch needs a Player for location, inventory, permissions or teleport, so other
		// senders get the console message and nothing else.
		if (!(sender instanceof Player)){
		System.out.println(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "Tut mir leid, dieser Befehl ist nur für Spieler!");
		return true;
		}
				Player p = (Player) sender;
				String pn = p.getName();
				if(cmd.getName().equalsIgnoreCase("tdm")) // If the player typed /tdm then do the following...
				{
					if(args.length == 0){
						// Without tdm.admin the five player commands are listed; with it the
						// reload and set lines follow too. Both cases return true.
						if(!p.hasPermission("tdm.admin")){
							p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "bietet folgende Commands an:");
							p.sendMessage("/tdm join       Du joinst einem Spiel / You join a game");
							p.sendMessage("/tdm leave     Du verlässt ein Spiel / You leave a game");
							p.sendMessage("/tdm score    Zeigt dir den aktuellen Punktestand an / Shows you the score");
							p.sendMessage("/tdm list        Zeigt dir die Spieler, die gerade spielen an / Shows you the players who are playing");
							p.sendMessage("/tdm spectate Du schaust einem Spiel zu / You watch a game");
							return true;
						}	// TDM player end
						p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "bietet folgende Commands an:");
							p.sendMessage("/tdm join       Du joinst einem Spiel / You join a game");
							p.sendMessage("/tdm leave     Du verlässt ein Spiel / You leave a game");
							p.sendMessage("/tdm score    Zeigt dir den aktuellen Punktestand an / Shows you the score");
							p.sendMessage("/tdm list        Zeigt dir die Spieler, die gerade spielen an / Shows you the players who are playing");
							p.sendMessage("/tdm spectate Du schaust einem Spiel zu / You watch a game");
							p.sendMessage("/tdm reload    Du lädst die Config neu / You reload the Config");
							p.sendMessage("/tdm set s1    Setzt den Spawn für Team1 / Set the spawn for Team1");
							p.sendMessage("/tdm set s2    Setzt den Spawn für Team2 / Set the spawn for Team2");
							p.sendMessage("/tdm set sp    Setzt den Spawn für Spectator / Set the spawn for spectators");
							return true;
					}	// TDM op end
					else if(args.length == 1)
					{
						// tdm.player is checked before any subcommand, so reload needs both
						// tdm.player and tdm.admin.
						if(!p.hasPermission("tdm.player")){
							p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.NoPermissions"));
							return true;
						}	// If the args is 1 and player doesn't have tdm.player
						else if(args[0].equalsIgnoreCase("reload")){
							if(!p.hasPermission("tdm.admin")){
								p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.NoPermissions"));
								return true;
							}
							// /tdm set already wrote the spawns it set
							// to disk, so the reload does not discard them.
							plugin.reloadConfig();
							config = TeamDMListener.config = plugin.getConfig();
							p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "Config neu geladen! / Config reloaded");
							return true;
						}	// Reload end
						else if(args[0].equalsIgnoreCase("join"))
						{
							// A spawn counts as set once its stored Y is non-zero: a spawn never set
							// keeps the default Y 0, the bedrock floor, where no player stands.
							if(config.getInt("Database.Arena.Spawn1.Y") != 0 && config.getInt("Database.Arena.Spawn2.Y") != 0 && config.getInt("Database.Arena.Spectate.Y") != 0){
								// Checked before piht so a player already in the game is not put
								// on a team a second time.
								if(ingame.contains(pn)){	// If there is "string pn" (which is the player's name) in ArrayList ingame...
									p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.AllreadyInGame"));
									return true;
								}
								piht(pn);	// Put In Team
								if(t1p.contains(pn))
								{
									// Location and inventory are stored before the teleport and
									// clear below; leave and end depend on these entries.
									Location ploc = p.getLocation();
									ItemStack[] inv = p.getInventory().getContents();
									invs.put(pn, inv);
									loca.put(pn, ploc);
									int x = config.getInt("Database.Arena.Spawn1.X");
									int y = config.getInt("Database.Arena.Spawn1.Y");
									int z = config.getInt("Database.Arena.Spawn1.Z");
									String world = config.getString("Database.Arena.Spawn1.World");
									World welt = plugin.getServer().getWorld(world);
									// The stored integers give whole-number coordinates, so the
									// player arrives at the block's corner rather than its centre.
									Location loc = new Location(welt, x, y, z);
									p.teleport(loc);
									ingame.add(pn);
									p.getInventory().clear();
									giveItems(p);
									// Broadcast after piht, so %team% in the message resolves to
									// the team just assigned.
									plugin.getServer().broadcastMessage(r(p, ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE  + config.getString("Messages.SendToAll.Join")));
									return true;
								}
								// Same steps as the Spetsnaz branch, reading Spawn2; a change to
								// one branch needs the same change in the other.
								if(t2p.contains(pn))
								{
									ItemStack[] inv = p.getInventory().getContents();
									invs.put(pn, inv);
									Location ploc = p.getLocation();
									loca.put(pn, ploc);
									int x = config.getInt("Database.Arena.Spawn2.X");
									int y = config.getInt("Database.Arena.Spawn2.Y");
									int z = config.getInt("Database.Arena.Spawn2.Z");
									String world = config.getString("Database.Arena.Spawn2.World");
									World welt = plugin.getServer().getWorld(world);
									Location loc = new Location(welt, x, y, z);
									p.teleport(loc);
									ingame.add(pn);
									p.getInventory().clear();
									giveItems(p);
									plugin.getServer().broadcastMessage(r(p, ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE  + config.getString("Messages.SendToAll.Join")));
									return true;
								}
							return true;
							} else 
							{
								p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "Sicher, dass du schon alle Spawns gesetzt hast? Probier's mal mit /tdm");
								p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "Are you sure, you already set all spawns? Type: /tdm");
								return true;
							}
							
						} // Join arg 1 end
						else if(args[0].equalsIgnoreCase("score"))
						{
							if(!ingame.contains(pn)){
								p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.NotInGame"));
								return true;
							}
							
							// With no points recorded both teams show 0 without seeding the map.
							// Scores go through TeamDMListener.messageTI rather than
							// p.sendMessage.
							if(TeamDMListener.punkte.isEmpty()){
								TeamDMListener.messageTI(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ChatColor.RED + "Spetsnaz    " + ChatColor.WHITE + 0);
								TeamDMListener.messageTI(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ChatColor.BLUE + "OpFor        " + ChatColor.WHITE + 0);
								return true;
							}
							// Once punkte holds any entry, both keys must be present, since get on
							// a missing key returns null and the unboxing throws.
							int t1 = TeamDMListener.punkte.get("Spetsnaz");
							int t2 = TeamDMListener.punkte.get("OpFor");
							TeamDMListener.messageTI(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ChatColor.RED + "Spetsnaz    " + ChatColor.WHITE + t1);
							TeamDMListener.messageTI(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ChatColor.BLUE + "OpFor        " + ChatColor.WHITE + t2);
							return true;
						} //Score Args 1 end
						else if(args[0].equalsIgnoreCase("list"))
						{
							p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.PlayersInGame"));
							// Concatenation prints the list's toString, for example "[name1,
							// name2]", or "[]" when nobody plays.
							p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ingame);
							return true;
						} //List Args 1 end
						else if(args[0].equalsIgnoreCase("leave"))
						{
							if(!ingame.contains(pn)){
								p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.NotInGame"));
								return true;
							}
							// Broadcast before rft so %team% still resolves; after rft,
							// getTeamName would return the error text.
							plugin.getServer().broadcastMessage(r(p, ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE  + config.getString("Messages.SendToAll.Leave")));
							rft(pn);	// Remove From Team
							Location loc = loca.get(pn);
							ItemStack[] inv = invs.get(pn);
							p.getInventory().setContents(inv);
							p.teleport(loc);
							// The name leaves ingame before tae, so if end runs it does not
							// restore this player a second time.
							ingame.remove(pn);
							tae();	// Teste ob Anzahl der Spieler in einem Team = 0 ist
							return true;
							}	// Leave Args 1 end
						else if(args[0].equalsIgnoreCase("spectate"))
						{
							if(ingame.contains(pn)){
								p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.AllreadyInGame"));
								return true;		//	A player in the arena can't spectate it
							}
							// Spectating checks no spawn, saves nothing and does not add to
							// ingame, so a spectator who types /tdm leave is told they are not in
							// a game.
							int x = config.getInt("Database.Arena.Spectate.X");
							int y = config.getInt("Database.Arena.Spectate.Y");
							int z = config.getInt("Database.Arena.Spectate.Z");
							String world = config.getString("Database.Arena.Spectate.World");
							World welt = plugin.getServer().getWorld(world);
							Location loc = new Location(welt, x, y, z);
							p.teleport(loc);
							return true;
							} // Spectate Args 1 end
						else
						p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.UnknownCommand"));
						// Each known subcommand returns above, so only an unknown one reaches
						// here; rerunning /tdm shows the help list for the player's permission
						// level.
						p.performCommand("tdm");
						return true;
					}	// Args 1 end
					
					else if(args.length == 2)
					{
						// The two-argument form checks only tdm.admin, not tdm.player.
						if(!p.hasPermission("tdm.admin")){
							p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.NoPermissions"));
							return true;
						} // /tdm set
						else if(args[0].equalsIgnoreCase("set"))
						{
							if(args[1].equalsIgnoreCase("s1"))
							{
								Location loc = p.getLocation();
								// getBlockX floors the coordinate: 12.7 gives 12 and -0.5 gives
								// -1. Y is stored the same way, so a spawn set while standing at
								// block Y 0 reads as unset to the join check.
								int x = loc.getBlockX();
								int y = loc.getBlockY();
								int z = loc.getBlockZ();
								String world = p.getWorld().getName();
								config.set("Database.Arena.Spawn1.X", x);
								config.set("Database.Arena.Spawn1.Y", y);
								config.set("Database.Arena.Spawn1.Z", z);
								config.set("Database.Arena.Spawn1.World", world);
								plugin.saveConfig();
								p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "Spawn für Spetsnaz gesetzt! / Spawn for Spetsnaz set!");
								return true;
							}	// /tdm set s1
							else if(args[1].equalsIgnoreCase("s2"))
							{
								Location loc = p.getLocation();
								int x = loc.getBlockX();
								int y = loc.getBlockY();
								int z = loc.getBlockZ();
								String world = p.getWorld().getName();
								config.set("Database.Arena.Spawn2.X", x);
								config.set("Database.Arena.Spawn2.Y", y);
								config.set("Database.Arena.Spawn2.Z", z);
								config.set("Database.Arena.Spawn2.World", world);
								plugin.saveConfig();
								p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "Spawn für OpFor gesetzt! / Spawn for OpFor set!");
								return true;
							}	// /tdm set s2
							else if(args[1].equalsIgnoreCase("sp"))
							{
								Location loc = p.getLocation();
								int x = loc.getBlockX();
								int y = loc.getBlockY();
								int z = loc.getBlockZ();
								String world = p.getWorld().getName();
								// Spectate keys are read both by /tdm spectate and by the join
								// check, which refuses joins until they hold a non-zero Y.
								config.set("Database.Arena.Spectate.X", x);
								config.set("Database.Arena.Spectate.Y", y);
								config.set("Database.Arena.Spectate.Z", z);
								config.set("Database.Arena.Spectate.World", world);
								plugin.saveConfig();
								p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "Spawn für Spectator gesetzt! / Spawn for Spectator set!");
								return true;
							}	// /tdm set Spectate
							else
							{
								// A set target other than s1, s2 or sp gets the unknown-command
								// message and the help list.
								p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.UnknownCommand"));
								p.performCommand("tdm");
								return true;
							}
							
						}// Args 2 = set
						else
						{
							// Two arguments whose first is not "set" are treated as unknown and
							// the help list is shown.
							p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.General.UnknownCommand"));
							p.performCommand("tdm");
							return true;
						}
					}	// Args 2 = /tdm set Spetsnaz...
					else if(args.length > 2) {
						// More than two arguments get only this message, with no permission check
						// and no help list.
						p.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "Zu viele Argumente! / Too many arguments!");
						return true;
					}
				}
				else
					return false;
		return false;
	} 
}
