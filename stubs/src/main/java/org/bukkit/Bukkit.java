// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

/** Static access to the running server. */
public final class Bukkit {
  private static Server server;

  private Bukkit() {
  }

  /**
   * Unlike Bukkit, which throws when a server is already set, this stub simply replaces it.
   */
  public static void setServer(Server server) {
    Bukkit.server = server;
  }

  public static Server getServer() {
    return server;
  }

  public static String getVersion() {
    return server.getVersion();
  }

  public static Logger getLogger() {
    return server.getLogger();
  }

  public static BukkitScheduler getScheduler() {
    return server.getScheduler();
  }

  public static GlobalRegionScheduler getGlobalRegionScheduler() {
    return server.getGlobalRegionScheduler();
  }

  public static boolean dispatchCommand(CommandSender sender, String commandLine) {
    return server.dispatchCommand(sender, commandLine);
  }

  public static CommandSender getConsoleSender() {
    return server.getConsoleSender();
  }

  public static Collection<? extends Player> getOnlinePlayers() {
    return server.getOnlinePlayers();
  }

  public static Player getPlayer(UUID id) {
    return server.getPlayer(id);
  }
}
