/*
 * Stand-in for Google's User Messaging Platform (consent service, not served): the parameters of
 * a consent info update; the code sets none.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
