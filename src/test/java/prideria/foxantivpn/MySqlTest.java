/*
 * Runs the cache on a MySQL-compatible server in place of SQLite. The default config is edited to
 * database type mysql with the test database and user. Rows are then counted over a separate JDBC
 * connection, to show that add and remove reach the server's vpn_cache table and that a cached
 * address blocks a login.
 */
package prideria.foxantivpn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * database.type mysql against the MariaDB or MySQL server on localhost:3306 that .ci/run starts,
 * with the database foxav_test and the user foxav, password foxav.
 */
class MySqlTest extends PluginTest {

  /**
   * Counts the matching rows over its own connection, apart from the plugin's.
   */
  private static int rows(String ip) throws Exception {
    try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/foxav_test", "foxav", "foxav")) {
      PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM vpn_cache WHERE ip_address = ?");
      statement.setString(1, ip);
      ResultSet result = statement.executeQuery();
      // COUNT(*) always returns exactly one row, so next() needs no check.
      result.next();
      return result.getInt(1);
    }
  }

  @Test
  void cacheLivesOnTheMySqlServer() throws Exception {
    String started = start(config -> config.replace("type: sqlite", "type: mysql").replace("foxav_db", "foxav_test")
        .replace("username: root", "username: foxav").replace("password: password", "password: foxav"));
    // The whole start-up output is passed as the failure message, so a connection error is shown
    // if the check fails.
    assertFalse(started.contains("Database cannot be connected"), started);
    // Clears any row left by an earlier run, so the add below cannot fail as already cached; its
    // output is ignored.
    run("foxantivpn remove 198.51.100.7");
    assertEquals("§aThe IP was added to the cache.\n", run("foxantivpn add 198.51.100.7"));
    assertEquals(1, rows("198.51.100.7"));
    // The address is refused from the cache alone, read from the MySQL table.
    assertTrue(run("login Ana 198.51.100.7").startsWith("Ana was refused: §cSorry Ana"));
    assertEquals("§aThe IP was removed from the cache.\n", run("foxantivpn remove 198.51.100.7"));
    assertEquals(0, rows("198.51.100.7"));
  }
}
