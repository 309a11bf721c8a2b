/*
 * Turns a JSON string into a Date for Gson, trying "dd.MM.yyyy" first and then "dd.MM.yyyy HH:mm";
 * if neither parses, a JsonParseException naming the value is thrown.
 */
package de.galveno.egmmobil.lib.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.galveno.egmmobil.lib.util.DateHandler;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

public class DateTimeDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(final JsonElement jsonElement, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        String date = null;
        try {
            date = jsonElement.getAsString();
            return DateHandler.parseDate(date, "dd.MM.yyyy");
        } catch (ParseException e) {
        }

        // Reached only when the first format threw ParseException; date was already read above.
        try {
            return DateHandler.parseDate(date, "dd.MM.yyyy HH:mm");
        } catch (ParseException e) {
        }

        throw new JsonParseException("Unknown date format: '" + date + "'");
    }
}
