/*
 * Stand-in for the Play Store's in-app review service: the token that lets one review flow start.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
