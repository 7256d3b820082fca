/*
 * Tests the module's helper code without its screens. That covers the Rx mapper and filter chain
 * that turns server JSON, parsed into ModuleDataBean, into categories and mould items, and
 * FileUtils' unzip, validity checks and age-based delete. It also covers ClickThrottle,
 * HandlerUtils.runWhenStarted on a lifecycle stepped by hand, and RecommendPrefs' first-start
 * flag. In the mould chain, contents become MouldBeans and are filtered and VIP-mapped as beans,
 * and only then wrapped into items that the pre-unlock mapper adjusts.
 */
package com.torvetec.module.figureedit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Looper;
import android.os.Parcel;

import com.google.gson.Gson;
import com.hd.wallpaper.backgrounds.home.storage.RecommendPrefs;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.error.ErrorThrowable;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.preunlock.IPreUnlock;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.figureedit.bean.CatalogBean;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.bean.MouldItemBean;
import com.torvetec.module.figureedit.utils.rx.*;

import billing.BillingVipService;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rxMappersAndFiltersOnRealBeans() throws Exception {
        Gson gson = new Gson();
        ModuleDataBean catalog = gson.fromJson("{\"moduleId\":100,\"childmodules\":[{\"moduleId\":101,"
                + "\"moduleName\":\"A\"},{\"moduleId\":102,\"moduleName\":\"B\"}]}", ModuleDataBean.class);
        // childmodules are spread into single modules. ModuleIdFilter(false, 102) drops 102, so
        // only A remains mapped to a CatalogBean.
        List<CatalogBean> categories = Observable.just(catalog).flatMapIterable(new ChildModulesMapper())
                .filter(new ModuleIdFilter(false, 102)).map(new ModuleToInfoMapper()).toList().blockingGet();
        assertEquals(1, categories.size());
        assertEquals("A", categories.get(0).name);
        // With true, the listed id is kept instead of dropped. A null module is rejected in any
        // case.
        assertTrue(new ModuleIdFilter(true, 102).test(catalog.getChildmodules().get(1)));
        assertFalse(new ModuleIdFilter(false).test(null));

        ModuleDataBean module = gson.fromJson("{\"moduleId\":101,\"contents\":[" + info("a", 1, 1, "r")
                + "," + info("b", 0, 2, "r") + "," + info("c", 0, 0, "") + "]}", ModuleDataBean.class);
        // a is charged, b is free, and c has no resource URL, so the enabled filter drops it and
        // two items are left.
        List<MouldItemBean> items = Observable.just(module).flatMapIterable(new ContentsMapper())
                .map(new ContentToMouldMapper()).filter(new MouldEnabledFilter()).map(new VipUnlockMapper())
                .map(new MouldToItemMapper()).map(new PreUnlockMapper()).toList().blockingGet();
        assertEquals(2, items.size());
        MouldBean a = items.get(0).mould;
        // A charged mould stays locked until a VIP or pre-unlock mapper changes it.
        assertTrue(a.vip && !items.get(0).isUnlocked());
        assertEquals(1.355f, a.ratio, 0f);
        assertEquals("r", a.resourceUrl);
        assertTrue(items.get(1).isFree() && items.get(1).isUnlocked());
        assertEquals(0.645f, items.get(1).mould.ratio, 0f);

        // figure pre-unlock unlocks a VIP mould; a VIP user's moulds are free
        ServiceRouter.getService(IPreUnlock.class).setUnlockState(3, 1);
        MouldItemBean item = new PreUnlockMapper().apply(new MouldItemBean(a));
        assertTrue(item.isUnlocked() && !item.isFree());
        ((BillingVipService) ServiceRouter.getService(IVipService.class)).setVip(true);
        // After the user becomes VIP, VipUnlockMapper clears the bean's vip flag.
        assertFalse(new VipUnlockMapper().apply(a).vip);

        Parcel parcel = Parcel.obtain();
        a.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; otherwise createFromParcel would start reading at the
        // end of what was written.
        parcel.setDataPosition(0);
        MouldBean copy = MouldBean.CREATOR.createFromParcel(parcel);
        // Concatenating three fields compares id, resource URL and ratio in a single assertion.
        assertEquals("a" + "r" + 1.355f, copy.id + copy.resourceUrl + copy.ratio);

        ModuleDataBean empty = gson.fromJson("{\"moduleId\":5,\"contents\":[]}", ModuleDataBean.class);
        // An empty contents list makes the mapper fail with ErrorThrowable instead of completing
        // empty. The same JSON has no childmodules, and that mapper fails too.
        Observable.just(empty).flatMapIterable(new ContentsMapper()).test().assertError(ErrorThrowable.class);
        Observable.just(empty).flatMapIterable(new ChildModulesMapper()).test().assertError(ErrorThrowable.class);
    }

    @Test
    public void fileUtilsUnzipInsideFolderOnlyAndDeleteOldFiles() throws Exception {
        File root = folder.getRoot();
        File zip = new File(root, "r.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a/"));
            // The entries are a nested file, a name that climbs out of the target with .., and a
            // file under a non-ASCII folder, all after an explicit directory entry.
            for (String name : new String[]{"a/b.txt", "../evil.txt", "图/c.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write("hi".getBytes());
            }
        }
        File dir = new File(root, "out");
        // hasFiles on a folder that does not exist yet is false. The later call uses the
        // path-string form.
        assertFalse(FileUtils.hasFiles(dir));
        FileUtils.unzip(zip.getPath(), dir.getPath());
        assertEquals("hi", new String(Files.readAllBytes(new File(dir, "a/b.txt").toPath())));
        assertEquals("hi", new String(Files.readAllBytes(new File(dir, "图/c.txt").toPath())));
        // Every descriptor this process holds open is checked, so unzip must have closed the zip
        // file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(zip.getCanonicalPath(), fd.getCanonicalPath());
        }
        // The .. entry would resolve to root/evil.txt, since the target is root/out.
        assertFalse(new File(root, "evil.txt").exists());
        assertTrue(FileUtils.hasFiles(dir.getPath()));

        File blank = new File(root, "blank");
        assertTrue(blank.createNewFile());
        // An empty file and a null path both count as invalid, while the non-empty zip is valid.
        assertFalse(FileUtils.isFileValid(blank.getPath()));
        assertFalse(FileUtils.isFileValid(null));
        assertTrue(FileUtils.isFileValid(zip.getPath()));

        // One day is 24 * 3600 * 1000 = 86,400,000 ms.
        long day = 24 * 3600 * 1000L;
        assertTrue(blank.setLastModified(System.currentTimeMillis() - 2 * day));
        // blank was dated two days back, so it is removed. The zip and the out folder are newer
        // than a day and stay.
        FileUtils.deleteFilesOlderThan(root.getPath(), day);
        assertFalse(blank.exists());
        assertTrue(zip.exists() && dir.exists());
    }

    @Test
    public void throttleRunWhenStartedAndFirstStart() throws Exception {
        // The first call is given -1 and passes. The no-argument call made straight after does
        // not.
        assertTrue(ClickThrottle.isIntervalPassed(-1));
        assertFalse(ClickThrottle.isIntervalPassed());

        LifecycleRegistry[] holder = new LifecycleRegistry[1];
        // LifecycleOwner has a single method, so a lambda can serve. The array lets the lambda
        // return the registry that is created with it as owner.
        LifecycleOwner owner = () -> holder[0];
        LifecycleRegistry lifecycle = holder[0] = new LifecycleRegistry(owner);
        int[] runs = {0};
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // Registered while the lifecycle is only created, the task waits for ON_START and then one
        // full second. At 999 ms it has not run; at 1000 ms it has.
        HandlerUtils.runWhenStarted(owner, () -> runs[0]++);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle(999);
        assertEquals(0, runs[0]);
        idle(1);
        assertEquals(1, runs[0]);
        // a stop within the second cancels; destroy cancels for good
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Started again but stopped after 500 ms, so the stop cancels the pending run and 1000 ms
        // later nothing more has happened.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle(500);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        idle(1000);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // A destroy right after a start cancels for good, so the count stays at one.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        idle(1000);
        assertEquals(1, runs[0]);

        RecommendPrefs prefs = new RecommendPrefs(RuntimeEnvironment.getApplication());
        // The flag reads true until markFirstStart(false) is stored. markFirstStart returns true
        // here.
        assertTrue(prefs.queryFirstStart().blockingGet());
        assertTrue(prefs.markFirstStart(false).blockingGet());
        assertFalse(prefs.queryFirstStart().blockingGet());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds one content entry with its charge type, download count and resource URL, the fields
     * the mould chain maps.
     */
    private static String info(String id, int charge, int count, String resource) {
        return "{\"contentInfo\":{\"mapid\":\"" + id + "\",\"chargetype\":" + charge + ",\"downloadcount\":"
                + count + ",\"downurl\":\"" + resource + "\"}}";
    }
}
