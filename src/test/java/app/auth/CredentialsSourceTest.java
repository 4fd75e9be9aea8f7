/*
 * Checks that Credentials.createWithoutSecret builds an AutoValue-generated value that holds only
 * the id.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CredentialsSourceTest {

    @Test
    public void createWithoutSecretBuildsAValueWithOnlyTheId() {
        CredentialsSource.Credentials credentials = CredentialsSource.Credentials.createWithoutSecret("user-1");

        // The generated class name joins the enclosing and nested class names after the AutoValue_
        // prefix.
        assertEquals("AutoValue_CredentialsSource_Credentials", credentials.getClass().getSimpleName());
        assertEquals("user-1", credentials.getId());
        // The secret is left null.
        assertNull(credentials.getSecret());
        // Generated value semantics: equal ids give equal values.
        assertEquals(CredentialsSource.Credentials.createWithoutSecret("user-1"), credentials);
        assertNotEquals(CredentialsSource.Credentials.createWithoutSecret("user-2"), credentials);
    }
}
