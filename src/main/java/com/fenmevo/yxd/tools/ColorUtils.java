/*
 * Declares an empty class with no fields or methods.
 */
package com.fenmevo.yxd.tools;

public class ColorUtils {
}
