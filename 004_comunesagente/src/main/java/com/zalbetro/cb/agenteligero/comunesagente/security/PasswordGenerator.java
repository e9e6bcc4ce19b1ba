package com.zalbetro.cb.agenteligero.comunesagente.security;

import org.bouncycastle.openssl.PasswordFinder;

/**
 * Entrega a PEMReader la contraseña con la que se descifra la llave privada.
 */
public class PasswordGenerator implements PasswordFinder {

    private final char[] password;

    public PasswordGenerator(char[] password) {
        this.password = password;
    }

    @Override
    public char[] getPassword() {
        return password;
    }
}
