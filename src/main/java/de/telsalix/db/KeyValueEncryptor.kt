/*
 * Keeps one RSA key pair in the Android keystore under a fixed alias and uses it to encrypt and
 * decrypt values, either as Base64 strings or as raw byte arrays for the binary preferences
 * library's ValueEncryption hook. The constructor makes sure the pair exists. Each later call
 * reopens the keystore, looks the pair up again and runs a single RSA/ECB/PKCS1 cipher pass: the
 * public key to encrypt, the private key to decrypt.
 */
package de.telsalix.db

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.ironz.binaryprefs.encryption.ValueEncryption
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Calendar
import java.util.Random
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

class KeyValueEncryptor(private val context: Context) : ValueEncryption {

    /**
     * Runs before any method, so the keyPair getter can assume the alias exists; loading with null
     * is how the Android keystore is opened.
     */
    init {
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
        keyStore.load(null)
        // A pair is generated only when the alias is missing, so the same pair is reused across
        // instances and app starts, and older ciphertext stays decryptable.
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            createNewKeyPair()
        }
    }

    /**
     * Encrypt string with RSA.
     * Encryption result is Base64 representation of encryption result.
     *
     * @param text string to encrypt
     * @return Base64 of encryption result (which is bytes)
     */
    fun encrypt(text: String): String {
        val pair = keyPair
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, pair.public)
        // NO_WRAP keeps the Base64 text free of line breaks; decrypt decodes with the same flag.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * Decrypt bytes with RSA.
     * Input bytes MUST be result of Base64 encoding.
     *
     * @param encryptedStr Base64 value to decrypt
     * @return Decryption result
     */
    fun decrypt(encryptedStr: String): String {
        val pair = keyPair
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, pair.private)
        // The whole input goes through one doFinal, so it must be a single RSA block made with
        // this pair's public key; anything else makes decode or doFinal throw.
        val bytes = cipher.doFinal(Base64.decode(encryptedStr, Base64.NO_WRAP))
        return String(bytes)
    }

    /**
     * Byte form used by the preferences library: the same cipher pass as the string version, but
     * with no Base64 step.
     */
    override fun encrypt(data: ByteArray): ByteArray {
        val pair = keyPair
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, pair.public)
        return cipher.doFinal(data)
    }

    override fun decrypt(data: ByteArray): ByteArray {
        val pair = keyPair
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, pair.private)
        return cipher.doFinal(data)
    }

    /**
     * Recomputed on every access. If the alias were missing, KeyStore.getCertificate would return
     * null and this getter would throw, which the init block prevents.
     */
    private val keyPair: KeyPair
        get() {
            val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
            keyStore.load(null)
            val publicKey = keyStore.getCertificate(KEY_ALIAS).publicKey
            val privateKey = keyStore.getKey(KEY_ALIAS, null) as PrivateKey
            return KeyPair(publicKey, privateKey)
        }

    private fun createNewKeyPair() {
        val keyPairGenerator =
            KeyPairGenerator.getInstance(ALGORITHM, ANDROID_KEY_STORE)
        // Below API 23 the keystore takes a KeyPairGeneratorSpec with a self-signed certificate
        // subject, serial and validity window; from API 23 on, KeyGenParameterSpec declares
        // purposes and modes instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val start = Calendar.getInstance()
            val startDate = start.time
            // The Calendar is changed in place, so startDate has to be read before the 100-year
            // add that produces endDate.
            start.add(Calendar.YEAR, 100)
            val endDate = start.time
            val spec = KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEY_ALIAS)
                .setSubject(X500Principal("CN=Telsalix"))
                .setSerialNumber(BigInteger(24, Random()))
                .setStartDate(startDate)
                .setEndDate(endDate)
                .build()
            keyPairGenerator.initialize(spec)
        } else {
            // The block mode and padding given here must match TRANSFORMATION, or cipher init with
            // these keys is rejected.
            keyPairGenerator.initialize(
                KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build()
            )
        }
        // Generating the pair stores it in the keystore under the alias; the returned pair itself
        // is not needed.
        keyPairGenerator.generateKeyPair()
    }

    companion object {
        private const val ALGORITHM = "RSA"
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "Telsalix"
        private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    }

}
