package io.takers.android.connectivity.GsonBuilderAdapters;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tries each pattern in order and returns the first that parses, using the default time zone and,
 * but for the English month names, the default locale. A date-only value falls through to
 * yyyy-MM-dd and gives local midnight. Each format is created per call because SimpleDateFormat is
 * not thread-safe. When all fail, it logs and returns null.
 */
public class GsonDateTypeAdapter implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
        String json = jsonElement.getAsString();

        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json);
        } catch (Exception ignored) {
        }
        try {
            return new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH).parse(json); // Aug 17, 2015 17:20:12
        } catch (Exception ignored) {
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(json);
        } catch (Exception ignored) {
        }

        try {
            return DateFormat.getDateTimeInstance().parse(json);
        } catch (Exception ignored) {
        }
        try {
            return DateFormat.getDateInstance().parse(json);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
    }
}
