/*
 * Client-side JAX-WS service that finds the WSDL and hands out proxies implementing
 * MyBukkitAdminServiceSoapPort. The static block builds the WSDL URL once at class load. The
 * no-argument constructor passes that URL with the fixed service QName to Service, and
 * getMyBukkitAdminServiceSoapPort then asks Service for the named port, optionally with features.
 */
package com.raltezo.hosted.soap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.jws.HandlerChain;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "myBukkitAdminService", 
                  targetNamespace = "http://www.raltezo.com/hosted/soap", 
                  wsdlLocation = "http://hosting.example/hosted/soap/hosted.wsdl")
@HandlerChain(file = "MyBukkitAdminService_handler.xml")
public class MyBukkitAdminService
    extends Service
{
    private final static URL MYBUKKITADMINSERVICE_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(com.raltezo.hosted.soap.MyBukkitAdminService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            // getResource may return null here; the result is unaffected because the spec given to
            // the URL constructor is absolute, so the base is ignored.
            baseUrl = com.raltezo.hosted.soap.MyBukkitAdminService.class.getResource(".");
            url = new URL(baseUrl, "http://hosting.example/hosted/soap/hosted.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'http://hosting.example/hosted/soap/hosted.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Stays null when the URL constructor threw, since url starts as null and the catch only
        // logs.
        MYBUKKITADMINSERVICE_WSDL_LOCATION = url;
    }

    /**
     * Lets callers supply their own WSDL location and service name instead of the built-in ones.
     */
    public MyBukkitAdminService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public MyBukkitAdminService() {
        super(MYBUKKITADMINSERVICE_WSDL_LOCATION, new QName("http://www.raltezo.com/hosted/soap", "myBukkitAdminService"));
    }

    /**
     * 
     * @return
     *     returns MyBukkitAdminServiceSoapPort
     */
    @WebEndpoint(name = "myBukkitAdminServiceSoapPort")
    public MyBukkitAdminServiceSoapPort getMyBukkitAdminServiceSoapPort() {
        // The port QName must match a port in the WSDL; the returned proxy turns each interface
        // call into a SOAP request.
        return super.getPort(new QName("http://www.raltezo.com/hosted/soap", "myBukkitAdminServiceSoapPort"), MyBukkitAdminServiceSoapPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns MyBukkitAdminServiceSoapPort
     */
    @WebEndpoint(name = "myBukkitAdminServiceSoapPort")
    public MyBukkitAdminServiceSoapPort getMyBukkitAdminServiceSoapPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.raltezo.com/hosted/soap", "myBukkitAdminServiceSoapPort"), MyBukkitAdminServiceSoapPort.class, features);
    }

}
