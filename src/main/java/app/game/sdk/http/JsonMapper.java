package app.game.sdk.http;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

import shaded.json.mapping.annotation.JsonKey;

/**
 * JSON to beans through Gson: a field is read from the key its @JsonKey names, else from its own
 * name.
 */
public class JsonMapper {

    public static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            JsonKey key = field.getAnnotation(JsonKey.class);
            return key != null ? key.value() : field.getName();
        }
    }).create();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
