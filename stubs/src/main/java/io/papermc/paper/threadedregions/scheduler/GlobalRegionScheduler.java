// Stand-in for Paper's scheduler API: only the members that FoxAntiVPN calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** Folia's scheduler for tasks that belong to no region. */
public interface GlobalRegionScheduler {
  /**
   * Returns nothing in this stub, whereas Paper's run returns the ScheduledTask.
   */
  void run(Plugin plugin, Consumer<ScheduledTask> task);
}
