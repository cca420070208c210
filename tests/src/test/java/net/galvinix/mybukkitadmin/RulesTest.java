/*
 * Tests for the rules the jobs depend on, using the same harness as the job tests. They cover
 * parsing of frequency strings, the schedule days and times accepted, the backup type chosen and
 * the files each type takes, and how /chkBackup finds and compares a region file. They also cover
 * refusal of names that leave their folder, debug file rollover and switches, and how polling and
 * the watchdog cope when the other side is away or fails. The frequency test calls its method
 * through reflection on an instance made without a server; the others start a server.
 */
package net.galvinix.mybukkitadmin;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
class RulesTest extends ServerTest {

    /**
     * getDeclaredMethod with setAccessible lets the test call convertFrequency whatever its
     * access. Units add up: 1d6h is 24 + 6 = 30 hours, or 108,000,000 ms; 30m is 1,800,000 ms; an
     * empty string gives 0.
     */
    @Test
    void frequencyStringsInMilliseconds() throws Exception {
        Method convert = myBukkitAdmin.class.getDeclaredMethod("convertFrequency", String.class);
        convert.setAccessible(true);
        myBukkitAdmin mBA = new myBukkitAdmin();
        assertEquals(7 * 24 * 3600000L, convert.invoke(mBA, "7d"));
        assertEquals(30 * 3600000L, convert.invoke(mBA, "1d6h"));
        assertEquals(30 * 60000L, convert.invoke(mBA, "30m"));
        assertEquals(0L, convert.invoke(mBA, ""));
    }

    @Test
    void scheduleSkipsUnknownDaysAndTimesOutOfRange() throws Exception {
        // mo, TUESDAY and Sun are accepted in these spellings, but Funday is not. Of the times,
        // 130 is in range while 2500, -1 and 2400 are not, so 2400 already counts as out of range.
        startWith(CONFIG + "    days: [mo, TUESDAY, Sun, Funday]\n    times: [2500, -1, 2400, 130]\n");
        String out = await(console, "[myBukkitAdmin] Backup(s) Scheduled.");
        assertEquals(1, count(console, "Invalid day specified in config: "));
        assertTrue(out.contains("Invalid day specified in config: Funday"), out);
        // Each bad time is reported once for each of the three good days.
        assertEquals(6, count(console, "Invalid time specified in config: "));
        assertEquals(3, count(console, "Invalid time specified in config: -1\n"));
    }

    /**
     * Files are written a minute old so that they match the full archive's entries. With type diff
     * and diffAge 0m, the next backup is a diff. It takes only the changed region and the new one,
     * not the untouched region or level.dat.
     */
    @Test
    void diffBackupFromTheSettingTakesChangedAndNewFiles() throws Exception {
        writeOld("world/level.dat", "level");
        writeOld("world/region/r.0.0.mcr", "old");
        writeOld("world/region/r.0.1.mcr", "kept");
        startWith(ACCOUNT + "monitor: false\nbackup:\n    type: diff\n    diffAge: 0m\n");
        await(console, "Backup process has completed.");
        // Without a full archive the first backup is a full one.
        assertTrue(archives()[0].startsWith("world-full."), archives()[0]);
        write("world/region/r.0.0.mcr", "changed");
        // The change is dated 10 s ahead so it is newer than its entry, even with zip's two-second
        // times.
        dir.resolve("world/region/r.0.0.mcr").toFile().setLastModified(System.currentTimeMillis() + 10000);
        write("world/region/r.1.0.mcr", "new");
        typeBackup("backup", "Backup process has completed.", 2);
        String[] archives = archives();
        // Names sort diff before full, so the new archive is first.
        assertTrue(archives[0].startsWith("world-diff."), archives[0]);
        assertEquals(Arrays.asList("world/region/r.0.0.mcr", "world/region/r.1.0.mcr"), entries(archives[0]));
    }

    @Test
    void backupTypesFromTheSettingAndFromForcebackup() throws Exception {
        writeOld("world/level.dat", "level");
        // An unknown type in the setting is reported and differential is used. The first run still
        // produces a full archive.
        startWith(ACCOUNT + "monitor: false\nbackup:\n    type: sideways\n");
        await(console, "Incorrect backup type, defaulting to differential.");
        await(console, "Backup process has completed.");
        // Nothing has changed, so backup finds the world current.
        typeBackup("backup", "[myBukkitAdmin] Backup is current for world: world", 1);
        write("world/region/r.2.2.mcr", "new");
        // Completion counts add up over the test: 3 after the differential run and 4 after the
        // incremental one; Incr is accepted as the type.
        typeBackup("forcebackup differential", "Backup process has completed.", 3);
        typeBackup("forcebackup Incr", "Backup process has completed.", 4);
        typeBackup("forcebackup sideways", "[myBukkitAdmin] Incorrect backup type.  Please choose", 1);
        String[] archives = archives();
        assertEquals(3, archives.length);
        // Names sort diff, full, incr, and the incremental archive holds only the new region.
        assertTrue(archives[0].startsWith("world-diff.") && archives[1].startsWith("world-full.") && archives[2].startsWith("world-incr."));
        assertEquals(Arrays.asList("world/region/r.2.2.mcr"), entries(archives[2]));
    }

    /**
     * /chkBackup compares the live region file's time with its entry's time in the archive: equal
     * gives same, 10 s earlier gives older, and 10 s later gives newer.
     */
    @Test
    void archiveCheckComparesTheLiveRegionFile() throws Exception {
        write("world/level.dat", "level");
        write("world/region/r.0.0.mcr", "region");
        write("world/region/r.-1.-1.mcr", "west");
        startWith(ACCOUNT + "monitor: false\n");
        await(console, "Backup process has completed.");
        long archived;
        long west;
        // The entry times are read back from the zip so that the live times can be set exactly to
        // them.
        try (ZipFile zip = new ZipFile(dir.resolve("mBABackup").resolve(archives()[0]).toFile())) {
            archived = zip.getEntry("world/region/r.0.0.mcr").getTime();
            west = zip.getEntry("world/region/r.-1.-1.mcr").getTime();
        }
        type("op alice");
        type("@alice join");
        File region = dir.resolve("world/region/r.0.0.mcr").toFile();
        String[] compare = {"same", "older", "newer"};
        long[] offset = {0, -10000, 10000};
        for (int i = 0; i < compare.length; i++) {
            region.setLastModified(archived + offset[i]);
            type("@alice /chkBackup");
            await(console, "   " + compare[i] + "\n");
        }
        // x -5 and z -20 lie in chunk -1,-2, so in region -1,-1.
        dir.resolve("world/region/r.-1.-1.mcr").toFile().setLastModified(west - 10000);
        type("@alice at -5 64 -20");
        type("@alice /chkBackup");
        // Count 2, because the loop already printed older once.
        await(console, "   older\n", 2);
        // A restore from an archive that has gone since leaves the live file as it was.
        command("type=4&command=removebackup&args=" + archives()[0]);
        await(console, "[myBukkitAdmin] File deleted successfully.");
        // The last /chkBackup result still points at the removed archive, so the restore fails
        // with the exception on the console.
        type("@alice /restore 1");
        await(console, "java.io.FileNotFoundException: mBABackup");
        assertEquals("west", read("world/region/r.-1.-1.mcr"));
    }

    /**
     * Each name tries to leave its folder with ../. removebackup reports the file as not found,
     * the install is reported with status 3 and writes nothing outside plugins, and saveConfig is
     * refused, leaving the plug-in's own config unchanged.
     */
    @Test
    void pathsOutsideTheirFolderAreRefused() throws Exception {
        Files.write(dir.resolve("plugins/Sample.jar"), sampleJar());
        write("plugins/Sample/config.yml", "greeting: hi\n");
        startWith(CONFIG);
        command("type=4&command=removebackup&args=../server.properties");
        await(console, "[WARNING] [myBukkitAdmin] File not found.");
        assertTrue(Files.exists(dir.resolve("server.properties")));

        queue("jar/7", sampleJar());
        command("type=1&command=install&args=../Evil.jar 7");
        // Command 1 was the removebackup, so the install is command 2.
        await(hostedOut, "CommandUpdate 2 status 3");
        assertFalse(Files.exists(dir.resolve("Evil.jar")));

        queue("plugincommand/Sample", "{\"Commandid\":9,\"Command\":\"saveConfig\",\"Args\":\"../myBukkitAdmin/config.yml\"}".getBytes(StandardCharsets.UTF_8));
        command("type=2&command=plugincommand&args=Sample");
        await(console, "[myBukkitAdmin] ../myBukkitAdmin/config.yml is outside of the Sample data folder.");
        assertEquals(CONFIG, read("plugins/myBukkitAdmin/config.yml"));
    }

    /**
     * The debug file starts at exactly 1,024,000 bytes, and the .1 name is already taken.
     */
    @Test
    void debugFileRollsOverPastItsLimit() throws Exception {
        String name = "plugins/myBukkitAdmin/mba_debug-" + today();
        write(name + ".txt", "x".repeat(1024000));
        write(name + ".1.txt", "older");
        startWith(CONFIG);
        // The start's resource alerts, plugin list and command poll write their lines on their
        // own; they are awaited so that only this test's lines land in the file.
        await(hostedOut, "SendAlert 2 ");
        await(hostedOut, "ServerPlugins ");
        await(hostedOut, "GetCommands ");
        type("mbadbg on");
        await(console, "Debugging has been enabled.");
        // At the limit the file is kept; past it, it moves to the first free number.
        assertEquals(1024000 + "Debugging Started\r\n".length(), Files.size(dir.resolve(name + ".txt")));
        // The next line finds the file past the limit, so the file moves to .2 and the line starts
        // a new file.
        type("page roll");
        await(hostedOut, "SendAlert 15 ");
        assertEquals(1024000 + "Debugging Started\r\n".length(), Files.size(dir.resolve(name + ".2.txt")));
        assertEquals("older", read(name + ".1.txt"));
        assertTrue(read(name + ".txt").startsWith("Preparing alert 15\r\n"));
    }

    /**
     * yes and 0 turn debugging on and off, no argument toggles it, and any other word is refused.
     * The counts of 2 include the messages already printed.
     */
    @Test
    void mbadbgArguments() throws Exception {
        startWith(CONFIG);
        type("mbadbg yes");
        await(console, "Debugging has been enabled.");
        type("mbadbg 0");
        await(console, "Debugging has been disabled.");
        type("mbadbg");
        await(console, "Debugging has been enabled.", 2);
        type("mbadbg");
        await(console, "Debugging has been disabled.", 2);
        type("mbadbg maybe");
        await(console, "[myBukkitAdmin] Argument not known.");
        // Lines are written only while debugging is on, and each start and stop is written.
        assertEquals("Debugging Started\r\nDebugging Stopped\r\n".repeat(2), read("plugins/myBukkitAdmin/mba_debug-" + today() + ".txt"));
    }

    /**
     * The hosted service is stopped for 4 s and started again on the same port; a command queued
     * afterwards must still reach the console.
     */
    @Test
    void pollingGoesOnAfterTheServiceWasAway() throws Exception {
        startWith(CONFIG);
        hosted.stop();
        Thread.sleep(4000);
        hosted.start();
        command("command=say&args=back again");
        await(console, "[Server] back again");
    }

    /**
     * The watchdog must exit within 30 s in two cases: when the server command cannot be started
     * at all, and when it writes 300,000 bytes to its error stream before finishing. That is more
     * than a pipe commonly buffers, so the command can finish only if the stream is read.
     */
    @Test
    void watchdogEndsWhenItsServerCannotRunAndDrainsItsErrors() throws Exception {
        write("loud.sh", "head -c 300000 /dev/zero >&2\necho the server ran\n");
        for (String line : new String[]{"no-such-program", "sh loud.sh"}) {
            write("args.txt", line + "\n");
            StringBuffer out = new StringBuffer();
            assertTrue(watchdog(out).waitFor(30, SECONDS), line + ": " + out);
        }
    }
}
