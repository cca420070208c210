/*
 * Adds a header to every outgoing SOAP request of the hosted service. On each outbound message it
 * builds an AuthenticationInfo from the fields of the shared myBukkitAdmin instance. It then
 * marshals that object into the envelope's SOAP header, adding a header first when the envelope
 * has none. The JAXBContext is built once in the constructor and reused for all messages. Errors
 * are logged and not thrown, so the message is still sent.
 */
package net.galvinix.mybukkitadmin;

import com.raltezo.hosted.soap.AuthenticationInfo;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Puts the account name and privacy key of the plugin into an AuthenticationInfo header on every
 * outgoing message. Incoming messages pass unchanged.
 */
public class HostedHandler implements SOAPHandler<SOAPMessageContext> {

    private static final QName AUTHENTICATION_INFO = new QName("http://www.raltezo.com/hosted/soap", "AuthenticationInfo");
    private myBukkitAdmin mBA;
    private JAXBContext context;

    public HostedHandler(myBukkitAdmin _mba) {
        mBA = _mba;
        try {
            context = JAXBContext.newInstance(AuthenticationInfo.class);
        } catch (JAXBException ex) {
            Logger.getLogger(HostedHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean handleMessage(SOAPMessageContext smc) {
        // The outbound property is a Boolean that is true for messages this side sends. Only those
        // get the header.
        if ((Boolean) smc.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)) {
            try {
                // userName and privKey are read on every message, because the config is loaded
                // after the port is made.
                AuthenticationInfo ai = new AuthenticationInfo();
                ai.setAccountName(mBA.userName);
                ai.setPrivacyKey(mBA.privKey);
                SOAPEnvelope envelope = smc.getMessage().getSOAPPart().getEnvelope();
                // An existing header is reused, so any entries already in it stay beside the new
                // element.
                SOAPHeader header = (envelope.getHeader() != null) ? envelope.getHeader() : envelope.addHeader();
                // A new Marshaller is made for each message because a Marshaller is not
                // thread-safe, while the JAXBContext is. The JAXBElement supplies the element's
                // name and namespace from AUTHENTICATION_INFO.
                context.createMarshaller().marshal(new JAXBElement<AuthenticationInfo>(AUTHENTICATION_INFO, AuthenticationInfo.class, ai), header);
            } catch (SOAPException ex) {
                Logger.getLogger(HostedHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (JAXBException ex) {
                Logger.getLogger(HostedHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // True lets the rest of the handler chain run. After a logged error the message goes out
        // without AuthenticationInfo.
        return true;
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
