/*
 * Accepts a file name only when the whole name matches the stored regular expression, as
 * String.matches requires, for File.list or listFiles.
 */
package com.zalbetro.cb.agenteligero.comunesagente.utils;

import java.io.File;
import java.io.FilenameFilter;

public class RegexFilter implements FilenameFilter {
    private final String expresionRegular;

    public RegexFilter(String expresionRegular) {
        this.expresionRegular = expresionRegular;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.matches(this.expresionRegular);
    }
}
