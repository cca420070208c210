/*
 * Reads a license key from license.mch in the data folder. A key of at least 64 characters gets
 * six MD5 fingerprints, one for each two-of-four combination of server IP, OS string, mBA.privKey
 * and first-world seed. The key and fingerprints then go to mBA.port for checking and for
 * activation or deactivation. A missing file, empty file or shorter key only logs Basic mode and
 * returns, with isValid at its initial true. Each fingerprint hashes the Java-serialized form of
 * an mBALicenseCrypt holding just that pair.
 */
package net.galvinix.mybukkitadmin;

import com.raltezo.hosted.soap.License;
import com.raltezo.hosted.soap.LicenseResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.World;

public class mBALicense {

    private String[] mdHash;
    public boolean isValid = true;
    private final myBukkitAdmin mBA;
    private String licenseKey;
    private License license;

    public mBALicense(myBukkitAdmin _mba) {
        mBA = _mba;
        // Six slots, one per pair: (ip,os), (ip,pk), (ip,ms), (os,pk), (os,ms) and (pk,ms).
        mdHash = new String[6];
        try {
            File f = new File(mBA.getDataFolder(), "license.mch");
            if (!f.exists()) {
                Logger.getLogger("Minecraft").info("Operating in Basic mode.");
                return;
            }
            FileInputStream fis = new FileInputStream(f);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            licenseKey = br.readLine();
            // readLine returns null for an empty file, which is handled here the same as a short
            // key.
            if (licenseKey == null || licenseKey.length() < 64) {
                Logger.getLogger("Minecraft").info("Operating in Basic mode.");
                return;
            }
            String ip = "", os = "", pk = "", ms = "";
            ip = mBA.getServer().getIp();
            // Joins OS name, version and working directory with no separators, so moving the
            // server directory changes this value.
            os = System.getProperty("os.name") + System.getProperty("os.version") + System.getProperty("user.dir");
            pk = mBA.privKey;
            // Needs at least one loaded world; the seed of the first world is used as a decimal
            // string.
            World w = mBA.getServer().getWorlds().get(0);
            ms = Long.valueOf(w.getSeed()).toString();

            MessageDigest md = MessageDigest.getInstance("MD5");
            mBALicenseCrypt mLC = new mBALicenseCrypt(ip, os, null, null);
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            ObjectOutputStream oStream = new ObjectOutputStream(bStream);
            // The bytes include the serialized class description. Renaming mBALicenseCrypt or
            // changing its fields therefore changes all six hashes.
            oStream.writeObject(mLC);
            byte[] byteVal = bStream.toByteArray();
            md.update(byteVal);
            // digest() resets md, so reusing one MessageDigest for each hash starts from a clean
            // state.
            String md5 = convertToHex(md.digest());
            mdHash[0] = md5.toString();
            mLC = new mBALicenseCrypt(ip, null, pk, null);
            bStream = new ByteArrayOutputStream();
            oStream = new ObjectOutputStream(bStream);
            oStream.writeObject(mLC);
            byteVal = bStream.toByteArray();
            md.update(byteVal);
            md5 = convertToHex(md.digest());
            mdHash[1] = md5.toString();
            mLC = new mBALicenseCrypt(ip, null, null, ms);
            bStream = new ByteArrayOutputStream();
            oStream = new ObjectOutputStream(bStream);
            oStream.writeObject(mLC);
            byteVal = bStream.toByteArray();
            md.update(byteVal);
            md5 = convertToHex(md.digest());
            mdHash[2] = md5.toString();
            mLC = new mBALicenseCrypt(null, os, pk, null);
            bStream = new ByteArrayOutputStream();
            oStream = new ObjectOutputStream(bStream);
            oStream.writeObject(mLC);
            byteVal = bStream.toByteArray();
            md.update(byteVal);
            md5 = convertToHex(md.digest());
            mdHash[3] = md5.toString();
            mLC = new mBALicenseCrypt(null, os, null, ms);
            bStream = new ByteArrayOutputStream();
            oStream = new ObjectOutputStream(bStream);
            oStream.writeObject(mLC);
            byteVal = bStream.toByteArray();
            md.update(byteVal);
            md5 = convertToHex(md.digest());
            mdHash[4] = md5.toString();
            mLC = new mBALicenseCrypt(null, null, pk, ms);
            bStream = new ByteArrayOutputStream();
            oStream = new ObjectOutputStream(bStream);
            oStream.writeObject(mLC);
            byteVal = bStream.toByteArray();
            md.update(byteVal);
            md5 = convertToHex(md.digest());
            mdHash[5] = md5.toString();
            license = new License();
            license.setKey(licenseKey);
            license.setHash1(mdHash[0]);
            license.setHash2(mdHash[1]);
            license.setHash3(mdHash[2]);
            license.setHash4(mdHash[3]);
            license.setHash5(mdHash[4]);
            license.setHash6(mdHash[5]);
            checkLicense();
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(mBALicense.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            // Read and serialization errors are logged at info level, leaving the license
            // unchecked.
            Logger.getLogger("Minecraft").info(ex.toString());

        }
    }

    private String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Produces two lowercase hex digits per byte. The loop body runs twice, first for the
            // high nibble, then for the low. For example, 0xAB gives "ab".
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    private void checkLicense() {
        // A valid result leads to activateLicense; any other result leads to deactivateLicense.
        // Each branch logs its own message.
        LicenseResult result = mBA.port.checkLicense(license);
        String strReturn = "";
        if (result.isValid()) {
            isValid = true;
            strReturn = mBA.port.activateLicense(license);
            Logger.getLogger("Minecraft").info("Activation successful.  Operating in Advanced mode.");
        } else {
            isValid = true;
            strReturn = mBA.port.deactivateLicense(license);
            Logger.getLogger("Minecraft").info("Error activating license.  Operating in Beta mode.");
        }

    }
}
