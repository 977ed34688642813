/*
 * Screens each pre-login against configured VPN-detection services and against IPs stored in the
 * database. A login already refused is left alone, a blacklisted name skips every check, and an IP
 * found in the database is kicked at once. Otherwise each enabled service is queried in
 * configuration order through the connect and parse helpers inherited from FoxPlayer, and each
 * positive verdict raises a counter. Once the counter reaches antivpn.max_flags, the configured
 * actions run, staff are notified, the IP is stored and the remaining services are skipped.
 */
package prideria.foxantivpn.listeners;

import java.util.List;

import com.google.gson.JsonObject;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

import prideria.foxantivpn.FoxAntiVPNAPI;
import prideria.foxantivpn.utils.FilesManager;
import prideria.foxantivpn.utils.FoliaCompat;
import prideria.foxantivpn.utils.FoxPlayer;

public class userJoined extends FoxPlayer implements Listener {
  FoxAntiVPNAPI api = FoxAntiVPNAPI.INSTANCE;
  private FileConfiguration config = api.getFiles().getConfig();
  private FilesManager files = api.getFiles();

  @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
  public void onPlayerPreLogin(AsyncPlayerPreLoginEvent ev) throws ClassNotFoundException {
    // Logins that an earlier handler has already refused are not touched.
    if (!ev.getLoginResult().equals(AsyncPlayerPreLoginEvent.Result.ALLOWED))
      return;

    String ip = ev.getAddress().getHostAddress();
    int maxFlags = config.getInt("antivpn.max_flags", 2); // Default 2 if missing
    int flaggedCount = 0; // Initialize flagged counter

    // Listed names return before any check, so this listener never kicks them.
    if (isBlacklistedName(ev.getName()))
      return;

    if (api.getDabatase() != null) {
      if (api.getDabatase().isCached(ip)) {
        // Cached IPs are refused without contacting any service. The kick text uses %PLAYER%, %IP%
        // and %UUID% placeholders, unlike the {player}-style ones in the verbose and notify texts.
        ev.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
        ev.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
            files.getLang("message.kick", ev.getUniqueId())
                .replace("%PLAYER%", String.valueOf(ev.getName()))
                .replace("%IP%", ip)
                .replace("%UUID%", String.valueOf(ev.getUniqueId())));
        return;
      }
    }

    // getKeys(false) yields only direct children, which is one key per service name.
    for (String serviceName : config.getConfigurationSection("antivpn.services").getKeys(false)) {
      if (!config.getBoolean("antivpn.services." + serviceName + ".enabled", false))
        continue;

      String key = config.getString("antivpn.services." + serviceName + ".key", "");
      String model = config.getString("antivpn.services." + serviceName + ".model", "JSON");
      String serviceUrl = config.getString("antivpn.services." + serviceName + ".url");

      // A service with no url is skipped, as is one without enabled: true, since enabled defaults
      // to false.
      if (serviceUrl == null)
        continue;

      serviceUrl = serviceUrl.replace("%IP%", ip).replace("%KEY%", key);

      JsonObject jsonResponse = null;

      try {
        ConfigurationSection serviceConfig = config.getConfigurationSection("antivpn.services." + serviceName);
        boolean isVPN = false;

        // Any model other than JSON takes the HTML path. Its text is parsed into a JsonObject, so
        // checkVPNStatus receives the same type either way.
        if (model.equals("JSON")) {
          jsonResponse = connect(serviceUrl, ip, key, serviceConfig.getConfigurationSection("headers"));
          isVPN = checkVPNStatus(serviceName, jsonResponse, model);
        } else {
          String responseHTML = connectAndGetHTML(serviceUrl, ip, key,
              serviceConfig.getConfigurationSection("headers"));
          jsonResponse = parseHTMLResponse(responseHTML); // Parse the HTML and convert to JsonObject
          isVPN = checkVPNStatus(serviceName, jsonResponse, model);
        }

        if (isVPN) {
          flaggedCount++; // Increment flagged counter for malicious IPs
          api.verboseNotify(files.getLang("message.verbose.malicious", ev.getUniqueId())
              .replace("{player}", ev.getName())
              .replace("{service}", serviceName)
              .replace("{IP}", ip));

          // Example with max_flags 2 and three enabled services: if the first two flag, the
          // actions run after the second and the third is never queried. A max_flags of 0 or less
          // acts on the first flag.
          if (flaggedCount >= maxFlags) { // Check if flagged count reaches max_flags
            List<String> actions = config.getStringList("antivpn.actions");
            for (String action : actions) {
              // Placeholders are replaced only in multi-word actions; the single word kick is
              // handled here rather than dispatched.
              String[] actionParts = action.split(" ");
              String formattedCommand = action;

              if (actionParts.length > 1) {
                formattedCommand = formattedCommand.replace("%PLAYER%", ev.getName())
                    .replace("%IP%", ip);
              }

              // The lambda below needs an effectively final copy of the command.
              String cmd = formattedCommand;
              if (formattedCommand.equals("kick")) {
                ev.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
                ev.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    files.getLang("message.kick", ev.getUniqueId())
                        .replace("%PLAYER%", String.valueOf(ev.getName()))
                        .replace("%IP%", ip)
                        .replace("%UUID%", String.valueOf(ev.getUniqueId())));

              } else {
                // dispatchCommand must run on the server thread while this event is asynchronous,
                // so the command is scheduled through FoliaCompat.
                FoliaCompat.runTask(api.getPlugin(), FAV -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd));
              }
            }

            // The raw config value decides whether to notify; the text itself comes from getLang
            // with the player's UUID.
            if (config.getString("message.notify") != null
                && !(config.getString("message.notify").equals(""))) {
              String m = files.getLang("message.notify", ev.getUniqueId())
                  .replace("{player}", ev.getName())
                  .replace("{IP}", ip);

              for (Player player : Bukkit.getOnlinePlayers()) {
                // The permission node is read from config on each check and defaults to
                // foxav.notifications.
                if (player.hasPermission(config.getString("notifies.permission", "foxav.notifications"))) {
                  player.sendMessage(m);
                }
              }

              if (config.getBoolean("notifies.console", true)) {
                // Color codes are stripped for the console log.
                Bukkit.getLogger().info(ChatColor.stripColor(m));
              }

            }
            if (api.getDabatase() != null) {
              // Storing the IP makes the next login from it take the cache branch above.
              api.getDabatase().addDatabase(ip);
            }
            // Returning ends the service loop once the player has been acted on.
            return;
          }
        } else {
          api.verboseNotify(files.getLang("message.verbose.no_malicious", ev.getUniqueId())
              .replace("{player}", ev.getName())
              .replace("{service}", serviceName)
              .replace("{IP}", ip));

        }
      } catch (Exception e) {
        // A failing service is logged with the exception message appended, if message.error is
        // set. It counts as neither flagged nor clean, and the next service is tried.
        if (config.getString("message.error") != null
            && !(config.getString("message.error").equals(""))) {
          api.getPlugin().getLogger()
              .warning(files.getLang("message.error", ev.getUniqueId())
                  .replace("{player}", ev.getName())
                  .replace("{service}", serviceName)
                  .replace("{IP}", ip) + e.getMessage());
        }

        continue;
      }
    }
  }

  private boolean isBlacklistedName(String name) {
    // The match is exact and case-sensitive through List.contains.
    List<String> blacklistedNames = config.getStringList("antivpn.blacklist-name");
    return blacklistedNames.contains(name);
  }

}
