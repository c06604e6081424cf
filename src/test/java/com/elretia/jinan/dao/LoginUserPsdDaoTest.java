/*
 * Tests the remembered-accounts DAO under Robolectric, with every name and password saved
 * Des3-encoded. Before any save, the first-account and all-names queries return null, not an empty
 * result. Saving the same name again replaces the entry and moves it to the front. The lookup,
 * name-list and filter queries take and return plain text, while queryFirstAccount returns the
 * encoded name.
 */
package com.elretia.jinan.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.jinan.Device;
import com.elretia.jinan.bean.LoginUserPsd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The remembered accounts (LoginUserPsd), saved as LoginActivity saves them: name and password Des3-encoded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RealSleepClock.class)
public class LoginUserPsdDaoTest {

    @Test
    public void accountsAreKeptEncodedOnceEachLatestFirst() throws InterruptedException {
        new Device();
        LoginUserPsdDao dao = LoginUserPsdDao.getInstance(RuntimeEnvironment.getApplication());
        // An empty table gives null from both queries, so callers must check for null.
        assertNull(dao.queryFirstAccount());
        assertNull(dao.queryAllUserName());

        remember(dao, "a@dao.cn", "password-a");
        remember(dao, "b@dao.cn", "password-b");
        assertEquals("b@dao.cn", Des3Encrypt.decode(dao.queryFirstAccount().getUsername()));

        // Saving an existing name again replaces it: the count stays at 2, and that name becomes
        // the first account.
        remember(dao, "a@dao.cn", "password-a2"); // signed in again with a new password
        assertEquals(2, dao.queryAllUser().size());
        assertEquals("a@dao.cn", Des3Encrypt.decode(dao.queryFirstAccount().getUsername()));
        // The lookup takes the plain name and returns the plain password, although both were
        // stored encoded.
        assertEquals("password-a2", dao.queryPasswordByUserName("a@dao.cn"));
        assertNull(dao.queryPasswordByUserName("c@dao.cn"));

        List<String> names = dao.queryAllUserName();
        assertTrue(names instanceof ArrayList); // LoginEditViewPopup casts it
        assertEquals(new HashSet<>(Arrays.asList("a@dao.cn", "b@dao.cn")), new HashSet<>(names));
        // filterResults matches decoded names by prefix, so "b@" keeps only the second account.
        assertEquals(Arrays.asList("b@dao.cn"), dao.filterResults("b@"));
    }

    private static void remember(LoginUserPsdDao dao, String name, String password) throws InterruptedException {
        // The pause gives each save a later time, which the latest-first checks depend on.
        Thread.sleep(5); // login times apart
        LoginUserPsd account = new LoginUserPsd();
        // Both fields are encoded here, before the DAO sees them, as the login screen does.
        account.setUsername(Des3Encrypt.encode(name));
        account.setPassword(Des3Encrypt.encode(password));
        dao.add(account);
    }
}
