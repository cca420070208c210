/*
 * Raises alerts for console commands that are exactly stop or reload, ignoring case, and passes
 * the sender's name under the %sender token. stop raises alert 16 when mBA.restart is set and
 * alert 3 otherwise, while reload raises alert 5. A command with arguments, such as stop now,
 * matches neither.
 */
package net.galvinix.mybukkitadmin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.server.ServerListener;

class mBAServerListener extends ServerListener {

    private myBukkitAdmin mBA;

    public mBAServerListener(myBukkitAdmin mba) {
        mBA = mba;
    }
    
    @Override
    public void onServerCommand(ServerCommandEvent event) {
        Map<String, String> tokens = new HashMap<String, String>();       
        tokens.put("%sender", event.getSender().getName());
        if (event.getCommand().equalsIgnoreCase("stop")) {
            if (mBA.restart) {
                mBA.triggerAlert(16,  tokens, null);
            } else {
                mBA.triggerAlert(3, tokens, null);
            }
        }
        if (event.getCommand().equalsIgnoreCase("reload")) {
            mBA.triggerAlert(5, tokens, null);
        }
    }
}
