/*
 * Contract for cursor paging: chainable setters for before and after cursors and a limit, plus the
 * query parameter names and a default page length.
 */
package io.takers.android.connectivity.interfaces;

public interface CursorPagingInterface {

    int DEFAULT_PAGE_LEN = 20;

    static String BEFORE_PARAM = "before";
    static String AFTER_PARAM = "after";
    static String LIMIT_PARAM = "limit";

    public CursorPagingInterface setBefore(String before);

    public CursorPagingInterface setAfter(String after);

    public CursorPagingInterface setLimit(int number);
}
