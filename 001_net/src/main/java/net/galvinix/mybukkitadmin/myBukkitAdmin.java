/*
 * Bukkit plugin that ties a Minecraft server to a hosted SOAP administration service through the
 * shared `port`. On enable it loads config.yml and pushes its settings to the service. It then
 * authenticates, and only if that succeeds does it report worlds, plugins and players. It may also
 * launch an external monitor process and schedule weekly backups on the shared Timer. Last, it
 * registers listeners, starts the resource monitor, command poll and log stack threads, and hooks
 * a log handler into the server logger. onDisable undoes those steps. Operator commands cover
 * debugging, alerts, backups, region checks and the scheduled-command list.
 */
package net.galvinix.mybukkitadmin;

import com.raltezo.hosted.soap.AuthenticationInfo;
import com.raltezo.hosted.soap.MyBukkitAdminService;
import com.raltezo.hosted.soap.MyBukkitAdminServiceSoapPort;
import com.raltezo.hosted.soap.PluginArray;
import com.raltezo.hosted.soap.StringArray;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class myBukkitAdmin extends JavaPlugin {

    /**
     * Each listener and worker is built once with this plugin as its back-reference. onEnable
     * registers or starts them, and onDisable stops them, so they live as long as the plugin
     * object.
     */
    private final mBAChatListener playerListener = new mBAChatListener(this);
    private final mBABlockListener blockListener = new mBABlockListener(this);
    private final mBAPluginListener pluginListener = new mBAPluginListener(this);
    private final mBALogHandler logListener = new mBALogHandler(this);
    private final mBAServerListener serverListener = new mBAServerListener(this);
    private final mBAResourceMonitor mBARM = new mBAResourceMonitor(this);
    private final mBACommandPoll mBACP = new mBACommandPoll(this);
    /**
     * Public so other classes can reach it. It is started near the end of onEnable and interrupted
     * in onDisable.
     */
    public final mBALogStack mBALS = new mBALogStack();
    /**
     * Names the per-day debug file, giving an eight-digit year-month-day stamp such as
     * mba_debug-YYYYMMDD.txt.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * The pattern kk counts hours from 1 to 24, so a time just after midnight formats as 24mm
     * rather than 00mm.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("kkmm");
    public static final Logger log = Logger.getLogger("Minecraft");
    /**
     * Keyed by plugin name and filled on a background thread by loadPluginHandlers. It is only
     * created when the license is valid, so it stays null otherwise.
     */
    public HashMap<String, mBAPluginHandler> PluginHandlers;
    public mBAPluginHandler PH;
    public mBALicense mL;
    public mBABackupHandler mBABH;
    private boolean debug;
    private boolean monitor = false;
    private boolean authenticated = false;
    public boolean reloading = false;
    /**
     * Set by the restart command so that onDisable leaves the monitor process running.
     */
    public boolean restart = false;
    public boolean backup = false;
    /**
     * One Timer carries every BackupTimerTask. onDisable cancels it as a whole, while
     * disablebackup cancels only the tasks.
     */
    private Timer t = new Timer();
    /**
     * Toggled by the stopalerts command. While it is false, triggerAlert returns before contacting
     * the service.
     */
    boolean sendAlerts = true;
    Map<String, String> temptokens;
    public MyBukkitAdminService service;
    public AuthenticationInfo ai;
    public MyBukkitAdminServiceSoapPort port;
    public Process monitorProcess;
    public CraftServer server;
    public MinecraftServer mcServer;
    public PluginManager PM;
    public String version;
    public Configuration configure;
    public String privKey;
    public String userName;
    private boolean backupOnStartup = false;
    private String backupModel;
    public List<mBACommandExecutor> scheduledCommands;
    private String fullFrequency;
    private String diffFrequency;
    private String incrFrequency;
    /**
     * Default value for backup.days, and the fallback when that list is empty.
     */
    private String[] daysArray = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private List<String> backupDays;
    /**
     * Times are read as HHMM, so 1200 means 12:00 and 0 means 00:00.
     */
    private Integer[] timesArray = {1200, 0};
    private List<Integer> backupTimes;
    /**
     * Holds every scheduled task so that disablebackup can cancel each of them.
     */
    private List<BackupTimerTask> backupSchedule = new ArrayList<BackupTimerTask>();

    @Override
    public void onDisable() {

        // Unregister Log Handler

        Handler[] handlers = getServer().getLogger().getHandlers();
        for (Handler h : handlers) {
            // Handlers are matched by simple class name rather than by identity, so every handler
            // whose class is called mBALogHandler is removed, not only logListener.
            if (h.getClass().getSimpleName().equals("mBALogHandler")) {
                getServer().getLogger().removeHandler(h);
            }
        }
        // Unregister Timers
        if (t != null) {
            t.cancel();
        }
        // Stop Command Poll
        if (mBACP != null) {
            // Stopping is cooperative: the flag is cleared and the thread is not joined here, and
            // the resource monitor below is handled the same way.
            mBACP.run = false;
        }
        // Stop Resource Monitor and Log Stack
        mBARM.run = false;
        mBALS.interrupt();
        // Unregister Monitor Process
        if (!restart) {
            if (monitorProcess != null) {
                monitorProcess.destroy();
                // The monitor has ended before the server frees its port, so it can't start the
                // server again.
                try {
                    monitorProcess.waitFor();
                } catch (InterruptedException ex) {
                    Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        // Notify of Disable
        log.info("[myBukkitAdmin] "
                + "version " + version + " has been disabled.");

        // Written only when debugging is on, since writeDebugLine drops lines while debug is
        // false.
        writeDebugLine("myBukkitAdmin version " + version + " disabled.");
    }

    @Override
    public void onEnable() {

        // Cleared on every enable, so a flag set before a reload does not carry into the new
        // session.
        reloading = false;

        // Get Server
        server = (CraftServer) this.getServer();
        // The cast ties the plugin to the CraftBukkit server implementation; on any other
        // implementation it throws ClassCastException.
        mcServer = server.getServer();
        // Get PluginManager
        PM = this.getServer().getPluginManager();

        // Get Version
        version = this.getDescription().getVersion();

        // Prepare SOAP
        prepareSOAP();

        // Load Configuration
        configure = this.getConfiguration();
        // On first run the defaults are written and saved, so loadConfig below always reads an
        // existing file.
        if (!new File(this.getDataFolder(), "config.yml").exists()) {
            defaultConfig();
        }
        loadConfig();
        // This runs before authentication, so the service receives every loaded config key even if
        // authentication later fails.
        sendConfiguration();


        // Check Account Information

        if ((privKey != null && !privKey.isEmpty()) && (userName != null && !userName.isEmpty())) {
            // Authentication is only attempted when both credentials are non-empty. Otherwise the
            // plugin disables itself and returns before any listener, thread or timer is started.
            authenticated = Boolean.valueOf(port.authenticate());
        } else {
            log.info("[myBukkitAdmin] Unable to load Account Information.");
            PM.disablePlugin(this);
            return;
        }


        // Authenticate to Hosted Web Service
        if (!authenticated) {
            log.info("[myBukkitAdmin] Unable to Authenticate Server. Check Account Name and Privacy Key");
            PM.disablePlugin(this);
        } else {
            // The license gates world and plugin reporting only. Monitor deployment, backups and
            // listener registration below run whenever authentication succeeded.
            mL = new mBALicense(this);
            if (mL.isValid) {
                sendWorlds();

                // Created before the loader thread starts, because that thread writes into this
                // map.
                PluginHandlers = new HashMap<>();

                // Both threads are started and never joined, so onEnable carries on while plugin
                // data is still being gathered.
                pluginUpdater(this).start();

                loadPluginHandlers(this).start();

            }

            // Deploy Monitor
            if (monitor) {
                deployMonitor();
            }

            if (backup) {

                // The list is replaced with a fresh one, so tasks from an earlier enable are no
                // longer tracked here.
                backupSchedule = new ArrayList();

                mBABH = new mBABackupHandler(this, backupModel);
                // convertFrequency turns strings like 7d into milliseconds for the backup handler.
                mBABH.fullFrequency = convertFrequency(fullFrequency);
                mBABH.diffFrequency = convertFrequency(diffFrequency);
                mBABH.incrFrequency = convertFrequency(incrFrequency);
                mBABH.sendBackupFileList();

                // Scheduling happens before the optional startup backup, so the timed tasks exist
                // even if that backup takes a long time.
                scheduleBackups();
                
                if (backupOnStartup) {
                	mBABH.backup();
                }
            }

            sendPlayers();

            // Register Events
            PM.registerEvent(Event.Type.SERVER_COMMAND, serverListener, Event.Priority.Low, this);
            // playerListener is registered for several player events at Monitor priority. The
            // remaining registration uses Low priority, the same priority as the server command
            // hook.
            PM.registerEvent(Event.Type.PLAYER_INTERACT, playerListener, Event.Priority.Monitor, this);
            PM.registerEvent(Event.Type.BLOCK_PLACE, blockListener, Event.Priority.Monitor, this);
            PM.registerEvent(Event.Type.PLAYER_PICKUP_ITEM, playerListener, Event.Priority.Monitor, this);
            PM.registerEvent(Event.Type.PLUGIN_ENABLE, pluginListener, Event.Priority.Monitor, this);
            PM.registerEvent(Event.Type.PLAYER_JOIN, playerListener, Event.Priority.Monitor, this);
            PM.registerEvent(Event.Type.PLAYER_QUIT, playerListener, Event.Priority.Monitor, this);
            PM.registerEvent(Event.Type.PLAYER_COMMAND_PREPROCESS, playerListener, Event.Priority.Monitor, this);
            PM.registerEvent(Event.Type.PLAYER_INTERACT, playerListener, Event.Priority.Low, this);


            // Start Resource Monitor
            mBARM.start();


            // Register Command Poll
            scheduledCommands = new ArrayList();
            // scheduledCommands is created just before the poll starts. checkScheduled,
            // getScheduledCommand and showschedule iterate it, so they depend on onEnable having
            // reached this point.
            mBACP.start();

            // Start Log Stack
            mBALS.start();

            // Register Log Handler
            writeDebugLine("Integrating LogHandler");

            // Added after the threads start, so log records captured from here on have a running
            // log stack.
            server.getLogger().addHandler(logListener);

            // Record Server Activation
            countServer();

            // Notify of Enable
            log.info("[myBukkitAdmin] "
                    + "version " + version + " has started successfully.");

            writeDebugLine("myBukkitAdmin version " + version + " enabled successfully");
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch is guarded by the op check, so non-ops get true with nothing done. Each
        // name is tested on its own rather than through else-if, and at most one can match.
        String cmd = command.getName();

        if (sender.isOp()) {
            if (cmd.equalsIgnoreCase("listplugins")) {
                for (Plugin p : PM.getPlugins()) {
                    log.info(p.getDescription().getName());
                }
            }
            // With no argument the command toggles debugging. An unknown argument is logged and
            // the method still returns true.
            if (cmd.equalsIgnoreCase("mbadbg")) {
                if (args.length > 0) {
                    if (args[0].equalsIgnoreCase("true")
                            || args[0].equalsIgnoreCase("yes")
                            || args[0].equalsIgnoreCase("on")
                            || args[0].equalsIgnoreCase("1")) {
                        // debug is set before writing and cleared after it, because writeDebugLine
                        // drops lines while it is false.
                        debug = true;
                        writeDebugLine("Debugging Started");
                        log.info("[myBukkitAdmin] Debugging has been enabled.");
                        return true;
                    } else if (args[0].equalsIgnoreCase("false")
                            || args[0].equalsIgnoreCase("no")
                            || args[0].equalsIgnoreCase("off")
                            || args[0].equalsIgnoreCase("0")) {
                        writeDebugLine("Debugging Stopped");
                        debug = false;
                        log.info("[myBukkitAdmin] Debugging has been disabled.");
                        return true;
                    } else {
                        log.info("[myBukkitAdmin] Argument not known.");
                    }
                } else {
                    if (debug) {
                        writeDebugLine("Debugging Stopped");
                        debug = false;
                        log.info("[myBukkitAdmin] Debugging has been disabled.");
                    } else {
                        debug = true;
                        writeDebugLine("Debugging Started");
                        log.info("[myBukkitAdmin] Debugging has been enabled.");
                    }
                }
            }

            if (cmd.equalsIgnoreCase("usage")) {
                printUsage();
            }

            if (cmd.equalsIgnoreCase("stopalerts")) {
                // This is a toggle, so a second stopalerts turns alerts back on.
                sendAlerts = !sendAlerts;
            }

            if (cmd.equalsIgnoreCase("page")) {
                Map<String, String> tokens = new HashMap<String, String>();
                if (sender instanceof Player) {
                    tokens.put("%user", ((Player) sender).getName());
                } else {
                    tokens.put("%user", "CONSOLE");
                }
                // The whole message goes, its words joined by single spaces.
                tokens.put("%message", String.join(" ", args));
                // Sent as alert 15 with no value. Nothing goes out while alerts are stopped.
                triggerAlert(15, tokens, null);
            }

            if (cmd.equalsIgnoreCase("restart")) {
                // The flag must be set before stop is dispatched, so that onDisable sees it and
                // spares the monitor process.
                restart = true;
                server.dispatchCommand(sender, "stop");
            }

            // Each argument is treated as a world name. With no arguments the handler's own
            // default backup runs.
            if (cmd.equalsIgnoreCase("backup") && backup) {
                if (args.length > 0) {
                    List worlds = new ArrayList();
                    worlds.addAll(Arrays.asList(args));
                    mBABH.backup(worlds);
                } else {
                    mBABH.backup();
                }
            }

            if (cmd.equalsIgnoreCase("disablebackup")) {
                // Each task is cancelled and the list emptied, while the Timer itself is kept.
                // Clearing backup then blocks the backup and forcebackup commands.
                for (BackupTimerTask btt : backupSchedule) {
                    btt.cancel();
                }
                while (!backupSchedule.isEmpty()) {
                    backupSchedule.remove(0);
                }
                backup = false;
                log.info("[myBukkitAdmin] Backups have been disabled.");
            }

            if (cmd.equalsIgnoreCase("forcebackup") && backup) {
                // The first argument goes separately and the rest become the world list; for
                // example, forcebackup a w1 w2 calls fbackup("a", [w1, w2]). With no arguments
                // nothing happens.
                if (args.length > 1) {
                    List worlds = new ArrayList();
                    worlds.addAll(Arrays.asList(args));
                    worlds.remove(0);
                    mBABH.fbackup(args[0], worlds);
                } else if (args.length == 1) {
                    mBABH.fbackup(args[0]);
                }
            }

            if (cmd.equalsIgnoreCase("chkBackup") && sender instanceof Player && mBABH != null) {
                Player p = (Player) sender;
                World world = p.getWorld();
                // Block coordinates divide by 16 to give a chunk and chunks by 32 to give a
                // region. For example, X = 1000 gives 62.5, floored to 62, then 62 / 32 = 1.9375,
                // floored to region 1. Z is used as y.
                double chunkx = p.getLocation().getX() / 16;
                double chunky = p.getLocation().getZ() / 16;
                //round -chunk down too, so -5 is in chunk -1
                chunkx = Math.floor(chunkx);
                chunky = Math.floor(chunky);
                //find the mcr file
                long x = (long)Math.floor(chunkx / 32);
                long y = (long)Math.floor(chunky / 32);
                mBABH.checkBackup(p, world, x, y);
            }

            if (cmd.equalsIgnoreCase("mcrRestore") && (sender instanceof Player) && mBABH != null) {
            	if (args.length > 0) {
            		Player p = (Player) sender;
            		// Only the first argument is passed on; any further arguments are ignored.
            		mBABH.restoreBackup(p, args[0]);
            	}
            }

            if (cmd.equalsIgnoreCase("showschedule")) {
                log.info("[myBukkitAdmin] Scheduled Commands: ");
                log.info("ID\t\tCommand\t\tArgs\t\tInterval (in Minutes)");
                Iterator<mBACommandExecutor> it = scheduledCommands.iterator();
                while (it.hasNext()) {
                    mBACommandExecutor mCE = it.next();
                    com.raltezo.hosted.soap.Command c = mCE.command;
                    // Columns are separated by two tabs and follow the header line printed above.
                    log.info(c.getId() + "\t\t" + c.getCommand() + "\t\t" + c.getArgs() + "\t\t" + c.getRepeats());
                }
            }

            if (cmd.equalsIgnoreCase("stopcommand")) {
                if (args.length > 0) {
                    // The ID is parsed with Integer.valueOf, so a non-numeric ID throws
                    // NumberFormatException.
                    mBACommandExecutor mCE = getScheduledCommand(args[0]);
                    if (mCE != null) {
                        // Marks the command with status 2, clears its run flag and interrupts it,
                        // so an executor that is sleeping wakes up.
                        mCE.setCommandStatus(2);
                        mCE.run = false;
                        mCE.interrupt();
                    } else {
                        log.info("[myBukkitAdmin] Command does not exist");
                    }
                } else {
                    // Returning false makes Bukkit show the command's usage message.
                    return false;
                }
            }
        }
        return true;
    }

    public void triggerAlert(int id, Map<String, String> tokens, String value) {
        if (!sendAlerts) {
            return;
        }
        // When there are no tokens, or an empty map, an empty string is sent rather than "{}".
        String jsonTokens = "";

        writeDebugLine("Preparing alert " + String.valueOf(id));

        writeDebugLine("Values: ");
        if (tokens != null) {
            for (Map.Entry<String, String> e : tokens.entrySet()) {
                writeDebugLine("- " + e.getKey() + ": " + e.getValue());
            }
            if (!tokens.isEmpty()) {
                // A map such as {%user=CONSOLE} becomes the JSON object text {"%user":"CONSOLE"}.
                jsonTokens = JSONValue.toJSONString(tokens);
            }
        }


        // A null value is sent as an empty string.
        port.sendAlert(id, jsonTokens, (value != null ? value : ""));
    }

    private void printUsage() {
        OperatingSystemMXBean osbean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // The load average is a negative number when the platform cannot supply it, and it is
        // printed as is.
        double systemLoadAverage = osbean.getSystemLoadAverage();
        System.out.println("CPU: " + systemLoadAverage);
        // The byte counts are divided as long integers before widening, so megabytes are whole
        // numbers.
        double mem = osbean.getTotalPhysicalMemorySize() / 1024 / 1024;
        double memfree = osbean.getFreePhysicalMemorySize() / 1024 / 1024;
        double memuse = mem - memfree;
        double memusepercent = memuse / mem;
        // Truncates to two decimals. For example, 8192 MB total and 2048 MB free gives a ratio of
        // 0.75, then 7500, then 75.0%. Output goes to standard out, not the logger.
        double memorypercent = (long) (memusepercent * 10000) / 100.0;
        System.out.println("MEM: " + memorypercent + "%");
    }

    private void sendWorlds() {
        StringArray sa = new StringArray();

        // Names are sent in the order the server lists its worlds.
        for (World w : server.getWorlds()) {
            sa.getString().add(w.getName());
        }
        port.serverWorlds(sa);
    }

    private void loadConfig() {
        // load reads config.yml. Each getter's second argument is used only when the key is
        // missing.
        configure.load();
        privKey = configure.getString("PrivateKey", "");
        userName = configure.getString("Username", "");
        debug = configure.getBoolean("debug", false);
        monitor = configure.getBoolean("monitor", true);
        backup = configure.getBoolean("backup.enabled", true);
        backupOnStartup = configure.getBoolean("backup.onStartup", true);
        // Upper-cased so that, for example, "full" reaches the backup handler as "FULL".
        backupModel = configure.getString("backup.type", "full").toUpperCase();
        fullFrequency = configure.getString("backup.fullAge", "7d");
        diffFrequency = configure.getString("backup.diffAge", "1d");
        incrFrequency = configure.getString("backup.incrAge", "1d");
        // A list missing from the file falls back to every weekday. An empty list is replaced
        // later, in scheduleBackups.
        backupDays = configure.getStringList("backup.days", Arrays.asList(daysArray));
        backupTimes = configure.getIntList("backup.times", Arrays.asList(timesArray));
    }

    private void defaultConfig() {
        configure.setProperty("Username", "");
        configure.setProperty("PrivateKey", "");
        configure.setProperty("debug", false);
        configure.setProperty("monitor", true);
        configure.setProperty("backup.enabled", true);
        configure.setProperty("backup.onStartup", true);
        configure.setProperty("backup.type", "full");
        configure.setProperty("backup.fullAge", "7d");
        configure.setProperty("backup.diffAge", "1d");
        configure.setProperty("backup.incrAge", "1d");
        configure.setProperty("backup.days", daysArray);
        configure.setProperty("backup.times", timesArray);

        // Written straight away so that loadConfig, which runs next in onEnable, reads the same
        // values from disk.
        configure.save();
    }

    public void sendPlayers() {
        StringArray sa = new StringArray();

        // Reports every player online at the moment of the call, replacing nothing locally.
        for (Player p : server.getOnlinePlayers()) {
            sa.getString().add(p.getName());
        }
        port.serverUsers(sa);
    }

    private void countServer() {
        // Sends the plugin version; it is called once per successful enable.
        port.trackServer(version);
    }

    /**
     * Synchronized because the main thread, the plugin threads and the timer all call it, and a
     * rename must not interleave with an append.
     */
    public synchronized void writeDebugLine(String line) {
        if (debug) {
            try {

                Date d = new Date();
                // Create file
                File f = new File(this.getDataFolder() + File.separator + "mba_debug-" + dateFormat.format(d) + ".txt");

                // A missing file has length 0 and is never rotated. Once the file passes 1024000
                // bytes it is renamed to the first free numbered name, for example
                // mba_debug-<date>.1.txt and then .2.txt, and the FileWriter below starts a new
                // file.
                if ((f.length() > 1024000)) {
                    boolean cont = true;
                    int count = 1;
                    while (cont) {
                        File g = new File(this.getDataFolder() + File.separator + "mba_debug-" + dateFormat.format(d) + "." + String.valueOf(count) + ".txt");
                        if (!g.exists()) {
                            cont = false;
                            f.renameTo(g);
                        } else {
                            count++;
                        }
                    }
                }

                FileWriter fstream = new FileWriter(f, true);

                if (!f.canWrite()) {
                    System.out.println("Unable to write debug information.  Check file access permissions.");
                } else {
                    BufferedWriter out = new BufferedWriter(fstream);


                    // Each line ends in CRLF whatever the platform. An IOException is logged, not
                    // thrown to the caller.
                    out.write(line + "\r\n");
                    // Close the output stream
                    out.close();
                    fstream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private Thread loadPluginHandlers(final myBukkitAdmin mba) {

        writeDebugLine("Loading Plugin Handlers");
        // Returned unstarted so that onEnable controls when it runs. This plugin is skipped, and a
        // later plugin with the same name replaces the earlier entry.
        Thread t = new Thread() {

            @Override
            public void run() {
                for (Plugin p : mba.PM.getPlugins()) {
                    if (!p.equals(mba)) {
                        mba.PluginHandlers.put(p.getDescription().getName(), new mBAPluginHandler(mba, p.getDescription().getName()));
                    }
                }
            }
        };
        return t;
    }

    private Thread pluginUpdater(final myBukkitAdmin mba) {
        // Builds the service's plugin list with name, version and enabled state for every plugin
        // except this one, then sends it in one call. It is returned unstarted.
        Thread pu = new Thread() {

            @Override
            public void run() {
                // Prepare Plugin List for Web Service
                mba.writeDebugLine("Preparing plugin list");
                PluginArray pa = new PluginArray();

                for (Plugin p : PM.getPlugins()) {
                    if (!p.equals(mba)) {
                        com.raltezo.hosted.soap.Plugin pl = new com.raltezo.hosted.soap.Plugin();
                        pl.setName(p.getDescription().getName());
                        pl.setVersion(p.getDescription().getVersion());
                        pl.setEnabled(PM.isPluginEnabled(p));
                        pa.getPlugins().add(pl);
                    }
                }
                port.serverPlugins(pa);
            }
        };
        return pu;
    }

    private void prepareSOAP() {
        this.service = new MyBukkitAdminService();
        // The handler resolver must be set before the port is obtained, because JAX-WS applies it
        // to ports created afterwards.
        this.service.setHandlerResolver(new HostedHandlerResolver(this));
        this.port = service.getMyBukkitAdminServiceSoapPort();

    }

    private void deployMonitor() {
        try {
            // args.txt in the working directory records how to relaunch the server. For example,
            // JVM arguments -Xmx1G and classpath server.jar give "java -Xmx1G -jar server.jar".
            File args = new File("args.txt");

            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();

            List<String> arguments = runtimeMXBean.getInputArguments();
            FileWriter writer = new FileWriter(args);
            BufferedWriter bufferedWriter = new BufferedWriter(writer, 1024);

            bufferedWriter.write("java");
            for (String arg : arguments) {
                bufferedWriter.write(" " + arg);
            }
            bufferedWriter.write(" -jar " + runtimeMXBean.getClassPath());
            bufferedWriter.flush();
            bufferedWriter.close();
        
            File f = new File("monitor.jar");
            // Any earlier copy is deleted, then the monitor.jar bundled inside the plugin jar is
            // copied out in 1 KB chunks.
            f.delete();
            
            InputStream in = getClass().getClassLoader().getResourceAsStream("monitor.jar");
            OutputStream out = new FileOutputStream(f);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();


            // The monitor receives the server port as its only argument, for example java -jar
            // monitor.jar 25565. If any step throws IOException, the error is logged and
            // monitorProcess stays null.
            monitorProcess = Runtime.getRuntime().exec("java -jar monitor.jar " + String.valueOf(server.getPort()));
        } catch (IOException ex) {
            Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public boolean checkScheduled(com.raltezo.hosted.soap.Command c) {

        Iterator<mBACommandExecutor> it = scheduledCommands.iterator();
        while (it.hasNext()) {
            mBACommandExecutor mCE = it.next();
            // Matches by command ID through a linear scan, so the result tells whether an executor
            // for that ID already exists.
            if (mCE.command.getId() == c.getId()) {
                return true;
            }
        }

        return false;
    }

    public mBACommandExecutor getScheduledCommand(String cmdid) {

        Iterator<mBACommandExecutor> it = scheduledCommands.iterator();
        while (it.hasNext()) {
            mBACommandExecutor mCE = it.next();
            // The first executor whose command ID equals the parsed number is returned. null means
            // none matched.
            if (mCE.command.getId() == Integer.valueOf(cmdid)) {
                return mCE;
            }
        }

        return null;
    }

    private long convertFrequency(String frequency) {
        // Only the first match of each unit counts, and missing units count as zero. For example,
        // "1d12h" gives (1*24 + 12) h = 129,600,000 ms, and a string with no units gives 0.
        Pattern rxDays = Pattern.compile("\\d+d");
        Pattern rxHours = Pattern.compile("\\d+h");
        Pattern rxMins = Pattern.compile("\\d+m");
        int days = 0;
        int hours = 0;
        int minutes = 0;

        Matcher mDays = rxDays.matcher(frequency);
        if (mDays.find()) {
            days = Integer.valueOf(mDays.group().replaceAll("\\D", ""));
        }
        Matcher mHours = rxHours.matcher(frequency);
        if (mHours.find()) {
            hours = Integer.valueOf(mHours.group().replaceAll("\\D", ""));
        }
        Matcher mMins = rxMins.matcher(frequency);
        if (mMins.find()) {
            minutes = Integer.valueOf(mMins.group().replaceAll("\\D", ""));
        }
        // Result in milliseconds
        return ((days * 24L + hours) * 60 + minutes) * 60 * 1000;
    }

    private void scheduleBackups() {
        // Empty lists fall back to every weekday at 12:00 and 00:00.
        if (backupDays.isEmpty()) {
            backupDays = Arrays.asList(daysArray);
        }
        if (backupTimes.isEmpty()) {
            backupTimes = Arrays.asList(timesArray);
        }
        for (String dayString : backupDays) {
            int day = getDayFromString(dayString);
            // getDayFromString returns 0 for an unknown name, and since the Calendar weekday
            // constants run from 1 to 7 that day is skipped.
            if (day < 1) {

                log.warning("[myBukkitAdmin] Invalid day specified in config: " + dayString);
                continue;
            }
            for (Integer time : backupTimes) {
                // Times outside 0 to 2400 are skipped with a warning. 1830, for example, becomes
                // hour 18 and minute 30 through the division and modulo below.
                if ((time > 2400) | (time < 0)) {
                    log.warning("[myBukkitAdmin] Invalid time specified in config: " + String.valueOf(time));
                    continue;
                }
                Calendar calendar = Calendar.getInstance();
                // Setting DAY_OF_WEEK moves within the current week, and seconds and milliseconds
                // are kept from the current time.
                calendar.set(Calendar.DAY_OF_WEEK, day);
                calendar.set(Calendar.MINUTE, time % 100);
                calendar.set(Calendar.HOUR_OF_DAY, time / 100);

                // A slot already past this week is moved a week ahead, so the first run always
                // lies in the future.
                if (calendar.before(Calendar.getInstance())) {
                    calendar.add(Calendar.DATE, 7);
                }
                
                BackupTimerTask btt = new BackupTimerTask(this);
                
                Calendar cal2 = (Calendar) calendar.clone();
                cal2.add(Calendar.DATE, 7);
                // The period is taken from the calendar difference, which is 604,800,000 ms for a
                // week of plain 24-hour days.
                t.scheduleAtFixedRate(btt, calendar.getTime(), cal2.getTimeInMillis()-calendar.getTimeInMillis()); //7 days
                
                backupSchedule.add(btt);

            }
        }
        if (!backupSchedule.isEmpty()) {
            log.info("[myBukkitAdmin] Backup(s) Scheduled.");
        }
    }

    private int getDayFromString(String dayString) {

        List<String> sunday = Arrays.asList("sun", "su", "sunday");
        List<String> monday = Arrays.asList("mon", "mo", "monday");
        List<String> tuesday = Arrays.asList("tue", "tu", "tuesday");
        List<String> wednesday = Arrays.asList("wed", "we", "wednesday");
        List<String> thursday = Arrays.asList("thu", "th", "thursday");
        List<String> friday = Arrays.asList("fri", "fr", "friday");
        List<String> saturday = Arrays.asList("sat", "sa", "saturday");

        // Matching ignores case and accepts the full name, a three-letter form or a two-letter
        // form.
        if (sunday.contains(dayString.toLowerCase())) {
            return Calendar.SUNDAY;
        } else if (monday.contains(dayString.toLowerCase())) {
            return Calendar.MONDAY;
        } else if (tuesday.contains(dayString.toLowerCase())) {
            return Calendar.TUESDAY;
        } else if (wednesday.contains(dayString.toLowerCase())) {
            return Calendar.WEDNESDAY;
        } else if (thursday.contains(dayString.toLowerCase())) {
            return Calendar.THURSDAY;
        } else if (friday.contains(dayString.toLowerCase())) {
            return Calendar.FRIDAY;
        } else if (saturday.contains(dayString.toLowerCase())) {
            return Calendar.SATURDAY;
        }
        return 0;

    }

    /**
     * Runs on the shared Timer's thread. It reads mBABH at run time, so it needs the backup
     * handler that onEnable creates before scheduling.
     */
    private class BackupTimerTask extends TimerTask {

        myBukkitAdmin mBA;

        private BackupTimerTask(myBukkitAdmin _mBA) {
            mBA = _mBA;
        }

        @Override
        public void run() {
            mBA.mBABH.backup();
        }

    }

    private void sendConfiguration() {
        JSONObject json = new JSONObject();
        // Every key loaded from config.yml is copied into one JSON object and sent as text.
        json.putAll(configure.getAll());
        port.sendConfig(json.toJSONString());

    }

    void getSettings() {
        try {
            String result = port.getConfig();
            JSONParser parser = new JSONParser();
            // A reply that is not a JSON object throws ClassCastException. A parse failure is
            // logged and leaves the config untouched.
            JSONObject json = (JSONObject) parser.parse(result);
            Iterator it = json.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                configure.setProperty(key, json.get(key));
            }
            configure.save();
            // Each key is saved before the server reloads, so the plugin reads the new values when
            // it is enabled again.
            server.reload();
        } catch (ParseException ex) {
            Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
