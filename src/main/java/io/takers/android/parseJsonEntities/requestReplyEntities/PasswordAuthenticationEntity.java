/*
 * A password sign-in variant of UserAuthenticationEntity that adds no members.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

public class PasswordAuthenticationEntity extends UserAuthenticationEntity{
}
