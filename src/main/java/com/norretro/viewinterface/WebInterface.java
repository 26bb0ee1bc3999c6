package com.norretro.viewinterface;

/**
 * Marks an object whose methods a web page calls through a JavaScript bridge.
 */
public interface WebInterface {
}
