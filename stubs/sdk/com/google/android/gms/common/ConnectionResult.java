// Stand-in for Google sign-in (Play services), which no registry serves (sign-in: a plain stand-in).
package com.google.android.gms.common;

/**
 * Empty here; Google's result carries an error code and a resolution.
 */
public class ConnectionResult {
}
