package com.calvoria.ad.util;

import android.content.Context;

/**
 * Looks up the app's resources by name, e.g. the view ids in res/values/ids.xml.
 */
public final class ResourceHelper {
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context;
    }

    public static ResourceHelper getInstance(Context context) {
        // Each call makes a new wrapper; nothing is cached between lookups.
        return new ResourceHelper(context);
    }

    /**
     * A view id. Throws when the name is unknown.
     */
    public int getId(String name) throws Exception {
        return lookUp(name, "id");
    }

    /**
     * A drawable. Throws when the name is unknown.
     */
    public int getDrawableId(String name) throws Exception {
        return lookUp(name, "drawable");
    }

    private int lookUp(String name, String type) throws Exception {
        // getIdentifier reports an unknown name as 0, never a valid id, so 0 is the failure signal
        // below.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            throw new Exception("No " + type + " resource named " + name);
        }
        return id;
    }
}
