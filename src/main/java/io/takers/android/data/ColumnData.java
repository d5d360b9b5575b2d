package io.takers.android.data;

/**
 * Holds a request code with parallel permission and grant-result arrays. The arrays are stored as
 * passed, not copied, so later caller changes show through.
 */
public class ColumnData{
    public ColumnData(int requestCode, String[] permissions, int[] grantResults) {
        super();
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
    public int requestCode;
    public String[] permissions;
    public int [] grantResults;
}
