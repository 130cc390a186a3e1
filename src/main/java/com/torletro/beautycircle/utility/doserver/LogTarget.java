/*
 * Receives tagged log messages at verbose, info and error levels.
 */
package com.torletro.beautycircle.utility.doserver;

public interface LogTarget {

    void verbose(String tag, String message);

    void info(String tag, String message);

    void error(String tag, String message);
}
