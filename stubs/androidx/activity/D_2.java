/*
 * Stand-in for androidx's type of BackCallback.callback; nothing in the project calls into it.
 */
package androidx.activity;

public interface D_2 {
}
