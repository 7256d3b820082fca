/*
 * Keeps two static registries: services keyed by their interface class, and activity classes keyed
 * by group plus path. A navigation builds a Postcard for the joined route, gathers extras, and
 * starts the registered activity from the application context stored by init. init must therefore
 * run before any navigation.
 */
package com.torvetec.module.common.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's services, found by their interface, and its screens, found by group and path.
 */
public class ServiceRouter
{
    /**
     * One service per type; registering again replaces the earlier one.
     */
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static final Map<String, Class<? extends Activity>> routes = new HashMap<>();
    /**
     * Application context, so the router holds no activity.
     */
    private static Context appContext;

    public static void init(Context context)
    {
        appContext = context.getApplicationContext();
    }

    public static Context getContext()
    {
        return appContext;
    }

    public static <T> void register(Class<T> type, T service)
    {
        services.put(type, service);
    }

    public static void registerRoute(String group, String path, Class<? extends Activity> activity)
    {
        // The key is group and path joined as they stand, e.g. "/edit" and "/main" give
        // "/edit/main".
        routes.put(group + path, activity);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type)
    {
        // Null when nothing was registered under this type.
        return (T) services.get(type);
    }

    public static void navigate(String group, String path)
    {
        build(group, path).navigation();
    }

    public static void navigate(String group, String path, Bundle extras)
    {
        Postcard postcard = build(group, path);
        // Extras are copied in before navigation so the screen receives them.
        postcard.extras.putAll(extras);
        postcard.navigation();
    }

    public static Postcard build(String group, String path)
    {
        return new Postcard(group + path);
    }

    /**
     * One navigation: the route and the extras handed to its screen.
     */
    public static class Postcard
    {
        private final String route;
        private final Bundle extras = new Bundle();

        private Postcard(String route)
        {
            this.route = route;
        }

        public Postcard withParcelable(String key, Parcelable value)
        {
            extras.putParcelable(key, value);
            return this;
        }

        public Postcard withInt(String key, int value)
        {
            extras.putInt(key, value);
            return this;
        }

        /**
         * Returns false when no screen is registered under the route.
         */
        public boolean navigation()
        {
            Class<? extends Activity> activity = routes.get(route);
            if (activity == null)
            {
                // Nothing is started and no error is raised for an unknown route.
                return false;
            }
            Intent intent = new Intent(appContext, activity);
            intent.putExtras(extras);
            // Needed because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            return true;
        }
    }
}
