/*
 * Serialisable link to a profile on an external service, holding the service, URL, username and
 * identifier.
 */
package io.takers.android.parseJsonEntities.requestObjects;

import java.io.Serializable;

public class SocialProfileObject implements Serializable {
    public String service;
    public String url;
    public String username;
    public String identifier;
}
