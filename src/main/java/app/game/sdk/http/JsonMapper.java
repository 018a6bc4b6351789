/*
 * Maps JSON text to a given class with one shared Gson instance, which Gson allows across threads.
 */
package app.game.sdk.http;

import com.google.gson.Gson;

/**
 * JSON to beans through Gson: a field is read from the key its @SerializedName names, else from its
 * own name.
 */
public class JsonMapper {

    public static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
