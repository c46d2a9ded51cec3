/*
 * Tests the local and cloud key-value stores through their static setters and getters, plus their
 * password records kept per service and account. A game activity is set up before each test. The
 * cloud test also checks that passwords stay out of the backed-up preferences file. It checks that
 * writes request a backup, and that the backup agent's helper covers exactly that preferences
 * file.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserStorageTest {
    @Before
    public void startTheGame() {
        Robolectric.buildActivity(Game2Activity.class).setup();
    }

    @Test
    public void localStorageRoundTripsEachTypeAndPasswordsPerService() {
        UserStorageAndroid.setBool("b", true);
        UserStorageAndroid.setInt("i", -7);
        // 1L << 40 is outside int range, so reading it back shows longs are not narrowed to 32
        // bits.
        UserStorageAndroid.setLong("l", 1L << 40);
        UserStorageAndroid.setFloat("f", 1.5f);
        // Math.PI compared with zero tolerance shows doubles are not stored as floats.
        UserStorageAndroid.setDouble("d", Math.PI);
        UserStorageAndroid.setString("s", "text");
        assertTrue(UserStorageAndroid.getBool("b"));
        assertEquals(-7, UserStorageAndroid.getInt("i"));
        assertEquals(1L << 40, UserStorageAndroid.getLong("l"));
        assertEquals(1.5f, UserStorageAndroid.getFloat("f"), 0f);
        assertEquals(Math.PI, UserStorageAndroid.getDouble("d"), 0d);
        assertEquals("text", UserStorageAndroid.getString("s"));
        UserStorageAndroid.deleteKey("s");
        assertFalse(UserStorageAndroid.keyExists("s"));
        // A deleted or missing string reads back as an empty string, not null.
        assertEquals("", UserStorageAndroid.getString("s"));

        // Two services with different accounts: deleting every game password must leave the forum
        // password in place.
        UserStorageAndroid.setPassword("game", "ann", "secret");
        UserStorageAndroid.setPassword("forum", "bob", "other");
        assertEquals("secret", UserStorageAndroid.getPassword("game", "ann"));
        assertEquals("ann", UserStorageAndroid.getFirstAccount("game"));
        UserStorageAndroid.deleteAllPasswords("game");
        // With no account left for the service, getFirstAccount returns an empty string.
        assertEquals("", UserStorageAndroid.getFirstAccount("game"));
        assertEquals("other", UserStorageAndroid.getPassword("forum", "bob"));
    }

    @Test
    public void cloudStorageRoundTripsAndAsksForABackupThatTheAgentCovers() throws Exception {
        UserCloudStorageAndroid.setInt("level", 12);
        // A negative fraction checks that the double keeps its sign and fraction exactly.
        UserCloudStorageAndroid.setDouble("d", -0.25);
        UserCloudStorageAndroid.setString("name", "ann");
        assertEquals(12, UserCloudStorageAndroid.getInt("level"));
        assertEquals(-0.25, UserCloudStorageAndroid.getDouble("d"), 0d);
        assertEquals("ann", UserCloudStorageAndroid.getString("name"));
        UserCloudStorageAndroid.deleteKey("level");
        assertFalse(UserCloudStorageAndroid.keyExists("level"));
        assertTrue(UserCloudStorageAndroid.keyExists("name"));

        UserCloudStorageAndroid.setPassword("game", "ann", "secret");
        UserCloudStorageAndroid.setPassword("forum", "bob", "other");
        assertEquals("secret", UserCloudStorageAndroid.getPassword("game", "ann"));
        // The backed-up preferences hold no password.
        assertFalse(Game2Activity.getContext().getSharedPreferences(UserCloudStorageAndroid.PREFS_NAME, 0).getAll().containsValue("secret"));
        assertEquals("ann", UserCloudStorageAndroid.getFirstAccount("game"));
        UserCloudStorageAndroid.deleteAllPasswords("game");
        // After deleteAllPasswords, reading a removed password gives an empty string.
        assertEquals("", UserCloudStorageAndroid.getPassword("game", "ann"));
        assertEquals("bob", UserCloudStorageAndroid.getFirstAccount("forum"));
        // Deleting passwords leaves ordinary keys such as name untouched.
        assertEquals("ann", UserCloudStorageAndroid.getString("name"));

        // The shadow reports whether dataChanged was called, so the cloud writes above must have
        // requested a backup.
        assertTrue(shadowOf(new BackupManager(Game2Activity.getContext())).isDataChanged());
        // Building the agent through Robolectric runs its onCreate, which is where its helpers get
        // registered.
        MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
        // The dispatcher's private helper map and the helper's private group array are read by
        // reflection. The helper is expected under PREFS_NAME as its key.
        Map<?, ?> helpers = (Map<?, ?>) field(agent.getDispatcher(), "mHelpers");
        BackupHelper helper = (BackupHelper) helpers.get(UserCloudStorageAndroid.PREFS_NAME);
        String[] groups = (String[]) field(helper, "mPrefGroups");
        // Exactly one preferences group is backed up: the cloud store's own file.
        assertEquals(Arrays.asList(UserCloudStorageAndroid.PREFS_NAME), Arrays.asList(groups));
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field inherited from a
     * superclass would not be found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
