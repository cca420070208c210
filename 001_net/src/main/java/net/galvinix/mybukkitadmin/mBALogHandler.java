/*
 * Logging handler that wraps each published record's message in a new mBALogThread, named from its
 * hash code, and passes it to mBA.mBALS.pushThread. close and flush do nothing.
 */
package net.galvinix.mybukkitadmin;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class mBALogHandler extends Handler{
	private final myBukkitAdmin mBA;
    /**
     * Holds only the latest thread; each publish replaces it.
     */
    mBALogThread mBALT;
	public mBALogHandler(myBukkitAdmin mba){
		mBA = mba;
	}

	public void close() throws SecurityException {
        
	}

	public void flush() {

    }

    public void publish(LogRecord record) {

        mBALT = new mBALogThread(record.getMessage(),mBA);
        String hash = String.valueOf(mBALT.hashCode());
        mBALT.setName("Logger-"+hash);
        mBA.mBALS.pushThread(mBALT);

    }
}
