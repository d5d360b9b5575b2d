/*
 * Subclass of AuthenticationEntity that adds no fields or behaviour of its own.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

public class ClientAuthenticationEntity extends AuthenticationEntity{
}
