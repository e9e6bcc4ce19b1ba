/*
 * Lets only one process run per lock file by taking a lock on <name>.tmp. If the lock is refused,
 * already held in this JVM or an I/O error occurs, it closes the channel and throws
 * MoreThanOneAppException. On success the channel and lock stay in the fields until JVM shutdown,
 * when a hook releases them and deletes the file.
 */
package com.zalbetro.cb.agenteligero.agente.adapters;

import com.zalbetro.cb.agenteligero.agente.exceptions.MoreThanOneAppException;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AppInstanceValidator;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.springframework.stereotype.Component;

@Component
public class JustOneLockAppInstanceValidator implements AppInstanceValidator{
	
	private String appName;
    private File file;
    private FileChannel channel;
    private FileLock lock;

	@Override
	public void ensureOnlyOneAppRunning(String nombreApp) {
		appName = nombreApp;
		try {            
            // Opening in "rw" mode creates the file when it is absent.
            file = new File(appName + ".tmp");            
            channel = new RandomAccessFile(file, "rw").getChannel();
            lockFile();
            // tryLock returns null when another process already holds the lock.
            if (lock == null) {
                closeLock();
                throw new MoreThanOneAppException();
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                closeLock();
                deleteFile();
            }));
        } catch (IOException e) {
            closeLock();
            throw new MoreThanOneAppException();
        }
	}
	
	private void lockFile() throws IOException {
        try {
            this.lock = channel.tryLock();
        } catch (OverlappingFileLockException e) {
            closeLock();
            throw new MoreThanOneAppException();
        }
    }

    /**
     * Each step has its own try, so the channel is still closed when the lock is null or its
     * release fails. Errors are only printed to stderr.
     */
    private void closeLock() {
        try {
            lock.release();
        } catch (NullPointerException e) {
        	System.err.println(e.getMessage());
        } catch (IOException e) {
        	System.err.println(e.getMessage());
        }
        try {
            channel.close();
        } catch (NullPointerException e) {
        	System.err.println(e.getMessage());
        } catch (IOException e) {
        	System.err.println(e.getMessage());
        }
    }

    private void deleteFile() {
        file.delete();
    }

}
