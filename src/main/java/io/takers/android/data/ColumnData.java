package io.takers.android.data;

/**
 * Holds an index with parallel name and value arrays. The arrays are stored as passed, not copied,
 * so later caller changes show through.
 */
public class ColumnData{
    public ColumnData(int index, String[] names, int[] values) {
        super();
        this.index = index;
        this.names = names;
        this.values = values;
    }
    public int index;
    public String[] names;
    public int [] values;
}
