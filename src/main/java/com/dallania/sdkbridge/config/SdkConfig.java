package com.dallania.sdkbridge.config;

import android.content.Context;

import com.dallania.sdkbridge.BaseAgent;
import com.dallania.sdkbridge.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The SDK config, assets/sdk_config.json, read once: for each AndroidSdkType, the class name of
 * its agent and its channel params, {"OppoAccount": {"className": "...", "params": {...}}, ...}.
 */
public class SdkConfig {
    private static final String TAG = "SdkConfig";
    private static final String FILE_NAME = "sdk_config.json";
    private static SdkConfig instance;
    private JSONObject config;

    /**
     * Created on first use, and synchronized so that threads share one instance.
     */
    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * A missing or broken file counts as an empty config, so that no agent is created.
     */
    private synchronized JSONObject read(Context context) {
        // The file is read only once. A failed read caches an empty object as well, so the file is
        // never retried.
        if (config == null) {
            try (InputStream in = context.getAssets().open(FILE_NAME)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // The whole asset is copied in 4096-byte chunks, whatever its size, and then
                // parsed as UTF-8.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                config = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                LogUtil.Log(TAG, "no SDK config: " + e);
                config = new JSONObject();
            }
        }
        return config;
    }

    /**
     * key's value among the channel params of type, or null.
     */
    public String preReadChannelParam(Context context, String type, String key) {
        // A type whose value is not an object counts as missing.
        JSONObject sdk = read(context).optJSONObject(type);
        JSONObject params = sdk == null ? null : sdk.optJSONObject("params");
        return params == null ? null : params.optString(key, null);
    }

    /**
     * One agent for each type in the config; a type whose class can't be made is left out.
     */
    public List<BaseAgent> createAgents(Context context) {
        List<BaseAgent> agents = new ArrayList<>();
        JSONObject all = read(context);
        Iterator<String> types = all.keys();
        while (types.hasNext()) {
            String type = types.next();
            JSONObject sdk = all.optJSONObject(type);
            // A missing className leaves null, which Class.forName rejects, and the catch below
            // logs it like any other failure.
            String className = sdk == null ? null : sdk.optString("className", null);
            try {
                // The class needs a no-argument constructor it can call and must extend BaseAgent.
                // Otherwise the exception is logged and the type is skipped.
                agents.add((BaseAgent) Class.forName(className).getDeclaredConstructor().newInstance());
                LogUtil.Log(TAG, "created " + className + " for " + type);
            } catch (Exception e) {
                LogUtil.Log(TAG, "no agent for " + type + ": " + e);
            }
        }
        return agents;
    }
}
