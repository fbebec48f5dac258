/*
 * Parses a whole response body into the target type with the adapter chosen by the factory.
 */
package com.velnovio.data_module.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;
    private final Gson gson;
    private final Type type;

    ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The full body is read into a string first, so the whole payload sits in memory before
        // parsing starts.
        JsonReader jsonReader = new JsonReader(new StringReader(value.string()));
        try {
            // Lenient mode lets Gson accept JSON that strict parsing rejects, such as unquoted
            // names or single-quoted strings.
            jsonReader.setLenient(true);
            return this.adapter.read(jsonReader);
        } finally {
            value.close();
        }
    }
}
