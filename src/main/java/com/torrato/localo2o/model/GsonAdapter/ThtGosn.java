/*
 * Builds a Gson where fields of type Integer, int, Double and double are read by
 * BadIntegerDeserializer and BadDoubleDeserializer.
 */
package com.torrato.localo2o.model.GsonAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson that reads unparsable numbers, such as "", as 0.
 */
public class ThtGosn {
    public static Gson genGson() {
        // Each type is registered twice because Gson matches adapters by exact type, so an adapter
        // for Integer.class is not used for int.class.
        return new GsonBuilder()
                .registerTypeAdapter(Integer.class, new BadIntegerDeserializer())
                .registerTypeAdapter(int.class, new BadIntegerDeserializer())
                .registerTypeAdapter(Double.class, new BadDoubleDeserializer())
                .registerTypeAdapter(double.class, new BadDoubleDeserializer())
                .create();
    }
}
