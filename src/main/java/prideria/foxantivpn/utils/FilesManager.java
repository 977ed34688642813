/*
 * Loads config.yml once, writing the bundled default first when the data folder has none, and
 * hands out its settings and colour-translated messages. The FileConfiguration is fetched at
 * construction, so this holder keeps that one object for its lifetime.
 */
package prideria.foxantivpn.utils;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds config.yml, which carries the settings and the messages.
 */
public class FilesManager {

  private final FileConfiguration config;

  /**
   * Writes the default config.yml into the data folder when it is absent, then loads it.
   */
  public FilesManager(JavaPlugin plugin) {
    // Must come before getConfig, so the load below finds a file to read.
    plugin.saveDefaultConfig();
    this.config = plugin.getConfig();
  }

  public FileConfiguration getConfig() {
    return config;
  }

  /**
   * Gives the message at path in config.yml with its & colour codes turned into § codes. Every
   * player gets the same text.
   */
  public String getLang(String path, Player player) {
    // The & codes become § codes, so "&cSorry" comes out as "§cSorry".
    return ChatColor.translateAlternateColorCodes('&', config.getString(path));
  }

  public String getLang(String path, UUID uuid) {
    // The cast picks the Player overload; a bare null would match both getLang methods and not
    // compile. The uuid is never read.
    return getLang(path, (Player) null);
  }
}
