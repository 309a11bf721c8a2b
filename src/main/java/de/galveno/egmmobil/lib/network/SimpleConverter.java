/*
 * Retrofit converter that reads the whole response body as text and returns it either as a String
 * or parsed into Boolean, Integer, Long, Float, Double or Short. Request bodies are written as
 * JSON through Gson.
 */
package de.galveno.egmmobil.lib.network;

import com.google.gson.Gson;

import de.galveno.egmmobil.lib.util.Util;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Converter for Retrofit library, handling primitive response types.
 *
 */
public class SimpleConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // Parameterized and other generic types are rejected, since only a concrete Class can be
        // matched by the checks below.
        if (!(type instanceof Class<?>)) {
            throw new IllegalArgumentException("Expected a raw Class<?> but was " + type);
        }

        String content;
        try {
            content = Util.stringFromInputStream(body.in());
        } catch (IOException e) {
            // A failure to read the body is reported as the ConversionException that fromBody
            // declares.
            throw new ConversionException("Error on reading from input-stream.");
        }

        Class<?> typeClass = (Class<?>) type;

        final String stringValue = String.valueOf(content);
        // The checks run in order and the first match wins; Object and all other classes fall
        // through to the exception at the end.
        if (String.class.isAssignableFrom(typeClass)) {
            return stringValue;
        }
        if (Boolean.class.isAssignableFrom(typeClass)) {
            // Boolean.valueOf never throws: only "true", in any case, gives true, so "yes" gives
            // false. The number parsers throw NumberFormatException on text such as "12.0" for
            // Integer or " 12" with a leading space.
            return Boolean.valueOf(stringValue);
        }
        if (Integer.class.isAssignableFrom(typeClass)) {
            return Integer.valueOf(stringValue);
        }
        if (Long.class.isAssignableFrom(typeClass)) {
            return Long.valueOf(stringValue);
        }
        if (Float.class.isAssignableFrom(typeClass)) {
            return Float.valueOf(stringValue);
        }
        if (Double.class.isAssignableFrom(typeClass)) {
            return Double.valueOf(stringValue);
        }
        if (Short.class.isAssignableFrom(typeClass)) {
            return Short.valueOf(stringValue);
        }

        // Primitive classes such as int.class match none of the boxed-type checks and also end
        // here.
        throw new ConversionException("Body can't be converted to '" + type + "'. One of 'String', 'Boolean', 'Integer', 'Long', 'Float', 'Double', 'Short' expected.");
    }

    @Override
    public TypedOutput toBody(Object object) {
        // Each call creates a new Gson and GsonConverter; the output is the JSON form of the
        // object.
        GsonConverter jsonConverter = new GsonConverter(new Gson());
        return jsonConverter.toBody(object);
    }

}
