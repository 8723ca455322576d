// Stand-in for the Android keystore (a device part Robolectric lacks): a software security provider
// named "AndroidKeyStore" with a KeyStore that holds RSA key pairs by alias and an RSA KeyPairGenerator
// that stores each generated pair under the alias of its KeyGenParameterSpec or KeyPairGeneratorSpec.
// The pairs are kept in memory for the life of the JVM process. Tests call install() before the app
// starts.
package standin.keystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreStandIn extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final int DEFAULT_KEY_SIZE = 2048;

    private static final Map<String, KeyPair> KEY_PAIRS = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Software stand-in for the Android keystore");
        putService(new Service(this, "KeyStore", NAME, StandInKeyStoreSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new StandInKeyStoreSpi();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", RsaKeyPairGeneratorSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new RsaKeyPairGeneratorSpi();
            }
        });
    }

    /**
     * Registers the provider once per JVM process; later calls do nothing. It goes to the end of the
     * provider list, like on a device, so plain lookups such as KeyPairGenerator.getInstance("RSA")
     * keep getting the JDK's own implementations.
     */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    private static final class StandInKeyStoreSpi extends KeyStoreSpi {

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEY_PAIRS.containsKey(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEY_PAIRS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = KEY_PAIRS.get(alias);
            return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[] {certificate};
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // This is always null here, while the Android keystore gives the date each entry was
            // created.
            return null;
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEY_PAIRS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEY_PAIRS.keySet());
        }

        @Override
        public int engineSize() {
            return KEY_PAIRS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEY_PAIRS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // Importing a key throws here, while the Android keystore accepts a key entry with its
            // certificate chain.
            throw new KeyStoreException("Not supported by the stand-in; use its KeyPairGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Not supported by the stand-in; use its KeyPairGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Not supported by the stand-in");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("Not supported by the stand-in");
        }
    }

    private static final class RsaKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

        private String mAlias;
        private int mKeySize = DEFAULT_KEY_SIZE;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("Needs a KeyGenParameterSpec or KeyPairGeneratorSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                // Only the alias and key size are read from the spec. Purposes, digests, paddings
                // and user-authentication rules, which the Android keystore enforces on each use
                // of the key, are ignored.
                mAlias = spec.getKeystoreAlias();
                if (spec.getKeySize() > 0) {
                    mKeySize = spec.getKeySize();
                }
            } else if (params instanceof KeyPairGeneratorSpec) {
                // The key size of a KeyPairGeneratorSpec is not read here, so the generator keeps
                // its current size. The Android keystore uses the spec's size when one is set.
                mAlias = ((KeyPairGeneratorSpec) params).getKeystoreAlias();
            } else {
                throw new InvalidAlgorithmParameterException("Needs a KeyGenParameterSpec or KeyPairGeneratorSpec");
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            if (mAlias == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                // Named explicitly: this provider's own "RSA" generator must not be picked again.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(mKeySize);
                KeyPair pair = generator.generateKeyPair();
                // The stored private key is an ordinary software key whose encoding can be read.
                // Android keystore private keys return null from getEncoded.
                KEY_PAIRS.put(mAlias, pair);
                return pair;
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
        }
    }

    /**
     * Only carries the public key, which is all the app reads from the keystore's certificate.
     */
    private static final class PublicKeyCertificate extends Certificate {

        private final PublicKey mPublicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            mPublicKey = publicKey;
        }

        @Override
        public PublicKey getPublicKey() {
            return mPublicKey;
        }

        @Override
        public byte[] getEncoded() throws CertificateEncodingException {
            // The Android keystore gives a real self-signed X.509 certificate whose encoding and
            // signature can both be checked.
            throw new CertificateEncodingException("The stand-in's certificate has no encoding");
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException("The stand-in's certificate cannot be verified");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException("The stand-in's certificate cannot be verified");
        }

        @Override
        public String toString() {
            return "Stand-in certificate for " + mPublicKey;
        }
    }
}
