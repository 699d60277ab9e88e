/*
 * Encrypts or decrypts with AES/CBC/PKCS5Padding. Mode 0 encrypts; any other value decrypts. The
 * String overload converts its inputs with the platform default charset. The key must be 16, 24 or
 * 32 bytes and the IV 16 bytes. If any step throws, the stack trace is printed and a single zero
 * byte is returned instead of output.
 */
package jp.cytatix.pocolondungeons.lib;

import android.util.Log;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.cytatix.pocolondungeons.GRUtility;

public class GRCipher {
    public static byte[] crypt(int cipherMode, String input, String key, String iv) {
        return crypt(cipherMode, input.getBytes(), key.getBytes(), iv.getBytes());
    }
    public static byte[] crypt(int cipherMode, byte[] input, byte[] key, byte[] iv) {

        // Only debug and test builds log, and they log lengths only.
        if (GRUtility.isBuildModeDebugTest()) {
            String modeStr = (cipherMode == 0) ? "encrypt":"decrypt";
            // 鍵とIVの中身はログに出さない
            Log.d("GRCipher.crypt", modeStr + ":key(" + key.length + ") iv(" + iv.length + ")");
        }

        Key skey = new SecretKeySpec(key, "AES");
        AlgorithmParameterSpec ivspec = new IvParameterSpec(iv);

        // For example, cipherMode 1 or 2 both select decryption.
        int aCipherMode = (cipherMode == 0) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;

        byte[] outputByte = new byte[1];
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(aCipherMode, skey, ivspec);
            outputByte = cipher.doFinal(input);
        } catch (Exception e){
            e.printStackTrace();
        }

        return outputByte;
    }
}
