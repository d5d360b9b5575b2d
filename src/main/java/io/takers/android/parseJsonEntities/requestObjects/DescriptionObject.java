/*
 * Serialisable pair of a description text and its last update time.
 */
package io.takers.android.parseJsonEntities.requestObjects;

import java.io.Serializable;
import java.util.Date;

public class DescriptionObject implements Serializable {
    public String description;
    public Date updatedAt;
}
