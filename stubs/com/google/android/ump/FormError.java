/*
 * Stand-in for Google's User Messaging Platform (consent service, not served): the error that a
 * consent form or info update hands to its listener.
 */
package com.google.android.ump;

public class FormError {
}
