/*
 * Handles the foxantivpn command. Senders without foxav.command see only a banner; others can
 * toggle verbose login reports, or add or remove a dotted IPv4 address in the database list that
 * the join listener kicks on sight. The fields read the plugin, files and version from
 * FoxAntiVPNAPI at construction, so this must be created after the singleton's load. Every reply
 * text comes from FilesManager.getLang, keyed by the sender when it is a player.
 */
package prideria.foxantivpn.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import prideria.foxantivpn.FoxAntiVPNAPI;

public class CommandManager implements CommandExecutor{
  FoxAntiVPNAPI api = FoxAntiVPNAPI.INSTANCE;
    private final JavaPlugin plugin = api.getPlugin();
    private final FilesManager file = api.getFiles();
    private final String version = plugin.getDescription().getVersion();

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
      final int length = args.length;
      if (!sender.hasPermission("foxav.command")) {
        sender.sendMessage(" ");
        sender.sendMessage(" §e§lFoxAntiVPN §8[v" + version + "]");
        sender.sendMessage(" §bhttps://discord.com/invite/example");
        sender.sendMessage(" ");
        // Returning false makes Bukkit also print the command's usage text from the plugin
        // descriptor.
        return false;
    } else {
        // No arguments, or help, shows the help listing and returns false, so the descriptor's
        // usage text follows it.
        if (length < 1 || args[0].equalsIgnoreCase("help")) {
          sendHelpMessage(sender);
          return false;
        } else if (args[0].equalsIgnoreCase("verbose")) {
            if (!api.getVerbose(sender)) {
              // The message reflects the state before toggling: a sender who is not yet listening
              // is told enable and then added. Casting null to Player selects the Player-taking
              // getLang for console senders.
              String message = sender instanceof Player ? file.getLang("message.verbose.enable", (Player) sender) : file.getLang("message.verbose.enable", (Player) null);
              sender.sendMessage(message);
            } else {
              String message = sender instanceof Player ? file.getLang("message.verbose.disable", (Player) sender) : file.getLang("message.verbose.disable", (Player) null);
              sender.sendMessage(message); 
            }
            api.toggleVerbose(sender);
        } else if (args[0].equalsIgnoreCase("add")) {
          // length < 2 is tested first, so args[1] is never read when it is absent.
          if (length < 2 || !ipValid(args[1])) {
            String message = sender instanceof Player ? file.getLang("message.add-remove.invalidip", (Player) sender) : file.getLang("message.add-remove.invalidip", (Player) null);
            sender.sendMessage(message);
            return false;
          }
          try {
            // If this lookup throws, the error is logged and the add is still attempted below.
            if (api.getDabatase().isCached(args[1])) {
              String message = sender instanceof Player ? file.getLang("message.add-remove.already", (Player) sender) : file.getLang("message.add-remove.already", (Player) null);
              sender.sendMessage(message);
              return false;
            }
          } catch (Exception e) {
            plugin.getLogger().severe("Database cannot be connected! Check the error or contact to support.");
            plugin.getLogger().severe("Error: " + e.getMessage());
            e.printStackTrace();
          }
          // The confirmation is sent only once the write succeeded.
          String message = sender instanceof Player ? file.getLang("message.add-remove.add", (Player) sender) : file.getLang("message.add-remove.add", (Player) null);
          try {
            // The boolean from addDatabase decides whether the confirmation goes out; a false
            // result sends nothing.
            if (api.getDabatase().addDatabase(args[1])) {
              sender.sendMessage(message);
            }
          } catch (Exception e) {
            plugin.getLogger().severe("Database cannot be connected! Check the error or contact to support.");
            plugin.getLogger().severe("Error: " + e.getMessage());
            e.printStackTrace();
          }
        } else if (args[0].equalsIgnoreCase("remove")) {
          if (length < 2 || !ipValid(args[1])) {
            String message = sender instanceof Player ? file.getLang("message.add-remove.invalidip", (Player) sender) : file.getLang("message.add-remove.invalidip", (Player) null);
            sender.sendMessage(message);
            return false;
            }
          try {
            // An address that is not stored is refused; if the lookup throws, the error is logged
            // and removal is still attempted.
            if (!api.getDabatase().isCached(args[1])) {
            String message = sender instanceof Player ? file.getLang("message.add-remove.already", (Player) sender) : file.getLang("message.add-remove.already", (Player) null);
            sender.sendMessage(message);
            return false;
            }
          } catch (Exception e) {
            plugin.getLogger().severe("Database cannot be connected! Check the error or contact to support.");
            plugin.getLogger().severe("Error: " + e.getMessage());
            e.printStackTrace();
          }
          String message = sender instanceof Player ? file.getLang("message.add-remove.remove", (Player) sender) : file.getLang("message.add-remove.remove", (Player) null);
          try {
            // The confirmation follows only a true result from removeDatabase.
            if (api.getDabatase().removeDatabase(args[1])) {
              sender.sendMessage(message);
            }
          } catch (Exception e) {
            plugin.getLogger().severe("Database cannot be connected! Check the error or contact to support.");
            plugin.getLogger().severe("Error: " + e.getMessage());
            e.printStackTrace();
          }
          
        } else {
          // Unknown subcommands fall back to help but still return true.
          sendHelpMessage(sender);
        }
        return true;
      }
    }

    private void sendHelpMessage(CommandSender sender) {
      sender.sendMessage(" ");
      sender.sendMessage(" §e§lFoxAntiVPN §8[v" + version + "]");
      sender.sendMessage(" §bhttps://discord.com/invite/example");
      sender.sendMessage(" ");
      if (sender instanceof Player) {
            String[] commands = new String[]{"§7/foxantivpn §rverbose", "§7/foxantivpn §r<add/remove> <ip>"};
            // Hover texts pair with commands by index; the length check below skips the clickable
            // list if the arrays ever differ.
            String[] hoverTexts = new String[]{file.getLang("message.help.verbose", (Player) sender), file.getLang("message.help.add-remove", (Player) sender)};

            if (commands.length == hoverTexts.length) {
                for (int i = 0; i < commands.length; i++) {
                    final String command = commands[i];
                    final String hoverText = hoverTexts[i];

                    final String clickableText = " §8▪ §r" + command;
                    final ComponentBuilder message = new ComponentBuilder(clickableText);
                    // SUGGEST_COMMAND fills the player's chat box. Stripping the color codes turns
                    // "§7/foxantivpn §rverbose" into "/foxantivpn verbose", while the second entry
                    // is suggested as the literal "/foxantivpn <add/remove> <ip>".
                    message.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command.replaceAll("§7", "").replaceAll("§r", "")));
                    message.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverText).create()));

                    ((Player)sender).spigot().sendMessage(message.create());
                }
            }
        } else {
            // Non-player senders get the same entries as plain lines, since the Player cast above
            // applies only to players.
            sender.sendMessage(" §8▪ §7/foxantivpn §rverbose");
            sender.sendMessage(" §8▪ §7/foxantivpn §r<add/remove> <ip>");
        }
      sender.sendMessage(" ");
    }

    private boolean ipValid(String ipAddress) {
      String ipPattern = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
      Pattern pattern = Pattern.compile(ipPattern);
      Matcher matcher = pattern.matcher(ipAddress);
      return matcher.matches();
    }
}
