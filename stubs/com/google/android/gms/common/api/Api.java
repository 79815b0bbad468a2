// Stand-in for Play services' Api token (not the real library): names a service a client asks for.
package com.google.android.gms.common.api;

public final class Api {
}
