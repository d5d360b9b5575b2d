/*
 * Base for reply entities. Gson fills subclass fields, and each subclass supplies
 * setDefaultValues. parse stores the raw reply in jsonString and always returns true. onResume and
 * postDeserialise are hooks that return the same instance. Any reply may carry an optional
 * popMessage.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities.base;

import com.squareup.picasso.Target;

import io.takers.android.annotations.FieldMarker;
import io.takers.android.parseJsonEntities.requestReplyEntities.PopMessageEntity;

import java.io.Serializable;

public abstract class JsonEntity implements Serializable{

    protected String jsonString;
    public PopMessageEntity  popMessage;
    @FieldMarker
    public transient Target target;


    public abstract JsonEntity setDefaultValues();

    public boolean parse(String result) {
        jsonString = result;
        return true;
    }

    public JsonEntity onResume() {
        return this;
    }

    public JsonEntity postDeserialise(String jsonString) {
        return this;
    }

}
