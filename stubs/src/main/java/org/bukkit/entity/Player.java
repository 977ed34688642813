// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

import net.md_5.bungee.api.chat.BaseComponent;

/** A player who is online. */
public interface Player extends CommandSender {
  UUID getUniqueId();

  Spigot spigot();

  /** Spigot's chat component messages. */
  abstract class Spigot {
    public abstract void sendMessage(BaseComponent... components);
  }
}
