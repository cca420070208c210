package net.galvinix.mybukkitadmin;

class mBAInvenoryListener{

    public mBAInvenoryListener(myBukkitAdmin mBA){

    }

}
