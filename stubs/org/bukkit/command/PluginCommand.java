// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.command;

import java.util.List;

/** A command declared in plugin.yml, run by the executor and completed by the tab completer. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // No permission check and no usage text on false, unlike Bukkit.
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer.onTabComplete(sender, this, alias, args);
    }
}
