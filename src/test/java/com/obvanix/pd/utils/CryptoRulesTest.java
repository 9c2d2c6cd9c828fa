package com.obvanix.pd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CryptoRulesTest {

    @Test
    public void desEncryptsToHexAndDecryptsBack() throws Exception {
        DesUtil des = new DesUtil("pd-key");
        String secret = des.encrypt("userid=42&token=abc");
        assertNotEquals("userid=42&token=abc", secret);
        assertEquals(0, secret.length() % 16);
        assertEquals("userid=42&token=abc", des.decrypt(secret));
    }

    @Test
    public void md5GivesTheKnownDigestAndItsMiddleSixteen() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptionUtils.getMd5Digest("abc"));
        assertEquals("3cd24fb0d6963f7d", EncryptionUtils.encrypt16("abc"));
    }
}
