/*
 * Declares an empty public class with no members.
 */
package cc.dalrara.app.utils;

public class Compass_Interface {
}
