package net.galvinix.mybukkitadmin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class mBALogStack extends Thread {
    private List<mBALogThread> logStack;
    private boolean running = true;
    
    
    public mBALogStack() {
        // Log handlers push from any thread while this one takes from the front.
        logStack = Collections.synchronizedList(new ArrayList<mBALogThread>());
    }
    
    public void pushThread(mBALogThread mbalt) {
        logStack.add(mbalt);
    }

    @Override
    public void run()  {
        
        // Once stopped, the threads already pushed are still started.
        while(running || logStack.size() > 0) {
            try {
            while (logStack.size() > 0) {
                mBALogThread mbalt = logStack.get(0);
                mbalt.start();
                logStack.remove(0);
                this.sleep(1);
            }
            this.sleep(500);
        } catch (InterruptedException ex) {
            // onDisable interrupts the stack to stop it.
            running = false;
        }
        }
    }
}
