/*
 * Empty class with no members or behaviour.
 */
package e.g.u.lessonstatus.context;

public class Placeholder {
}
