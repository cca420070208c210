/*
 * Sends one log line through mBA.port.logEntry with the current millisecond time and type, and
 * repeats the call until the reply equals Success, ignoring case. ESC characters are removed from
 * the message first.
 */
package net.galvinix.mybukkitadmin;

public class mBALogThread extends Thread {
    
    private final myBukkitAdmin mBA;
    private String msg;
    public int type = 1;    
    private boolean sent = false;
    
    public mBALogThread(String message, myBukkitAdmin mba) {
        mBA = mba;
        msg = message.replaceAll("\u001b","");
    }
    
    @Override
    public void run() {
        while (!sent) {
            double d = System.currentTimeMillis();
            String result = mBA.port.logEntry(d, type, msg);
            if (result.equalsIgnoreCase("Success")) {
                sent = true;
            }
        }
    }  
}
