package com.zalbetro.cb.agenteligero.comunesagente.utils;

import java.io.File;
import java.io.FilenameFilter;

public class RegexFilter implements FilenameFilter {
    private final String initialString;

    public RegexFilter(String initialString) {
        this.initialString = initialString;
    }

    @Override
    public boolean accept(File dir, String name) {
        // matches requires the whole file name to fit the pattern, not just its beginning.
        return name.matches(this.initialString);
    }
}
