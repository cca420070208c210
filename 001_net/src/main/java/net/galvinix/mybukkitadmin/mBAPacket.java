/*
 * Holds an event, plugin and data string. send logs the event string, then the text of
 * mBACrypt.decrypt applied to it, under myBukkitAdmin's logger name, and returns false.
 */
package net.galvinix.mybukkitadmin;

import java.util.logging.Logger;

public class mBAPacket {
    private String eventString  = null;
    private String pluginString = null;
    private String dataString   = null;
    
    public mBAPacket(String eventStr, String pluginStr, String dataStr) {
        eventString = eventStr;
        pluginString = pluginStr;
        dataString = dataStr;
    }
    
    public boolean send() {
        Logger.getLogger(myBukkitAdmin.class.getName()).info(eventString);
        Logger.getLogger(myBukkitAdmin.class.getName()).info(mBACrypt.decrypt((eventString)).toString());
        return false;
    }
}
