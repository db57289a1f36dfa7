/*
 * Adds no methods and only marks a type as a NestedScrollingChild.
 */
package TeldeRia.support.v4.view;

public interface NestedScrollingChild2 extends NestedScrollingChild {
}
