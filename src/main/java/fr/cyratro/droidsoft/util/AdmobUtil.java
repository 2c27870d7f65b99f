/*
 * Declares a class with no fields, methods or constructors of its own.
 */
package fr.cyratro.droidsoft.util;

public class AdmobUtil {
}
