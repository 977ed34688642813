/*
 * Enum singleton holding state shared across the plugin. load fills the plugin reference, files
 * manager, version and database manager; enable then registers listeners, and the rest of the code
 * reads this state through the getters. It also keeps the senders who opted into verbose output,
 * which the login listener broadcasts to.
 */
package prideria.foxantivpn;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import prideria.foxantivpn.listeners.userJoined;
import prideria.foxantivpn.utils.DatabaseManager;
import prideria.foxantivpn.utils.FilesManager;

/**
 * FoxAntiVPN API
 */
public enum FoxAntiVPNAPI {
  INSTANCE;

  private JavaPlugin plugin;
  private String version;
  private FilesManager files;
  /**
   * Copy-on-write lets verboseNotify iterate on the asynchronous pre-login thread while commands
   * toggle entries, without a ConcurrentModificationException.
   */
  private List<CommandSender> verboseL = new CopyOnWriteArrayList<>();
  protected DatabaseManager dbManager;

  void load(JavaPlugin plugin) {
    this.plugin = plugin;
    this.files = new FilesManager(plugin);
    this.version = plugin.getDescription().getVersion();
    this.dbManager = new DatabaseManager();
    // The connection is opened only to test it and is closed at once. A failure is only logged:
    // dbManager stays set and load still completes.
    try (Connection connection = dbManager.getConnection()) {
      // Opened only to test the connection
    } catch (Exception e) {
      plugin.getLogger().severe("Database cannot be connected! Check the error or contact to support.");
      plugin.getLogger().severe("Error: " + e.getMessage());
      e.printStackTrace();
  }
  }

  void enable(JavaPlugin plugin) {
    // The plugin object is included because it implements Listener for its disable handler; the
    // instanceof check registers only the elements that are listeners.
    Object[] listeners = {
        new userJoined(), plugin
    };

    for (Object obj : listeners) {
      if (obj instanceof Listener) {
        Bukkit.getServer().getPluginManager().registerEvents((Listener) obj, plugin);
      }
    }

  }

  public boolean getVerbose(CommandSender sender) {
    return verboseL.contains(sender);
  }

  public void toggleVerbose(CommandSender sender) {
    // An entry is added only when absent, so each sender appears at most once; membership is
    // decided by the sender's equals.
    if (getVerbose(sender)) {
      verboseL.remove(sender);
    } else {
      verboseL.add(sender);
    }
  }

  public void verboseNotify(String message) {
    for (CommandSender sender : verboseL) {
      sender.sendMessage(message);
    }
  }

  public JavaPlugin getPlugin() {
    return plugin;
  }

  public FilesManager getFiles() {
    return files;
  }

  public String getVersion() {
    return version;
  }

  public DatabaseManager getDabatase() {
    return dbManager;
  }

}
