/*
 * Declares one hook for ending a nested scroll that is in progress.
 */
package android.support.v4.view;

public interface NestedScrollingChild {
    public void stopNestedScroll();
}
