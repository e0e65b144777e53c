/*
 * Tests RSAUtils round trips in both directions (public-encrypt/private-decrypt and the reverse)
 * on text longer than one block. Every call to generateKeyPair also replaces the key pair RSAUtils
 * holds, and null key arguments fall back to that held pair. Output is hex text, 256 characters
 * for each input block of up to 117 bytes. Further tests cover provider order, a wrong key, X.509
 * key parsing, and the split and hex helpers.
 */
package com.renvirex.app.utils.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.security.KeyPair;
import java.security.Provider;
import java.security.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {

    /**
     * 多于一个 117 字节块的文本，多字节字符跨越块边界
     */
    private static String longText() {
        // getBytes() uses the platform default charset, so the byte count and block split depend
        // on it.
        StringBuilder text = new StringBuilder("订单#42: pay 100元 to 张三 before Friday; ");
        // Twelve repeats push the byte length well past 117, so several blocks are needed and some
        // multibyte characters fall across a block edge.
        for (int i = 0; i < 12; i++) {
            text.append("重复的段落 with ASCII mixed in. ");
        }
        return text.toString();
    }

    @Test
    public void nullKeysUseTheHeldKeyPair() {
        String text = longText();
        KeyPair keyPair = RSAUtils.generateKeyPair();
        assertEquals(keyPair.getPublic(), RSAUtils.getPublicKey());
        assertEquals(keyPair.getPrivate(), RSAUtils.getPrivateKey());
        // Passing null for the key must pick the held pair, and the text must survive even though
        // its characters were split across blocks.
        assertEquals(text, RSAUtils.decryptByPrivate(RSAUtils.encryptByPublic(text.getBytes(), null), null));
        assertEquals(text, RSAUtils.decryptByPublic(RSAUtils.encryptByPrivate(text.getBytes(), null), null));

        // A later generation replaces the held pair, so the getters follow the newest key pair.
        KeyPair newKeyPair = RSAUtils.generateKeyPair();
        assertEquals(newKeyPair.getPublic(), RSAUtils.getPublicKey());
        assertEquals(newKeyPair.getPrivate(), RSAUtils.getPrivateKey());
    }

    @Test
    public void publicEncryptionRoundTrip() {
        byte[] bytes = longText().getBytes();
        KeyPair keyPair = RSAUtils.generateKeyPair();
        String hex = RSAUtils.encryptByPublic(bytes, keyPair.getPublic());
        // The expected length is a ceiling division, counting one 256-character block per started
        // 117 bytes: for 500 bytes, (500 + 116) / 117 = 5 blocks, giving 1280 hex characters.
        assertEquals(256 * ((bytes.length + 116) / 117), hex.length());
        assertEquals(longText(), RSAUtils.decryptByPrivate(hex, keyPair.getPrivate()));
    }

    @Test
    public void privateEncryptionRoundTrip() {
        byte[] bytes = longText().getBytes();
        KeyPair keyPair = RSAUtils.generateKeyPair();
        String hex = RSAUtils.encryptByPrivate(bytes, keyPair.getPrivate());
        assertEquals(256 * ((bytes.length + 116) / 117), hex.length());
        assertEquals(longText(), RSAUtils.decryptByPublic(hex, keyPair.getPublic()));
    }

    /**
     * 与 Android 一样，首选的 provider 把不带填充方式的 "RSA" 当作无填充
     */
    @Test
    public void roundTripsWhereBareRsaIsUnpadded() {
        // This moves the BC provider to position 1 so that a bare "RSA" cipher request is served
        // by it first.
        Provider bouncyCastle = Security.getProvider("BC");
        Security.removeProvider("BC");
        Security.insertProviderAt(bouncyCastle, 1);
        try {
            KeyPair keyPair = RSAUtils.generateKeyPair();
            String hex = RSAUtils.encryptByPublic(longText().getBytes(), keyPair.getPublic());
            assertEquals(longText(), RSAUtils.decryptByPrivate(hex, keyPair.getPrivate()));
            hex = RSAUtils.encryptByPrivate(longText().getBytes(), keyPair.getPrivate());
            assertEquals(longText(), RSAUtils.decryptByPublic(hex, keyPair.getPublic()));
        } finally {
            // The finally block re-adds BC at the end of the provider list, so later tests do not
            // get it as the preferred provider even if an assertion fails.
            Security.removeProvider("BC");
            Security.addProvider(bouncyCastle);
        }
    }

    @Test
    public void wrongPrivateKeyGivesNoText() {
        KeyPair keyPair = RSAUtils.generateKeyPair();
        String hex = RSAUtils.encryptByPublic(longText().getBytes(), keyPair.getPublic());
        KeyPair otherKeyPair = RSAUtils.generateKeyPair();
        // The decrypt call must return rather than throw here, and whatever it returns must differ
        // from the plain text.
        assertNotEquals(longText(), RSAUtils.decryptByPrivate(hex, otherKeyPair.getPrivate()));
    }

    @Test
    public void publicKeyFromX509() {
        KeyPair keyPair = RSAUtils.generateKeyPair();
        String base64 = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.DEFAULT);
        assertEquals(keyPair.getPublic(), RSAUtils.getPublicKeyFromX509(base64));
        // A Base64 string that is not a valid key encoding must yield null instead of an
        // exception.
        assertNull(RSAUtils.getPublicKeyFromX509("bm8ga2V5"));
    }

    @Test
    public void helpers() {
        byte[] buffer = new byte[300];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) i;
        }
        // With 300 bytes split by 117, the blocks are 117, 117 and 66 bytes, and the last one
        // starts at index 234.
        byte[][] blocks = RSAUtils.splitBytes(buffer, 117);
        assertEquals(3, blocks.length);
        assertEquals(117, blocks[1].length);
        assertEquals(66, blocks[2].length);
        assertEquals((byte) 234, blocks[2][0]);

        // Each byte becomes two lowercase hex digits, so 0, 10 and -1 give "00", "0a" and "ff".
        assertEquals("000aff", RSAUtils.bytesToHexString(new byte[]{0, 10, -1}));
        // Parsing accepts mixed case, and "a5" becomes the signed byte -91.
        assertArrayEquals(new byte[]{0, 10, -1, -91}, RSAUtils.hexStringToBytes("000aFFa5"));
    }
}
