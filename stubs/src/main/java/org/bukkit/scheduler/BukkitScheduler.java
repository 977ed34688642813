// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs plugin tasks on the server thread. */
public interface BukkitScheduler {
  /**
   * Returns nothing in this stub, whereas Bukkit's runTask returns a BukkitTask.
   */
  void runTask(Plugin plugin, Runnable task);
}
