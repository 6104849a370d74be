/*
 * Runs a two-team deathmatch from server events, keeping game state in static name-keyed lists and
 * maps, five of which are the same objects the command class holds. Each in-game death of a team
 * member adds PointsPerKill to the other team's score. updateScore then either broadcasts both
 * totals to players in the game or passes the winner to TeamDMCommands.end. In-game respawns get
 * spawn protection, the join items and a delayed teleport to the team spawn. A player who quits
 * mid-game is kept in left, and on the next join gets back the inventory and location stored under
 * their name in invs and loca.
 */
package me.renrenor.teamdm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.kitteh.tag.PlayerReceiveNameTagEvent;

public class TeamDMListener implements Listener {

	public static TeamDM plugin;
	public static Configuration config;
	
    static HashMap<String, Location> loca = new HashMap<String, Location>();
    static ArrayList<String> ingame = new ArrayList<String>();
    /**
     * Holds names that quit while in the game: filled only on quit and emptied on the next join,
     * and not shared with the command class.
     */
    static ArrayList<String> left = new ArrayList<String>();
    static HashMap<String, ItemStack[]> invs = new HashMap<String, ItemStack[]>();
    /**
     * Holds team scores under the keys "Spetsnaz" and "OpFor", created at zero on the first
     * in-game death; updateScore reads both keys.
     */
    static HashMap<String, Integer> punkte = new HashMap<String, Integer>();
    /**
     * Holds team 1 (Spetsnaz, red) members by name; t2p holds team 2 (OpFor, blue).
     */
    static ArrayList<String> t1p = new ArrayList<String>();
    static ArrayList<String> t2p = new ArrayList<String>();

	/**
	 * Registers this listener and sets the static plugin and config that every handler reads. The
	 * assignments below point this class at the command class's own collections, so a change made
	 * through either class is seen by both.
	 */
	public TeamDMListener(TeamDM instance) {
		plugin = instance;

	    plugin.getServer().getPluginManager().registerEvents(this, plugin);

	    this.config = plugin.getConfig();
	    
	    // Share the game state with the command handler
	    t1p = TeamDMCommands.t1p;
	    t2p = TeamDMCommands.t2p;
	    invs = TeamDMCommands.invs;
	    loca = TeamDMCommands.loca;
	    ingame = TeamDMCommands.ingame;
	}
	
	/**
	 * Drops the name from whichever team list holds it; a name in neither list changes nothing.
	 */
	public void rft(String pn) {
    	if (t1p.contains(pn))
    		t1p.remove(pn);
    	if (t2p.contains(pn))
    		t2p.remove(pn);
	}
	
	/**
	 * Builds the colored team label used for %team%, or an error text for a name in no team.
	 */
	public String getTeamName(String playername) {
		String pn = playername;
		if (t1p.contains(pn))
			return ChatColor.RED + "Spetsnaz" + ChatColor.WHITE;
		else if (t2p.contains(pn))
			return ChatColor.BLUE + "OpFor" + ChatColor.WHITE;
		
		return ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + "ERROR - Tell this to a developer!";
	}
	
    /**
     * Turns &-codes into section-sign color codes, case-insensitively, and fills the placeholders;
     * for player Steve, "&cBye %player%" becomes "§cBye Steve".
     */
    public String r(Player player, String string) {
        return string.replaceAll("(?i)&([a-f0-9])", "\u00A7$1").replace("%player%", player.getName()).replace("%team%", getTeamName(player.getName()));
        }
	
    public static void messageTI(String message) {
        for (Player p1 : plugin.getServer().getOnlinePlayers()) {
            String target = p1.getName();
            if (ingame.contains(target))
                p1.sendMessage(message);
        }
    }
    
    /**
     * Spetsnaz is checked first, so if both teams reach the target at once, Spetsnaz is the team
     * passed to end.
     */
    public void updateScore() {
        int t1 = punkte.get("Spetsnaz");
        int t2 = punkte.get("OpFor");
        // A team wins once its points reach PointsToWin or pass it. A win branch returns early, so the
        // regular score broadcast at the end is not sent a second time.
        if (t1 >= config.getInt("Options.PointsToWin")) {
        	TeamDMCommands.end(ChatColor.RED + "Spetsnaz");
        	return;
        }
        if (t2 >= config.getInt("Options.PointsToWin")) { 
        	TeamDMCommands.end(ChatColor.BLUE + "OpFor");
        	return;
        }
        messageTI(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ChatColor.RED + "Spetsnaz    " + ChatColor.WHITE + t1);
        messageTI(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ChatColor.BLUE + "OpFor        " + ChatColor.WHITE + t2);
    }
    
    public void giveItems(Player p) {
        Set<String> ak = config.getConfigurationSection("Items.ItemsOnArenaJoin").getKeys(false);
        // With three child keys under ItemsOnArenaJoin, s is 4, so the loop reads i0 through i3.
        int s = ak.size()+1;
        for (int i = 0; i < s; i++) {
            int id = config.getInt("Items.ItemsOnArenaJoin.i" + i + ".ItemID");
            int amount = config.getInt("Items.ItemsOnArenaJoin.i" + i + ".Amount");
            p.getInventory().addItem(new ItemStack(id, amount));
        }
    }
	
    /**
     * Colors a team member's name tag red or blue only when UseColoredNames is set; other names
     * keep their default tag.
     */
    @EventHandler
    public void onRecieveName(PlayerReceiveNameTagEvent event) {
    	Player seeing = event.getNamedPlayer();
    	if (!config.getBoolean("Options.UseColoredNames")) return;
    	if (t1p.contains(seeing.getName())) {
            event.setTag(ChatColor.RED + seeing.getName());
    	}
    	if (t2p.contains(seeing.getName())) {
            event.setTag(ChatColor.BLUE + seeing.getName());
    	}
    }
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		
		Player p = event.getPlayer();
		String pn = p.getName();
		
		// Inventory and position are restored once, for a name that quit during a game.
		if (!left.contains(pn)) return;

		Location loc = loca.get(pn);
		ItemStack[] inv = invs.get(pn);
		
		p.getInventory().setContents(inv);
		p.teleport(loc);
		
		// These removals leave the name in no team and out of the game; taking it out of left
		// makes the restore happen once.
		rft(pn);
		ingame.remove(pn);
		left.remove(pn);
	}
	
	@EventHandler
	public void onPlayerDissconnect(PlayerQuitEvent event) {
		
		Player p = event.getPlayer();
		String pn = p.getName();
		
		// Quits by players outside the game change no state.
		if (!ingame.contains(pn)) return;
		
        // The message is built before rft runs, so %team% still resolves to the leaving player's
        // team.
        plugin.getServer().broadcastMessage(r(p, ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + config.getString("Messages.SendToAll.Leave")));
	    left.add(pn);
	    rft(pn);
	    ingame.remove(pn);
		
	    // Runs after the lists are updated, so it sees the game without the player who left.
	    TeamDMCommands.tae();
	}

	@EventHandler
	public void onItemDrop(PlayerDropItemEvent event) {
		 // Drops by players outside the game go through unchanged.
		 if(ingame.contains(event.getPlayer().getName())) {
	         event.setCancelled(true);
		 }
	}
	
	@EventHandler
	public void onPlayerRespawn(PlayerRespawnEvent event) {

	    final Player p = event.getPlayer();
		if (!ingame.contains(p.getName())) return;
		
	    // Config gives seconds, and no-damage time is counted in ticks at 20 per second, so 3
	    // seconds becomes 60 ticks; any in-game player gets it, even one in no team.
	    int i = config.getInt("Options.SpawnProtectionInSeconds") * 20;
	    p.setNoDamageTicks(i);
		
	    if (t1p.contains(p.getName())) {
	        int x = config.getInt("Database.Arena.Spawn1.X");
	        int y = config.getInt("Database.Arena.Spawn1.Y");
	        int z = config.getInt("Database.Arena.Spawn1.Z");
	        String world = config.getString("Database.Arena.Spawn1.World");
	        World welt = plugin.getServer().getWorld(world);
	        final Location loc = new Location(welt, x, y, z);
            giveItems(p);
            // The teleport waits one tick so it runs after the respawn has placed the player,
            // which would otherwise override this location.
            Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, new Runnable(){
                @Override
                public void run(){
                    p.teleport(loc);
                }
            }, 1L);
	    }
	    if (t2p.contains(p.getName())) {
		    int x1 = config.getInt("Database.Arena.Spawn2.X");
		    int y1 = config.getInt("Database.Arena.Spawn2.Y");
		    int z1 = config.getInt("Database.Arena.Spawn2.Z");
		    String world1 = config.getString("Database.Arena.Spawn2.World");
		    World welt1 = plugin.getServer().getWorld(world1);
		    final Location loc1 = new Location(welt1, x1, y1, z1);
            giveItems(p);
            Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, new Runnable(){
                @Override
                public void run(){
                    p.teleport(loc1);
                }
            }, 1L);
	    }
	    
	}

    @EventHandler
    public void onPlayerKillOtherPlayer(PlayerDeathEvent event) {
        Player p = event.getEntity();
        Player killer = p.getKiller();

        // Deaths outside the game keep their normal message, drops and experience.
        if (!ingame.contains(p.getName())) return;

        // These three settings apply only to a death in the game, because they run after
        // the ingame check.
        event.setDeathMessage(null);
        event.getDrops().clear();
        event.setDroppedExp(config.getInt("Options.XpPerKill"));
        
            // Creates both keys on the first in-game death, before the get calls below unbox them.
            if (punkte.isEmpty()) {
                punkte.put("Spetsnaz", 0);
                punkte.put("OpFor", 0);
            }
            // A death scores for the other team: a Spetsnaz player's for OpFor and the other way round.
            if (t1p.contains(p.getName())) {
                // With PointsPerKill 5 and OpFor at 10, a Spetsnaz death makes OpFor 15; if
                // PointsToWin is 15, updateScore ends the game with OpFor as the winner.
                punkte.put("OpFor", punkte.get("OpFor") + config.getInt("Options.PointsPerKill"));
                if (killer != null)
                    killer.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ChatColor.YELLOW + "+ " + config.getInt("Options.PointsPerKill"));
                updateScore();
            }
            if (t2p.contains(p.getName())) {
                punkte.put("Spetsnaz", punkte.get("Spetsnaz") + config.getInt("Options.PointsPerKill"));
                if (killer != null)
                    killer.sendMessage(ChatColor.DARK_PURPLE + "[TeamDM] " + ChatColor.WHITE + ChatColor.YELLOW + "+ " + config.getInt("Options.PointsPerKill"));
                updateScore();
            }

    }
	
}
