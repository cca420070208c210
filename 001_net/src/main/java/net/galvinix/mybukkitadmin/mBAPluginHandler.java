/*
 * Mirrors one plugin's settings files and declared commands to the plugin-panel web service, and
 * carries out commands that the service queues for that plugin. Construction first runs
 * prepVariables, which walks the plugin's data folder and posts its .yml and .properties files as
 * JSON. It then runs prepCommands, which posts the commands from the plugin description.
 * getCommand polls for queued commands and either dispatches each one to the server console or,
 * for saveConfig, fetches new settings with getWebsiteJSON, rewrites the file and restarts the
 * plugin, then reports a status through updateCommand. Every request is a form-encoded POST, and
 * all except the status report carry the private key and account name.
 */
package net.galvinix.mybukkitadmin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.server.MinecraftServer;

import org.bukkit.plugin.Plugin;
import org.bukkit.util.config.Configuration;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.w3c.dom.Document;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.nodes.CollectionNode;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.reader.UnicodeReader;
import org.yaml.snakeyaml.representer.Represent;
import org.yaml.snakeyaml.representer.Representer;

public class mBAPluginHandler {

    /**
     * Shared server logger; lines written through it get the "[myBukkitAdmin]" prefix by hand.
     */
    private static final Logger log = Logger.getLogger("Minecraft");
    
    
    protected final myBukkitAdmin mBA;
    protected final MinecraftServer mcServer;
    protected String commandName;
    protected String args;
    /**
     * Id of the command that getCommand read most recently. saveConfig passes it to updateCommand,
     * so it must be set before saveConfig runs.
     */
    protected Long pcid;
    protected final String name;
    protected Document api;
    /**
     * Looked up by name once, at construction. prepVariables, prepCommands and saveConfig all read
     * it.
     */
    protected Plugin plugin;

    /**
     * Does blocking HTTP work before returning: one post per data file in prepVariables, then one
     * in prepCommands. plugin must be assigned before both calls because both read it.
     */
    mBAPluginHandler(myBukkitAdmin mba, String name) {
        mBA = mba;
        mBA.writeDebugLine("Plugin Handler created for: " + name); 
        mcServer = mba.server.getServer();
        this.name = name;
        plugin = mba.PM.getPlugin(name);
        prepVariables();
        prepCommands();
    }
    
    /**
     * Asks the command server for this plugin's queued commands and acts on every JSON object line
     * in the reply. Connection and parse errors are logged and end the poll.
     */
    public void getCommand() {
        try {
            // Construct data
            String data = URLEncoder.encode("privkey", "UTF-8") + "=" + URLEncoder.encode(mBA.privKey, "UTF-8");
            data += "&" + URLEncoder.encode("account", "UTF-8") + "=" + URLEncoder.encode(mBA.userName, "UTF-8");
            data += "&" + URLEncoder.encode("plugin", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
        
            // Send data
            URL url = new URL("http://www.plugin-panel.example/hosted/plugincommandserver.java.php");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            // Get the response
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) { 
                mBA.writeDebugLine(line); 
                // Only lines that open a JSON object count as commands; other lines just go to the
                // debug log. Several object lines are handled in order, and each one overwrites
                // pcid, commandName and args.
                if (line.startsWith("{")) {
                    JSONParser jp = new JSONParser();
                    JSONObject jo = (JSONObject)jp.parse(line);
                    // json-simple parses whole numbers as Long, which is why the cast is to Long.
                    pcid = (Long)jo.get("Commandid");
                    commandName = (String)jo.get("Command");
                    // A missing Args becomes empty, so the dispatched text ends in a space. Any
                    // &apos; is turned back into an apostrophe: Command say with Args it&apos;s up
                    // runs "say it's up".
                    args = (jo.get("Args") != null) ? (String)jo.get("Args") : "";
                    args = args.replace("&apos;", "'");
                    // saveConfig is matched ignoring case and handled here rather than sent to the
                    // console.
                    if (commandName.equalsIgnoreCase("saveConfig")) {
                        saveConfig(args);
                    } else {
                        mBA.server.dispatchCommand(mcServer.console, commandName + " " + args);
                    }
                }
            }
            wr.close();
            rd.close();
        } catch (ParseException ex) {
            Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
  
    /**
     * Reports the outcome of command id back to the panel. saveConfig sends 3 when it gives up and
     * 2 when it finishes. Unlike the other posts, this one carries no key or account.
     */
    protected final void updateCommand(int id, int status) {
        try {
            // Construct data
            String data = URLEncoder.encode("pcid", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(id), "UTF-8");
            data += "&" + URLEncoder.encode("status", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(status), "UTF-8");
            // The millisecond clock is held as a double, so ""+d renders it in scientific form,
            // e.g. 1.234567890123E12, with every digit kept in the mantissa.
            double d = System.currentTimeMillis();
            data += "&" + URLEncoder.encode("ts", "UTF-8") + "=" + URLEncoder.encode(""+d, "UTF-8");
        
            // Send data
            URL url = new URL("http://www.plugin-panel.example/hosted/plugincommandresponse.java.php");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            // Get the response
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) { log.info("[myBukkitAdmin] "+line); }
            wr.close();
            rd.close();
        } catch (IOException ex) {
            log.info(ex.getMessage());
        }

    }
    
    /**
     * Posts the key, plugin name, account and args as JSON text to u, then returns the object
     * parsed from the response. Each line is parsed in turn, so the last line wins. The result is
     * null when the body is empty or the connection fails; after a parse error, the object parsed
     * before it, if any, is returned.
     */
    protected final JSONObject getWebsiteJSON(String u, JSONObject args) {
        JSONObject json = null;
        try {
            // Construct data
            String data = URLEncoder.encode("privkey", "UTF-8") + "=" + URLEncoder.encode(mBA.privKey, "UTF-8");
            data += "&" + URLEncoder.encode("plugin", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
            data += "&" + URLEncoder.encode("vars", "UTF-8") + "=" + URLEncoder.encode(args.toJSONString(), "UTF-8");
            data += "&" + URLEncoder.encode("account", "UTF-8") + "=" + URLEncoder.encode(mBA.userName, "UTF-8");
        
            // Send data
            URL url = new URL(u);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
        
            // Get the response
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) { 
                mBA.writeDebugLine(line);
                JSONParser jp = new JSONParser();
                json = (JSONObject)jp.parse(line);
            }
            wr.close();
            rd.close();
        } catch (ParseException ex) {
            Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            log.info("[myBukkitAdmin] getWebsiteJSON Caught:"+ex.getLocalizedMessage());
        }
        return json;
    }
    
    /**
     * Walks the data folder and sends each settings file through sendFile. The file type is chosen
     * by extension, ignoring case, and files of other types are skipped. mBAPluginListener calls
     * this again each time this plugin is enabled.
     */
    public final void prepVariables() {
        mBA.writeDebugLine("Preparing " + name + " variables");
        JSONParser jp = new JSONParser();
        File f = plugin.getDataFolder();
        List<File> files = traverseFolders(f);
        for ( File file : files) {
            String extension = getExtension(file);
            if (extension.equalsIgnoreCase("yml")) {
                JSONObject var = null;
                FileInputStream stream = null;
                try {
                    try {
                        // The Configuration object is not read again; the values that get sent
                        // come from the SnakeYAML load below.
                        Configuration c = new Configuration(file);
                        c.load();
                        Yaml y = new Yaml();
                        stream = new FileInputStream(file);
                        Object data = y.load(new UnicodeReader(stream));
                        // The round trip through JSON text turns the loaded YAML maps and lists
                        // into json-simple objects. An empty file loads as null, which serialises
                        // to null and parses back to null, so sendFile then leaves out vars.
                        var = (JSONObject) jp.parse(JSONValue.toJSONString(data));
                        
                        // Send Variables
                        sendFile(file.getPath(), var, "yml");
                    } catch (ParseException ex) {
                        Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (FileNotFoundException ex) {
                        Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (YAMLException | ClassCastException ex) {
                        // A file that is not YAML, or not a map of settings, is left out.
                        Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else if (extension.equalsIgnoreCase("properties")) {
                JSONObject var = new JSONObject();
                try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file))) {
                    Properties p = new Properties();
                    p.load(stream);
                    // An empty properties file is never sent, because continue skips the sendFile
                    // call below.
                    if (p.isEmpty()) continue;
                    Enumeration e = p.keys();
                    while (e.hasMoreElements()) {
                        String key = (String)e.nextElement();
                        String val = p.getProperty(key);
                        var.put(key, val);
                    }
                } catch (IOException ex) {
                    Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                // This also runs after a read error, sending whichever keys were copied before the
                // error.
                sendFile(file.getPath(), var, "properties");                
            }
        }
    }
    
    /**
     * Collects files depth-first under f, recursing into each subdirectory. A plain file gives a
     * one-element list; anything that is neither a file nor a directory gives an empty list.
     */
    private List<File> traverseFolders(File f) {
        List<File> files = new ArrayList<File>();
        if(f.isFile()) {
            files.add(f);
        } else if(f.isDirectory()) {
            for (File file : f.listFiles()) {
                if (file.isFile()) {
                    files.add(file);    
                } else if(file.isDirectory()) {
                    files.addAll(traverseFolders(file));
                }
            }
        }
        return files;
    }
    
    /**
     * Returns the text after the last dot: config.yml gives yml and a.tar.gz gives gz. With no
     * dot, lastIndexOf is -1 and substring starts at 0, so README comes back whole and matches
     * neither type.
     */
    private String getExtension(File file) {
        String fileName = file.getName();
        return fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
    }
      
    /**
     * Posts one file's path, type and parsed values to the panel, leaving out vars when it is
     * null. The response is read to the end and discarded, and I/O errors are only logged.
     */
    private void sendFile(String path, JSONObject vars, String extension) {
        try {
            // Construct data
            String data = URLEncoder.encode("privkey", "UTF-8") + "=" + URLEncoder.encode(mBA.privKey, "UTF-8");
            data += "&" + URLEncoder.encode("plugin", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
            data += "&" + URLEncoder.encode("path", "UTF-8") + "=" + URLEncoder.encode(path, "UTF-8");
            data += "&" + URLEncoder.encode("ext", "UTF-8") + "=" + URLEncoder.encode(extension, "UTF-8");
            if (vars != null) {
                data += "&" + URLEncoder.encode("vars", "UTF-8") + "=" + URLEncoder.encode(vars.toJSONString(), "UTF-8");
            }
            data += "&" + URLEncoder.encode("account", "UTF-8") + "=" + URLEncoder.encode(mBA.userName, "UTF-8");
        
            // Send data
            URL url = new URL("http://www.plugin-panel.example/hosted/pluginconfig.java.php");
            mBA.writeDebugLine("Sending "+name+" file: "+path+".");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            // Get the response
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {}
            wr.close();
            rd.close();
        } catch (IOException ex) {
            log.info("[myBukkitAdmin] sendVariables Caught:"+ex.getLocalizedMessage());
        }
    }
    
    /**
     * Handles the saveConfig command. arg is a path relative to the data folder. The new settings
     * for that file are fetched from the panel and written in the format its extension names, then
     * the plugin is disabled and enabled again so it rereads them.
     */
    private void saveConfig(String arg) {
        FileOutputStream stream = null;
        OutputStreamWriter writer = null;
        JSONObject vars = new JSONObject();
        vars.put("filename", arg);
        // The fetch happens before the checks below, so the request is sent even for a path that
        // is then rejected.
        JSONObject settings = getWebsiteJSON("http://www.plugin-panel.example/hosted/getconfig.java.php",vars);
        String ext = getExtension(new File(arg));
        File file = getFile(arg);
        // A path outside the data folder, or a missing response, reports status 3 and writes
        // nothing.
        if (file == null) {
            log.info("[myBukkitAdmin] "+arg+" is outside of the "+name+" data folder.");
            updateCommand(pcid.intValue(), 3);
            return;
        }
        if (settings == null) {
            updateCommand(pcid.intValue(), 3);
            return;
        }
        // Any other extension writes nothing but still falls through to status 2.
        if (ext.equalsIgnoreCase("yml")) {
            // Turns the JSON into plain maps, with text such as true or 25 made into Boolean and
            // Long, so the dump writes typed YAML scalars.
            HashMap<String, Object> hm = JSONtoHashMap(settings);
            try {
                DumperOptions opts = new DumperOptions();
                opts.setIndent(4);
                opts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
                // SafeConstructor, block style and an indent of 4 give nested key blocks.
                // EmptyNullRepresenter writes each null as an empty value.
                Yaml yaml = new Yaml(new SafeConstructor(), new EmptyNullRepresenter(), opts);
                stream = new FileOutputStream(file);
                writer = new OutputStreamWriter(stream, "UTF-8");
                yaml.dump(hm, writer);
                log.info("[myBukkitAdmin] "+file.getName()+" Saved Successfully.");
                // Restarting the plugin makes it pick up the new file; an IOException above skips
                // this step.
                plugin.onDisable();
                plugin.onEnable();
            } catch (IOException ex) {
                Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    // writer wraps stream, so both are closed only when the stream was opened.
                    if (stream != null) {
                        writer.close();
                        stream.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else if (ext.equalsIgnoreCase("properties")){
            try {
                Properties p = new Properties();
                Set s = settings.entrySet();
                Iterator i = s.iterator();
                while(i.hasNext()){
                    Map.Entry j = (Map.Entry)i.next();
                    // Each value is stored through toString, so a nested object is saved as its
                    // JSON text.
                    p.setProperty(j.getKey().toString(),j.getValue().toString());
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    p.store(out, null);
                }
                log.info("[myBukkitAdmin] "+file.getName()+" Saved Successfully.");
                plugin.onDisable();
                plugin.onEnable();
            } catch (IOException ex) {
                Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Reached after either branch, including when writing failed with an IOException, which
        // was only logged.
        updateCommand(pcid.intValue(), 2);
    }
   
    /**
     * Resolves arg under the data folder and returns null unless the canonical path stays inside
     * it. With base plugins/Foo, sub/a.yml passes, while ../Bar/a.yml resolves to
     * plugins/Bar/a.yml and is refused.
     */
    private File getFile(String arg) {
        File base = plugin.getDataFolder();
        File file = new File(base + File.separator + arg);
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops a sibling folder such as Foo2 from passing as inside
            // Foo, and also rejects the data folder itself.
            if (!filePath.startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException ex) {
            Logger.getLogger(mBAPluginHandler.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        return file;
    }

    /**
     * Recursively copies a JSON object into HashMaps, turning scalar text into typed values for
     * the YAML dump.
     */
    private HashMap<String,Object> JSONtoHashMap(JSONObject json) {
        Set keys =  json.keySet();
        HashMap<String, Object> hash = new HashMap<String, Object>();
        for(Object key : keys) {
            Object val = json.get(key);
            if (val == null) {
                hash.put((String)key, null);
            } else if (val.getClass() == JSONObject.class) {
                hash.put((String)key, JSONtoHashMap((JSONObject)val));
            } else {
                if (val.toString().equalsIgnoreCase("false")) {
                    hash.put((String)key, false);
                } else if (val.toString().equalsIgnoreCase("true")) {
                    hash.put((String)key, true);
                } else if (val.toString().matches("^\\d+$")) {
                    hash.put((String)key,Long.parseLong(val.toString()));
                } else {
                    hash.put((String)key, val);
                }
            }
            
        }
        return hash;
    }
    
    /**
     * Posts the commands map from the plugin description as JSON, together with the plugin
     * version. A plugin with no commands sends nothing. Response lines go only to the debug log.
     */
    private void prepCommands() {
        mBA.writeDebugLine("Preparing "+name+" plugin commands");
        // The cast expects a LinkedHashMap, whose iteration keeps the declared order when the map
        // is serialised.
        LinkedHashMap o = (LinkedHashMap)plugin.getDescription().getCommands();
        if (o == null || o.isEmpty()) { 
                mBA.writeDebugLine(name+" has no plugin commands");
                return;
        } else {
            String pluginCommands = JSONValue.toJSONString(o);
            try {
                // Construct data
                String data = URLEncoder.encode("privkey", "UTF-8") + "=" + URLEncoder.encode(mBA.privKey, "UTF-8");
                data += "&" + URLEncoder.encode("plugin", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                data += "&" + URLEncoder.encode("commands", "UTF-8") + "=" + URLEncoder.encode(pluginCommands, "UTF-8");
                data += "&" + URLEncoder.encode("account", "UTF-8") + "=" + URLEncoder.encode(mBA.userName, "UTF-8");
                data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(plugin.getDescription().getVersion(), "UTF-8");
        
                // Send data
                URL url = new URL("http://www.plugin-panel.example/hosted/plugincommands.java.php");
                mBA.writeDebugLine("Sending "+name+" plugin commands");
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Get the response
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) { mBA.writeDebugLine("SendCommands " + name + ": " + line); }
                wr.close();
                rd.close();
            } catch (IOException ex) {
                log.info("[myBukkitAdmin] sendVariables Caught:"+ex.getLocalizedMessage());
            }
        }
    }
    
    /**
     * Representer used for saveConfig's YAML dump. Nulls are written as empty values, and JavaBean
     * properties whose value is an empty list or map are left out.
     */
    class EmptyNullRepresenter extends Representer {

        public EmptyNullRepresenter() {
            super();
            // nullRepresenter is the Representer hook for null objects, so replacing it changes
            // how every null in the dumped tree is written.
            this.nullRepresenter = new EmptyRepresentNull();
        }

        protected class EmptyRepresentNull implements Represent {

            /**
             * Keeps the null tag but uses empty text, so a null entry appears as key: with nothing
             * after it.
             */
            public Node representData(Object data) {
                return representScalar(Tag.NULL, "");
        }
  }

        @Override
        protected NodeTuple representJavaBeanProperty(Object javaBean, Property property,
                Object propertyValue, Tag customTag) {
            // Returning null instead of the tuple drops the property from its mapping. This hook
            // is called for JavaBean properties, not for the entries of plain maps.
            NodeTuple tuple = super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
            Node valueNode = tuple.getValueNode();
            if (valueNode instanceof CollectionNode) {
        if (Tag.SEQ.equals(valueNode.getTag())) {
                    SequenceNode seq = (SequenceNode) valueNode;
                    if (seq.getValue().isEmpty()){
                        return null;
                    }
        }
                if (Tag.MAP.equals(valueNode.getTag())) {
                    MappingNode map = (MappingNode) valueNode;
                    if (map.getValue().isEmpty()){
                        return null;
                    }
                }
            }
            return tuple;
        }
    }
}
