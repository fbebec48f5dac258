/*
 * Retrofit converter factory that hands request and response bodies to RequestBodyConverter and
 * ResponseBodyConverter with the Gson it was created with, and turns non-string parameters into
 * tagged strings. createDefault builds that Gson around a catch-all adapter factory, while the
 * static GSON is the plain instance that factory and the deserializers below use.
 * JsonBodyInterceptor reads the tag back to restore each form field's type.
 */
package com.velnovio.data_module.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class CustomGsonConverterFactory extends Converter.Factory {
    /**
     * Plain Gson with no custom adapters, shared by createDefault's factory and both deserializers
     * below.
     */
    static Gson GSON = new Gson();
    private final Gson gson;

    public static CustomGsonConverterFactory createDefault() {
        NoNullAdapter noNullAdapter = new NoNullAdapter(GSON);
        GsonBuilder builder = new GsonBuilder();
        // The anonymous factory returns an adapter for every requested type, built by
        // TreeTypeAdapter around the single NoNullAdapter instance.
        return create(builder.registerTypeAdapterFactory(new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                // Adapters are always built against the shared static GSON instance
                return TreeTypeAdapter.newFactory(type, noNullAdapter).create(GSON, type);
            }
        }).create());
    }

    private static class BaseEntityAdapter implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A JSON object with no members prints as "{}", so an empty object becomes null
            // instead of an entity with default fields.
            if (json.toString().equals("{}")) {
                return null;
            }
            return CustomGsonConverterFactory.GSON.fromJson(json, typeOfT);
        }
    }

    public static class ListAdapter implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A body of {} where a list is expected yields an empty ArrayList instead of being
            // parsed against the list type.
            if (json.toString().equals("{}")) {
                return new ArrayList();
            }
            Object result = CustomGsonConverterFactory.GSON.fromJson(json, typeOfT);
            return result;
        }
    }

    public static CustomGsonConverterFactory create(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        } else {
            return new CustomGsonConverterFactory(gson);
        }
    }

    private CustomGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up once, when Retrofit asks for the converter, not on every call.
        TypeAdapter<?> adapter = this.gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter(this.gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = this.gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter(this.gson, adapter, type);
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<Object, String>() {
            @Override
            public String convert(Object value) {
                // Strings pass unchanged; any other value becomes its text, the marker and its
                // class name, e.g. 5 gives "5", the marker, then "java.lang.Integer".
                return value instanceof String ? value.toString() : value.toString() + "_@%p%x%x%@_" + value.getClass().getName();
            }
        };
    }
}
