/*
 * Static AES-128 helper in CBC mode with no cipher padding. genKey creates a random key and a
 * fixed IV, kept in static fields, and must run before encrypt or decrypt. encrypt pads the text
 * with spaces to a multiple of 16 bytes and returns raw cipher bytes, which getHex turns into
 * uppercase hex. decrypt takes that hex and returns the plain bytes, with the padding spaces still
 * present. Each crypto exception is logged and gives null.
 */
package net.galvinix.mybukkitadmin;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class mBACrypt {

    /**
     * The key lives only in this static field. Calling genKey again replaces it, and text
     * encrypted under the old key can then no longer be decrypted.
     */
    private static SecretKeySpec keyspec;
    private static IvParameterSpec ivspec;

    public static void genKey() {
        String iv = "fedcba9876543210";
        // The IV must encode to exactly 16 bytes, the AES block size, or cipher init fails and
        // encrypt and decrypt return null.
        ivspec = new IvParameterSpec(iv.getBytes());

        try {
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            keygen.init(128);
            Key key = keygen.generateKey();
            keyspec = new SecretKeySpec(key.getEncoded(), "AES");
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static byte[] encrypt(String text) {
        byte[] encrypted = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            // Padding makes the byte length a multiple of 16, which NoPadding requires. Text and
            // padding use the same default-charset bytes.
            encrypted = cipher.doFinal(padString(text).getBytes());
        } catch (IllegalBlockSizeException ex) {
            Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidAlgorithmParameterException ex) {
            Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            Logger.getLogger(myBukkitAdmin.class.getName()).log(Level.SEVERE, null, ex);
        }


        return encrypted;
    }

    public static byte[] decrypt(String code) {
        byte[] decrypted = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            // The hex must decode to a multiple of 16 bytes. Otherwise doFinal throws
            // IllegalBlockSizeException, which is logged, and null is returned.
            decrypted = cipher.doFinal(hexToBytes(code));
        } catch (IllegalBlockSizeException ex) {
            Logger.getLogger(mBACrypt.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            Logger.getLogger(mBACrypt.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(mBACrypt.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidAlgorithmParameterException ex) {
            Logger.getLogger(mBACrypt.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(mBACrypt.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            Logger.getLogger(mBACrypt.class.getName()).log(Level.SEVERE, null, ex);
        }


        return decrypted;
    }

    final static String HEXES = "0123456789ABCDEF";

    public static String getHex(byte[] raw) {
        if (raw == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            // Emits the high nibble, then the low nibble. For byte -1 (0xFF), (b & 0xF0) >> 4 is
            // 15 and b & 0x0F is 15, giving "FF".
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        // An odd trailing character is ignored. Characters not in HEXES, such as lowercase
        // letters, give indexOf -1, which & 0xf turns into 15.
        int l = hex.length() / 2;
        byte[] data = new byte[l];
        int j = 0;

        for (int i = 0; i < l; i++) {
            char c = hex.charAt(j++);
            int b = (HEXES.indexOf(c) & 0xf) << 4;

            c = hex.charAt(j++);
            b += HEXES.indexOf(c) & 0xf;
            data[i] = (byte) b;
        }

        return data;
    }

    private static String padString(String source) {
        char paddingChar = ' ';
        int size = 16;
        // Padded by bytes, as the cipher counts them.
        int padLength = size - source.getBytes().length % size;

        for (int i = 0; i < padLength; i++) {
            source += paddingChar;
        }

        return source;
    }
}
