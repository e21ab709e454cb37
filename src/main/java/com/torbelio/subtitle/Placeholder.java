/*
 * Empty class with no members, holding no state or behavior.
 */
package com.torbelio.subtitle;

public class Placeholder {
}
