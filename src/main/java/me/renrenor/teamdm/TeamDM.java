/*
 * Bukkit plugin entry point that, on enable, checks that it sits in the expected addons folder and
 * then sets up config defaults, the tdm command executor and the event listener. If the folder
 * check fails, it logs and returns before any setup. If the TagAPI plugin is missing, it turns off
 * the coloured-name option.
 */
package me.renrenor.teamdm;

import org.bukkit.plugin.java.JavaPlugin;

public class TeamDM extends JavaPlugin {

	public void onEnable(){
		String pl = this.getDataFolder().getPath();
		// Only run when installed inside the PvPMode addons folder
		if(!pl.replace('/', '\\').equalsIgnoreCase("plugins\\PvPMode\\addons\\TeamDM")){
			System.out.println(pl);
			System.out.println("[TeamDM] This plugin has to be in the 'addons' folder...");
			return;
		}
		System.out.println("[TeamDM] Addon loaded...");
		// Defaults are written before the command and listener objects are built, so they can rely
		// on every config key existing.
		loadConfig();
		regCommands();
		regEvents();
		if(getServer().getPluginManager().getPlugin("TagAPI") == null){
			System.out.println("[TeamDM] WARNING: To use all features of TeamDM, you have to download TagAPI plugin.");
			System.out.println("[TeamDM] Download here: http://dev.bukkit.org/server-mods/tag/files/");
			// This is set only in memory after saveConfig has already run, so the file on disk
			// keeps its own value unless saved again.
			this.getConfig().set("Options.UseColoredNames", false);
		}
	}
	
	public void onDisable(){
		System.out.println("[TeamDM] Plugin deaktiviert!");
	}
	
	public void regEvents(){
		// The listener gets the plugin instance; no reference to it is kept here.
		new TeamDMListener(this);
	}
	
	/**
	 * With copyDefaults(true), saveConfig adds only missing keys to the saved config; values a
	 * user already set are kept. Item entries are numeric IDs with an amount.
	 */
	public void loadConfig(){
		this.getConfig().addDefault("Messages.SendToAll.Join", "%player% joined %team%");
		this.getConfig().addDefault("Messages.SendToAll.Leave", "%player% left the game");
		this.getConfig().addDefault("Messages.SendToAll.Won", " won the game");
		this.getConfig().addDefault("Messages.General.NoPermissions", "You don't have permissions to do that");
		this.getConfig().addDefault("Messages.General.AllreadyInGame", "You're already ingame");
		this.getConfig().addDefault("Messages.General.NotInGame", "You're not in a game");
		this.getConfig().addDefault("Messages.General.PlayersInGame", "Players ingame:");
		this.getConfig().addDefault("Messages.General.UnknownCommand", "This command doesn't exist...");
		this.getConfig().addDefault("Items.ItemsOnWinGame.i1.ItemID", 265);
		this.getConfig().addDefault("Items.ItemsOnWinGame.i1.Amount", 1);
		this.getConfig().addDefault("Items.ItemsOnArenaJoin.i1.ItemID", 276);
		this.getConfig().addDefault("Items.ItemsOnArenaJoin.i1.Amount", 1);
		this.getConfig().addDefault("Items.ItemsOnArenaJoin.i2.ItemID", 261);
		this.getConfig().addDefault("Items.ItemsOnArenaJoin.i2.Amount", 1);
		this.getConfig().addDefault("Items.ItemsOnArenaJoin.i3.ItemID", 262);
		this.getConfig().addDefault("Items.ItemsOnArenaJoin.i3.Amount", 64);
		this.getConfig().addDefault("Options.PointsToWin", 5000);
		this.getConfig().addDefault("Options.PointsPerKill", 100);
		this.getConfig().addDefault("Options.XpPerKill", 5);
		this.getConfig().addDefault("Options.SpawnProtectionInSeconds", 5);
		this.getConfig().addDefault("Options.MaxPlayersPerTeam", 5);
		this.getConfig().addDefault("Options.UseColoredNames", true);
		this.getConfig().addDefault("Database.Arena.Spawn1.X", 0);
		this.getConfig().addDefault("Database.Arena.Spawn1.Y", 0);
		this.getConfig().addDefault("Database.Arena.Spawn1.Z", 0);
		this.getConfig().addDefault("Database.Arena.Spawn1.World", "world");
		this.getConfig().addDefault("Database.Arena.Spawn2.X", 0);
		this.getConfig().addDefault("Database.Arena.Spawn2.Y", 0);
		this.getConfig().addDefault("Database.Arena.Spawn2.Z", 0);
		this.getConfig().addDefault("Database.Arena.Spawn2.World", "world");
		this.getConfig().addDefault("Database.Arena.Spectate.X", 0);
		this.getConfig().addDefault("Database.Arena.Spectate.Y", 0);
		this.getConfig().addDefault("Database.Arena.Spectate.Z", 0);
		this.getConfig().addDefault("Database.Arena.Spectate.World", "world");
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
	}
	
	public void regCommands(){
		// "tdm" must be declared in the plugin descriptor, because getCommand returns null
		// otherwise.
		this.getCommand("tdm").setExecutor(new TeamDMCommands(this));
	}
	
}
