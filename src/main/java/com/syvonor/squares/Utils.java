/*
 * Declares an empty Utils class that has no fields or methods.
 */
package com.syvonor.squares;

public class Utils {
}
