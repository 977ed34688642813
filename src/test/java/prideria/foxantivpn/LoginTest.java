/*
 * Tests the pre-login check from end to end. One HTTP lookup server runs for the whole class, and
 * each test starts the plugin with the default config.yml pointed at that server's port and then
 * edited further. Logins pass through the configured services, the max_flags rule, the cache, the
 * name exemption and the notices. Console verbose mode prints each service's verdict so the tests
 * can see it.
 */
package prideria.foxantivpn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.LookupService;

/** The pre-login check against the lookup stand-in, which flags 203.0.113.9 only. */
class LoginTest extends PluginTest {
  private static HttpServer lookup;

  @BeforeAll
  static void startLookup(@TempDir Path flagged) throws Exception {
    // Port 0 takes a free port. The flagged file is written once into a temp directory that lasts
    // for the whole class.
    lookup = LookupService.start(0, Files.writeString(flagged.resolve("flagged.txt"), "203.0.113.9\n"));
  }

  @AfterAll
  static void stopLookup() {
    lookup.stop(0);
  }

  /** Starts with the default config, its services on the lookup stand-in, edited further. */
  private String startWith(UnaryOperator<String> edit) throws Exception {
    // The port is put in first and the test's edit applied after, so an edit matching on the port
    // sees the real one.
    return start(config -> edit.apply(config.replace("localhost:8085", "localhost:" + lookup.getAddress().getPort())));
  }

  @Test
  void flaggedLoginIsKickedNotifiedAndCachedWithTheCommandRunThroughFoliaCompat() throws Exception {
    startWith(config -> config);
    // Verbose is switched on before any login so the verdicts print. Sam is opped after his own
    // login so that he receives the notice about Kim.
    String clean = run("foxantivpn verbose", "login Sam 198.51.100.4", "op Sam");
    assertTrue(clean.contains("§astandin-json did not flag Sam (198.51.100.4).\n§astandin-html did not flag Sam"));
    assertTrue(clean.contains("Sam logged in from 198.51.100.4"));

    // Both services flag Kim. Two flags reach max_flags 2, so the login is refused and the address
    // is cached.
    String flagged = run("login Kim 203.0.113.9");
    assertTrue(flagged.contains("§cstandin-json flagged Kim (203.0.113.9).\n§cstandin-html flagged Kim"));
    assertTrue(flagged.contains("Kim was refused: §cSorry Kim, logins through a VPN or proxy (203.0.113.9) are not allowed."));
    // The stand-in server refuses commands from any thread but its own, as a real server does.
    assertTrue(flagged.contains("[INFO] [Server] Kim (203.0.113.9) was refused as a VPN or proxy"));
    // Sam, as op, gets the in-game notice.
    assertTrue(flagged.contains("[to Sam] §eKim §7tried to join through a VPN or proxy from §e203.0.113.9§7."));
    assertTrue(flagged.contains("[INFO] Kim tried to join through a VPN or proxy from 203.0.113.9."));
    assertTrue(FoxAntiVPNAPI.INSTANCE.getDabatase().isCached("203.0.113.9"));

    // Lee's address is already cached, so Lee is refused without any service being asked; no
    // "flag" text appears.
    String cached = run("login Lee 203.0.113.9");
    assertTrue(cached.startsWith("Lee was refused: §cSorry Lee"));
    assertFalse(cached.contains("flag"));
  }

  @Test
  void oneFlagBelowMaxFlagsLetsThePlayerInAndDisabledServicesAreNotAsked() throws Exception {
    // replaceFirst turns off only the first service in the file, which the assertions show is
    // standin-json. The single flag from standin-html is below 2, so Kim gets in and the address
    // is not cached.
    startWith(config -> config.replaceFirst("enabled: true", "enabled: false"));
    String login = run("foxantivpn verbose", "login Kim 203.0.113.9");
    assertTrue(login.contains("§cstandin-html flagged Kim (203.0.113.9)."));
    assertFalse(login.contains("standin-json"));
    assertTrue(login.contains("Kim logged in"));
    assertFalse(FoxAntiVPNAPI.INSTANCE.getDabatase().isCached("203.0.113.9"));
  }

  @Test
  void blacklistedNameSkipsEveryCheck() throws Exception {
    startWith(config -> config);
    // The address is cached first, yet TrustedAdmin logs in, and endsWith shows that nothing
    // printed between the cache message and the login.
    String login = run("foxantivpn verbose", "foxantivpn add 203.0.113.9", "login TrustedAdmin 203.0.113.9");
    assertTrue(login.endsWith("cache.\nTrustedAdmin logged in from 203.0.113.9\n"));
  }

  @Test
  void failingServicesAreLoggedAndSkipped() throws Exception {
    // The JSON service gets an HTML page; the HTML service a port that nothing listens on.
    start(config -> config.replace("localhost:8085/json/", "localhost:" + lookup.getAddress().getPort() + "/html/")
        .replace("localhost:8085/html/", "localhost:1/html/"));
    String login = run("foxantivpn verbose", "login Kim 203.0.113.9");
    // Each failure is logged as a warning with its cause. With no flag counted, the login goes on.
    assertTrue(login.contains("[WARNING] [FoxAntiVPN] §cThe service standin-json failed for Kim (203.0.113.9): "));
    assertTrue(login.contains("[WARNING] [FoxAntiVPN] §cThe service standin-html failed for Kim (203.0.113.9): Connection refused"));
    assertFalse(login.contains("flagged"));
    assertTrue(login.contains("Kim logged in"));
  }

  @Test
  void jsonWithoutFieldsSearchesTheResponseAndTextTypesCompareTheField() throws Exception {
    // standin-json: no fields, so "proxy":true is looked for; standin-html as JSON: its field compared with "TRUE".
    startWith(config -> config.replace("        fields:\n          - proxy\n        type: boolean", "        type: '\"proxy\":true'")
        .replace("/html/%IP%\"\n      model: HTML\n      values:\n        type: \"Proxy detected: yes\"",
            "/json/%IP%\"\n      model: JSON\n      values:\n        fields: [proxy]\n        type: \"TRUE\""));
    // Sam's address is not in the flagged file, while Kim's is, so both services flag Kim.
    String logins = run("foxantivpn verbose", "login Sam 198.51.100.4", "login Kim 203.0.113.9");
    assertTrue(logins.contains("§astandin-json did not flag Sam (198.51.100.4).\n§astandin-html did not flag Sam"));
    assertTrue(logins.contains("§cstandin-json flagged Kim (203.0.113.9).\n§cstandin-html flagged Kim"));
    assertTrue(logins.contains("Kim was refused"));
  }
}
