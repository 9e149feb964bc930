/*
 * Encrypts text for use in a header or URL: the input's bytes become a lowercase hex string, which
 * is left-padded with spaces to a multiple of 16 characters and encrypted with AES in ECB mode
 * without padding, using the key string's bytes as the key. The result is Base64-encoded and then
 * URL-encoded. Each hex or space character is one byte, so the padded length is also a whole
 * number of AES blocks.
 */
package co.selrania.android.utils.crypto;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESECB {

    @NonNull
    public static String encode(@NonNull String keyContent, @NonNull String inputText)
            throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, InvalidKeyException {

        //Convierte el texto de entrada a hexadecimal
        String myencbytestring = getHexString(inputText.getBytes());

        // Hay que pad the string pasado, para que tenga un tamaño multiplo de 16
        while (myencbytestring.length() % 16 != 0) {
            myencbytestring = " ".concat(myencbytestring);
        }

        // For AES the key bytes must total 16, 24 or 32, or init throws InvalidKeyException.
        byte[] rawKey = keyContent.getBytes();
        byte[] encrypted = myencbytestring.getBytes();

        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");

        // Instancia el cipher
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        // Codifica y lo convierte a usable en cadena tipo header, url...
        return URLEncoder.encode(Base64.encodeToString(cipher.doFinal(encrypted), Base64.DEFAULT));
    }

    /**
     * Retorna el string en hexadecimal.
     * @param arrayBytes array de bytes.
     * @return string hexadecimal.
     */
    @NonNull
    private static String getHexString(@NonNull byte[] arrayBytes) {
        String returnValue = "";
        for (int i = 0; i < arrayBytes.length; i++) {
            // Adding 0x100 always yields three hex digits, so dropping the first one keeps a
            // leading zero: byte 0x0a gives "10a" and then "0a".
            returnValue += Integer.toString(( arrayBytes[i] & 0xff ) + 0x100, 16).substring(1);
        }

        return returnValue;
    }
}
