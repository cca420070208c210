// Stand-in for the hosted web service the plug-in reports to, and for its panel pages: one program on
// 127.0.0.1 and one port. A server started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>
// reaches it under every address the plug-in names. It prints every call it gets, and a person
// queues the work it hands out with plain HTTP requests to /queue/.
package hosted;

import com.raltezo.hosted.soap.Command;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.ws.Endpoint;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class HostedServer {

    final String account;
    final String key;
    final PrintStream out;
    private final int port;
    private final List<Command> commands = new ArrayList<Command>();
    /**
     * What the service answers, by name: config, plugincommand/<plugin>, getconfig/<filename> and
     * jar/<id>.
     */
    final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
    private int nextId = 1;
    private HttpServer http;

    public HostedServer(int _port, String _account, String _key, PrintStream _out) {
        port = _port;
        account = _account;
        key = _key;
        out = _out;
    }

    /**
     * Arguments: port, account name and privacy key; 8099, admin and secret when left out.
     */
    public static void main(String[] args) throws IOException {
        new HostedServer((args.length > 0) ? Integer.parseInt(args[0]) : 8099, (args.length > 1) ? args[1] : "admin",
                (args.length > 2) ? args[2] : "secret", System.out).start();
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        Endpoint.create(new HostedService(this)).publish(http.createContext("/hosted/soap"));
        http.createContext("/hosted/soap/hosted.wsdl", this::wsdl);
        http.createContext("/hosted/", this::panel);
        http.createContext("/queue/", this::queue);
        http.start();
        out.println("Hosted stand-in on 127.0.0.1:" + port + ", account " + account + ", privacy key " + key);
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The WSDL of the published endpoint, with its addresses under the host the plug-in names.
     */
    private void wsdl(HttpExchange exchange) throws IOException {
        URL url = new URL("http://127.0.0.1:" + port + "/hosted/soap?wsdl");
        String wsdl = new String(url.openConnection(Proxy.NO_PROXY).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        respond(exchange, wsdl.replace("127.0.0.1:" + port, "hosting.example").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The panel pages print the form they get; three of them answer what was queued for them.
     */
    private void panel(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = form(body.isEmpty() ? exchange.getRequestURI().getRawQuery() : body);
        out.println(page + " " + form);
        byte[] answer = "Success".getBytes(StandardCharsets.UTF_8);
        if (page.equals("plugincommandserver.java.php")) {
            answer = answers.remove("plugincommand/" + form.get("plugin"));
        } else if (page.equals("getconfig.java.php")) {
            answer = answers.get("getconfig/" + ((JSONObject) JSONValue.parse(form.get("vars"))).get("filename"));
        } else if (page.equals("plugindl.java.php")) {
            answer = answers.get("jar/" + form.get("id"));
        }
        respond(exchange, answer);
    }

    /**
     * POST /queue/command with a form of command, args, type (0 when left out) and, for a scheduled
     * one, start (seconds since 1970) and repeats (minutes) queues a Command for GetCommands. POST
     * /queue/<name> sets the answer of that name to the request body.
     */
    private void queue(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/queue/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String message = "Set " + name;
        if (name.equals("command")) {
            Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
            Command c = new Command();
            c.setCommand(form.get("command"));
            c.setArgs(form.getOrDefault("args", ""));
            c.setType(Integer.parseInt(form.getOrDefault("type", "0")));
            c.setScheduled(form.containsKey("start"));
            c.setStart(Double.valueOf(form.getOrDefault("start", "0")));
            c.setRepeats(Integer.valueOf(form.getOrDefault("repeats", "0")));
            synchronized (commands) {
                c.setId(nextId++);
                commands.add(c);
            }
            message = "Queued Command " + c.getId() + ": " + c.getCommand() + " " + c.getArgs();
        } else {
            answers.put(name, body);
        }
        out.println(message);
        respond(exchange, (message + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every queued Command, each handed out once.
     */
    List<Command> takeCommands() {
        synchronized (commands) {
            List<Command> taken = new ArrayList<Command>(commands);
            commands.clear();
            return taken;
        }
    }

    private static Map<String, String> form(String data) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : (data == null) ? new String[0] : data.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), (kv.length > 1) ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    /**
     * Sends the bytes, or 404 when nothing was set for them.
     */
    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders((body == null) ? 404 : 200, (body == null || body.length == 0) ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (body != null) {
                os.write(body);
            }
        }
    }
}
