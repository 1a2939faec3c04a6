package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services API token (such as Games.API), which no registry here serves.
 */
public final class Api {
}
