package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError: present on a failed Graph request.
 */
public final class FacebookRequestError {
}
