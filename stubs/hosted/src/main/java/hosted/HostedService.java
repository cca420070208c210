// Stand-in for the hosted web service's SOAP endpoint: every operation of the plug-in's port
// interface, each printed as one line with its arguments.
package hosted;

import com.raltezo.hosted.soap.BackupFile;
import com.raltezo.hosted.soap.BackupFileArray;
import com.raltezo.hosted.soap.CommandArray;
import com.raltezo.hosted.soap.License;
import com.raltezo.hosted.soap.LicenseResult;
import com.raltezo.hosted.soap.MyBukkitAdminServiceSoapPort;
import com.raltezo.hosted.soap.Plugin;
import com.raltezo.hosted.soap.PluginArray;
import com.raltezo.hosted.soap.StringArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.jws.HandlerChain;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.w3c.dom.NodeList;

/**
 * Answers each operation of the port interface by printing one line to the HostedServer's stream
 * and returning a fixed reply. A few operations read shared state instead: GetCommands takes every
 * queued Command, so each is handed out only once, and GetConfig returns the queued config, or {}
 * when none is set. Authentication needs two steps in order. On an inbound message that carries an
 * AuthenticationInfo header, AuthenticationReader stores the AccountName and PrivacyKey texts as
 * an application-scoped property. authenticate then reads that pair through the injected context
 * and compares it with the account and key the server was started with.
 */
@WebService(serviceName = "myBukkitAdminService", portName = "myBukkitAdminServiceSoapPort",
        targetNamespace = "http://www.raltezo.com/hosted/soap",
        endpointInterface = "com.raltezo.hosted.soap.MyBukkitAdminServiceSoapPort")
@HandlerChain(file = "HostedService_handler.xml")
public class HostedService implements MyBukkitAdminServiceSoapPort {

    private static final String AUTHENTICATION_INFO = "AuthenticationInfo";
    @Resource
    private WebServiceContext context;
    private final HostedServer server;

    public HostedService(HostedServer _server) {
        server = _server;
    }

    private <T> T print(String line, T response) {
        server.out.println(line);
        return response;
    }

    /**
     * "true" only when the AuthenticationInfo header carries the account name and privacy key the
     * stand-in was started with.
     */
    @Override
    public String authenticate() {
        String[] info = (String[]) context.getMessageContext().get(AUTHENTICATION_INFO);
        boolean valid = info != null && server.account.equals(info[0]) && server.key.equals(info[1]);
        return print("Authenticate " + ((info == null) ? "without AuthenticationInfo" : "AuthenticationInfo " + info[0] + " " + info[1]) + " -> " + valid, String.valueOf(valid));
    }

    @Override
    public String trackServer(String version) {
        return print("TrackServer " + version, "Success");
    }

    @Override
    public String serverUsers(StringArray users) {
        return print("ServerUsers " + users.getString(), "Success");
    }

    @Override
    public String serverWorlds(StringArray worlds) {
        return print("ServerWorlds " + worlds.getString(), "Success");
    }

    @Override
    public String serverPlugins(PluginArray plugins) {
        List<String> list = new ArrayList<String>();
        for (Plugin p : plugins.getPlugins()) {
            list.add(p.getName() + " " + p.getVersion() + (p.isEnabled() ? " enabled" : " disabled"));
        }
        return print("ServerPlugins " + list, "Success");
    }

    @Override
    public String sendAlert(int alertId, String alertTokens, String alertValue) {
        return print("SendAlert " + alertId + " tokens=" + alertTokens + " value=" + alertValue, "Success");
    }

    @Override
    public CommandArray serverCommands() {
        print("ServerCommands", null);
        return new CommandArray();
    }

    @Override
    public CommandArray getCommands() {
        CommandArray array = new CommandArray();
        array.getCommand().addAll(server.takeCommands());
        return print("GetCommands " + array.getCommand().size(), array);
    }

    /**
     * A licence server stand-in: every licence is refused.
     */
    @Override
    public LicenseResult checkLicense(License license) {
        LicenseResult result = new LicenseResult();
        result.setValid(false);
        result.setMessage("Refused: this stand-in validates no licence.");
        return print("CheckLicense " + license.getKey() + " " + license.getHash1() + " " + license.getHash2() + " " + license.getHash3()
                + " " + license.getHash4() + " " + license.getHash5() + " " + license.getHash6() + " -> refused", result);
    }

    @Override
    public String activateLicense(License license) {
        return print("ActivateLicense " + license.getKey(), "Success");
    }

    @Override
    public String deactivateLicense(License license) {
        return print("DeactivateLicense " + license.getKey(), "Success");
    }

    @Override
    public String logEntry(double timestamp, int type, String message) {
        return print("LogEntry " + type + " " + message, "Success");
    }

    @Override
    public String commandUpdate(int id, int status, double timestamp) {
        return print("CommandUpdate " + id + " status " + status, "Success");
    }

    @Override
    public String sendConfig(String configuration) {
        return print("SendConfig " + configuration, "Success");
    }

    /**
     * The JSON last queued as config, or {} when none was.
     */
    @Override
    public String getConfig() {
        byte[] json = server.answers.get("config");
        String config = (json == null) ? "{}" : new String(json, StandardCharsets.UTF_8).trim();
        return print("GetConfig -> " + config, config);
    }

    @Override
    public String sendBackupFileList(BackupFileArray backupFiles) {
        List<String> list = new ArrayList<String>();
        for (BackupFile bf : backupFiles.getBackupFile()) {
            list.add(bf.getFilename() + " " + bf.getFiles().getString());
        }
        return print("SendBackupFileList " + list, "Success");
    }

    /**
     * Reads AccountName and PrivacyKey from the AuthenticationInfo header of an incoming message
     * into a property that the operation can read.
     */
    public static class AuthenticationReader implements SOAPHandler<SOAPMessageContext> {

        @Override
        public boolean handleMessage(SOAPMessageContext smc) {
            try {
                SOAPHeader header = smc.getMessage().getSOAPHeader();
                if (!(Boolean) smc.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY) && header != null
                        && header.getElementsByTagNameNS("*", AUTHENTICATION_INFO).getLength() > 0) {
                    smc.put(AUTHENTICATION_INFO, new String[]{text(header, "AccountName"), text(header, "PrivacyKey")});
                    smc.setScope(AUTHENTICATION_INFO, MessageContext.Scope.APPLICATION);
                }
            } catch (SOAPException ex) {
                throw new IllegalStateException(ex);
            }
            return true;
        }

        private static String text(SOAPHeader header, String name) {
            NodeList nodes = header.getElementsByTagNameNS("*", name);
            return (nodes.getLength() > 0) ? nodes.item(0).getTextContent() : "";
        }

        @Override
        public boolean handleFault(SOAPMessageContext smc) {
            return true;
        }

        @Override
        public void close(MessageContext mc) {
        }

        @Override
        public Set<QName> getHeaders() {
            return null;
        }
    }
}
