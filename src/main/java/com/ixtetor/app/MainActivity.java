package com.ixtetor.app;

import a3.f_2;

/**
 * Adds only the constant STATE_DEFAULT, which is always 0, to its base class.
 */
public final class MainActivity extends f_2 {
    public static final int STATE_DEFAULT;

    static {
        STATE_DEFAULT = 0;
    }
}
