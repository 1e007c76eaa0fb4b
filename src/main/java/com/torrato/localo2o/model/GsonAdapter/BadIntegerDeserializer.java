/*
 * Gson deserializer for Integer fields that reads each JSON value as a string and parses it with
 * Integer.parseInt, so "7" or the number 7 gives 7.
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
public class BadIntegerDeserializer implements JsonDeserializer<Integer>
{
    @Override
    public Integer deserialize(JsonElement element, Type type,
                               JsonDeserializationContext context) throws JsonParseException
    {
        Integer data;
        try
        {
            data = Integer.parseInt(element.getAsString());
        }
        catch (NumberFormatException e)
        {
            // Any text parseInt rejects, including "" or a decimal like "3.0", falls back to 0.
            data = 0;
        }
        return data;
    }

}
