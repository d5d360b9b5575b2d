package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: the result type of a completed share.
 */
public interface Sharer {

    final class Result {
    }
}
