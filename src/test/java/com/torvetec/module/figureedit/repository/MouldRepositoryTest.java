/*
 * Tests MouldRepository against a local ContentServer serving "<id>.json" files. Answers are
 * cached encrypted in the "module_mould" preferences under "id_<id>", with fetch times under
 * "millions_<id>". The tests cover a fresh cache answering alone, a stale cache emitting the
 * cached answer and then the remote one, answers with id 0 or empty contents never overwriting, an
 * error for an unknown id, a catalog answer clearing child caches, and the preload. load blocks up
 * to 10 s and requires completion without errors.
 */
package com.torvetec.module.figureedit.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvetec.module.common.R;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.error.ErrorThrowable;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;

import contentserver.ContentServer;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MouldRepositoryTest {
    private static final String CATALOG = "{\"moduleId\":100,\"moduleName\":\"Moulds\",\"childmodules\":"
            + "[{\"moduleId\":101,\"moduleName\":\"A\"},{\"moduleId\":102,\"moduleName\":\"B\"}]}";
    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("module_mould", Context.MODE_PRIVATE);
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        int port = new URL(context.getString(R.string.content_server_url)).getPort();
        server = new ContentServer(port, folder.getRoot());
        server.start();
        // Each test starts with the catalog 100 listing children 101 and 102.
        write(100, CATALOG);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loadsThroughServerIntoEncryptedCacheThenStaleAndRemote() throws Exception {
        MouldRepository repo = new MouldRepository(context);
        write(101, content(101, "m1"));
        assertEquals(2, load(repo.loadCatalog()).get(0).getChildmodules().size());
        // The stored string has no plain "childmodules" because it is encrypted; the decrypted
        // value does.
        assertFalse(prefs.getString("id_100", "").contains("childmodules"));
        assertTrue(cached(100).contains("\"childmodules\""));
        // The catalog's fetch time was stored within the last 5 s.
        assertTrue(System.currentTimeMillis() - prefs.getLong("millions_100", 0) < 5000);
        assertEquals("m1", mapId(load(repo.loadContent(101)).get(0)));

        // fresh cache (< 24 h): the cache alone
        write(101, content(101, "m2"));
        // With the cache under 24 h old, only the cached m1 is emitted, even though the server now
        // has m2.
        List<ModuleDataBean> fresh = load(repo.loadContent(101));
        assertEquals(1, fresh.size());
        assertEquals("m1", mapId(fresh.get(0)));

        // stale cache: the cached answer, then the remote one, which replaces it
        prefs.edit().putLong("millions_101", System.currentTimeMillis() - DAY - 1).commit();
        List<ModuleDataBean> stale = load(repo.loadContent(101));
        assertEquals("m1", mapId(stale.get(0)));
        assertEquals("m2", mapId(stale.get(1)));
        assertTrue(cached(101).contains("m2"));

        // an id-0 or an empty answer never overwrites
        prefs.edit().putLong("millions_101", 1).commit();
        write(101, content(0, "m3"));
        assertEquals(2, load(repo.loadContent(101)).size());
        write(101, "{\"moduleId\":101,\"contents\":[]}");
        assertEquals(2, load(repo.loadContent(101)).size());
        assertTrue(cached(101).contains("m2"));
        // Neither refused answer changed the cache or its time.
        assertEquals(1, prefs.getLong("millions_101", 0));

        // no such module: an ErrorThrowable
        repo.loadContent(999).test().awaitDone(10, TimeUnit.SECONDS).assertError(ErrorThrowable.class);
    }

    @Test
    public void catalogAnswerClearsChildCachesAndKeepsCatalogTime() throws Exception {
        MouldRepository.MouldCache cache = new MouldRepository.MouldCache(context);
        // MouldCache stores answers in the wrapped form {"data":{"<id>": module}}.
        cache.saveContent(101, "{\"data\":{\"101\":" + content(101, "m1") + "}}");
        cache.saveContent(100, "{\"data\":{\"100\":" + CATALOG + "}}");
        // An old catalog time forces a remote catalog load, and its answer removes the cached
        // child 101.
        prefs.edit().putLong("millions_100", 1).commit();
        assertEquals(2, load(new MouldRepository(context).loadCatalog()).size());
        assertFalse(prefs.contains("id_101"));
        assertTrue(cached(100).contains("\"childmodules\""));

        cache.saveContent(101, "{\"data\":{\"101\":" + content(101, "m1") + "}}");
        prefs.edit().putLong("millions_100", 7).commit();
        // clearCache removes child entries but keeps the catalog and its time.
        cache.clearCache();
        assertFalse(prefs.contains("id_101"));
        assertEquals(7, prefs.getLong("millions_100", 0));
        assertTrue(cached(100).contains("\"childmodules\""));
    }

    @Test
    public void preloadFillsTheCache() throws Exception {
        write(101, content(101, "m1"));
        write(102, content(102, "m2"));
        // preload works in the background, so the test polls for both entries for up to 10 s.
        MouldRepository.preload(context);
        long end = System.currentTimeMillis() + 10000;
        while (!(prefs.contains("id_101") && prefs.contains("id_102")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(cached(102).contains("m2"));
        assertTrue(cached(101).contains("m1"));
    }

    private void write(int id, String json) throws Exception {
        Files.write(new File(folder.getRoot(), id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String content(int id, String mapId) {
        return "{\"moduleId\":" + id + ",\"contents\":[{\"contentInfo\":{\"mapid\":\"" + mapId + "\"}}]}";
    }

    private static String mapId(ModuleDataBean bean) {
        return bean.getContents().get(0).getContentInfo().getMapid();
    }

    private String cached(int id) throws Exception {
        // Decrypts the stored value for an id; a missing entry is read as "".
        return CipherUtils.decrypt(prefs.getString("id_" + id, ""), "YOUR_KEY");
    }

    private static List<ModuleDataBean> load(Observable<ModuleDataBean> source) {
        TestObserver<ModuleDataBean> observer = source.test().awaitDone(10, TimeUnit.SECONDS);
        observer.assertNoErrors().assertComplete();
        return observer.values();
    }
}
