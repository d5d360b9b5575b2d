/*
 * Gson adapter that writes a Boolean as JSON true, false or null, and reads one leniently from a
 * JSON boolean, number or string.
 */
package io.takers.android.connectivity.GsonBuilderAdapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GsonBooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Boolean read(JsonReader reader) throws IOException {
        JsonToken peek = reader.peek();

        switch (peek) {
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            case NUMBER:
                // Any nonzero integer reads as true, so 2 gives true and 0 gives false; nextInt
                // throws if the number is not an int, such as 1.5.
                return 0 != reader.nextInt();
            case STRING:
                // Only the string "1" reads as true; "true", "yes" and "0" all read as false.
                return reader.nextString().equalsIgnoreCase("1");
            default:
                throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }
}
