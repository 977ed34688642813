/*
 * Drives /foxantivpn through console lines and player lines on the test server. It checks the
 * start-up side effects (config.yml and the SQLite vpn_cache table), help and usage output,
 * permissions, the verbose toggle, cache add and remove, shutdown and the API getters. Each test
 * calls start(null) first, so the plugin itself writes the default config.yml. Output is then read
 * back through run, which empties the buffer at each call.
 */
package prideria.foxantivpn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import prideria.foxantivpn.utils.FoxPlayer;

class CommandTest extends PluginTest {
  /**
   * The server prints this line after any call where the executor returns false, so expected
   * outputs append it.
   */
  private static final String USAGE = "/foxantivpn [verbose | add <ip> | remove <ip>]";
  /**
   * One shared object for every test; its getters are only called after start has enabled the
   * plugin.
   */
  private final FoxAntiVPNAPI api = FoxAntiVPNAPI.INSTANCE;

  @Test
  void startWritesConfigMakesTableAndSetsCommand() throws Exception {
    // start returns everything printed while the server started.
    assertTrue(start(null).contains("Running on: stand-in server"));
    assertTrue(Files.exists(folder.resolve("plugins/FoxAntiVPN/config.yml")));
    // The SQLite file sits beside config.yml in the data folder; a separate JDBC connection reads
    // sqlite_master to see the table.
    String url = "jdbc:sqlite:" + folder.resolve("plugins/FoxAntiVPN/database.db");
    try (Connection connection = DriverManager.getConnection(url)) {
      assertTrue(connection.createStatement()
          .executeQuery("SELECT name FROM sqlite_master WHERE name = 'vpn_cache'").next());
    }
    // Help for the console, then the usage, since the executor returns false.
    String help = run("foxantivpn");
    assertTrue(help.contains(" §8▪ §7/foxantivpn §rverbose\n"));
    assertTrue(help.endsWith(USAGE + "\n"));
  }

  @Test
  void helpIsClickableForPlayersAndUnknownSubcommandsGetNoUsage() throws Exception {
    start(null);
    // Alex logs in and is made op, which grants the command permission; "as Alex" then runs the
    // command as that player. Clickable components are printed with their click and hover actions
    // in brackets.
    String help = run("login Alex 192.0.2.33", "op Alex", "as Alex foxantivpn help");
    assertTrue(help.contains("[to Alex] §f §8▪ §r§7/foxantivpn §rverbose [click SUGGEST_COMMAND: /foxantivpn verbose]"
        + " [hover: §f§7Toggles a notice of each service's answer.]"));
    assertTrue(help.contains("[click SUGGEST_COMMAND: /foxantivpn <add/remove> <ip>] [hover: §f§7Adds an IP"));
    assertTrue(help.endsWith("[to Alex] " + USAGE + "\n"));
    // An unknown subcommand from the console gets the help list but no usage line, so the executor
    // returned true.
    help = run("foxantivpn what");
    assertTrue(help.contains("/foxantivpn §r<add/remove> <ip>") && !help.contains(USAGE));
  }

  @Test
  void senderWithoutPermissionSeesBannerOnly() throws Exception {
    start(null);
    // Alex is not op, so he has no permission. Only the banner is sent, and the cache stays
    // unchanged.
    String banner = run("login Alex 192.0.2.33", "as Alex foxantivpn add 198.51.100.20");
    assertTrue(banner.contains("[to Alex]  §e§lFoxAntiVPN §8[v1.0.0]"));
    assertFalse(banner.contains("▪") || banner.contains("added"));
    assertFalse(api.getDabatase().isCached("198.51.100.20"));
  }

  @Test
  void verboseToggles() throws Exception {
    start(null);
    // The toggle is kept per sender; here the sender is the console.
    assertEquals("§aVerbose notices enabled.\n", run("foxantivpn verbose"));
    assertTrue(api.getVerbose(Bukkit.getConsoleSender()));
    assertEquals("§cVerbose notices disabled.\n", run("foxantivpn verbose"));
    assertFalse(api.getVerbose(Bukkit.getConsoleSender()));
  }

  @Test
  void addAndRemoveCheckTheAddressAndTheCache() throws Exception {
    start(null);
    assertEquals("§aThe IP was added to the cache.\n", run("foxantivpn add 198.51.100.20"));
    assertTrue(api.getDabatase().isCached("198.51.100.20"));
    String already = "§cThat IP is already cached (add), or not cached (remove).\n" + USAGE + "\n";
    // A second add of a cached address fails and returns false, so the usage follows the message.
    assertEquals(already, run("foxantivpn add 198.51.100.20"));
    String invalid = "§cThat is not a valid IPv4 address.\n" + USAGE + "\n";
    // 999 is outside the 0–255 range of an octet. A remove with no address gets the same message.
    assertEquals(invalid, run("foxantivpn add 999.1.1.1"));
    assertEquals(invalid, run("foxantivpn remove"));
    assertEquals("§aThe IP was removed from the cache.\n", run("foxantivpn remove 198.51.100.20"));
    assertFalse(api.getDabatase().isCached("198.51.100.20"));
    assertEquals(already, run("foxantivpn remove 198.51.100.20"));
  }

  @Test
  void stopClosesTheOpenConnection() throws Exception {
    start(null);
    // The connection is taken before stop, so the test still holds it afterwards and can check
    // that disabling closed it.
    Connection connection = api.getDabatase().getConnection();
    run("stop");
    assertTrue(connection.isClosed());
  }

  @Test
  void apiServesOtherCode() throws Exception {
    start(null);
    assertTrue(api.getPlugin() instanceof FoxAntiVPN);
    assertEquals("FoxAntiVPN", api.getPlugin().getName());
    assertEquals("1.0.0", api.getVersion());
    // The default config sets max_flags to 2; the fallback 0 would make the check fail if the key
    // were missing.
    assertEquals(2, api.getFiles().getConfig().getInt("antivpn.max_flags", 0));
    run("login Alex 192.0.2.33", "login Sam 192.0.2.34", "op Alex");
    for (Player player : Bukkit.getOnlinePlayers()) {
      // Only Alex was opped, so FoxPlayer finds the permission by UUID for him alone.
      assertEquals(player.getName().equals("Alex"), new FoxPlayer().hasPermission("foxav.command", player.getUniqueId()));
    }
  }
}
