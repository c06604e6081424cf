/* Stand-in for the Umeng push SDK's PushAgent (not served in this form): one agent per process that
 * accepts enable() and keeps the aliases the app registers (by alias type); no push connection is made. */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final Map<String, String> aliases = new HashMap<String, String>();

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void enable() {
        Log.d("PushAgent", "push enabled for " + context.getPackageName());
    }

    /** 按类型保存别名，同一类型的新别名替换旧别名 */
    public void addAlias(String alias, String aliasType) throws Exception {
        aliases.put(aliasType, alias);
        Log.d("PushAgent", "addAlias " + aliasType + " = " + alias);
    }

    public String getAlias(String aliasType) {
        return aliases.get(aliasType);
    }
}
