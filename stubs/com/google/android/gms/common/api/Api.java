// Stand-in for Google Play services' Api: a token naming one API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api
{
}
