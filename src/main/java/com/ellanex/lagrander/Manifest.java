/*
 * Exposes one permission name string as a constant, reached statically through the nested
 * permission class.
 */
package com.ellanex.lagrander;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ellanex.lagrander.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
