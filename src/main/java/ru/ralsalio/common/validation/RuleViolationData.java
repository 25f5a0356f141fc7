/*
 * Holds a message key and its arguments for one violation; Lombok @Data adds getters, equals,
 * hashCode and toString over both fields.
 */
package ru.ralsalio.common.validation;

import lombok.Data;

/** Данные о нарушении правила валидации */
@Data
public class RuleViolationData implements RuleViolation {

    /** Ключ сообщения */
    private final String messageKey;

    /** Параметры сообщения */
    private final Object[] messageValues;

    public RuleViolationData(String messageKey, Object[] messageValues) {
        this.messageKey = messageKey;
        this.messageValues = messageValues;
    }

    public RuleViolationData(String messageKey) {
        // With no arguments the array is empty rather than null.
        this(messageKey, new Object[]{});
    }

    public RuleViolationData(String messageKey, Object messageValue) {
        // A single argument is wrapped into a one-element array.
        this(messageKey, new Object[]{messageValue});
    }
}
