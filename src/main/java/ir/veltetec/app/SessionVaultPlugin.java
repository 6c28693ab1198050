/*
 * Keeps one session token encrypted with AES-GCM under an Android Keystore key, storing the Base64
 * ciphertext and IV in the private preferences file session_vault. write encrypts the token and
 * saves both values in one commit, read decrypts them back, and clear erases the file. All three
 * methods are synchronized on the plugin instance, so calls on one instance do not interleave.
 */
package ir.veltetec.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "SessionVault")
public class SessionVaultPlugin extends Plugin {
    private static final String ALIAS = "veltetec.session.v1";

    @PluginMethod public synchronized void read(PluginCall call) {
        try {
            // When no ciphertext is stored, read resolves an empty object with no token key
            // instead of rejecting.
            String ciphertext = preferences().getString("ciphertext", null);
            JSObject response = new JSObject();
            if (ciphertext != null) {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                byte[] iv = Base64.decode(preferences().getString("iv", ""), Base64.NO_WRAP);
                // The 128-bit GCM tag is verified in doFinal, so an altered ciphertext, a
                // mismatched IV or a replaced key throws, and the call is rejected with
                // SESSION_READ_FAILED.
                cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, iv));
                response.put("token", new String(cipher.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP)), StandardCharsets.UTF_8));
            }
            call.resolve(response);
        } catch (Exception e) {
            call.reject("Secure session unavailable", "SESSION_READ_FAILED");
        }
    }

    @PluginMethod public synchronized void write(PluginCall call) {
        String token = call.getString("token");
        // Null and empty tokens are rejected without an error code.
        if (token == null || token.isEmpty()) { call.reject("Token required"); return; }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the Keystore cipher generates a fresh one, which is read back
            // with getIV and saved beside the ciphertext. The ciphertext is computed before the
            // commit, and a false commit is turned into an exception so the call is rejected.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            if (!preferences().edit()
                .putString("iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP))
                .putString("ciphertext", Base64.encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP))
                .commit()) throw new IllegalStateException("Commit failed");
            call.resolve();
        } catch (Exception e) {
            call.reject("Secure session unavailable", "SESSION_WRITE_FAILED");
        }
    }

    @PluginMethod public synchronized void clear(PluginCall call) {
        // Removes every entry in the preferences file. The Keystore key itself is kept and reused
        // by the next write.
        if (preferences().edit().clear().commit()) call.resolve();
        else call.reject("Secure session clear failed", "SESSION_CLEAR_FAILED");
    }

    private SharedPreferences preferences() { return getContext().getSharedPreferences("session_vault", Context.MODE_PRIVATE); }

    private SecretKey key() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
        NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // load(null) must run before the Keystore can be queried. An existing alias is returned as
        // is; otherwise a 256-bit AES key limited to GCM without padding is created under it.
        store.load(null);
        if (store.containsAlias(ALIAS)) return (SecretKey) store.getKey(ALIAS, null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256).build());
        return generator.generateKey();
    }
}
