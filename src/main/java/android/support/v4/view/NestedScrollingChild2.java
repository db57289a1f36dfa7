/*
 * Adds no methods and only marks a type as a NestedScrollingChild.
 */
package android.support.v4.view;

public interface NestedScrollingChild2 extends NestedScrollingChild {
}
