package com.torvetec.module.common.data.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvetec.module.common.R;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.error.ErrorThrowable;
import com.torvetec.module.framework.base.model.remote.net.RemoteDataSource;

import io.reactivex.Observable;

/**
 * Remote source of module data from the content server (string resource content_server_url).
 * GET module?id=&lt;id&gt; answers {"data":{"&lt;id&gt;":{module}}}.
 */
public class BaseRemoteSource extends RemoteDataSource {

    public BaseRemoteSource(Context context) {
        super(context);
    }

    /**
     * Requests a module when subscribed: the raw answer goes to onResponse, then data["moduleId"]
     * is emitted as a ModuleDataBean. page and withChildModules are passed on as the query
     * parameters page and children. Any failure is an ErrorThrowable.
     */
    public Observable<ModuleDataBean> request(int moduleId, int page, boolean withChildModules) {
        String url = context.getString(R.string.content_server_url) + "module?id=" + moduleId
                + "&page=" + page + "&children=" + withChildModules;
        return Observable.fromCallable(() -> {
            try {
                String raw = get(url);
                onResponse(moduleId, raw);
                return parseContent(moduleId, raw);
            } catch (ErrorThrowable e) {
                throw e;
            } catch (Exception e) {
                throw new ErrorThrowable("request of module " + moduleId + " failed: " + e, e);
            }
        });
    }

    /**
     * Called with the raw answer of every request, before it is parsed.
     */
    public void onResponse(int moduleId, String response) {
    }

    /**
     * Reads data["moduleId"] of a raw answer.
     */
    protected ModuleDataBean parseContent(int moduleId, String raw) throws ErrorThrowable {
        try {
            JsonObject data = JsonParser.parseString(raw).getAsJsonObject().getAsJsonObject("data");
            JsonElement module = data == null ? null : data.get(String.valueOf(moduleId));
            if (module != null && module.isJsonObject()) {
                return new Gson().fromJson(module, ModuleDataBean.class);
            }
        } catch (RuntimeException e) {
            throw new ErrorThrowable("bad answer for module " + moduleId, e);
        }
        throw new ErrorThrowable("no data for module " + moduleId);
    }
}
