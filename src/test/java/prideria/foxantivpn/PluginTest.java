/*
 * Base class for the plugin tests. Each test gets a fresh temp folder as the server's root, an
 * optional edited copy of config.yml, and a server whose output goes into a buffer. start must run
 * before run. run then feeds console lines and hands back, then clears, everything printed since
 * the previous call.
 */
package prideria.foxantivpn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the plugin in the stand-in server of stubs/, loaded by its plugin.yml from the class path. */
abstract class PluginTest {
  @TempDir
  Path folder;
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();
  StandInServer server;

  /** Starts the server; with an edit, config.yml is the default one so edited. */
  String start(UnaryOperator<String> edit) throws Exception {
    // With no edit, no file is written, so the plugin's saveDefaultConfig writes the default
    // itself.
    if (edit != null) {
      Path config = folder.resolve("plugins/FoxAntiVPN/config.yml");
      Files.createDirectories(config.getParent());
      // The default text is read from /config.yml on the test class path, edited, and then written
      // where the plugin looks for it.
      try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
        Files.writeString(config, edit.apply(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
      }
    }
    // Autoflush is on, so each printed line reaches the buffer before run reads it.
    server = new StandInServer(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
    server.loadPlugin(getClass().getClassLoader());
    server.start();
    // With no lines, run just returns the start-up output and clears it.
    return run();
  }

  /** Runs console lines; gives what the server printed since the last call. */
  String run(String... lines) throws Exception {
    for (String line : lines) {
      server.line(line);
    }
    String printed = output.toString(StandardCharsets.UTF_8);
    // The reset makes the next call return only newer output.
    output.reset();
    return printed;
  }
}
