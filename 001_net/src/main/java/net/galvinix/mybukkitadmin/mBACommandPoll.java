/*
 * Polls for commands in the background. Every 3 seconds it fetches pending commands from mBA.port
 * and starts a new mBACommandExecutor for each one that mBA.checkScheduled returns false for.
 * After more than five failures in a row it waits 3 minutes instead, and a successful fetch resets
 * the count. Clearing run ends the loop after the current pass.
 */
package net.galvinix.mybukkitadmin;

import com.raltezo.hosted.soap.Command;
import com.raltezo.hosted.soap.CommandArray;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.WebServiceException;

public class mBACommandPoll extends Thread {

    myBukkitAdmin mBA;
    private int failCount = 0;
    /**
     * Volatile so that a stop set from another thread is seen by the loop.
     */
    public volatile boolean run = true;

    public mBACommandPoll(myBukkitAdmin _mBA) {
        mBA = _mBA;
    }

    @Override
    public void run() {
        long timeout = 3000;
        mBA.writeDebugLine("Polling for commands");
        while (run) {
            try {
                // The sixth failure in a row makes the count 6, so 3-minute waits start from the
                // next pass on.
                if (failCount > 5) {
                    Logger.getLogger("Minecraft").info("[myBukkitAdmin] Retrying in 3 minutes.");
                    sleep(180000);
                } else {
                    sleep(timeout);
                }
                CommandArray result = mBA.port.getCommands();
                for (Command c : result.getCommand()) {
                    if (!mBA.checkScheduled(c)) {
                        mBACommandExecutor mBACE = new mBACommandExecutor(c, mBA);
                        mBACE.start();
                    }
                }
                failCount = 0;
            } catch (InterruptedException ex) {
                Logger.getLogger(mBACommandPoll.class.getName()).log(Level.SEVERE, null, ex);
            } catch (WebServiceException ex) {
                // The service is out of reach; polling goes on, slower after five failures.
                failCount++;
            }
        }
        mBA.writeDebugLine("Stopped Polling for commands");
    }
}
