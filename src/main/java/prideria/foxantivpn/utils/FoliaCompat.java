/*
 * Decides once, at class load, whether Folia is present by probing for one of its classes. After
 * that, runTask sends every task to Folia's global region scheduler or to Bukkit's scheduler, so
 * callers pass one Consumer whatever server they run on.
 */
package prideria.foxantivpn.utils;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Schedules work on Bukkit, Spigot and Paper as on Folia, whose regions have no single main thread.
 */
public final class FoliaCompat {

  /** Folia is told by its RegionizedServer class. */
  private static final boolean FOLIA = isFolia();

  private FoliaCompat() {
  }

  private static boolean isFolia() {
    try {
      // Only whether the class can be found matters; ClassNotFoundException means a server without
      // Folia.
      Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  /**
   * Runs the task on the server thread: through the global region scheduler on Folia, which hands
   * it the ScheduledTask, and through Bukkit's scheduler elsewhere, which hands it null.
   */
  public static void runTask(Plugin plugin, Consumer<Object> task) {
    if (FOLIA) {
      // task::accept fits the Consumer<Object> to the Consumer<ScheduledTask> that Folia's
      // scheduler takes.
      Bukkit.getGlobalRegionScheduler().run(plugin, task::accept);
    } else {
      // Bukkit's Runnable carries no task handle, so the consumer gets null here and must cope
      // with a null argument.
      Bukkit.getScheduler().runTask(plugin, () -> task.accept(null));
    }
  }
}
