// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit.plugin;

/** A plugin loaded by the server. */
public interface Plugin {
  String getName();
}
