// Stand-in for a Minecraft server (Bukkit, Spigot or Paper), which can't be had here: it loads
// plugins by their plugin.yml and takes console lines, doing only the host's part that FoxAntiVPN needs.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

/**
 * The thread that builds the server and feeds it console lines is its server thread: scheduled
 * tasks run there, after each line and while a login waits for its listeners.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler, GlobalRegionScheduler {
  private final File folder;
  private final PrintStream out;
  private final Logger logger;
  private final Thread serverThread = Thread.currentThread();
  private final List<JavaPlugin> plugins = new ArrayList<>();
  private final Map<String, PluginCommand> commands = new HashMap<>();
  private final List<Registration> handlers = new ArrayList<>();
  private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
  private final Map<UUID, OnlinePlayer> players = new ConcurrentHashMap<>();
  private final CommandSender console = new CommandSender() {
    public void sendMessage(String message) {
      out.println(message);
    }

    public boolean hasPermission(String name) {
      return true;
    }

    public String getName() {
      return "CONSOLE";
    }
  };

  private record Registration(Listener listener, Method method, EventPriority priority) {
  }

  /** Serves Bukkit's static methods from now on; plugins live in folder/plugins. */
  public StandInServer(File folder, PrintStream out) {
    this.folder = folder;
    this.out = out;
    this.logger = logger("");
    Bukkit.setServer(this);
  }

  public static void main(String[] args) throws Exception {
    StandInServer server = new StandInServer(new File("."), System.out);
    File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
    for (File jar : jars == null ? new File[0] : jars) {
      server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
    }
    server.start();
    BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = console.readLine()) != null;) {
      try {
        if (!line.isBlank() && !server.line(line.trim())) {
          System.exit(0);
        }
      } catch (Exception e) {
        e.printStackTrace(System.out);
      }
    }
    server.stop();
    System.exit(0);
  }

  private Logger logger(String prefix) {
    Logger logger = Logger.getAnonymousLogger();
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      public void publish(LogRecord record) {
        out.println("[" + record.getLevel() + "] " + prefix + record.getMessage());
        if (record.getThrown() != null) {
          record.getThrown().printStackTrace(out);
        }
      }

      public void flush() {
      }

      public void close() {
      }
    });
    return logger;
  }

  /** Loads the plugin that the loader's plugin.yml names: main, name, version and commands. */
  public void loadPlugin(ClassLoader loader) throws Exception {
    Map<?, ?> yml;
    try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
      yml = new Yaml().load(in);
    }
    String name = String.valueOf(yml.get("name"));
    Map<String, PluginCommand> own = new HashMap<>();
    Map<?, ?> declared = yml.get("commands") instanceof Map ? (Map<?, ?>) yml.get("commands") : Map.of();
    declared.forEach((command, values) -> {
      Object usage = values instanceof Map ? ((Map<?, ?>) values).get("usage") : null;
      own.put(String.valueOf(command), new PluginCommand(usage == null ? "" : usage.toString()));
    });
    commands.putAll(own);
    // The depend and softdepend entries of plugin.yml are never read; plugins load and enable in
    // the order their jars are listed.
    JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
    plugin.init(new PluginDescriptionFile(name, String.valueOf(yml.get("version"))),
        new File(folder, "plugins/" + name), loader, logger("[" + name + "] "), own);
    plugins.add(plugin);
  }

  /** Calls onLoad of every plugin, then onEnable. */
  public void start() {
    plugins.forEach(JavaPlugin::onLoad);
    plugins.forEach(JavaPlugin::onEnable);
    runTasks();
    out.println("Done. Console lines: login <name> <ip>, op <name>, as <name> <command>, stop, or a command");
  }

  /** Runs one console line; false once the server has stopped. */
  public boolean line(String line) throws Exception {
    String[] words = line.split(" ", 3);
    switch (words[0]) {
      case "login" -> login(words[1], words[2]);
      case "op" -> {
        OnlinePlayer player = player(words[1]);
        if (player != null) {
          player.op = true;
          out.println("Made " + player.name + " a server operator");
        }
      }
      case "as" -> {
        OnlinePlayer player = player(words[1]);
        if (player != null) {
          dispatchCommand(player, words[2]);
        }
      }
      case "stop" -> {
        stop();
        return false;
      }
      default -> dispatchCommand(console, line);
    }
    runTasks();
    return true;
  }

  private OnlinePlayer player(String name) {
    for (OnlinePlayer player : players.values()) {
      if (player.name.equals(name)) {
        return player;
      }
    }
    out.println("No player named " + name + " is online");
    return null;
  }

  /** AsyncPlayerPreLoginEvent reaches the listeners on a thread of its own. */
  private void login(String name, String ip) throws Exception {
    UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, InetAddress.getByName(ip), id);
    Thread login = new Thread(() -> callEvent(event), "login " + name);
    login.start();
    while (login.isAlive()) {
      Runnable task = tasks.poll(10, TimeUnit.MILLISECONDS);
      if (task != null) {
        run(task);
      }
    }
    if (event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
      players.put(id, new OnlinePlayer(name, id));
      out.println(name + " logged in from " + ip);
    } else {
      out.println(name + " was refused: " + event.getKickMessage());
    }
  }

  /** Disables each plugin: PluginDisableEvent reaches the listeners, then onDisable runs. */
  public void stop() {
    out.println("Stopping the server");
    // Plugins are disabled in load order, whereas Bukkit disables them in reverse; their listeners
    // and queued tasks also stay registered after onDisable.
    for (JavaPlugin plugin : plugins) {
      callEvent(new PluginDisableEvent(plugin));
      plugin.onDisable();
    }
  }

  private void callEvent(Object event) {
    for (Registration handler : handlers) {
      if (handler.method().getParameterTypes()[0].isInstance(event)) {
        try {
          handler.method().invoke(handler.listener(), event);
        } catch (ReflectiveOperationException e) {
          logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
              + handler.listener().getClass().getName(), e.getCause());
        }
      }
    }
  }

  private void runTasks() {
    for (Runnable task; (task = tasks.poll()) != null;) {
      run(task);
    }
  }

  private void run(Runnable task) {
    try {
      task.run();
    } catch (RuntimeException e) {
      logger.log(Level.WARNING, "A scheduled task failed", e);
    }
  }

  @Override
  public void registerEvents(Listener listener, Plugin plugin) {
    for (Method method : listener.getClass().getMethods()) {
      EventHandler handler = method.getAnnotation(EventHandler.class);
      // Unlike Bukkit, this picks up only public handler methods and never reads ignoreCancelled,
      // so a handler that asks to skip cancelled events still receives them.
      if (handler != null && method.getParameterCount() == 1) {
        handlers.add(new Registration(listener, method, handler.priority()));
      }
    }
    handlers.sort(Comparator.comparing(Registration::priority));
  }

  @Override
  public void runTask(Plugin plugin, Runnable task) {
    tasks.add(task);
  }

  @Override
  public void run(Plugin plugin, Consumer<ScheduledTask> task) {
    tasks.add(() -> task.accept(new ScheduledTask() {
    }));
  }

  /** Runs a plugin command, or say; like a real server, it refuses any other thread. */
  @Override
  public boolean dispatchCommand(CommandSender sender, String commandLine) {
    if (Thread.currentThread() != serverThread) {
      throw new IllegalStateException("Asynchronous command dispatch!");
    }
    String[] words = commandLine.split(" ");
    // Unlike the real say command, this only logs the text and sends nothing to the online
    // players.
    if (words[0].equals("say")) {
      logger.info("[Server] " + commandLine.substring(3).trim());
      return true;
    }
    // Only the names under commands in plugin.yml are looked up: aliases and the plugin-name
    // prefix are not registered, and the command's permission is never tested before its executor
    // runs, as Bukkit does.
    PluginCommand command = commands.get(words[0].toLowerCase());
    if (command == null) {
      sender.sendMessage("Unknown command: " + commandLine);
      return false;
    }
    CommandExecutor executor = command.getExecutor();
    String[] args = Arrays.copyOfRange(words, 1, words.length);
    if ((executor == null || !executor.onCommand(sender, command, words[0], args)) && !command.getUsage().isEmpty()) {
      for (String usage : command.getUsage().replace("<command>", words[0]).split("\n")) {
        sender.sendMessage(usage);
      }
    }
    return true;
  }

  @Override
  public String getVersion() {
    return "stand-in server 1.0 (Bukkit API)";
  }

  @Override
  public Logger getLogger() {
    return logger;
  }

  @Override
  public PluginManager getPluginManager() {
    return this;
  }

  @Override
  public BukkitScheduler getScheduler() {
    return this;
  }

  @Override
  public GlobalRegionScheduler getGlobalRegionScheduler() {
    return this;
  }

  @Override
  public CommandSender getConsoleSender() {
    return console;
  }

  @Override
  public Collection<? extends Player> getOnlinePlayers() {
    return players.values();
  }

  @Override
  public Player getPlayer(UUID id) {
    return players.get(id);
  }

  /** An online player: messages print under its name, and an op holds every permission. */
  private final class OnlinePlayer extends Player.Spigot implements Player {
    private final String name;
    private final UUID id;
    private boolean op;

    private OnlinePlayer(String name, UUID id) {
      this.name = name;
      this.id = id;
    }

    public void sendMessage(String message) {
      out.println("[to " + name + "] " + message);
    }

    /** One chat line: its text, then each part's click action and hover text. */
    public void sendMessage(BaseComponent... components) {
      StringBuilder line = new StringBuilder(BaseComponent.toLegacyText(components));
      for (BaseComponent component : components) {
        ClickEvent click = component.getClickEvent();
        if (click != null) {
          line.append(" [click ").append(click.getAction()).append(": ").append(click.getValue()).append(']');
        }
        HoverEvent hover = component.getHoverEvent();
        for (Content content : hover == null ? List.<Content>of() : hover.getContents()) {
          Object value = content instanceof Text text ? text.getValue() : content;
          line.append(" [hover: ").append(value instanceof BaseComponent[] parts ? BaseComponent.toLegacyText(parts) : value).append(']');
        }
      }
      sendMessage(line.toString());
    }

    public boolean hasPermission(String permission) {
      // Permission defaults declared in plugin.yml are ignored, so a permission with default true
      // is still refused to anyone who is not an op.
      return op;
    }

    public String getName() {
      return name;
    }

    public UUID getUniqueId() {
      return id;
    }

    public Spigot spigot() {
      return this;
    }
  }
}
