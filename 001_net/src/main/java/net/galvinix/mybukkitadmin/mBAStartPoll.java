/*
 * Declares a Thread subclass that adds nothing beyond Thread itself.
 */
package net.galvinix.mybukkitadmin;

class mBAStartPoll extends Thread {
}
