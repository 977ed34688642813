// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

/** The base class of a plugin's main class. */
public abstract class JavaPlugin implements Plugin {
  private PluginDescriptionFile description;
  private File dataFolder;
  private ClassLoader classLoader;
  private Logger logger;
  private Map<String, PluginCommand> commands;
  private FileConfiguration config;

  /** Called by the server once, before onLoad. */
  public final void init(PluginDescriptionFile description, File dataFolder, ClassLoader classLoader,
      Logger logger, Map<String, PluginCommand> commands) {
    this.description = description;
    this.dataFolder = dataFolder;
    this.classLoader = classLoader;
    this.logger = logger;
    this.commands = commands;
  }

  public void onLoad() {
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  @Override
  public String getName() {
    return description.getName();
  }

  public PluginDescriptionFile getDescription() {
    return description;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public Logger getLogger() {
    return logger;
  }

  public PluginCommand getCommand(String name) {
    return commands.get(name);
  }

  /** Copies the config.yml of the plugin's jar into its data folder, unless one is there. */
  public void saveDefaultConfig() {
    File file = new File(dataFolder, "config.yml");
    if (file.exists()) {
      return;
    }
    try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
      if (in == null) {
        throw new IllegalArgumentException("The plugin holds no config.yml");
      }
      dataFolder.mkdirs();
      Files.copy(in, file.toPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The config.yml of the data folder, read once. */
  public FileConfiguration getConfig() {
    // Unlike Bukkit, whose config falls back to the jar's config.yml for missing keys and logs an
    // unreadable file as empty, this stub sets no defaults and throws.
    if (config == null) {
      try (Reader reader = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath(), StandardCharsets.UTF_8)) {
        Map<?, ?> values = new Yaml().load(reader);
        config = new FileConfiguration(values == null ? Map.of() : values);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return config;
  }
}
