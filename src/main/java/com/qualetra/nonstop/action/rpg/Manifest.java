/*
 * Holds the app's custom permission name as a string constant that code can refer to instead of
 * repeating the literal.
 */
package com.qualetra.nonstop.action.rpg;

public final class Manifest {

    /**
     * Permissions needed by the app.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.qualetra.nonstop.action.rpg.dev.permission.C2D_MESSAGE";
    }
}
