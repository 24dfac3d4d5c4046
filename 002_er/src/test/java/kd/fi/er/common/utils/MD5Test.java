package kd.fi.er.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The signature of the invoice cloud's requests (MD5.md5crypt): lower-case hex MD5 of the UTF-8 text. */
class MD5Test {

    @Test
    void signsTheUtf8TextAsLowerCaseHex() {
        // These are the well-known MD5 digests of "abc" and of the empty string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5crypt("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.md5crypt(""));
        // Comparing against commons-codec on non-ASCII text checks the UTF-8 encoding.
        assertEquals(org.apache.commons.codec.digest.DigestUtils.md5Hex("客户端id密钥1700000000"),
                MD5.md5crypt("客户端id密钥1700000000"));
        // A null input throws instead of producing a signature.
        assertThrows(RuntimeException.class, () -> MD5.md5crypt(null));
    }
}
