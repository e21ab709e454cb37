/*
 * Holds its own simple class name in a package-private field.
 */
package com.torbelio.subtitle;

public class TagHolder {
    final String tag = TagHolder.class.getSimpleName();
}
