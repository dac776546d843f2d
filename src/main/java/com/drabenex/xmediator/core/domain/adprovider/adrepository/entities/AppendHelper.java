/*
 * Appends an int and a separator character to the caller's builder, then returns the builder's
 * whole text.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities;

public final class AppendHelper {
    public static String appendWithSeparator(StringBuilder sb, int value, char separator) {
        sb.append(value);
        sb.append(separator);
        return sb.toString();
    }
}
