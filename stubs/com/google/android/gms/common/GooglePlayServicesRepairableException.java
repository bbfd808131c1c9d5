package com.google.android.gms.common;

/**
 * Stand-in for the exception thrown where Google Play services need repair.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
