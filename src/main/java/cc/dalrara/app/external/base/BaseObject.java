/*
 * Empty base class with no fields or methods.
 */
package cc.dalrara.app.external.base;

public class BaseObject {
}
