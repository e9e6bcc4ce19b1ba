package com.zalbetro.cb.agenteligero.comunesagente.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static helpers that hash a stream, a file or a byte array with any MessageDigest algorithm name.
 * The class cannot be instantiated.
 */
public class CheckSumUtils {
    
    //Private constructor to avoid instance
    private CheckSumUtils() {}
    
    /**
     * Default algorithm name for callers. The methods themselves always take the algorithm as a
     * parameter.
     */
    public static final String ALGORITHM_HASH = "SHA-512";
    
    private static final int BLOCK_SIZE = 1024;
    
    /**
     * Creating the checksum from a InputStream with the algorithm especified
     * @param is Object InputStream that will be use for create the checksum 
     * @param checkSumAlgorithm String algorithm to use for the checksum, example: "SHA-512";
     * @return byte[] checksum created
     * @throws IOException
     * @throws NoSuchAlgorithmException 
     */
    public static byte[] createCheckSumWithIS(InputStream is, String checkSumAlgorithm) throws IOException, NoSuchAlgorithmException {
        
        // An unknown algorithm name fails here with NoSuchAlgorithmException, before any byte of
        // the stream is consumed.
        MessageDigest complete = MessageDigest.getInstance(checkSumAlgorithm);
        
        byte[] buffer = new byte[BLOCK_SIZE];
        int numRead = 0;
    
        // read returns -1 only at end of stream, and a 0-byte read adds nothing to the digest. The
        // stream is not closed here, so the caller keeps ownership of it.
        while ((numRead = is.read(buffer)) >= 0) {
            complete.update(buffer, 0, numRead);
        }
        
        return complete.digest();
    }

    /**
     * Creating the checksum from a File with the algorithm especified
     * @param file Object File that will be use for create the checksum 
     * @param checkSumAlgorithm String algorithm to use for the checksum, example: "SHA-512";
     * @return byte[] checksum created
     * @throws IOException
     * @throws NoSuchAlgorithmException 
     */
    public static byte[] createChecksumWithFile(final File file, final String checkSumAlgorithm) throws NoSuchAlgorithmException, IOException {
        final MessageDigest complete = MessageDigest.getInstance(checkSumAlgorithm);
        
        InputStream fis = null;
        try {
            fis =  new FileInputStream(file);
            
            final byte[] buffer = new byte[BLOCK_SIZE];
            int numRead;

            while ((numRead = fis.read(buffer)) >= 0) {
                complete.update(buffer, 0, numRead);
            }
        } finally {
            // Runs even when reading throws, so the file handle is always released. Close errors
            // are logged, not thrown.
            FileUtils.cerrarRecurso(fis, "ChecksumUtils/createChecksum");
        }
            
        return complete.digest();
    }
    
    /**
     * Creating the checksum from a Byte array with the algorithm especified
     * @param contenido Byte[] that will be use for create the checksum 
     * @param checkSumAlgorithm String algorithm to use for the checksum, example: "SHA-512";
     * @return byte[] checksum created
     * @throws NoSuchAlgorithmException 
     */
    public static byte[] createChecksumWithBytes(final byte[] contenido, final String checkSumAlgorithm) throws NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance(checkSumAlgorithm);
        // An empty array still yields a full-length digest, for example 64 bytes for SHA-512.
        return digest.digest(contenido);
    }
}
