package ru.ralsalio.common.helpers;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Возвращает значение, а если оно null, то значение по умолчанию
     */
    public static <T> T isNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
