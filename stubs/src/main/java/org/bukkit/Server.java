// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

/** The server that Bukkit's static methods reach. */
public interface Server {
  String getVersion();

  Logger getLogger();

  PluginManager getPluginManager();

  BukkitScheduler getScheduler();

  GlobalRegionScheduler getGlobalRegionScheduler();

  boolean dispatchCommand(CommandSender sender, String commandLine);

  CommandSender getConsoleSender();

  Collection<? extends Player> getOnlinePlayers();

  Player getPlayer(UUID id);
}
