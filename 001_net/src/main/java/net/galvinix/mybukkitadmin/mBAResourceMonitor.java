/*
 * Samples the system load average and physical memory use every 300000 ms and passes each value to
 * triggerAlert as text: the load under alert 1 and the memory percentage under alert 2. Memory is
 * counted in whole megabytes and the percentage is cut to two decimals, so 8192 MB total with 2048
 * free gives 6144 / 8192 = 75.0. Setting run to false ends the loop once the current sleep
 * finishes; an interrupt is logged and sampling carries on.
 */
package net.galvinix.mybukkitadmin;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

class mBAResourceMonitor extends Thread {
    
    final myBukkitAdmin mBA;
    public volatile boolean run = true;
    
    public mBAResourceMonitor(myBukkitAdmin mba) {
        mBA = mba;
    }
    public void run() {
        long timeout = 300000;
        while(run) {
            try {
                OperatingSystemMXBean osbean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
                double cpu = osbean.getSystemLoadAverage();
                mBA.triggerAlert(1, null, String.valueOf(cpu));
                double mem = osbean.getTotalPhysicalMemorySize() / 1024 / 1024; 
                double memfree = osbean.getFreePhysicalMemorySize() / 1024 / 1024;
                double memuse = mem - memfree;
                double memusepercent = (long)(memuse / mem * 10000.0) / 100.0;
                mBA.triggerAlert(2, null, String.valueOf(memusepercent));
                sleep(timeout);
            } catch (InterruptedException ex) {
                Logger.getLogger(mBAResourceMonitor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
