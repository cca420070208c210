/*
 * Package-private class whose constructor takes the plugin and stores nothing.
 */
package net.galvinix.mybukkitadmin;

class mBAInventoryListener{

    public mBAInventoryListener(myBukkitAdmin mBA){

    }

}
