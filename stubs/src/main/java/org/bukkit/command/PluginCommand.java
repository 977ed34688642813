// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit.command;

/** A command declared in a plugin's plugin.yml. */
public final class PluginCommand extends Command {
  private CommandExecutor executor;

  public PluginCommand(String usage) {
    super(usage);
  }

  public void setExecutor(CommandExecutor executor) {
    this.executor = executor;
  }

  /**
   * With no executor set, this stub returns null, whereas Bukkit's falls back to the owning
   * plugin.
   */
  public CommandExecutor getExecutor() {
    return executor;
  }
}
