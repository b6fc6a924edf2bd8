/*
 * Part of the local back end (stubs/): the agent lookup that picks the company server for an
 * install channel, the online config files, and the analytics upload (accepted and dropped).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Agents {
    private final JsonObject agents;
    private final JsonObject configs;

    Agents(Backend backend) {
        agents = backend.seed.getAsJsonObject("agents");
        configs = backend.seed.getAsJsonObject("configs");
        backend.rest.route("/agent/query", req -> {
            JsonElement serverId = agents.get(req.get("channel", ""));
            return Collections.singletonMap("serverId", (serverId == null ? agents.get("default") : serverId).getAsInt());
        });
        backend.rest.route("/cgi-bin/efs/config/queryConfigVersion", req -> {
            List<Map<String, String>> versions = new ArrayList<>();
            for (Map.Entry<String, JsonElement> config : configs.entrySet()) {
                Map<String, String> version = new HashMap<>();
                version.put("key", config.getKey());
                version.put("version", config.getValue().getAsJsonObject().get("version").getAsString());
                versions.add(version);
            }
            return Collections.singletonMap("datas", versions);
        });
        backend.rest.route("/cgi-bin/efs/config/queryConfig", req -> {
            Map<String, JsonElement> files = new HashMap<>();
            for (String key : req.get("key", "").split("\\.")) {
                if (configs.has(key)) {
                    files.put(key, configs.getAsJsonObject(key).get("content"));
                }
            }
            return Collections.singletonMap("datas", files);
        });
        backend.rest.route("/cgi-bin/efs/config/uploadAnalytics", req -> new HashMap<String, Object>());
    }
}
