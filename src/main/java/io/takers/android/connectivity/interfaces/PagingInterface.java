/*
 * Contract for offset paging: chainable offset and limit setters, plus their query parameter names
 * and two size constants.
 */
package io.takers.android.connectivity.interfaces;

public interface PagingInterface {

    static String PARAM_LIMIT = "limit";
    static String PARAM_OFFSET = "offset";

    static int DEFAULT_PAGE_LEN = 20;
    static int ALL = 1000;

    public PagingInterface setOffset(int offset);
    public PagingInterface setLimit(int number);
}
