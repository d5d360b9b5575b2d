/*
 * Holds a server error reply as a list of error entries and exposes the first entry's fields
 * through flat getters. Each getter first checks for a null list, an empty list or a null first
 * entry. In those cases it returns a neutral value instead: "" for the strings, null for the
 * location and 0 for the two speeds. Entries after the first are reachable only through getErrors,
 * which returns the list as stored.
 */
package io.takers.android.parseJsonEntities;

import io.takers.android.parseJsonEntities.requestObjects.PointObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.ErrorMessageEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.util.ArrayList;
import java.util.List;

public class ServerRequestErrorJson extends JsonEntity {
    /**
     * Stays null until setDefaultValues or parsing fills it, which is why every getter checks for
     * null before indexing.
     */
    private ArrayList<ServerRequestErrorDetails> errors;

    @Override
    public ServerRequestErrorJson setDefaultValues() {
        errors = new ArrayList<ServerRequestErrorDetails>();
        return this;
    }


    public String getMessage() {
        return (errors == null || errors.size() <= 0 || errors.get(0) == null) ? "" : errors.get(0).getMessage();
    }

    public String getReason() {
        return (errors == null || errors.size() <= 0 || errors.get(0) == null) ? "" : errors.get(0).getReason();
    }

    public String getType() {
        return (errors == null || errors.size() <= 0 || errors.get(0) == null) ? "" : errors.get(0).getType();
    }

    public String getLocation() {
        return (errors == null || errors.size() <= 0 || errors.get(0) == null) ? "" : errors.get(0).getLocation();
    }

    /**
     * Returns null both when there are no errors and when the first error has no location, so
     * callers must check before using the point.
     */
    public PointObject getMessageLocation() {
        return (errors == null || errors.size() <= 0 || errors.get(0) == null) ? null : errors.get(0).getMessageLocation();
    }

    public float getMessageSpeed() {
        return (errors == null || errors.size() <= 0 || errors.get(0) == null) ? 0 : errors.get(0).getMessageSpeed();
    }

    public float getMessageSpeedLimit() {
        return (errors == null || errors.size() <= 0 || errors.get(0) == null) ? 0 : errors.get(0).getMessageSpeedLimit();
    }

    /**
     * One error entry, in which every string starts as "" and details starts as an empty
     * ErrorMessageEntity, so a missing key yields an empty value.
     */
    public static class ServerRequestErrorDetails {

        private String reason = "";
        private String location = "";
        private String type = "";
        private String message = "";
        private ErrorMessageEntity details = new ErrorMessageEntity();

        public String getReason() {
            return reason;
        }

        public String getLocation() {
            return location;
        }

        public String getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        /**
         * The location and both speeds come from the nested details object rather than from this
         * entry's own fields.
         */
        public PointObject getMessageLocation() {
            return details.location;
        }

        public float getMessageSpeed() {
            return details.speed;
        }

        public float getMessageSpeedLimit() {
            return details.speedLimit;
        }
    }

    public List<ServerRequestErrorDetails> getErrors() {
        return errors;
    }
}
