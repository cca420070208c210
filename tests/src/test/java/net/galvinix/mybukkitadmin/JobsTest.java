/*
 * End-to-end tests for each job of the plug-in and its watchdog, run through the ServerTest
 * harness. Each test writes files into its own server folder, starts the server process, types
 * console lines (an @ prefix acts as a player), and queues work for the hosted service with
 * command and queue. It then waits on the console or hosted output buffers for the text it
 * expects. Both buffers only grow, so a repeated line is waited for with a count, such as 2 for
 * the second reload, rather than by its text alone. Checks on what was sent mostly match regular
 * expressions against the snapshot that await returns.
 */
package net.galvinix.mybukkitadmin;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * One test for each job of the plug-in and the watchdog.
 */
class JobsTest extends ServerTest {

    /**
     * Three passes over one running server. With the default empty account the plug-in disables
     * itself, but it first writes its default config. A wrong key makes the hosted side log a
     * refused Authenticate. CONFIG then gives a full start, and each of its calls is awaited on
     * the hosted output. Sample.jar is placed before the start so that the plugin report names it.
     */
    @Test
    void enableWritesDefaultsAndConnectsOnlyWithTheRightAccount() throws Exception {
        Files.write(dir.resolve("plugins/Sample.jar"), sampleJar());
        start();
        await(console, "[myBukkitAdmin] Unable to load Account Information.");
        await(console, "[myBukkitAdmin] version 1.0 has been disabled.");
        // The defaults hold an empty quoted Username, a full backup type and Sunday in a day list;
        // the whole file is the failure message.
        String defaults = read("plugins/myBukkitAdmin/config.yml");
        assertTrue(defaults.contains("Username: ''") && defaults.contains("type: full") && defaults.contains("- Sunday"), defaults);

        // With a wrong PrivateKey the refusal shows both on the console and as Authenticate ... ->
        // false on the hosted side.
        write("plugins/myBukkitAdmin/config.yml", "Username: admin\nPrivateKey: wrong\n");
        type("reload");
        await(console, "Unable to Authenticate Server. Check Account Name and Privacy Key");
        await(hostedOut, "Authenticate AuthenticationInfo admin wrong -> false");

        write("plugins/myBukkitAdmin/config.yml", CONFIG);
        type("reload");
        await(console, "[myBukkitAdmin] version 1.0 has started successfully.");
        await(hostedOut, "SendConfig {");
        // The brace is escaped because assertFound takes a regular expression; the account name
        // must travel inside the JSON sent with SendConfig.
        assertFound("SendConfig \\{.*\"Username\":\"admin\"", hostedOut.toString());
        await(hostedOut, "Authenticate AuthenticationInfo admin secret -> true");
        await(hostedOut, "ServerWorlds [world]");
        await(hostedOut, "ServerPlugins [Sample 1.0 enabled]");
        await(hostedOut, "ServerUsers []");
        await(hostedOut, "TrackServer 1.0");
    }

    /**
     * A 64-character key in license.mch is read on reload and refused by the hosted side. The
     * plug-in then falls back to Beta mode and deactivates the same key.
     */
    @Test
    void licenceKeyIsCheckedAndRefused() throws Exception {
        startWith(CONFIG);
        await(console, "Operating in Basic mode.");
        String key = "K".repeat(64);
        write("plugins/myBukkitAdmin/license.mch", key + "\n");
        type("reload");
        await(console, "Error activating license.  Operating in Beta mode.");
        // await returns the whole hosted output at that moment, so the earlier CheckLicense call
        // can be matched in it: the key, six space-separated 32-digit hex values, and the refusal.
        String calls = await(hostedOut, "DeactivateLicense " + key);
        assertFound("CheckLicense " + key + "( [0-9a-f]{32}){6} -> refused", calls);
    }

    /**
     * A console say is forwarded as LogEntry 1 with the [Server] prefix, while a player's command
     * is forwarded as LogEntry 2 under the player's name with the command text.
     */
    @Test
    void logLinesAndPlayerCommandsAreForwarded() throws Exception {
        startWith(CONFIG);
        type("say hello there");
        await(hostedOut, "LogEntry 1 [Server] hello there");
        // alice joins first so that the next @alice line has an online player to run as.
        type("@alice join");
        type("@alice /nothing much");
        await(hostedOut, "LogEntry 2 alice ran /nothing much");
    }

    /**
     * Alerts 1 and 2 are sent at start with empty tokens. The first value may be negative or in
     * exponent form, and the second is a plain non-negative number. The usage command prints CPU
     * and MEM lines in matching forms.
     */
    @Test
    void resourceUsageIsReported() throws Exception {
        startWith(CONFIG);
        // Awaiting alert 2 and matching both alerts in that snapshot relies on alert 1 having been
        // sent before it.
        String calls = await(hostedOut, "SendAlert 2 ");
        assertFound("SendAlert 1 tokens= value=-?[0-9.E-]+\n", calls);
        assertFound("SendAlert 2 tokens= value=[0-9.]+\n", calls);
        type("usage");
        assertFound("CPU: -?[0-9.E-]+\nMEM: [0-9.]+%", await(console, "MEM: "));
    }

    /**
     * alice is made an operator before she joins, so her join gives alert 8 with her name and
     * alert 13 with value 1, and the user list then holds her.
     */
    @Test
    void playerAndConsoleEventsRaiseAlerts() throws Exception {
        startWith(CONFIG);
        type("op alice");
        type("@alice join");
        await(hostedOut, "SendAlert 8 tokens={\"%user\":\"alice\"} value=alice");
        await(hostedOut, "SendAlert 13 tokens= value=1");
        await(hostedOut, "ServerUsers [alice]");
        // The regex accepts the user, x, y and z tokens in any order, each followed by an optional
        // comma, and expects the block id 35:14 as the value.
        type("@alice place 35:14 10 64 -20");
        assertFound("SendAlert 10 tokens=\\{(\"%(user\":\"alice|x\":\"10|y\":\"64|z\":\"-20)\",?){4}\\} value=35:14\n", await(hostedOut, "SendAlert 10 "));
        type("@alice click 1 10 64 -20");
        type("@alice click 1 10 64 -20");
        type("@alice pickup 264:3");
        await(hostedOut, "SendAlert 9 tokens={\"%user\":\"alice\"} value=264:3");
        // Two identical clicks must give two alert 11 entries. The count is taken only after the
        // later pickup alert has arrived, so both clicks are expected to be reported by then.
        assertEquals(2, count(hostedOut, "SendAlert 11 "));
        assertFound("SendAlert 11 tokens=\\{.*\"%user\":\"alice\".*\\} value=1\n", hostedOut.toString());

        // A player's /reload gives alert 12 with the command as value, and alert 5 with alice as
        // %sender.
        type("@alice /reload");
        await(hostedOut, "SendAlert 12 tokens={\"%user\":\"alice\"} value=/reload");
        await(hostedOut, "SendAlert 5 tokens={\"%sender\":\"alice\"} value=");
        await(console, "Reload complete.");
        // The number of user reports so far is kept. The quit is then seen as one more report
        // rather than by its contents, which the earlier empty ServerUsers [] report would also
        // match.
        int users = count(hostedOut, "ServerUsers ");
        type("@alice quit");
        await(hostedOut, "ServerUsers ", users + 1);
        // The console reload gives alert 5 with CONSOLE as sender; its Reload complete. is the
        // second one, after alice's.
        type("reload");
        await(hostedOut, "SendAlert 5 tokens={\"%sender\":\"CONSOLE\"} value=");
        await(console, "Reload complete.", 2);
        // stop gives alert 3 with CONSOLE as sender.
        type("stop");
        await(hostedOut, "SendAlert 3 tokens={\"%sender\":\"CONSOLE\"} value=");
    }

    @Test
    void operatorCommands() throws Exception {
        Files.write(dir.resolve("plugins/Sample.jar"), sampleJar());
        startWith(CONFIG);
        type("listplugins");
        // Each plugin is listed on its own [INFO] line; the trailing newline keeps the name from
        // matching a longer one.
        await(console, "[INFO] Sample\n");
        await(console, "[INFO] myBukkitAdmin\n");
        type("mbadbg on");
        await(console, "[myBukkitAdmin] Debugging has been enabled.");
        // The debug file is named by today's date in yyyyMMdd form, and its first line ends with
        // CRLF.
        assertTrue(read("plugins/myBukkitAdmin/mba_debug-" + today() + ".txt").startsWith("Debugging Started\r\n"));
        // The first stopalerts turns pages off, so the next page is dropped. The second turns them
        // on again, so only the later page reaches the hosted side as alert 15.
        type("stopalerts");
        type("page not sent");
        type("stopalerts");
        type("page server is down");
        String alert = await(hostedOut, "SendAlert 15 ");
        // Alert 15 carries the sender as %user and the page text as %message, in either order,
        // with an empty value.
        assertFound("SendAlert 15 tokens=\\{(\"%(user\":\"CONSOLE|message\":\"server is down)\",?){2}\\} value=\n", alert);
        assertFalse(alert.contains("not sent"), alert);

        // A non-op gets nothing from any of them.
        type("@bob join");
        type("@bob /page from bob");
        type("@bob /stopcommand");
        // The console say acts as a barrier: once its LogEntry has arrived, any alert or reply
        // from bob's earlier lines is expected to be in the buffers already.
        type("say marker");
        await(hostedOut, "LogEntry 1 [Server] marker");
        // Exactly one alert 15, the console page, and no console message addressed to bob.
        assertEquals(1, count(hostedOut, "SendAlert 15 "));
        assertFalse(console.toString().contains("[bob]"), console.toString());
    }

    /**
     * Two worlds are backed up at start, one archive each under mBABackup, and the empty file is
     * left out. The test then checks the file lists sent, a backup of one named world, an unknown
     * type, disabling, and removal of an archive from the hosted side.
     */
    @Test
    void backupsZipEachWorldAndReportTheFileList() throws Exception {
        write("world/level.dat", "level");
        write("world/region/r.0.0.mcr", "region");
        write("world/empty.dat", "");
        write("nether/level.dat", "nether");
        // This config leaves out onStartup: false, so a backup runs as the server starts; two
        // completions are awaited, one per world.
        startWith(ACCOUNT + "monitor: false\n");
        await(console, "[myBukkitAdmin] Backup(s) Scheduled.");
        await(console, "Backup process has completed.", 2);
        String[] archives = archives();
        assertEquals(2, archives.length);
        // Each name is the world, the type, eight digits, four digits and .zip; sorting puts
        // nether first.
        assertTrue(archives[0].matches("nether-full\\.\\d{8}\\.\\d{4}\\.zip") && archives[1].matches("world-full\\.\\d{8}\\.\\d{4}\\.zip"), archives[1]);
        // The empty.dat written above is absent from the world archive.
        assertEquals(Arrays.asList("world/level.dat", "world/region/r.0.0.mcr"), entries(archives[1]));
        // Each world's list is sent after its completion is printed: the start's, then one per
        // world.
        await(hostedOut, "SendBackupFileList ", 3);
        // The world archive's list is sent as its name followed by its entries in brackets.
        await(hostedOut, archives[1] + " [world/level.dat, world/region/r.0.0.mcr]");
        // The dots in the archive name are escaped because the name becomes part of a regex; the
        // nether archive must appear inside a bracketed list with its one entry.
        assertFound("SendBackupFileList \\[.*" + archives[0].replace(".", "\\.") + " \\[nether/level.dat\\]", hostedOut.toString());

        // Nothing has changed since the start's backup, so backing up world reports it current,
        // and nether, which is not named, gets no message.
        type("backup world");
        await(console, "Backup is current for world: world");
        assertFalse(console.toString().contains("Backup is current for world: nether"));
        // typeBackup types the command again if a run that is still finishing refuses it as busy.
        typeBackup("forcebackup sideways", "Incorrect backup type.", 1);
        type("disablebackup");
        await(console, "[myBukkitAdmin] Backups have been disabled.");
        // removebackup takes the archive's file name. The nether archive is deleted and one
        // archive is left.
        command("type=4&command=removebackup&args=" + archives[0]);
        await(console, "[myBukkitAdmin] File deleted successfully.");
        assertEquals(1, archives().length);
    }

    /**
     * One region file is archived at start and then changed on disk, and alice's /restore before
     * any /chkBackup finds no results. At 600 64 10 her region is 1,0 (600 >> 4 = 37, 37 >> 5 = 1;
     * 10 >> 4 = 0). /chkBackup therefore lists the one archive with the live file newer. Index 2
     * is refused, and index 1 puts back the archived contents and ends the server process.
     */
    @Test
    void regionIsRestoredFromTheChosenArchive() throws Exception {
        write("world/level.dat", "level");
        write("world/region/r.1.0.mcr", "archived");
        startWith(ACCOUNT + "monitor: false\n");
        await(console, "Backup process has completed.");
        write("world/region/r.1.0.mcr", "changed");
        type("op alice");
        type("@alice join");
        type("@alice /restore 1");
        await(console, "[alice] You have no results to restore.");
        type("@alice at 600 64 10");
        type("@alice /chkBackup");
        String found = await(console, "[alice] To restore from a backup type /restore and the #");
        // A result line holds the index, the archive name, two numeric fields in dd.dd.dd and
        // dd:dd form, and how the live file compares with its archived copy.
        assertFound("\\[alice\\] 1: world-full\\.\\d{8}\\.\\d{4}\\.zip   \\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d   newer\n", found);
        type("@alice /restore 2");
        await(console, "[alice] That number is not a valid result index");
        type("@alice /restore 1");
        // The restore ends the server process, so the file is read only after it has exited.
        assertTrue(server.waitFor(30, SECONDS));
        assertEquals("archived", read("world/region/r.1.0.mcr"));
        // Alert 16 is also sent for the restore.
        await(hostedOut, "SendAlert 16 ");
    }

    /**
     * With monitor on, the plug-in writes args.txt holding the server's own java command line,
     * with the proxy port and the server jar. It also writes monitor.jar and starts it as a child
     * process given the server port. A restart sends alert 16 and ends the server, and the
     * watchdog starts it again. A stop then has to end the watchdog as well.
     */
    @Test
    void monitorRestartsTheServer() throws Exception {
        startWith(CONFIG.replace("monitor: false", "monitor: true"));
        String args = read("args.txt");
        assertTrue(args.startsWith("java ") && args.contains(" -Dhttp.proxyPort=" + hostedPort + " ")
                && args.endsWith(" -jar " + System.getProperty("server.jar")), args);
        assertTrue(Files.size(dir.resolve("monitor.jar")) > 0);
        // descendants finds the watchdog among the server's child processes by a command line
        // ending in the port.
        assertTrue(server.descendants().anyMatch(p -> p.info().commandLine().orElse("").endsWith("-jar monitor.jar " + port)));

        type("restart");
        await(hostedOut, "SendAlert 16 tokens={\"%sender\":\"CONSOLE\"} value=");
        assertTrue(server.waitFor(30, SECONDS));
        // The watchdog starts the server again, with the same command line.
        await(hostedOut, "TrackServer 1.0", 2);
        // The stop goes through the hosted service rather than being typed, because the process
        // the test started has exited and the restarted server is not connected to the test.
        command("command=stop");
        await(hostedOut, "SendAlert 3 ");
        // Polls all processes every 200 ms, for up to 30 s, until no command line holds
        // monitor.jar with this port.
        long end = System.currentTimeMillis() + 30000;
        while (ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine().orElse("").contains("monitor.jar " + port))) {
            if (System.currentTimeMillis() > end) {
                fail("A watchdog outlived a plain stop");
            }
            Thread.sleep(200);
        }
    }

    /**
     * A remote say runs at once and is reported as command 1 with status 2. A start in the past
     * with one repeat runs at once, while a start an hour ahead is only scheduled. stopcommand
     * needs an id and refuses an unknown one. It interrupts command 3, the hour-later one, and
     * reports that too.
     */
    @Test
    void remoteCommandsRunNowAndOnSchedule() throws Exception {
        startWith(CONFIG);
        command("command=say&args=right now");
        await(console, "[Server] right now");
        await(hostedOut, "CommandUpdate 1 status 2");
        // start is given in whole seconds since the epoch, so now + 3600 is an hour on.
        long now = System.currentTimeMillis() / 1000;
        command("command=say&args=tick&start=" + now + "&repeats=1");
        command("command=say&args=later&start=" + (now + 3600) + "&repeats=5");
        await(console, "[Server] tick");
        await(console, "[myBukkitAdmin] has scheduled command: say later");
        type("stopcommand");
        await(console, "/stopcommand <id>");
        type("stopcommand 9");
        await(console, "[myBukkitAdmin] Command does not exist");
        type("stopcommand 3");
        await(console, "[myBukkitAdmin] Command 3 has been interrupted.");
        await(hostedOut, "CommandUpdate 3 status 2");

        // A minute on, the repeating command has run again and is still listed once.
        await(console, "[Server] tick", 2);
        // showschedule is followed by a say, so that once the say appears the listing printed
        // before it is complete.
        type("showschedule");
        type("say listed");
        await(console, "[Server] listed");
        // A schedule line is the id, command, arguments and repeats separated by double tabs; tick
        // must be listed exactly once even after its second run.
        assertEquals(1, count(console, "[INFO] 2\t\tsay\t\ttick\t\t1\n"));
        // Removing a schedule from the hosted side takes its id as args and gives the same
        // interrupted message as stopcommand.
        command("type=3&command=removeschedule&args=2");
        await(console, "[myBukkitAdmin] Command 2 has been interrupted.");
    }

    /**
     * Jars are fetched from the hosted queue by the id after the file name. jar/7 is queued, so
     * installing Sample.jar 7 is reported with status 2 and the plugin is enabled. Nothing is
     * queued for 8, so command 2 ends with status 3.
     */
    @Test
    void remotePluginManagement() throws Exception {
        startWith(CONFIG);
        queue("jar/7", sampleJar());
        command("type=1&command=install&args=Sample.jar 7");
        await(hostedOut, "CommandUpdate 1 status 2");
        await(hostedOut, "ServerPlugins [Sample 1.0 enabled]");
        assertTrue(Files.exists(dir.resolve("plugins/Sample.jar")));
        command("type=1&command=install&args=Other.jar 8");
        await(hostedOut, "CommandUpdate 2 status 3");

        command("type=2&command=disableplugin&args=Sample");
        await(hostedOut, "CommandUpdate 3 status 2");
        // hello is Sample's command. While Sample is disabled the server does not know it; once
        // enabled again it prints its usage line, since the plugin has no code of its own.
        type("hello");
        await(console, "Unknown command.");
        command("type=2&command=enableplugin&args=Sample");
        await(hostedOut, "CommandUpdate 4 status 2");
        type("hello");
        await(console, "/hello is Sample's");
        // removeplugin also deletes the jar file.
        command("type=2&command=removeplugin&args=Sample");
        await(console, "[myBukkitAdmin] Successfully removed plugin: Sample");
        assertFalse(Files.exists(dir.resolve("plugins/Sample.jar")));
        // An unknown plugin name gives Plugin not found.
        command("type=2&command=disableplugin&args=Nope");
        await(console, "Plugin not found.");
    }

    /**
     * At start the plug-in sends each YAML and properties file under Sample's data folder,
     * subfolders included, as flat JSON vars with the account and key, and then Sample's commands.
     * A queued plugin command then makes it either fetch a config from the hosted side and write
     * it as YAML, or run a console command.
     */
    @Test
    void pluginConfigsAndCommands() throws Exception {
        Files.write(dir.resolve("plugins/Sample.jar"), sampleJar());
        write("plugins/Sample/config.yml", "greeting: hi\n");
        write("plugins/Sample/more/other.properties", "colour=red\n");
        // A file that is not YAML is left out, and the others still go.
        write("plugins/Sample/broken.yml", "a: [1\n");
        startWith(CONFIG);
        await(hostedOut, "pluginconfig.java.php {privkey=secret, plugin=Sample, path=plugins/Sample/config.yml, ext=yml, vars={\"greeting\":\"hi\"}, account=admin}");
        await(hostedOut, "plugin=Sample, path=plugins/Sample/more/other.properties, ext=properties, vars={\"colour\":\"red\"}");
        await(hostedOut, "plugincommands.java.php {privkey=secret, plugin=Sample, commands={\"hello\":{\"usage\":");

        // Both answers are queued before the command, because the plug-in fetches them while
        // handling it: first the plugin command with id 41, then the config named in its Args.
        queue("getconfig/config.yml", "{\"greeting\":\"hello\",\"count\":3}".getBytes(StandardCharsets.UTF_8));
        queue("plugincommand/Sample", "{\"Commandid\":41,\"Command\":\"saveConfig\",\"Args\":\"config.yml\"}".getBytes(StandardCharsets.UTF_8));
        command("type=2&command=plugincommand&args=Sample");
        // The plugin command is answered under its own id, 41.
        await(hostedOut, "plugincommandresponse.java.php {pcid=41, status=2");
        String saved = read("plugins/Sample/config.yml");
        // The JSON is written as YAML lines, the new count key included.
        assertTrue(saved.contains("greeting: hello\n") && saved.contains("count: 3\n"), saved);

        queue("plugincommand/Sample", "{\"Commandid\":42,\"Command\":\"say\",\"Args\":\"from the panel\"}".getBytes(StandardCharsets.UTF_8));
        command("type=2&command=plugincommand&args=Sample");
        await(console, "[Server] from the panel");

        // Enabled again later, the plug-in's files are sent again. Commands polled together run at
        // once, so the second waits for the first.
        command("type=2&command=disableplugin&args=Sample");
        // This is command 3 because the two plugincommand requests were 1 and 2.
        await(hostedOut, "CommandUpdate 3 status 2");
        command("type=2&command=enableplugin&args=Sample");
        // Count 2: the first send of config.yml came with the start.
        await(hostedOut, "path=plugins/Sample/config.yml, ext=yml, vars=", 2);
    }

    /**
     * getsettings fetches the queued settings, writes them into config.yml while keeping the
     * account lines, and reloads. The plug-in therefore starts a second time and sends the new
     * config.
     */
    @Test
    void remoteSettingsRewriteTheConfig() throws Exception {
        startWith(CONFIG);
        queue("config", "{\"debug\":true,\"backup\":{\"enabled\":false}}".getBytes(StandardCharsets.UTF_8));
        command("type=4&command=getsettings");
        await(console, "Reload complete.");
        await(console, "has started successfully.", 2);
        String config = read("plugins/myBukkitAdmin/config.yml");
        // The nested backup setting is written under its parent with a four-space indent.
        assertTrue(config.contains("debug: true\n") && config.contains("    enabled: false\n") && config.contains("Username: admin\n"), config);
        await(hostedOut, "\"debug\":true");
    }

    /**
     * After a reload a console line must be forwarded only once; a second LogEntry would show that
     * the handler from before the reload is still attached. The pause leaves time for any
     * duplicate to arrive before the count.
     */
    @Test
    void disableRemovesTheLogHandler() throws Exception {
        startWith(CONFIG);
        type("reload");
        await(console, "[myBukkitAdmin] version 1.0 has been disabled.");
        await(console, "has started successfully.", 2);
        type("say once");
        type("say marker");
        await(hostedOut, "LogEntry 1 [Server] marker");
        Thread.sleep(1500);
        assertEquals(1, count(hostedOut, "LogEntry 1 [Server] once\n"));
        type("stop");
        assertTrue(server.waitFor(30, SECONDS));
        // One disable comes from the reload and one from the stop.
        assertEquals(2, count(console, "[myBukkitAdmin] version 1.0 has been disabled."));
    }

    /**
     * args.txt holds the command line the watchdog runs. While the test holds the server port, the
     * watchdog stays alive and prints nothing. Once the socket closes, it prints Running Server,
     * runs the echo and exits when that command ends.
     */
    @Test
    void watchdogRunsTheServerOnceThePortIsFree() throws Exception {
        write("args.txt", "echo the server ran\n");
        StringBuffer out = new StringBuffer();
        Process monitor;
        try (ServerSocket held = new ServerSocket(port)) {
            monitor = watchdog(out);
            Thread.sleep(2000);
            assertTrue(monitor.isAlive());
            assertEquals("", out.toString());
        }
        // The try block has closed the socket, which frees the port.
        await(out, "Running Server\nthe server ran\n");
        assertTrue(monitor.waitFor(30, SECONDS));
    }
}
