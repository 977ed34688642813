// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Hands events to the listeners that plugins register. */
public interface PluginManager {
  void registerEvents(Listener listener, Plugin plugin);
}
