// Stand-in for the game server that runs a Bukkit host: the program started with java -jar server.jar
// in a server folder. It reads server.properties, holds the server port while it runs, keeps a world
// for every folder that holds a level.dat, loads plugins/*.jar and reads console lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;

public class MinecraftServer {

    public final CommandSender console = new CommandSender() {

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }
    };
    private ServerSocket socket;

    public static void main(String[] args) throws IOException, InterruptedException {
        new MinecraftServer().run();
    }

    private void run() throws IOException, InterruptedException {
        Logger log = Logger.getLogger("Minecraft");
        log.setUseParentHandlers(false);
        Handler handler = new Handler() {

            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] " + getFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        handler.setFormatter(new SimpleFormatter());
        log.addHandler(handler);

        Properties properties = new Properties();
        File file = new File("server.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        String ip = properties.getProperty("server-ip", "");
        int port = Integer.parseInt(properties.getProperty("server-port", "25565"));
        socket = new ServerSocket(port, 50, ip.isEmpty() ? null : InetAddress.getByName(ip));

        CraftServer server = new CraftServer(this, loadWorlds(), ip, port);
        log.info("Starting server on port " + port);
        server.loadPlugins();
        log.info("Done. Type a command, or @<name> join to act as a player.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                server.consoleLine(line.trim());
            }
        }
        // Without a console the server runs on until a command stops it.
        Thread.sleep(Long.MAX_VALUE);
    }

    /**
     * A world for every folder that holds a level.dat, by name; world/level.dat is made when there is
     * none. A world's seed comes from its name, so it is the same on every start.
     */
    private List<World> loadWorlds() throws IOException {
        File[] folders = new File(".").listFiles(f -> new File(f, "level.dat").isFile());
        if (folders.length == 0) {
            new File("world").mkdir();
            Files.writeString(new File("world", "level.dat").toPath(), "world\n");
            folders = new File[]{new File("world")};
        }
        Arrays.sort(folders);
        List<World> worlds = new ArrayList<World>();
        for (File f : folders) {
            worlds.add(new World(f.getName(), f.getName().hashCode()));
        }
        return worlds;
    }

    /**
     * Frees the server port and ends the program.
     */
    public void stop() {
        try {
            socket.close();
        } catch (IOException ex) {
        }
        System.exit(0);
    }
}
