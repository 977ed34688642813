// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit.event.server;

import org.bukkit.plugin.Plugin;

/** Called when a plugin is disabled. */
public class PluginDisableEvent {
  private final Plugin plugin;

  public PluginDisableEvent(Plugin plugin) {
    this.plugin = plugin;
  }

  public Plugin getPlugin() {
    return plugin;
  }
}
