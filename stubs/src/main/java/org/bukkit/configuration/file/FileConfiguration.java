// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/** The root section of a configuration file. */
public class FileConfiguration extends ConfigurationSection {
  public FileConfiguration(Map<?, ?> values) {
    super(values);
  }
}
