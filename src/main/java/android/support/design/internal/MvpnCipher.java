package android.support.design.internal;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts .mvpn config files: a 16-byte IV, then AES/CBC/PKCS5Padding ciphertext whose 256-bit
 * key is the SHA-256 of the password's UTF-8 bytes.
 */
public class MvpnCipher {

    /** Writes the decrypted file to out; a wrong password ends in an exception. */
    public static void decrypt(String password, InputStream in, OutputStream out) throws Exception {
        try {
            byte[] iv = new byte[16];
            // Fewer than 16 bytes ends here in an EOFException, before any key is derived.
            new DataInputStream(in).readFully(iv);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                byte[] plain = cipher.update(buffer, 0, n);
                // update returns null while it has no output yet, as when a read completes no
                // block it can release.
                if (plain != null) {
                    out.write(plain);
                }
            }
            // Padding is checked here, so a wrong password usually fails now, after earlier blocks
            // were already written to out.
            out.write(cipher.doFinal());
        } finally {
            in.close();
            out.close();
        }
    }
}
