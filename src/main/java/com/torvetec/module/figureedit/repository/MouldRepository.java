/*
 * Loads the template catalog and module content as RxJava streams, serving each module from an
 * encrypted key-value cache (SpStorage) when it can and from the network otherwise.
 * MouldRepository builds a MouldCache as its local storage and hands that same cache to
 * MouldRemoteSource, which reads it in fetchContent and writes it from onResponse. A cached entry
 * younger than 24 hours is returned alone. An older one is emitted first and then followed by the
 * network result. Fetching a catalog that lists child modules wipes every cached entry except the
 * catalog itself, and preload fetches the catalog and then each child module it lists, only
 * logging what arrives.
 */
package com.torvetec.module.figureedit.repository;

import android.content.Context;
import android.text.TextUtils;

import com.admodule.ad.utils.AdLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.NetConstants;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.common.data.remote.BaseRemoteSource;
import com.torvetec.module.figureedit.bean.CatalogBean;
import com.torvetec.module.figureedit.utils.rx.ChildModulesMapper;
import com.torvetec.module.figureedit.utils.rx.ModuleToInfoMapper;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SpStorage;
import com.torvetec.module.framework.base.model.remote.net.RemoteDataSource;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class MouldRepository extends BaseModel {
    /**
     * Module id of the catalog. isCatalog and MouldCache.clearCache compare against it, while
     * loadCatalog reads the constant directly.
     */
    private static int catalogId = NetConstants.CATALOG_MODULE_ID;

    protected MouldCache createCache() {
        return new MouldCache(context);
    }

    protected MouldRemoteSource createMouldRemoteSource() {
        // The cast needs localStorage to already be the MouldCache returned by createLocalStorage,
        // so that the repository and its remote source share one cache.
        return new MouldRemoteSource(context, (MouldCache) localStorage);
    }

    @Override
    protected LocalDatabase createDatabase() {
        // There is no database layer: this repository stores data only in MouldCache.
        return null;
    }

    public MouldRepository(Context context) {
        super(context);
    }

    public Observable<ModuleDataBean> loadCatalog() {
        AdLog.d("MouldModule", "获取模板分页 Catalog");
        return ((MouldRemoteSource) remoteSource).fetchContent(NetConstants.CATALOG_MODULE_ID);
    }

    public Observable<ModuleDataBean> loadContent(int moduleId) {
        AdLog.d("MouldModule", "获取模板分页内容 Content : " + moduleId);
        return ((MouldRemoteSource) remoteSource).fetchContent(moduleId);
    }

    public static void preload(Context context) {
        AdLog.d("MouldModule", "执行数据预加载");
        MouldRepository repo = new MouldRepository(context);
        // fetchContent can emit twice for a stale cached catalog (cache, then network), so the
        // children may be preloaded once per emission. flatMapIterable turns each catalog result
        // into single items, and ModuleToInfoMapper turns those into CatalogBean, whose moduleId
        // drives the next fetch. Supplying an error consumer, even an empty one, keeps RxJava from
        // raising OnErrorNotImplementedException to its global handler.
        repo.loadCatalog().subscribeOn(Schedulers.io())
                .flatMapIterable(new ChildModulesMapper())
                .map(new ModuleToInfoMapper())
                .subscribe(child -> preloadModule(repo, child),
                        error -> onPreloadError(error));
    }

    private static void preloadModule(MouldRepository repo, CatalogBean child) throws Exception {
        AdLog.d("MouldModule", "数据预加载: 加载模块 :" + child.moduleId);
        // No scheduler is set here because fetchContent already subscribes its cache and network
        // streams on the io scheduler.
        repo.loadContent(child.moduleId)
                .subscribe(mouldBean -> logSubModule(mouldBean),
                        throwable -> onSubModuleError(throwable));
    }

    private static void logSubModule(ModuleDataBean bean) throws Exception {
        if (bean != null) AdLog.d("MouldModule", "数据预加载: 加载子模块 :" + bean.getModuleName());
    }

    /**
     * Errors from the catalog chain end here with no retry or log.
     */
    private static void onPreloadError(Throwable error) throws Exception {
    }

    private static void onSubModuleError(Throwable error) throws Exception {
    }

    @Override
    protected SpStorage createLocalStorage() {
        return createCache();
    }

    @Override
    protected RemoteDataSource createRemoteSource() {
        return createMouldRemoteSource();
    }

    static class MouldRemoteSource extends BaseRemoteSource {
        private MouldCache cache;

        MouldRemoteSource(Context context, MouldCache cache) {
            super(context);
            this.cache = cache;
        }

        @Override
        public void onResponse(int moduleId, String response) {
            cacheResponse(moduleId, response);
        }

        /**
         * Returns one of three streams: the fresh cache alone; the stale cache and then the
         * network, so subscribers get two items; or the network alone when nothing is cached.
         * Example: module 7 saved 30 hours ago first emits the bean parsed from the cache, then
         * the remote one.
         */
        Observable<ModuleDataBean> fetchContent(int module) {
            Observable<ModuleDataBean> fromCache = null;
            String cached = getCachedContent(module);
            if (!TextUtils.isEmpty(cached)) {
                // Observable.just(0) is only a trigger, so parsing the cached text happens on the
                // io scheduler at subscription time. The cache read and decryption already
                // happened on the caller's thread above.
                fromCache = Observable.just(0).subscribeOn(Schedulers.io())
                        .map(ignored -> buildContent(module, cached, ignored));
            }
            // 如果缓存是有效则不进行远程获取
            if (fromCache != null && isCacheFresh(module)) {
                return fromCache;
            }
            // 如果是获取 Catalog 模板, 则需要删除子模块缓存
            boolean isCatalog = isCatalog(module);
            // The network result passes through clearStaleCache, which returns it unchanged.
            Observable<ModuleDataBean> fromRemote = request(module, 0, isCatalog)
                    .subscribeOn(Schedulers.io())
                    .map(result -> clearStaleCache(isCatalog, result));

            if (fromCache != null) {
                return Observable.concat(fromCache, fromRemote);
            }

            return fromRemote;
        }

        private ModuleDataBean buildContent(int module, String cached, Integer ignored) throws Exception {
            return buildContentForId(module, cached);
        }

        private ModuleDataBean clearStaleCache(boolean isCatalog, ModuleDataBean result) throws Exception {
            // Only a catalog that lists at least one child module triggers the wipe, so a null or
            // childless catalog leaves the child caches in place.
            if (isCatalog && hasChildModules(result)) {
                cache.clearCache();
            }
            return result;
        }

        /**
         * Expects the shape {"data": {"<id>": module}} and stores the whole response text, not
         * just the module, under the id. A response is not cached if its module entry is missing,
         * parses to null, has moduleId 0, or has neither child modules nor contents, so it can't
         * overwrite a good entry.
         */
        private void cacheResponse(int requestId, String response) {
            if (response == null || response.isEmpty()) return;
            JsonObject data = JsonParser.parseString(response).getAsJsonObject()
                    .getAsJsonObject("data");
            JsonElement moduleJson = data.get(String.valueOf(requestId));
            if (moduleJson == null) return;

            Gson gson = new Gson();
            ModuleDataBean dataBean = gson.fromJson(moduleJson, ModuleDataBean.class);
            if (dataBean == null) return;
            if (dataBean.getModuleId() == 0) return;
            if (cache != null && (hasChildModules(dataBean) || hasContents(dataBean))) {
                // saveContent stamps the time itself, and only when it writes.
                cache.saveContent(requestId, response);
            }
        }

        /**
         * The freshness window is 86,400,000 ms (24 h). A module that was never saved reads
         * timestamp 0, so now minus 0 exceeds the window and the entry counts as stale.
         */
        private boolean isCacheFresh(int moduleId) {
            long now = System.currentTimeMillis();
            return cache != null && (now - cache.getTimestamp(moduleId)) < 86400000L; // 保存 24 小时
        }

        /**
         * Turns an empty stored value into null.
         */
        private String getCachedContent(int module) {
            String content = cache.getContent(module);
            return !TextUtils.isEmpty(content) ? content : null;
        }

        private boolean isCatalog(int module) {
            return module == catalogId;
        }

        private ModuleDataBean buildContentForId(int module, String content) throws Exception {
            return parseContent(module, content);
        }

        private boolean hasChildModules(ModuleDataBean bean) {
            return bean != null && bean.getChildmodules() != null && !bean.getChildmodules().isEmpty();
        }

        private boolean hasContents(ModuleDataBean bean) {
            return bean != null && bean.getContents() != null && !bean.getContents().isEmpty();
        }

    }

    /**
     * Cache file module_mould. For module 7, the encrypted response lives under id_7 and its save
     * time in milliseconds under millions_7.
     */
    static class MouldCache extends SpStorage {

        MouldCache(Context context) {
            super(context, "module_mould", Context.MODE_PRIVATE);
        }

        /**
         * The text is trimmed and then encrypted with CipherUtils. If encryption throws, neither
         * the content nor the timestamp is written, so any previous entry stays intact.
         */
        void saveContent(int key, String content) {
            try {
                content = CipherUtils.encrypt(content.trim(), "YOUR_KEY");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            putString("id_" + key, content);
            saveTimestamp(key, System.currentTimeMillis());
        }

        String getContent(int key) {
            // A missing key reads as empty and is returned without decrypting.
            String content = getString("id_" + key, "");
            if (!TextUtils.isEmpty(content)) {
                try {
                    content = CipherUtils.decrypt(content, "YOUR_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return content;
        }

        private void saveTimestamp(int key, long timestamp) {
            putLong("millions_" + key, timestamp);
        }

        long getTimestamp(int key) {
            return getLong("millions_" + key, 0L);
        }

        /**
         * The catalog content and timestamp are read before clear wipes the file. saveContent
         * stamps the current time, so saveTimestamp afterwards puts the old one back. Without that
         * step, the catalog would look freshly saved and skip the network for another 24 hours.
         */
        void clearCache() {
            String content = getContent(catalogId);
            long timestamp = getTimestamp(catalogId);
            clear();// 清空全部缓存，仅保留 Catalog
            saveContent(catalogId, content);
            saveTimestamp(catalogId, timestamp);
        }
    }
}
