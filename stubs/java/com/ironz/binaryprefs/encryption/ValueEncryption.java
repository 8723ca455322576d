// Stand-in for binaryprefs' ValueEncryption (library not served by any registry): turns a stored
// value's bytes into their encrypted form and back.
package com.ironz.binaryprefs.encryption;

public interface ValueEncryption {

    byte[] encrypt(byte[] value);

    byte[] decrypt(byte[] value);
}
