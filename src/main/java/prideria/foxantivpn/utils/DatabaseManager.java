package prideria.foxantivpn.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

import prideria.foxantivpn.FoxAntiVPNAPI;

/**
 * Caches IP addresses in a vpn_cache table with an expiration time, using SQLite or MySQL
 * according to database.type.
 */
public class DatabaseManager {

  FoxAntiVPNAPI api = FoxAntiVPNAPI.INSTANCE;

  private FileConfiguration config = api.getFiles().getConfig();

  private Connection connection;
  protected String model = "sqlite";

  /**
   * Opens a new database connection and creates the cache table if it does not exist.
   * 
   * @return The newly opened database connection.
   * @throws SQLException           If a database access error occurs.
   * @throws ClassNotFoundException If the database driver class is not found.
   */

  public Connection getConnection() throws SQLException, ClassNotFoundException {

    // The type is lower-cased before comparison, and any value other than sqlite or mysql falls
    // back to sqlite.
    String dbType = config.getString("database.type", "sqlite").toLowerCase();
    Connection connection = null;

    if (!dbType.equals("sqlite") && !dbType.equals("mysql")) {
      dbType = "sqlite";
    }

    if (dbType.equals("sqlite")) {
      Class.forName("org.sqlite.JDBC");
      // The SQLite file is resolved inside the plugin's data folder and defaults to database.db.
      File dbFile = new File(api.getPlugin().getDataFolder(), config.getString("database.sqlite.file", "database.db"));
      connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
      this.connection = connection;
      this.model = "sqlite";
    } else if (dbType.equals("mysql")) {

      ConfigurationSection mysqlConfig = config.getConfigurationSection("database.mysql");

      if (mysqlConfig != null) {

        String host = mysqlConfig.getString("host", "localhost");
        int port = mysqlConfig.getInt("port", 3306);
        String database = mysqlConfig.getString("database", "foxav_db");
        String username = mysqlConfig.getString("username", "root");
        String password = mysqlConfig.getString("password", "password");
        String jdbcUrl = "jdbc:mysql://" + host + ":" + port + "/" + database;

        connection = DriverManager.getConnection(jdbcUrl, username, password);
        this.connection = connection;
        this.model = "mysql";

      }
    }

    // The table definition follows model, which is set only when a connection opens. SQLite needs
    // AUTOINCREMENT and DATETIME, while MySQL needs AUTO_INCREMENT and TIMESTAMP.
    if (this.model.equals("sqlite")) {
      Statement statement = connection.createStatement();
      statement.executeUpdate(
          "CREATE TABLE IF NOT EXISTS vpn_cache (id INTEGER PRIMARY KEY AUTOINCREMENT, ip_address VARCHAR(255) NOT NULL, expiration DATETIME NOT NULL)");
    } else {
      Statement statement = connection.createStatement();
      statement.executeUpdate(
          "CREATE TABLE IF NOT EXISTS vpn_cache (id INTEGER PRIMARY KEY AUTO_INCREMENT, ip_address VARCHAR(255) NOT NULL, expiration TIMESTAMP NOT NULL)");
    }

    return connection;
  }

  /**
   * Removes an IP address from the database cache.
   * 
   * @param ip The IP address to be removed.
   * @return True if the IP address was successfully removed, false otherwise.
   * @throws ClassNotFoundException If the database driver class is not found.
   */

  public boolean removeDatabase(String ip) throws ClassNotFoundException {

    // Returns false without deleting when the IP has no row. The cache check opens its own
    // connection first.
    if (!isCached(ip)) {
      return false;
    }

    // Every call opens a fresh connection and reruns CREATE TABLE IF NOT EXISTS. Closing it here
    // also closes the object held in this.connection.
    try (Connection connection = getConnection()) {
      String query = "DELETE FROM vpn_cache WHERE ip_address = ?";
      PreparedStatement statement = connection.prepareStatement(query);
      statement.setString(1, ip);
      int rowsAffected = statement.executeUpdate();
      // Removes every row for the IP, including duplicates.
      return rowsAffected > 0;
    } catch (SQLException e) {
      api.getPlugin().getLogger().severe("Database cannot be connected! Check the error or contact to support.");
      api.getPlugin().getLogger().severe("Error: " + e.getMessage());
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Adds an IP address to the database cache with an expiration time.
   * 
   * @param ip The IP address to be added to the cache.
   * @return True if the IP address was successfully added, false otherwise.
   * @throws ClassNotFoundException If the database driver class is not found.
   */

  public boolean addDatabase(String ip) throws ClassNotFoundException {

    // An IP that already has a row returns false, and that row's expiration is not extended.
    if (isCached(ip)) {
      return false;
    }

    try (Connection connection = getConnection()) {
      // Expiration is local time now plus database.expiration_time hours, default 36. For example,
      // an IP added at 10:00 expires at 22:00 the next day.
      int expirationHours = config.getInt("database.expiration_time", 36);
      LocalDateTime expirationTime = LocalDateTime.now().plusHours(expirationHours);
      Timestamp expiration = Timestamp.valueOf(expirationTime);
      String query = "INSERT INTO vpn_cache (ip_address, expiration) VALUES (?, ?)";
      PreparedStatement statement = connection.prepareStatement(query);
      statement.setString(1, ip);
      statement.setTimestamp(2, expiration);
      statement.executeUpdate();
      return true;
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Checks if an IP address is cached in the database.
   * 
   * @param ip The IP address to check in the cache.
   * @return True if the IP address is cached, false otherwise.
   * @throws ClassNotFoundException If the database driver class is not found.
   */

  public boolean isCached(String ip) throws ClassNotFoundException {

    // Uses the API's database manager rather than this instance. Every matching row counts,
    // whether or not its expiration has passed.
    try (Connection connection = api.getDabatase().getConnection()) {
      String query = "SELECT COUNT(*) FROM vpn_cache WHERE ip_address = ?";
      PreparedStatement statement = connection.prepareStatement(query);
      statement.setString(1, ip);
      ResultSet resultSet = statement.executeQuery();
      if (resultSet.next()) {
        int count = resultSet.getInt(1);
        return count > 0;
      }
    } catch (SQLException e) {
      api.getPlugin().getLogger().severe("Database cannot be connected! Check the error or contact to support.");
      api.getPlugin().getLogger().severe("Error: " + e.getMessage());
      e.printStackTrace();
    }

    // A query failure also ends here, so a database error reads as not cached.
    return false;

  }

  /**
   * Gets the last database connection opened by getConnection().
   * 
   * @return The last opened database connection.
   */

  public Connection connection() {
    // This is null until getConnection has run.
    return connection;
  }

}
