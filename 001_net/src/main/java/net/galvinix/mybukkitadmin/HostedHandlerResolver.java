/*
 * Supplies the JAX-WS handler chain for every port: a new list holding one HostedHandler built
 * around the shared myBukkitAdmin instance, so each call gets a fresh chain.
 */
package net.galvinix.mybukkitadmin;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.HandlerResolver;
import javax.xml.ws.handler.PortInfo;

public class HostedHandlerResolver implements HandlerResolver {
    private myBukkitAdmin mBA;

    public HostedHandlerResolver(myBukkitAdmin _mba) {
        mBA = _mba;
    }

    @Override
    public List<Handler> getHandlerChain(PortInfo portInfo) {
        List<Handler> handlerChain = new ArrayList<Handler>();
        handlerChain.add(new HostedHandler(mBA));
        return handlerChain;
    }

}
