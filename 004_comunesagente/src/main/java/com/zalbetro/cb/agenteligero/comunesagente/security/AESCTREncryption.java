/*
 * Hybrid encryption of a byte array. encrypt makes a fresh 256-bit AES key, wraps it with RSA
 * under the given private key, and writes one framed array: a 4-byte length, the wrapped key, a
 * 16-byte random IV, then the AES ciphertext. decrypt reads these fields back in the same order
 * and unwraps the AES key with the matching public key. The two methods share only this layout, so
 * a change to the field order on one side must be made on the other.
 */
package com.zalbetro.cb.agenteligero.comunesagente.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AESCTREncryption {
    /**
     * Both methods use this one transformation, so the ciphertext and its decryption match.
     */
    private static final String INSTANCEAES = "AES/CTR/PKCS5Padding";
    private static final String INSTANCERSA = "RSA/ECB/PKCS1Padding";

    public AESCTREncryption() {
        // Registers Bouncy Castle on every construction; Security.addProvider does nothing when a
        // provider with the same name is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    public byte[] encrypt(PrivateKey privateKey, byte[] content) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);
        Cipher rsaCipher = Cipher.getInstance(INSTANCERSA); //Cifrado con clave asimétrica
        // The AES key is wrapped with the private key, so decrypt needs the matching public key to
        // recover it.
        rsaCipher.init(Cipher.ENCRYPT_MODE, privateKey);
        KeyGenerator aesKeyGenerator = KeyGenerator.getInstance("AES"); //Cifrado con clave simétrica
        // 32 key bytes go through RSA with PKCS1 padding; a 2048-bit RSA key, for example, turns
        // them into a 256-byte wrapped key.
        aesKeyGenerator.init(256);
        Key aesKey = aesKeyGenerator.generateKey();
        byte[] encodedKeyBytes = rsaCipher.doFinal(aesKey.getEncoded());
        // writeInt emits 4 big-endian bytes, which decrypt reads back with readInt to size its
        // buffer.
        output.writeInt(encodedKeyBytes.length);
        output.write(encodedKeyBytes);
        SecureRandom random = new SecureRandom();
        // 16 bytes matches the AES block size, the IV length that CTR mode requires.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        // The IV is written in the clear right after the wrapped key, the position where decrypt
        // looks for it.
        output.write(iv);
        IvParameterSpec spec = new IvParameterSpec(iv);
        Cipher symmetricCipher = Cipher.getInstance(INSTANCEAES);
        symmetricCipher.init(Cipher.ENCRYPT_MODE, aesKey, spec);
        CipherOutputStream cos = new CipherOutputStream(output, symmetricCipher);
        cos.write(content);
        // Closing finishes the cipher and flushes its last bytes into baos, so the array returned
        // below holds the full ciphertext.
        cos.close();
        return baos.toByteArray();
    }

    public byte[] decrypt(PublicKey publicKey, byte[] content) throws InvalidKeyException, BadPaddingException, IOException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
         DataInputStream dis = new DataInputStream(new ByteArrayInputStream(content));
         // For example, leading bytes 00 00 01 00 give a 256-byte buffer; readFully throws
         // EOFException if fewer bytes remain.
         byte[] encryptedBytes = new byte[dis.readInt()];
         dis.readFully(encryptedBytes);
         Cipher rsaCipher = Cipher.getInstance(INSTANCERSA);
         rsaCipher.init(Cipher.DECRYPT_MODE, publicKey);
         byte[] aesKeyBytes = rsaCipher.doFinal(encryptedBytes);
         SecretKey aesKey = new SecretKeySpec(aesKeyBytes, "AES");
         byte[] iv = new byte[16];
         dis.read(iv);
         IvParameterSpec spec = new IvParameterSpec(iv);
         Cipher cipher = Cipher.getInstance(INSTANCEAES);
         cipher.init(Cipher.DECRYPT_MODE, aesKey, spec);
         // The stream continues from dis's current position, so it sees only the ciphertext that
         // follows the header.
         CipherInputStream cis = new CipherInputStream(dis, cipher);
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         int theByte = 0;
         // Copies one decrypted byte at a time until the stream reports end with -1.
         while((theByte = cis.read()) != -1) {
            baos.write(theByte);
         } 

         cis.close();
         dis.close();
         byte[] contenidoDescifrado = baos.toByteArray();
         baos.close();
         return contenidoDescifrado;
    } 
}
