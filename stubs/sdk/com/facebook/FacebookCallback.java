// Stand-in for the Facebook SDK, which no registry serves (sign-in: a plain stand-in).
package com.facebook;

/**
 * Lacks onError, which Facebook's callback also declares for failed logins.
 */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();
}
