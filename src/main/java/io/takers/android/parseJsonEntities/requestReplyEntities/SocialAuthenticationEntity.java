/*
 * A social sign-in variant of UserAuthenticationEntity that adds no members.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

public class SocialAuthenticationEntity extends UserAuthenticationEntity {
}
