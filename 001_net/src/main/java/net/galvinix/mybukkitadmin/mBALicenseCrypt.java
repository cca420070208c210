/*
 * Serializable holder of four constructor-set strings; mBALicense hashes its serialized form, so
 * changing its fields changes those hashes.
 */
package net.galvinix.mybukkitadmin;

import java.io.Serializable;

public class mBALicenseCrypt implements Serializable{

    private final String ip;
    private final String os;
    private final String pk;
    private final String ms;

    public mBALicenseCrypt(String _ip, String _os, String _pk, String _ms){
        ip = _ip;
        os = _os;
        pk = _pk;
        ms = _ms;

    }

}
