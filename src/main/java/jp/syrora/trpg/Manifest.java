/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package jp.syrora.trpg;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.syrora.trpg.permission.C2D_MESSAGE";
    }
}
