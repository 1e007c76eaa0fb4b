/*
 * Gson deserializer for Double fields that reads each JSON value as a string and parses it, so
 * "12.5" gives 12.5 and the number 3 gives 3.0.
 */
package com.torrato.localo2o.model.GsonAdapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 防止空字符串(无效返回)导致格式解析异常
 */
public class BadDoubleDeserializer implements JsonDeserializer<Double>
{
    @Override
    public Double deserialize(JsonElement element, Type type,
                              JsonDeserializationContext context) throws JsonParseException
    {
        Double data;
        try
        {
            data = Double.parseDouble(element.getAsString());
        }
        catch (NumberFormatException e)
        {
            // Only NumberFormatException is caught, so unparsable text such as "" becomes 0.0.
            data = 0.00D;
        }
        return data;
    }

}
