package com.google.android.gms.common;

/**
 * Stand-in for the exception thrown where Google Play services are missing.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
