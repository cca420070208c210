/*
 * Command subclass whose toString joins command and args with one space.
 */
package net.galvinix.mybukkitadmin;

import com.raltezo.hosted.soap.Command;

public class mBACommand extends Command {

    @Override
    public String toString() {
        return command + " " + args;
    }
}
