// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit.command;

/** The console or a player running a command. */
public interface CommandSender {
  void sendMessage(String message);

  boolean hasPermission(String name);

  String getName();
}
