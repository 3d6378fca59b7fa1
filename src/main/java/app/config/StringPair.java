/*
 * Mutable holder for two strings, both null until set.
 */
package app.config;

public class StringPair {
    public String first;
    public String second;
}
