package ir.veltetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionVaultTest extends BridgeTest {
    private SharedPreferences vault() {
        return app.get().getSharedPreferences("session_vault", Context.MODE_PRIVATE);
    }

    private String read() throws Exception {
        return call("SessionVault", "read", "{}").getJSONObject("data").toString();
    }

    @Test
    public void writeThenRead() throws Exception {
        assertEquals("{}", read());
        assertTrue(call("SessionVault", "write", "{\"token\":\"abc\"}").getBoolean("success"));
        assertTrue(vault().contains("iv"));
        assertTrue(vault().contains("ciphertext"));
        assertFalse(vault().getAll().containsValue("abc"));
        assertEquals("{\"token\":\"abc\"}", read());
        call("SessionVault", "write", "{\"token\":\"xyz\"}");
        assertEquals("{\"token\":\"xyz\"}", read());
    }

    @Test
    public void clear() throws Exception {
        call("SessionVault", "write", "{\"token\":\"abc\"}");
        assertTrue(call("SessionVault", "clear", "{}").getBoolean("success"));
        assertTrue(vault().getAll().isEmpty());
        assertEquals("{}", read());
    }

    @Test
    public void emptyTokenAndAlteredCiphertextAreRefused() throws Exception {
        assertEquals("Token required", call("SessionVault", "write", "{\"token\":\"\"}").getJSONObject("error").getString("message"));
        assertTrue(vault().getAll().isEmpty());

        call("SessionVault", "write", "{\"token\":\"abc\"}");
        String ciphertext = vault().getString("ciphertext", "");
        vault().edit().putString("ciphertext", (ciphertext.charAt(0) == 'A' ? "B" : "A") + ciphertext.substring(1)).commit();
        assertEquals("SESSION_READ_FAILED", errorCode(call("SessionVault", "read", "{}")));
    }
}
