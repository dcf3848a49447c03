/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves: names an
 * API that a GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

public final class Api {
}
