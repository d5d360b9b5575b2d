/*
 * Tells Gson to skip every field annotated with FieldMarker, and never skips a class as a whole.
 */
package io.takers.android.connectivity.GsonBuilderAdapters;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import io.takers.android.annotations.FieldMarker;

public class AnnotationExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return (f.getAnnotation(FieldMarker.class) != null);
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
