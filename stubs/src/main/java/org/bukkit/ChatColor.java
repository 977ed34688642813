// Stand-in for the Bukkit server API: only the members that FoxAntiVPN and the stand-in server call.
package org.bukkit;

import java.util.regex.Pattern;

/** Minecraft's § colour and format codes. */
public final class ChatColor {
  private static final Pattern CODE = Pattern.compile("(?i)§[0-9A-FK-ORX]");

  private ChatColor() {
  }

  /** Turns altColorChar followed by a colour or format code into a § code. */
  public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
    char[] chars = textToTranslate.toCharArray();
    for (int i = 0; i < chars.length - 1; i++) {
      if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) > -1) {
        chars[i] = '§';
        chars[i + 1] = Character.toLowerCase(chars[i + 1]);
      }
    }
    return new String(chars);
  }

  public static String stripColor(String input) {
    return input == null ? null : CODE.matcher(input).replaceAll("");
  }
}
