package ru.ralsalio.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Данные, которыми обмениваются сервисы через RabbitMQ
 */
public final class AmqpSerializationHelper {

    private AmqpSerializationHelper() {
    }

    /**
     * Описание исключения в ответе rpc
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ExceptionMarshalData {
        /** Класс исключения */
        private String exceptionClass;

        /** Сообщение исключения */
        private String message;

        /** Дополнительные данные, например, нарушенные правила валидации */
        private Object data;
    }
}
