/*
 * Declares the remote operations that the proxy from MyBukkitAdminService exposes, one method per
 * SOAP operation named in its @WebMethod. Arguments travel as RPC parts named by @WebParam, and
 * results come back in the part named by @WebResult. Most operations return a String Response,
 * while ServerCommands and GetCommands return a CommandArray and CheckLicense returns a
 * LicenseResult. Several calls send server state up (users, worlds, plugins, configuration, backup
 * list, log entries, alerts), GetCommands and ServerCommands pull commands down, and CommandUpdate
 * reports an id, a status and a timestamp. Authenticate and GetConfig take no arguments.
 */
package com.raltezo.hosted.soap;

import javax.jws.HandlerChain;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The name and namespace here must match the port QName that MyBukkitAdminService passes to
 * getPort, or the proxy cannot bind to the WSDL port. The handler chain is loaded from the named
 * XML resource, found relative to this interface, and its handlers see every request and response
 * sent through the proxy. The RPC binding wraps each call's parts in an element named after the
 * operation rather than using document-style wrapper types. The service class names a separate
 * handler file of its own.
 */
@WebService(targetNamespace = "http://www.raltezo.com/hosted/soap", name = "myBukkitAdminServiceSoapPort")
@HandlerChain(file = "MyBukkitAdminServiceSoapPort_handler.xml")
@XmlSeeAlso({
    // Points JAXB at the factory so that every type it creates is bound, including
    // AuthenticationInfo, which no method here uses as a parameter or result.
    ObjectFactory.class
})
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface MyBukkitAdminServiceSoapPort {


    /**
     * 
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "Authenticate")
    @WebResult(name = "Authenticated", partName = "Authenticated")
    public String authenticate();

    /**
     * 
     * @param version
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "TrackServer")
    @WebResult(name = "Response", partName = "Response")
    public String trackServer(
        @WebParam(name = "Version", partName = "Version")
        String version);

    /**
     * 
     * @param users
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ServerUsers")
    @WebResult(name = "Response", partName = "Response")
    public String serverUsers(
        @WebParam(name = "Users", partName = "Users")
        StringArray users);

    /**
     * 
     * @param worlds
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ServerWorlds")
    @WebResult(name = "Response", partName = "Response")
    public String serverWorlds(
        @WebParam(name = "Worlds", partName = "Worlds")
        StringArray worlds);

    /**
     * 
     * @param plugins
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ServerPlugins")
    @WebResult(name = "Response", partName = "Response")
    public String serverPlugins(
        @WebParam(name = "Plugins", partName = "Plugins")
        PluginArray plugins);

    /**
     * 
     * @param alertTokens
     * @param alertId
     * @param alertValue
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SendAlert")
    @WebResult(name = "Response", partName = "Response")
    public String sendAlert(
        @WebParam(name = "AlertId", partName = "AlertId")
        int alertId,
        @WebParam(name = "AlertTokens", partName = "AlertTokens")
        String alertTokens,
        @WebParam(name = "AlertValue", partName = "AlertValue")
        String alertValue);

    /**
     * 
     * @return
     *     returns com.raltezo.hosted.soap.CommandArray
     */
    @WebMethod(operationName = "ServerCommands")
    @WebResult(name = "Commands", partName = "Commands")
    public CommandArray serverCommands();

    /**
     * 
     * @return
     *     returns com.raltezo.hosted.soap.CommandArray
     */
    @WebMethod(operationName = "GetCommands")
    @WebResult(name = "Commands", partName = "Commands")
    public CommandArray getCommands();

    /**
     *
     * @param license
     * @return
     *     returns com.raltezo.hosted.soap.LicenseResult
     */
    @WebMethod(operationName = "CheckLicense")
    @WebResult(name = "Result", partName = "Result")
    public LicenseResult checkLicense(
        @WebParam(name = "License", partName = "License")
        License license);

    /**
     * 
     * @param license
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ActivateLicense")
    @WebResult(name = "Response", partName = "Response")
    public String activateLicense(
        @WebParam(name = "License", partName = "License")
        License license);

    /**
     * 
     * @param license
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "DeactivateLicense")
    @WebResult(name = "Response", partName = "Response")
    public String deactivateLicense(
        @WebParam(name = "License", partName = "License")
        License license);

    /**
     * 
     * @param message
     * @param type
     * @param timestamp
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "LogEntry")
    @WebResult(name = "Response", partName = "Response")
    public String logEntry(
        @WebParam(name = "Timestamp", partName = "Timestamp")
        double timestamp,
        @WebParam(name = "Type", partName = "Type")
        int type,
        @WebParam(name = "Message", partName = "Message")
        String message);

    /**
     * 
     * @param status
     * @param id
     * @param timestamp
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "CommandUpdate")
    @WebResult(name = "Response", partName = "Response")
    public String commandUpdate(
        @WebParam(name = "Id", partName = "Id")
        int id,
        @WebParam(name = "Status", partName = "Status")
        int status,
        @WebParam(name = "Timestamp", partName = "Timestamp")
        double timestamp);

    /**
     * 
     * @param configuration
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SendConfig")
    @WebResult(name = "Response", partName = "Response")
    public String sendConfig(
        @WebParam(name = "Configuration", partName = "Configuration")
        String configuration);

    /**
     *
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetConfig")
    @WebResult(name = "Response", partName = "Response")
    public String getConfig();

    /**
     *
     * @param backupFiles
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SendBackupFileList")
    @WebResult(name = "Response", partName = "Response")
    public String sendBackupFileList(
            @WebParam(name = "BackupFiles", partName="BackupFiles")
            BackupFileArray backupFiles);
}
