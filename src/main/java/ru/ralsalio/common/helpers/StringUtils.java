package ru.ralsalio.common.helpers;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Убирает пробелы по краям строки; пустая строка становится null
     */
    public static String prettify(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        return value.trim();
    }
}
