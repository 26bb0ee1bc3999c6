/*
 * Declares an empty utility class with no fields or methods.
 */
package com.bralaro.sdks.imagepicker.util;

public class GlideHelper {
}
