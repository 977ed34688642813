// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit.command;

/** A command with its usage text. */
public abstract class Command {
  private final String usage;

  /**
   * Takes the usage text, whereas Bukkit's constructor takes the command name.
   */
  protected Command(String usage) {
    this.usage = usage;
  }

  public String getUsage() {
    return usage;
  }
}
