/*
 * Runs one remote command on its own thread and branches on the command's type. Type 0 sends a
 * console command, either at once or at a scheduled time. Type 1 downloads a plugin jar and
 * reloads the server. Type 2 disables, enables or removes a named plugin, or looks up its handler.
 * Type 3 cancels another scheduled executor, and type 4 fetches settings or removes a backup.
 * Types 1 and 2 run only while mBA.mL.isValid is true. Each outcome is reported through
 * setCommandStatus: 2 once handled, 3 when a plugin step fails. A positive repeat interval keeps
 * the loop going.
 */
package net.galvinix.mybukkitadmin;

import com.raltezo.hosted.soap.Command;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.server.MinecraftServer;

import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.UnknownDependencyException;

public class mBACommandExecutor extends Thread {

    Command command;
    myBukkitAdmin mBA;
    MinecraftServer server;
    String commandString;
    /**
     * Minutes between repeats. It is set only for scheduled commands and otherwise stays 0, which
     * makes run() finish after one pass.
     */
    int repeatInterval;
    boolean scheduled = false;
    /**
     * Start time in epoch seconds, since it is compared with currentTimeMillis divided by 1000.
     */
    double startTime;
    /**
     * Cleared by a removeschedule command running on another executor, which then interrupts this
     * thread so it wakes from its sleep.
     */
    public boolean run = true;
    static final Logger log = myBukkitAdmin.log;

    public mBACommandExecutor(Command _command, myBukkitAdmin _mBA) {
        mBA = _mBA;
        server = _mBA.server.getServer();
        command = _command;
        commandString = command.getCommand() + " " + command.getArgs();
        scheduled = command.isScheduled();
        if (scheduled) {
            repeatInterval = command.getRepeats();
            startTime = command.getStart();
        }
    }

    @Override
    public void run() {
        while (run) {
            try {
                if (command.getType() == 0) { // Minecraft Commands
                    if (scheduled) {
                        // The contains check keeps a repeating command from adding itself again on
                        // each pass.
                        if (!mBA.scheduledCommands.contains(this)) {
                            mBA.scheduledCommands.add(this);
                        }
                        // Gives the seconds left until the start time. For example, start 1000 and
                        // now 940 give 60, so the thread sleeps 60000 ms. A start already in the
                        // past, as on every repeat pass, dispatches at once.
                        long delay = (long) (startTime - (System.currentTimeMillis() / 1000));
                        if (delay > 0) {
                            log.info("[myBukkitAdmin] has scheduled command: " + commandString);
                            sleep(delay * 1000);
                        } else {
                            log.info("[myBukkitAdmin] running command: " + commandString);
                        }
                        mBA.server.dispatchCommand(server.console, commandString);
                        // Only one-shot scheduled commands are removed from the list and reported;
                        // a repeating one stays listed and reports no status.
                        if (repeatInterval <= 0) {
                            log.info(String.valueOf(repeatInterval));
                            mBA.scheduledCommands.remove(this);
                            setCommandStatus(2);
                        }
                    } else {
                        mBA.server.dispatchCommand(server.console, commandString);
                        setCommandStatus(2);
                    }
                } else if (command.getType() == 1 && mBA.mL.isValid) { // Plugin Install
                    log.info("[myBukkitAdmin] Attempting to download and install " + command.getArgs());
                    PluginDownloader pd = new PluginDownloader(mBA, command.getArgs());
                    String pName = pd.download();
                    if (pName != null) {
                        // The jar is expected in the parent of the data folder, under the name the
                        // downloader returned.
                        File pluginJar = new File(mBA.getDataFolder().getParent()+ File.separator + pName);
                        try {
                            mBA.PM.loadPlugin(pluginJar);
                            mBA.getServer().reload();
                            setCommandStatus(2);
                        } catch (InvalidPluginException | InvalidDescriptionException | UnknownDependencyException ex) {
                            Logger.getLogger(mBACommandExecutor.class.getName()).log(Level.SEVERE, null, ex);
                            setCommandStatus(3);
                        }
                    }else{
                        // Download failed or the name was refused, so status 3 is reported and
                        // nothing is loaded.
                        setCommandStatus(3);
                    }
                } else if (command.getType() == 2 && mBA.mL.isValid) { // Plugin Commands
                    log.info("[myBukkitAdmin] has received command: " + command.getArgs());
                    String pName =  command.getArgs(); 
                    Plugin p = mBA.PM.getPlugin(pName);
                    if (p == null) {
                        Logger.getLogger("Minecraft").severe("Plugin not found.");
                        setCommandStatus(3);
                        // The break leaves the while loop, so even a repeating command stops when
                        // its plugin is missing.
                        break;
                    }
                    if (command.getCommand().equalsIgnoreCase("disableplugin")) {
                        mBA.PM.disablePlugin(p);
                        setCommandStatus(2);
                    } else if (command.getCommand().equalsIgnoreCase("enableplugin")) {
                        mBA.PM.enablePlugin(p);
                        setCommandStatus(2);
                    } else if (command.getCommand().equalsIgnoreCase("removeplugin")) {
                        mBA.PM.disablePlugin(p);
                        File rmPlugin = new File(mBA.getDataFolder().getParent() + File.separator + pName + ".jar");
                        // Deletes only when the jar's canonical path lies inside the parent
                        // folder, so a name such as "../x" is refused. Status 2 is reported
                        // whether or not the file was removed.
                        if (isInsideFolder(new File(mBA.getDataFolder().getParent()), rmPlugin) && rmPlugin.delete()) {
                            Logger.getLogger("Minecraft").info("[myBukkitAdmin] Successfully removed plugin: " + pName);
                        } else {
                            Logger.getLogger("Minecraft").info("[myBukkitAdmin] Unable to remove plugin: " + pName);
                        }
                        setCommandStatus(2);
                    } else if (command.getCommand().equalsIgnoreCase("plugincommand")) {
                        mBAPluginHandler ph = mBA.PluginHandlers.get(pName);
                        if (ph == null) {
                            server.console.sendMessage("Plugin Not Yet Implemented.");
                        } else {
                            ph.getCommand();
                        }
                        setCommandStatus(2);

                    }

                } else if (command.getType() == 3) { // Server Commands
                    if (command.getCommand().equalsIgnoreCase("removeschedule")) {
                        // Cancelling marks the target done, clears its run flag and interrupts its
                        // sleep. The interrupt lands in that thread's catch, and its loop test
                        // then sees run false.
                        mBACommandExecutor cmd = mBA.getScheduledCommand(command.getArgs());
                            if (cmd != null) {
                                cmd.setCommandStatus(2);
                                cmd.run = false;
                                cmd.interrupt();
                            } else {
                                log.info("[myBukkitAdmin] Command does not exist");
                        }
                    }
                    setCommandStatus(2);
                } else if (command.getType() == 4) { // MyBukkitAdmin communications
                    if (command.getCommand().equalsIgnoreCase("getsettings")) {
                        mBA.getSettings();
                        setCommandStatus(2);
                    }else if(command.getCommand().equalsIgnoreCase("removebackup")){
                        if(!command.getArgs().isEmpty() && mBA.mBABH != null){
                            mBA.mBABH.removeBackup(command.getArgs());
                        }
                        setCommandStatus(2);
                    }
                }
                // Waits repeatInterval minutes between passes, so 5 gives 300000 ms. With 0 or
                // less, the loop ends after this pass.
                if (repeatInterval > 0) {
                    sleep(repeatInterval * 60 * 1000);
                } else {
                    run = false;
                }


            } catch (InterruptedException ex) {
                // An interrupt alone does not end the loop. The thread stops only when run was
                // cleared first, as removeschedule does.
                log.info("[myBukkitAdmin] Command " + String.valueOf(command.getId()) + " has been interrupted.");
            }
        }
    }

    /**
     * Reports the status with the current time in milliseconds, passed as a double.
     */
    public void setCommandStatus(int status) {
        double d = System.currentTimeMillis();
        mBA.port.commandUpdate(command.getId(), status, d);
    }

    /**
     * Compares canonical paths, so ".." steps and links are resolved first. A separator is added
     * to the base so "/srv/plugins2/a" does not count as inside "/srv/plugins". An IOException
     * gives false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Fetches one plugin jar. Its argument string holds a file name and a download id separated by
     * whitespace.
     */
    class PluginDownloader {

        myBukkitAdmin mBA;
        String plugin;

        public PluginDownloader(myBukkitAdmin mba, String plugin) {
            mBA = mba;
            this.plugin = plugin;
        }

        public String download() {
            FileOutputStream fos = null;              
            // Needs at least two parts split on a single whitespace character. For example,
            // "Foo.jar 42" gives the name "Foo.jar" and the id "42".
            String[] pinfo = plugin.split("\\s");
            String pName = pinfo[0];
            String pid = pinfo[1];
            File pluginFile = new File(mBA.getDataFolder().getParent() + File.separator + pName);
            if (!isInsideFolder(new File(mBA.getDataFolder().getParent()), pluginFile)) {
                Logger.getLogger(mBACommandExecutor.class.getName()).log(Level.SEVERE, "Invalid plugin file name: {0}", pName);
                return null;
            }
            // Streams the jar for the given id into the target file in 1024-byte chunks, until
            // read returns -1.
            try (BufferedInputStream in = new BufferedInputStream(new URL("http://plugins.example/hosted/plugindl.java.php?id=" + pid).openStream())) {

                fos = new FileOutputStream(pluginFile);
                BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);

                byte[] data = new byte[1024];
                int count;
                while ((count=in.read(data,0,1024)) != -1)
                {
                    bout.write(data, 0, count);
                }
                // Closing the buffered stream also flushes and closes fos. The finally block
                // closes fos again so it is also released when an IOException interrupts the copy.
                bout.close();
                
            } catch (IOException ex) {
                Logger.getLogger(mBACommandExecutor.class.getName()).log(Level.SEVERE, null, ex);
                // Any read or write failure returns null, and the caller reports status 3.
                return null;
            }finally{
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(mBACommandExecutor.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

           return pName;
        }
    }
}
