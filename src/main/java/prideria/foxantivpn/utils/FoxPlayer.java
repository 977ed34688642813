package prideria.foxantivpn.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import prideria.foxantivpn.FoxAntiVPNAPI;

/**
 * Fetches responses from configured VPN detection services over HTTP and judges them using the
 * antivpn.services settings.
 */
public class FoxPlayer {

  FoxAntiVPNAPI api = FoxAntiVPNAPI.INSTANCE;

  private FileConfiguration config = api.getFiles().getConfig();

  /**
   * Connects to the specified API endpoint with custom headers.
   *
   * @param link            The API endpoint of the service.
   * @param ip              Unused.
   * @param key             Unused.
   * @param headersSection  The headers section for the service.
   * @return                The JsonObject response from the service.
   * @throws Exception      If an error occurs during the connection or response parsing.
   */

  protected final JsonObject connect(String link, String ip, String key, ConfigurationSection headersSection)
      throws Exception {
    URL url = new URL(link);
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    urlConnection.setRequestMethod("GET");
    // antivpn.timeout, in milliseconds and defaulting to 3000, is applied separately to connecting
    // and to reading.
    urlConnection.setConnectTimeout(config.getInt("antivpn.timeout", 3000));
    urlConnection.setReadTimeout(config.getInt("antivpn.timeout", 3000));
    urlConnection.setUseCaches(false);
    urlConnection.setAllowUserInteraction(false);
    // A User-Agent is always sent. Configured headers are applied after it, so a User-Agent key
    // there replaces it.
    urlConnection.setRequestProperty("User-Agent", config.getString("antivpn.userAgent",
        "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11"));
    if (headersSection != null) {
      // Only the direct keys of the headers section become request headers.
      for (String headerKey : headersSection.getKeys(false)) {
        String headerValue = headersSection.getString(headerKey);
        urlConnection.setRequestProperty(headerKey, headerValue);
      }
    }

    StringBuilder response = new StringBuilder();

    // Line breaks are dropped, so the body arrives as one line. An error HTTP status throws from
    // getInputStream instead of returning a body.
    try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
      String inputLine;
      while ((inputLine = br.readLine()) != null) {
        response.append(inputLine);
      }
    }

    // The body must be a JSON object; an array or a bare value fails here.
    JsonObject responseObject = JsonParser.parseString(response.toString()).getAsJsonObject();

    return responseObject;

  }

  /**
   * Connects to a specified link and retrieves the HTML response as a string.
   *
   * @param link            The URL to connect to and retrieve HTML content.
   * @param ip              Unused.
   * @param key             Unused.
   * @param headersSection  (Optional) The headers section specifying custom headers.
   * @return                The HTML response as a string.
   * @throws Exception      If an error occurs while connecting or retrieving the HTML content.
   */

  protected String connectAndGetHTML(String link, String ip, String key, ConfigurationSection headersSection)
      throws Exception {
    URL url = new URL(link);
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    urlConnection.setRequestMethod("GET");
    urlConnection.setConnectTimeout(config.getInt("antivpn.timeout", 3000));
    urlConnection.setReadTimeout(config.getInt("antivpn.timeout", 3000));
    urlConnection.setUseCaches(false);
    urlConnection.setAllowUserInteraction(false);
    urlConnection.setRequestProperty("User-Agent", config.getString("antivpn.userAgent",
        "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11"));
    if (headersSection != null) {
      for (String headerKey : headersSection.getKeys(false)) {
        String headerValue = headersSection.getString(headerKey);
        urlConnection.setRequestProperty(headerKey, headerValue);
      }
    }

    StringBuilder htmlContent = new StringBuilder();

    try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
      String inputLine;
      while ((inputLine = br.readLine()) != null) {
        htmlContent.append(inputLine);
      }
    }

    // Line breaks are removed, so HTML matching cannot depend on them.
    return htmlContent.toString();

  }

  /**
   * Parses the HTML response into a JsonObject with a custom key.
   *
   * @param htmlResponse The HTML response as a string.
   * @return The JsonObject containing the HTML response with a custom key.
   */

  public JsonObject parseHTMLResponse(String htmlResponse) {
    // Wraps raw text under foxantivpn_check, the key that checkVPNStatus reads for HTML services.
    JsonObject responseObject = new JsonObject();
    responseObject.addProperty("foxantivpn_check", htmlResponse);
    return responseObject;
  }

  /**
   * Checks if a player has a specified permission.
   *
   * @param permission The permission to check.
   * @param uuid       The UUID of the player.
   * @return True if the player has the specified permission, false otherwise.
   */

  public boolean hasPermission(String permission, UUID uuid) {
    // The player must be online, because Bukkit.getPlayer returns null otherwise.
    Player player = Bukkit.getPlayer(uuid);
    return player.hasPermission(permission);
  }

  /**
   * Checks the VPN status based on the provided response for a specified service.
   *
   * @param serviceName      The name of the service.
   * @param responseObject   The response from the service.
   * @param typeService      The response type ("JSON" or "HTML").
   * @return                The VPN status (true if VPN is detected, false otherwise).
   */

  protected boolean checkVPNStatus(String serviceName, JsonObject responseObject, String typeService) {

    // The service must have a section under antivpn.services.
    ConfigurationSection service = config.getConfigurationSection("antivpn.services." + serviceName);
    List<String> fields = service.getStringList("values.fields");

    if (typeService.equals("JSON")) {

      // With no fields listed, values.type is searched as a substring of the whole serialized
      // response.
      if (fields.isEmpty()) {

        String referenceValue = service.getString("values.type");
        String jsonString = responseObject.toString();

        return jsonString.contains(referenceValue);

      } else {

        // The first listed field that flags returns true, and fields missing from the response are
        // skipped. values.type means either boolean or the text to compare case-insensitively.
        for (String field : service.getStringList("values.fields")) {

          if (responseObject.has(field)) {

            String typeFields = service.getString("values.type", "boolean");

            if (typeFields.equalsIgnoreCase("boolean")) {

              if (responseObject.get(field).getAsBoolean()) {
                return true;
              }

            } else {

              String referenceValue = service.getString("values.type");

              if (responseObject.get(field).getAsString().equalsIgnoreCase(referenceValue)) {
                return true;
              }

            }
          }
        }
      }

      // A JSON service never falls through to the HTML checks.
      return false;
    }

    if (typeService.equals("HTML")) {

      String referenceValue = service.getString("values.type");

      // The value boolean means the whole body must read as a boolean. Any other value is searched
      // for as a substring of the body.
      if (!referenceValue.equalsIgnoreCase("boolean")) {
        String html = responseObject.get("foxantivpn_check").getAsString();
        return html.contains(referenceValue);

      } else {
        if (responseObject.get("foxantivpn_check").getAsBoolean()) {
          return true;
        }
      }

    }

    // Any typeService other than JSON or HTML yields false.
    return false;
  }

}
