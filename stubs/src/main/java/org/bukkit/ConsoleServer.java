// Stand-in for a Minecraft server running the Bukkit API: a short console that loads the plug-in that
// plugin.yml names, then turns each line typed on standard input into a player, a command or a block event.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleServer {
    private static final String USAGE = "usage: join NAME | quit NAME | perm NAME PERMISSION | NAME look|open|break WORLD X Y Z"
            + " | NAME place WORLD X Y Z MATERIAL | [NAME] /COMMAND ARGS...";
    private static final CommandSender CONSOLE = message -> System.out.println("[console] " + message);

    private final Map<String, ConsolePlayer> online = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final FileConfiguration blocks = new FileConfiguration(); // "WORLD X Y Z" -> material, the world kept in blocks.yml
    private final File blocksFile;
    private final Map<?, ?> commands;
    private final JavaPlugin plugin;

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(ConsoleServer.class.getResourceAsStream("/plugin.yml"));
        ConsoleServer server = new ConsoleServer(new File(args.length > 0 ? args[0] : "."), description);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            Runnable action;
            try {
                action = server.parse(line.trim().split("\\s+"));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                action = null;
            }
            if (action != null) {
                action.run();
            } else if (!line.trim().isEmpty()) {
                System.out.println(USAGE);
            }
        }
    }

    private ConsoleServer(File folder, Map<String, Object> description) throws IOException, ReflectiveOperationException {
        commands = (Map<?, ?>) description.get("commands");
        blocksFile = new File(folder, "blocks.yml");
        if (blocksFile.exists()) {
            blocks.load(blocksFile);
        }
        Bukkit.players = online.values();
        Bukkit.pluginManager = (listener, owner) -> listeners.add(listener);
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    /** What a line asks for, or null where it asks for nothing this console knows. */
    private Runnable parse(String[] w) {
        if (w[0].startsWith("/")) {
            return command(CONSOLE, w, 0);
        }
        if (w.length == 2 && w[0].equals("join")) {
            return () -> online.putIfAbsent(w[1], new ConsolePlayer(w[1]));
        }
        if (w.length == 2 && w[0].equals("quit")) {
            return () -> online.remove(w[1]);
        }
        ConsolePlayer player = online.get(w[w[0].equals("perm") ? 1 : 0]);
        if (player == null) {
            return null;
        } else if (w.length == 3 && w[0].equals("perm")) {
            return () -> player.permissions.add(w[2]);
        } else if (w[1].startsWith("/")) {
            return command(player, w, 1);
        } else if (w.length != (w[1].equals("place") ? 7 : 6)) {
            return null;
        }
        ConsoleBlock block = new ConsoleBlock(w[2], Long.parseLong(w[3]), Long.parseLong(w[4]), Long.parseLong(w[5]));
        switch (w[1]) {
            case "look":
                return () -> player.target = block;
            case "open":
                return () -> fire(new PlayerInteractEvent(player, block), w);
            case "break":
                return () -> {
                    if (!fire(new BlockBreakEvent(block, player), w)) {
                        setBlock(block, null);
                    }
                };
            case "place":
                String material = Material.valueOf(w[6]).name();
                return () -> {
                    String before = blocks.getString(block.key());
                    setBlock(block, material);
                    if (fire(new BlockPlaceEvent(block, player), w)) {
                        setBlock(block, before);
                    }
                };
            default:
                return null;
        }
    }

    private Runnable command(CommandSender sender, String[] w, int at) {
        String name = w[at].substring(1);
        String[] args = Arrays.copyOfRange(w, at + 1, w.length);
        if (!commands.containsKey(name)) {
            return () -> sender.sendMessage("Unknown command");
        }
        // Calls onCommand directly, skipping the permission check and usage reply Bukkit applies
        // from plugin.yml.
        return () -> plugin.onCommand(sender, new Command(name), name, args);
    }

    /** Hands the event to each @EventHandler method that takes it, prints the outcome and tells whether it was cancelled. */
    private boolean fire(Event event, String[] line) {
        for (Listener listener : listeners) {
            // Picks handlers by exact parameter class and calls them in listener and method order,
            // where Bukkit orders them by priority and skips cancelled events for handlers marked
            // ignoreCancelled.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0] == event.getClass()) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        // A handler's exception stops the console here, while Bukkit logs it and
                        // goes on with the other handlers.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        System.out.println(String.join(" ", line) + (event.isCancelled() ? ": cancelled" : ": done"));
        return event.isCancelled();
    }

    private void setBlock(ConsoleBlock block, String material) {
        blocks.set(block.key(), material);
        try {
            blocks.save(blocksFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final class ConsoleBlock implements Block {
        private final String world;
        private final long x, y, z;

        ConsoleBlock(String world, long x, long y, long z) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        String key() {
            return world + " " + x + " " + y + " " + z;
        }

        public Material getType() {
            String material = blocks.getString(key());
            return material == null ? Material.AIR : Material.valueOf(material);
        }

        public Location getLocation() {
            return new Location(() -> world, x, y, z);
        }
    }

    private final class ConsolePlayer implements Player {
        private final String name;
        private final Set<String> permissions = new HashSet<>();
        private Block target = new ConsoleBlock("", 0, 0, 0); // looking at nothing: air

        ConsolePlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() { // as an offline-mode server makes it
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public boolean hasPermission(String permission) {
            // Only permissions granted with a perm line count; Bukkit would also apply operator
            // status and the defaults a plug-in declares.
            return permissions.contains(permission);
        }

        public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
            // Both arguments are ignored and the block set by the last look line comes back, where
            // Bukkit traces the player's line of sight up to maxDistance.
            return target;
        }

        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
        }
    }
}
