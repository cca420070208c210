/*
 * Makes, lists, checks and restores zip backups of world folders kept in the mBABackup folder
 * under the working directory. backup and fbackup mark the handler running, turn autosave off and
 * start one BackupThread per world; each thread decides whether its world needs an archive, zips
 * the chosen files, then calls backupComplete, which sends the archive list through mBA.port and
 * clears running once no thread is still marked active. checkBackup finds which archives hold a
 * player's region file and keeps a numbered list per player; restoreBackup picks an entry from
 * that list, and restoreFile writes it over the live file and stops the server with the restart
 * flag set. Archive names take the form world-type.date.time.zip, and the filters, date checks and
 * sendBackupFileList all read that prefix.
 */
package net.galvinix.mybukkitadmin;

import com.raltezo.hosted.soap.BackupFile;
import com.raltezo.hosted.soap.BackupFileArray;
import com.raltezo.hosted.soap.StringArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class mBABackupHandler {

    myBukkitAdmin mBA;
    private final File backupFolder;
    /**
     * Maps each BackupThread of the current run to true while it works and false once it has
     * called backupComplete; a fresh map is made at each start, so threads from an earlier run no
     * longer count.
     */
    HashMap<BackupThread, Boolean> backupStatus;
    /**
     * Set by the synchronized start methods and by checkComplete; the unsynchronized overloads
     * read it only for an early exit, and the synchronized ones check it again under the lock.
     */
    public boolean running;
    /**
     * Holds the last checkBackup results for each player, keyed 1..n in the order the archives
     * were listed; restoreBackup picks from these.
     */
    private HashMap<Player, HashMap<Integer, BackupResult>> resultLists = new HashMap<Player, HashMap<Integer, BackupResult>>();
    private File[] backups;
    /**
     * Used only to show archive entry times to players; the kk pattern gives hours 1 to 24.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yy kk:mm");
    public BACKUPTYPE backupType;
    /**
     * Age limits in milliseconds, compared against System.currentTimeMillis in BackupThread.run;
     * this class does not set them.
     */
    public long fullFrequency;
    public long diffFrequency;
    public long incrFrequency;
    public static final Logger log = myBukkitAdmin.log;

    /**
     * Accepts the constant names FULL, DIFFERENTIAL and INCREMENTAL through valueOf, then the
     * short upper-case keys FULL, DIFF and INCR through get. The argument is not upper-cased, so
     * "diff" matches neither and falls back to DIFFERENTIAL with a warning.
     */
    public mBABackupHandler(myBukkitAdmin _mBA, String _backupType) {
        mBA = _mBA;
        try {
            backupType = BACKUPTYPE.valueOf(_backupType);
        } catch (IllegalArgumentException iae) {
            backupType = BACKUPTYPE.get(_backupType);
            if (backupType == null) {
                log.warning("[myBukkitAdmin] Incorrect backup type, defaulting to differential.  Please choose specify full, differential or incremental");
                backupType = BACKUPTYPE.DIFFERENTIAL;
            }
        }
        // The path is relative, so the folder sits under the working directory; restoreFile builds
        // the same name by hand.
        backupFolder = new File("mBABackup");
            if (!backupFolder.exists()) {
                backupFolder.mkdir();
            } else {
                backups = backupFolder.listFiles();
            }
    }

    /**
     * Collects the name of every loaded world and passes them to the synchronized overload, which
     * repeats the running check under the lock.
     */
    void backup() {
        if (running) {
            System.out.println("[myBukkitAdmin] A backup is currently in progress.");
            return;
        }
        List<String> worlds = new ArrayList<String>();
        for (World w : mBA.server.getWorlds()) {
            worlds.add(w.getName());
        }
        backup(worlds);
    }
    
    synchronized void backup(List<String> worlds) {
        if (running) {
            System.out.println("[myBukkitAdmin] A backup is currently in progress.");
            return;
        }
        System.out.println("[myBukkitAdmin] Backup process starting.");
        mBA.writeDebugLine("Starting backup.");
        // Setting running before any thread starts means a second call waiting on the lock sees it
        // and returns.
        running = true;
        backupStatus = new HashMap<BackupThread, Boolean>();
        for (String world : worlds) {
            // Autosave stays off for this world until its thread ends; run turns it back on along
            // each path that reaches its end.
            mBA.server.getWorld(world).setAutoSave(false);
            BackupThread bT = new BackupThread(this, world);
            // Each entry is marked true before its thread starts, so checkComplete keeps running
            // true until every thread reports back.
            backupStatus.put(bT, true);
            bT.start();
        }
        // With an empty world list the map stays empty and this clears running at once.
        checkComplete();
    }

    /**
     * Called by each BackupThread as it ends, synchronized on the handler like the start methods.
     * It sends the full archive list each time, then marks this thread false, and running stays
     * true while any other entry is still true.
     */
    private synchronized void backupComplete(BackupThread backupThread) {
        System.out.println("[myBukkitAdmin] Backup process has completed.");
        mBA.writeDebugLine("Backup complete.");
        sendBackupFileList();
        backupStatus.remove(backupThread);
        backupStatus.put(backupThread, false);
        checkComplete();
    }

    private void checkComplete() {
        // For example, {t1=false, t2=true} keeps running true, while {t1=false, t2=false} clears
        // it.
        if (!backupStatus.containsValue(true)) {
            running = false;
        } else {
            running = true;
        }
    }

    /**
     * x and z go straight into the region file name, e.g. x=-1, z=2 gives world/region/r.-1.2.mcr
     * relative to the working directory. That is the same form as the entry names BackupThread
     * writes. Nothing happens when the live file does not exist.
     */
    void checkBackup(Player p, World world, long x, long z) {
        File f = new File(world.getName() + File.separator + "region" + File.separator + "r." + String.valueOf(x) + "." + String.valueOf(z) + ".mcr");
        if (f.exists()) {
            BackupResult br;
            Date mod = new Date(f.lastModified());
            FilenameFilter filter = new WorldFilenameFilter(world.getName());
            // Only archives whose names begin with the world name and a hyphen are searched,
            // whatever their type.
            File[] files = backupFolder.listFiles(filter);
            int resultCount = 0;
            HashMap<Integer, BackupResult> results = new HashMap<Integer, BackupResult>();
            for (File backup : files) {
                br = inZip(backup, f, world);
                if (br!=null) {
                    resultCount++;
                    results.put(resultCount, br);
                }
            }
            // The player's earlier list is replaced even when nothing is found, so a later restore
            // sees an empty map and refuses every index.
            resultLists.remove(p);
            resultLists.put(p, results);
            if (results.size() > 0) {
                p.sendMessage("Found region in files: ");
                for (Map.Entry<Integer, BackupResult> entry : results.entrySet()) {
                    BackupResult b = entry.getValue();
                    mod = new Date(b.modified);
                    // Each line shows the index, the archive name, the entry time and how the live
                    // file compares with that entry.
                    p.sendMessage(entry.getKey() + ": " + b.path + "   " + dateFormat.format(mod) + "   " + b.compare);
                }
                p.sendMessage("To restore from a backup type /restore and the #");
            }
        }
    }

    /**
     * Returns a result for the first entry whose name equals the file's relative path, ignoring
     * case, and null when none matches or the archive can't be read. compare is "newer" when the
     * live file's modification time is later than the entry's, "same" when they are equal, and
     * otherwise "older".
     */
    private BackupResult inZip(File backup, File file, World world) {
        try (ZipFile zf = new ZipFile(backup)) {
            ZipEntry ze;
            Enumeration entries = zf.entries();
            while (entries.hasMoreElements()) {
                ze = (ZipEntry) entries.nextElement();
                if (ze.getName().equalsIgnoreCase(file.getPath())) {
                    return new BackupResult(backup.getName(), ze.getTime(), (file.lastModified() > ze.getTime()) ? "newer" : (file.lastModified() == ze.getTime()) ? "same" : "older", file, world);
                }
            }
            return null;
        } catch (IOException ex) {
            Logger.getLogger(mBABackupHandler.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * num is a 1-based index into the player's last checkBackup list; with three results, 1 to 3
     * are accepted and 0 or 4 are refused.
     */
    void restoreBackup(Player p, String num) {
        HashMap<Integer, BackupResult> results = resultLists.get(p);
        if (results == null) {
            p.sendMessage("You have no results to restore.");
            return;
        }
        int resultNum = Integer.parseInt(num);
        if (results.size() < resultNum || resultNum < 1) {
            p.sendMessage("That number is not a valid result index");
            return;
        }
        BackupResult br = results.get(resultNum);
        restoreFile(br);
    }

    private void restoreFile(BackupResult br) {
        // Opens the named archive in the backup folder and skips entries until the name equals the
        // live file's path; unlike inZip, this match is case-sensitive.
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(new File("mBABackup" + File.separator + br.path)))) {
            ZipEntry ze = zis.getNextEntry();
            while (!ze.getName().equals(br.file.getPath())) {
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            br.world.setAutoSave(false);
            // The old file goes only once its entry is found, and before the new one is opened,
            // so the delete can't remove it.
            br.file.delete();
            // Copies the rest of the current entry, since ZipInputStream.read stops at that
            // entry's end.
            try (OutputStream os = new FileOutputStream(br.file.getPath())) {
                byte[] bytes = new byte[1024];
                int bytesread;
                while ((bytesread = zis.read(bytes)) > 0) {
                    os.write(bytes, 0, bytesread);
                }
            }
            zis.closeEntry();
            // The restored file is fully written and closed before the console issues stop with
            // restart set on mBA.
            mBA.restart = true;
            mBA.server.dispatchCommand(mBA.server.getConsoleSender(), "stop");
        } catch (IOException ex) {
            Logger.getLogger(mBABackupHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same world collection as backup, but the threads use the given type and skip the age checks.
     */
    void fbackup(String type) {
        if (running) {
            System.out.println("[myBukkitAdmin] A backup is currently in progress.");
            return;
        }
        List<String> worlds = new ArrayList<String>();
        for (World w : mBA.server.getWorlds()) {
            worlds.add(w.getName());
        }
        fbackup(type, worlds);
    }

    synchronized void fbackup(String type, List<String> worlds) {
        if (running) {
            System.out.println("[myBukkitAdmin] A backup is currently in progress.");
            return;
        }
        System.out.println("[myBukkitAdmin] Backup process starting.");
        mBA.writeDebugLine("Starting backup.");
        running = true;
        backupStatus = new HashMap<BackupThread, Boolean>();
        for (String world : worlds) {
            mBA.server.getWorld(world).setAutoSave(false);
            BackupThread bT = new BackupThread(this, world);
            // force makes run skip the comparisons against fullFrequency and the diff and incr
            // limits.
            bT.force = true;
            try {
                // The type is upper-cased first, so "differential" matches through valueOf and
                // "diff" through get's DIFF key.
                bT.type = BACKUPTYPE.valueOf(type.toUpperCase());
            } catch (IllegalArgumentException iae) {
                bT.type = BACKUPTYPE.get(type.toUpperCase());
                // The type is the same for every world, so a bad type fails on the first world
                // before any thread starts; that world's autosave is turned back on and running is
                // cleared.
                if (bT.type == null) {
                    log.warning("[myBukkitAdmin] Incorrect backup type.  Please choose specify full, differential or incremental");
                    mBA.writeDebugLine("Stopping backup.");
                    mBA.server.getWorld(world).setAutoSave(true);
                    running = false;
                    return;
                }
            }
            backupStatus.put(bT, true);
            bT.start();
        }
        checkComplete();
    }

    /**
     * Splits each archive name on hyphens and then dots: "world-diff.A.B.zip" gives world "world"
     * and model "diff". The date is sent in seconds, and every entry name is listed. A file that
     * fails to open as a zip is logged and left out, and all the rest go to mBA.port in one array.
     */
    void sendBackupFileList() {
        List<BackupFile> backupFiles = new ArrayList<BackupFile>();
        for (File backup : backupFolder.listFiles()) {
            try {
                BackupFile bf = new BackupFile();
                String[] split = backup.getName().split("\\-");
                String world = split[0];
                String[] split1 = split[1].split("\\.", 0);
                String model = split1[0];
                bf.setFilename(backup.getName());
                bf.setDate(backup.lastModified() / 1000);
                bf.setModel(model);
                bf.setWorld(world);
                bf.setFilesize(backup.length());
                List<String> files = new ArrayList<String>();
                try (ZipFile zf = new ZipFile(backup)) {
                    Enumeration entries = zf.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry ze = (ZipEntry) entries.nextElement();
                        files.add(ze.getName());
                    }
                }
                StringArray sa = new StringArray();
                sa.getString().addAll(files);
                bf.setFiles(sa);
                backupFiles.add(bf);
            } catch (ZipException ex) {
                Logger.getLogger(mBABackupHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(mBABackupHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        BackupFileArray bfa = new BackupFileArray();
        bfa.getBackupFile().addAll(backupFiles);
        mBA.port.sendBackupFileList(bfa);
    }

    /**
     * args is resolved against the backup folder and must stay inside it after canonicalizing, so
     * a name that climbs out with ".." is reported as not found.
     */
    void removeBackup(String args) {
        File remFile = new File(backupFolder, args);
        if (!isInBackupFolder(remFile)) {
            log.warning("[myBukkitAdmin] File not found.");
            return;
        }
        if (remFile.exists()) {
            // An unwritable file gets a warning before the delete is tried.
            if (!remFile.canWrite()) {
                log.warning("[myBukkitAdmin] Unable to modify " + remFile.getPath());
            }
            remFile.delete();
            log.info("[myBukkitAdmin] File deleted successfully.");
        } else {
            log.warning("[myBukkitAdmin] File not found.");
        }
    }

    /**
     * The separator is appended to the base, so neither the folder itself nor a sibling such as
     * mBABackup2 passes the prefix test; an IOException counts as outside.
     */
    private boolean isInBackupFolder(File f) {
        try {
            String base = backupFolder.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            Logger.getLogger(mBABackupHandler.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * One thread per world per run. type starts as the handler's configured type and can become
     * FULL in run or fullCheck; the archive is named with the type in force once scanning ends.
     */
    private class BackupThread extends Thread {

        private final mBABackupHandler mBABH;
        private final String world;
        public boolean force;
        private BACKUPTYPE type;

        public BackupThread(mBABackupHandler _mBABH, String _world) {
            mBABH = _mBABH;
            world = _world;
            force = false;
            type = mBABH.backupType;
        }

        @Override
        public void run() {
            File[] files;
            File worldFolder = new File(world);
            Date d = new Date();
            ZipOutputStream out = null;
            ArrayList<File> addFiles = new ArrayList<File>();
            long fullDate;
            long freqDate;
            long difference = 0;
            // check backup date
            if (!force) {
                fullDate = getBackupDate(BACKUPTYPE.FULL);
                if (fullDate > 0) {
                    if ((System.currentTimeMillis() - mBABH.fullFrequency) < fullDate) {
                        freqDate = getBackupDate(BACKUPTYPE.DIFFERENTIAL);
                        if (freqDate < 0) {
                            freqDate = fullDate;
                        }
                        // For type FULL neither case matches and difference stays 0, so with a
                        // recent full archive any positive date makes the world current.
                        switch (type) {
                            case DIFFERENTIAL:
                                difference = System.currentTimeMillis() - mBABH.diffFrequency;
                                break;
                            case INCREMENTAL:
                                difference = System.currentTimeMillis() - mBABH.incrFrequency;
                                break;
                        }
                        if (difference < freqDate) {
                            log.info("[myBukkitAdmin] Backup is current for world: " + world);
                            // Reports completion and restores autosave before leaving, as the
                            // normal end of run does.
                            mBABH.backupComplete(this);
                            mBA.server.getWorld(world).setAutoSave(true);
                            return;
                        }
                    } else {
                        type = BACKUPTYPE.FULL;
                    }
                }
            }

	        System.out.println("[myBukkitAdmin] Backing up world: " + world);
            mBA.writeDebugLine("Starting Backup of World: " + world);
            if (worldFolder.exists()) {
                if (worldFolder.isDirectory()) {
                    try {
                        files = worldFolder.listFiles();
                        int count;
                        byte data[] = new byte[1024];
                        // Top-level files, and through addDir the files in every subfolder, must
                        // be non-empty and readable; for diff or incr they are kept only when
                        // fullCheck accepts them.
                        for (int i = 0; i < files.length; ++i) {
                            if (files[i].exists()) {
                                if (files[i].isDirectory()) {
                                    addFiles.addAll(addDir(files[i]));
                                } else {
                                    if ((files[i] != null) && (files[i].length() > 0) && (files[i].canRead())) {
                                        switch (type) {
                                            case DIFFERENTIAL:
                                                if (fullCheck(files[i])) {
                                                    addFiles.add(files[i]);
                                                }
                                                break;
                                            case INCREMENTAL:
                                                if (fullCheck(files[i])) {
                                                    addFiles.add(files[i]);
                                                }
                                                break;
                                            case FULL:
                                                addFiles.add(files[i]);
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!addFiles.isEmpty()) {
                            // The type's short form goes into the name, so an incremental archive
                            // of a world named world starts with world-incr; both filename filters
                            // and sendBackupFileList read this layout.
                            File zipFile = new File(backupFolder, world + "-" + type + "." + mBA.dateFormat.format(d) + "." + mBA.timeFormat.format(d) + ".zip");
                            out = new ZipOutputStream(new FileOutputStream(zipFile));
                            for (File addFile : addFiles) {
                                try (FileInputStream in = new FileInputStream(addFile.getPath())) {
                                    // Entry names are the files' paths relative to the working
                                    // directory, such as world/region/r.0.0.mcr, which is what
                                    // inZip and restoreFile compare against.
                                    out.putNextEntry(new ZipEntry(addFile.getPath()));
                                    // Each pass reads up to 1000 bytes into the 1024-byte buffer.
                                    while ((count = in.read(data, 0, 1000)) != -1) {
                                        out.write(data, 0, count);
                                    }
                                    out.closeEntry();
                                }
                            }
                        } else {
                            log.info("[myBukkitAdmin] Backup is current for world: " + world);
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(mBABackupHandler.class.getName()).log(Level.SEVERE, null, ex);
                    } finally {
                        try {
                            // no archive is opened when nothing needed backing up
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(mBABackupHandler.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
            // This is also reached for a missing or non-directory world folder, so every thread
            // still reports and turns autosave back on.
            mBABH.backupComplete(this);
            mBA.server.getWorld(world).setAutoSave(true);
        }

        /**
         * Walks dirObj recursively and returns the files that pass the same filter as the top
         * level of run; each subfolder's list is merged into its caller's.
         */
        ArrayList<File> addDir(File dirObj) {
            final File[] files = dirObj.listFiles();
            final ArrayList<File> addFiles = new ArrayList<File>();
            for (int i = 0; i < files.length; ++i) {
                if (files[i].exists()) {
                    if (files[i].isDirectory()) {
                        addFiles.addAll(addDir(files[i]));
                    } else {
                        if ((files[i] != null) && (files[i].length() > 0) && (files[i].canRead())) {
                            switch (type) {
                                case DIFFERENTIAL:
                                    if (fullCheck(files[i])) {
                                        addFiles.add(files[i]);
                                    }
                                    break;
                                case INCREMENTAL:
                                    if (fullCheck(files[i])) {
                                        addFiles.add(files[i]);
                                    }
                                    break;
                                case FULL:
                                    addFiles.add(files[i]);
                                    break;
                            }
                        }
                    }
                }
            }
            return addFiles;
        }

        /**
         * Decides whether f goes into a diff or incr archive. With no full archive for this world,
         * type becomes FULL, so this file and every later one are included. Otherwise the newest
         * matching archive is searched for f. The file is included when the live copy is newer
         * than its entry, or when that archive does not hold it.
         */
        private boolean fullCheck(File f) {
            FilenameFilter full = new WorldTypeFilenameFilter(world, BACKUPTYPE.FULL);
            File[] fullBackups = mBABH.backupFolder.listFiles(full);
            if (fullBackups.length == 0) {
                type = BACKUPTYPE.FULL;
                return true;
            } else {
                // Newest first, so index 0 is the latest full archive.
                Arrays.sort(fullBackups, new FileModifiedComparator());
            }
            if (type == BACKUPTYPE.DIFFERENTIAL) {
                FilenameFilter diff = new WorldTypeFilenameFilter(world, BACKUPTYPE.FULL);
                File[] diffBackups = mBABH.backupFolder.listFiles(diff);
                File zipFile;
                if (diffBackups.length == 0) {
                    zipFile = fullBackups[0];
                } else {
                    Arrays.sort(diffBackups, new FileModifiedComparator());
                    zipFile = diffBackups[0];
                }
                BackupResult br = inZip(zipFile, f, mBABH.mBA.server.getWorld(world));
                if (br != null) {
                    if (br.compare.equalsIgnoreCase("newer")) {
                        return true;
                    }
                } else {
                    return true;
                }
            } else if (type == BACKUPTYPE.INCREMENTAL) {
                // Incremental compares only against the newest full archive.
                File zipFile = fullBackups[0];
                BackupResult br = inZip(zipFile, f, mBABH.mBA.server.getWorld(world));
                if (br != null) {
                    if (br.compare.equalsIgnoreCase("newer")) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the modification time of this world's newest archive matching the filter, or -1
         * when there is none.
         */
        private long getBackupDate(BACKUPTYPE backuptype) {
            FilenameFilter filter = new WorldTypeFilenameFilter(world, backuptype);
            File[] backups = mBABH.backupFolder.listFiles(filter);
            if (backups.length < 1) {
                return -1;
            } else {
                Arrays.sort(backups, new FileModifiedComparator());
                return backups[0].lastModified();
            }
        }
    }

    /**
     * Matches every archive of one world, whatever its type, by the "world-" prefix.
     */
    private class WorldFilenameFilter implements FilenameFilter {

        private final String world; 

        public WorldFilenameFilter(String _world) {
            world = _world;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith(world + "-");
        }
    }

    /**
     * Matches archives of one world and type by the world name, a hyphen and the type's short
     * form; asking for INCREMENTAL returns full archives instead.
     */
    private class WorldTypeFilenameFilter implements FilenameFilter {

        private final String world; 
        private final BACKUPTYPE type; 

        public WorldTypeFilenameFilter(String _world, BACKUPTYPE _type) {
            world = _world;
            type = _type;
        }

        @Override
        public boolean accept(File dir, String name) {
            if (type == BACKUPTYPE.INCREMENTAL) {
                return name.startsWith(world + "-full");
            } else {
                return name.startsWith(world + "-" + type);
            }
        }
    }

    /**
     * path is only the archive's file name (restoreFile adds the folder), modified is the entry
     * time, compare is the newer/same/older verdict, and file and world are the live file and its
     * world used when restoring.
     */
    private class BackupResult {

        String path;
        long modified;
        String compare;
        File file;
        World world;

        public BackupResult(String _path, long _modified, String _compare, File _file, World _world) {
            path = _path;
            modified = _modified;
            compare = _compare;
            file = _file;
            world = _world;
        }
    }

    /**
     * Orders files by modification time, newest first, so index 0 after sorting is the latest
     * archive.
     */
    private class FileModifiedComparator implements Comparator<File> {

        @Override
        public int compare(File f1, File f2) {
            if (f1.lastModified() > f2.lastModified()) {
                return -1;
            } else if (f1.lastModified() < f2.lastModified()) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    /**
     * The short value is what toString returns and what archive names carry.
     */
    public enum BACKUPTYPE {FULL("full"), DIFFERENTIAL("diff"), INCREMENTAL("incr");

        private final String value;
        private static final Map<String, BACKUPTYPE> lookup = new HashMap<String, BACKUPTYPE>();

        private BACKUPTYPE(String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Keys are the short values upper-cased (FULL, DIFF and INCR), so get("diff") returns null
         * while get("DIFF") gives DIFFERENTIAL.
         */
        public static BACKUPTYPE get(String val) {
            return lookup.get(val);
        }

        static {
            // Filled once when the enum loads, after all constants exist.
            for (BACKUPTYPE b : EnumSet.allOf(BACKUPTYPE.class)) {
                lookup.put(b.toString().toUpperCase(), b);
            }
        }
    };
}
