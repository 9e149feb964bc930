/*
 * Hashes a string's default-charset bytes with SHA-256 and returns the 32-byte digest as 64
 * lowercase hex characters, or an empty string if the algorithm cannot be obtained.
 */
package co.selrania.android.utils.crypto;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    @NonNull
    public static String sha1(@NonNull String stringToEncrypted) {

        try {

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(stringToEncrypted.getBytes());

            byte byteData[] = md.digest();

            //convert the byte to hex format
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                String hex = Integer.toHexString(0xff & byteData[i]);
                // toHexString drops leading zeros, so 0x05 comes back as "5" and is padded to "05"
                // to keep two characters per byte.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // Esta es una implementación standard de Android, y sabemos que el algoritmo está presente.
            return "";
        }
    }
}
