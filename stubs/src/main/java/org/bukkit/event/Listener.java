// Stand-in of the Bukkit API for TeamDM's build and tests, not the real one.
package org.bukkit.event;

public interface Listener {
}
