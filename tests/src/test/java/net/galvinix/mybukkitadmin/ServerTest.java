package net.galvinix.mybukkitadmin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import hosted.HostedServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;

/**
 * Runs myBukkitAdmin.jar in the stand-in server, started as a user starts it, in a server folder of
 * its own under target/servers, with a hosted stand-in of its own answering through the proxy
 * setting. Both outputs are kept for the test to wait on.
 */
abstract class ServerTest {

    static final String ACCOUNT = "Username: admin\nPrivateKey: secret\n";
    static final String CONFIG = ACCOUNT + "monitor: false\nbackup:\n    onStartup: false\n";
    final StringBuffer hostedOut = new StringBuffer();
    final StringBuffer console = new StringBuffer();
    Path dir;
    int port;
    int hostedPort;
    HostedServer hosted;
    Process server;

    @BeforeEach
    void setUp(TestInfo info) throws IOException {
        dir = Paths.get("servers", info.getTestMethod().get().getName()).toAbsolutePath();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Paths.get(System.getProperty("plugin.jar")), dir.resolve("plugins/myBukkitAdmin.jar"));
        port = freePort();
        write("server.properties", "server-port=" + port + "\n");
        hostedPort = freePort();
        hosted = new HostedServer(hostedPort, "admin", "secret", new PrintStream(new OutputStream() {

            @Override
            public void write(int b) {
                hostedOut.append((char) b);
            }
        }, true));
        hosted.start();
    }

    @AfterEach
    void tearDown() {
        // The server, and any watchdog or server that a watchdog started, by their command lines.
        ProcessHandle.allProcesses().filter(p -> {
            String line = p.info().commandLine().orElse("");
            return line.contains("monitor.jar " + port) || line.contains("-Dhttp.proxyPort=" + hostedPort + " ");
        }).forEach(ProcessHandle::destroyForcibly);
        hosted.stop();
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    void write(String file, String text) throws IOException {
        Files.createDirectories(dir.resolve(file).getParent());
        Files.writeString(dir.resolve(file), text);
    }

    /**
     * Writes a file a minute old: zip entries keep time to two seconds, so a file written just
     * before a backup could otherwise count as newer than its entry.
     */
    void writeOld(String file, String text) throws IOException {
        write(file, text);
        dir.resolve(file).toFile().setLastModified(System.currentTimeMillis() - 60000);
    }

    String read(String file) throws IOException {
        return Files.readString(dir.resolve(file));
    }

    /**
     * Starts the server as the README does and waits until it reads console lines.
     */
    void start() throws IOException {
        server = new ProcessBuilder("java", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + hostedPort, "-jar",
                System.getProperty("server.jar")).directory(dir.toFile()).redirectErrorStream(true).start();
        echo(server, console);
        await(console, "Done.");
    }

    /**
     * Starts the server with the account set and the plug-in enabled.
     */
    void startWith(String config) throws IOException {
        write("plugins/myBukkitAdmin/config.yml", config);
        start();
        await(console, "has started successfully.");
    }

    static void echo(Process process, StringBuffer out) {
        Thread t = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    out.append(line).append('\n');
                }
            } catch (IOException ex) {
                out.append(ex).append('\n');
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Starts the watchdog in the server folder, as java -jar monitor.jar <port>, its output echoed
     * to out.
     */
    Process watchdog(StringBuffer out) throws IOException {
        Process monitor = new ProcessBuilder("java", "-jar", System.getProperty("monitor.jar"), String.valueOf(port))
                .directory(dir.toFile()).redirectErrorStream(true).start();
        echo(monitor, out);
        return monitor;
    }

    /**
     * Types a console line; a line that starts with @ acts as a player.
     */
    void type(String line) throws IOException {
        server.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        server.getOutputStream().flush();
    }

    /**
     * Types a backup command and waits until its answer stands n times. A run ends just after its
     * last completion has sent the file list, with nothing printed, so a command typed in between
     * is told that a backup is in progress; it is typed again then.
     */
    void typeBackup(String command, String answer, int n) throws IOException, InterruptedException {
        String busy = "A backup is currently in progress.";
        int refused = count(console, busy);
        type(command);
        long end = System.currentTimeMillis() + 60000;
        while (count(console, answer) < n && System.currentTimeMillis() < end) {
            if (count(console, busy) > refused) {
                refused++;
                type(command);
            }
            Thread.sleep(100);
        }
        assertTrue(count(console, answer) >= n, answer + " in:\n" + console);
    }

    /**
     * Queues work on the hosted stand-in, as the README does with curl.
     */
    void queue(String name, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + hostedPort + "/queue/" + name).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        c.getInputStream().readAllBytes();
    }

    void command(String form) throws IOException {
        queue("command", form.getBytes(StandardCharsets.UTF_8));
    }

    static int count(StringBuffer out, String text) {
        int n = 0;
        for (int i = out.indexOf(text); i >= 0; i = out.indexOf(text, i + 1)) {
            n++;
        }
        return n;
    }

    /**
     * Waits until the text stands n times in the output, and returns the output.
     */
    static String await(StringBuffer out, String text, int n) {
        long end = System.currentTimeMillis() + 60000;
        while (count(out, text) < n) {
            if (System.currentTimeMillis() > end) {
                fail("No " + n + " x \"" + text + "\" in:\n" + out);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return out.toString();
    }

    static String await(StringBuffer out, String text) {
        return await(out, text, 1);
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static void assertFound(String regex, String text) {
        assertTrue(Pattern.compile(regex).matcher(text).find(), regex + " in:\n" + text);
    }

    /**
     * The archives of mBABackup, by name.
     */
    String[] archives() {
        String[] names = dir.resolve("mBABackup").toFile().list();
        Arrays.sort(names);
        return names;
    }

    List<String> entries(String archive) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(dir.resolve("mBABackup").resolve(archive).toFile())) {
            zip.stream().forEach(e -> names.add(e.getName()));
        }
        names.sort(null);
        return names;
    }

    /**
     * A jar of a plug-in without code of its own, named Sample, with one command.
     */
    static byte[] sampleJar() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            jar.putNextEntry(new JarEntry("plugin.yml"));
            jar.write(("name: Sample\nmain: org.bukkit.plugin.java.JavaPlugin\nversion: 1.0\n"
                    + "commands:\n    hello:\n        usage: /<command> is Sample's\n").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
