/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.bralaro.sdks.game.common;

public class MomentUtil {
}
