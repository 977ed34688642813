/*
 * Plugin entry point that hands setup to the FoxAntiVPNAPI singleton. onLoad gives it the plugin
 * so the config, database manager and version exist before onEnable prints a console banner,
 * registers listeners through the singleton and binds the foxantivpn command. The singleton's
 * enable registers this class as a listener, so onPluginDisable later closes the shared database
 * connection when this plugin shuts down.
 */
package prideria.foxantivpn;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.java.JavaPlugin;

import prideria.foxantivpn.utils.CommandManager;

public final class FoxAntiVPN extends JavaPlugin implements Listener {

    @Override
    public void onLoad() {
        // Bukkit calls onLoad before onEnable, which is required here: CommandManager and the join
        // listener read the plugin, files and database from the singleton when they are
        // constructed.
        FoxAntiVPNAPI.INSTANCE.load(this);
    }

    @Override
    public void onEnable() {
        this.header();
        FoxAntiVPNAPI.INSTANCE.enable(this);

        // getCommand finds the command only if it is declared in the plugin descriptor.
        getCommand("foxantivpn").setExecutor(new CommandManager());
    }

    private void header() {
        logCentered("");
        logCentered(" ______            ___          _    _  _   _ ______  _   _");
        logCentered("|  ___|          / _ \\        | |  (_)| | | || ___ \\| \\ | |");
        logCentered("| |_  ___ __  __/ /_\\ \\ _ __  | |_  _ | | | || |_/ /|  \\| |");
        logCentered("|  _|/ _ \\\\ \\/ /|  _  || '_ \\ | __|| || | | ||  __/ | . ` |");
        logCentered("| | | (_) |>  < | | | || | | || |_ | |\\ \\_/ /| |    | |\\  |");
        logCentered("\\_|  \\___//_/\\_\\\\_| |_/|_| |_| \\__||_| \\___/ \\_|    \\_| \\_/");
        logCentered("    Powered by https://www.plugin-team.example/");
        logCentered("");
        logCentered("    Created by ExampleDev");
        logCentered("    Running on: " + Bukkit.getVersion());
        logCentered("");
    }

    private void logCentered(String message) {
        int lineWidth = 53; // Adjust this based on your preference

        // Calculate the center position
        int messageWidth = message.length();
        int padding = (lineWidth - messageWidth) / 2;

        // Create a StringBuilder to build the centered message
        StringBuilder paddedMessage = new StringBuilder();

        // Append spaces to center the message
        for (int i = 0; i < padding; i++) {
            paddedMessage.append(" ");
        }

        // Append the original message
        paddedMessage.append(message);

        // Log the centered message using getLogger
        getLogger().info(paddedMessage.toString());
    }

    @EventHandler
    public void onPluginDisable(PluginDisableEvent event) {
        // PluginDisableEvent fires for every plugin being disabled, so the connection is closed
        // only on this plugin's own shutdown.
        if (event.getPlugin().equals(this)) {
            if (FoxAntiVPNAPI.INSTANCE.getDabatase().connection() != null) {
                try {
                    // Closing is skipped for a connection that is already closed; an SQLException
                    // here is ignored so shutdown carries on.
                    if (!FoxAntiVPNAPI.INSTANCE.getDabatase().connection().isClosed()) {
                        FoxAntiVPNAPI.INSTANCE.getDabatase().connection().close();
                    }
                } catch (SQLException e) {
                }
            }
        }
    }
}
