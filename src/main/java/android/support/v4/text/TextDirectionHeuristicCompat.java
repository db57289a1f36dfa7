/*
 * Decides whether count characters of text, from start, read right to left.
 */
package android.support.v4.text;

public interface TextDirectionHeuristicCompat {
    boolean isRtl(CharSequence charSequence, int start, int count);
}
