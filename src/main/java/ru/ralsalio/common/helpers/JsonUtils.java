/*
 * Serializes objects to JSON text and parses JSON back, through one shared ObjectMapper that
 * handles java.time values; checked Jackson exceptions leave both methods unchecked.
 */
package ru.ralsalio.common.helpers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import lombok.SneakyThrows;

/**
 * Чтение и запись JSON
 */
public final class JsonUtils {

    /**
     * Created once when the class loads and reused by both methods.
     */
    private static final ObjectMapper MAPPER = generateDefaultMapper();

    private JsonUtils() {
    }

    /**
     * Создает ObjectMapper, который читает и пишет значения java.time
     */
    public static ObjectMapper generateDefaultMapper() {
        return new ObjectMapper().registerModule(new JavaTimeModule());
    }

    @SneakyThrows
    public static String writeJson(Object value) {
        return MAPPER.writeValueAsString(value);
    }

    @SneakyThrows
    public static <T> T readJson(String json, Class<T> valueClass) {
        return MAPPER.readValue(json, valueClass);
    }
}
