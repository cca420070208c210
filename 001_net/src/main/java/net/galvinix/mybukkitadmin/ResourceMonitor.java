/*
 * Samples system load average and physical memory through the JDK's OperatingSystemMXBean on each
 * timer run, then passes load under code 1 and used-memory percent under code 2, as strings, to
 * mBA.triggerAlert.
 */
package net.galvinix.mybukkitadmin;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.TimerTask;

class ResourceMonitor extends TimerTask {
    final myBukkitAdmin mBA;

    public ResourceMonitor(myBukkitAdmin mba){
        mBA = mba;
    }
    public void run() {

        OperatingSystemMXBean osbean  = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean() ;
        double cpu = osbean.getSystemLoadAverage();
        // The load average is sent unchanged, including the negative value the bean returns when
        // the platform cannot supply one.
        mBA.triggerAlert(1, null, String.valueOf(cpu));

        double mem, memfree, memuse, memusepercent;

        // Division runs on long values before widening, so sizes are whole mebibytes;
        // 3,500,000,000 bytes becomes 3337.
        mem = osbean.getTotalPhysicalMemorySize() / 1024 / 1024;
        memfree = osbean.getFreePhysicalMemorySize() / 1024 / 1024;
        memuse = mem-memfree;
        // used memory in percent, truncated to two decimals
        memusepercent = (double)(long)((memuse / mem)*10000)/100;

        mBA.triggerAlert(2, null, String.valueOf(memusepercent));
    }
}
