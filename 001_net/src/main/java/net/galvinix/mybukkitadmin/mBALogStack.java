package net.galvinix.mybukkitadmin;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class mBALogStack extends Thread {
    private ArrayList<mBALogThread> logStack;
    private boolean running = true;
    
    
    public mBALogStack() {
        logStack = new ArrayList<mBALogThread>();
    }
    
    public void pushThread(mBALogThread mbalt) {
        logStack.add(mbalt);
    }

    @Override
    public void run()  {
        
        while(running) {
            try {
            if (logStack.size() > 0) {
                mBALogThread mbalt = logStack.get(0);
                mbalt.start();
                logStack.remove(0);
                this.sleep(1);
            }
            this.sleep(500);
        } catch (InterruptedException ex) {
            Logger.getLogger(mBALogStack.class.getName()).log(Level.SEVERE, null, ex);
        }
        }
    }
}
