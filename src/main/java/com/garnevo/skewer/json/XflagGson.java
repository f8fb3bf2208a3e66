/*
 * Holds the one Gson the SDK uses and hands it to Retrofit as a converter factory. For each type,
 * the static-adapter factory answers only for classes annotated JsonSerializable, by loading their
 * generated adapter; for any other type it returns null, so Gson falls back to its usual handling.
 * Dates are whole seconds, and the adapter is wrapped null-safe so a null Date reads and writes as
 * JSON null.
 */
package com.garnevo.skewer.json;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's one Gson: a {@link JsonSerializable} class is read and written by its generated
 * NAME_StaticGsonTypeAdapter, and dates are JWT NumericDates (seconds since the epoch).
 */
public final class XflagGson {

    /**
     * Built once at class load; every converter from getConverterFactory shares it.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new StaticGsonTypeAdapterFactory())
            .registerTypeAdapter(Date.class, new NumericDateAdapter().nullSafe())
            .create();

    private XflagGson() {
    }

    public static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(GSON);
    }

    static final class StaticGsonTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            // Returning null tells Gson that this factory declines the type.
            if (!rawType.isAnnotationPresent(JsonSerializable.class)) {
                return null;
            }
            try {
                // The adapter's name is the binary class name plus a suffix, so a nested class
                // Outer.Inner needs Outer$Inner_StaticGsonTypeAdapter.
                Class<?> adapter = Class.forName(rawType.getName() + "_StaticGsonTypeAdapter");
                return (TypeAdapter<T>) adapter.getConstructor(Gson.class, TypeToken.class)
                        .newInstance(gson, type);
            } catch (ReflectiveOperationException e) {
                // A missing adapter fails at once for that type instead of falling back.
                throw new IllegalStateException("no generated adapter for " + rawType, e);
            }
        }
    }

    static final class NumericDateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            // Milliseconds are truncated to seconds: 1700000000999 ms writes as 1700000000.
            out.value(value.getTime() / 1000L);
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // Seconds are turned back into milliseconds, so a read Date always ends in 000 ms.
            return new Date(in.nextLong() * 1000L);
        }
    }
}
