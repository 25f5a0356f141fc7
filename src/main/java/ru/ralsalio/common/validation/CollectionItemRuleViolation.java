package ru.ralsalio.common.validation;

/** Нарушение правила валидации одним элементом коллекции */
public class CollectionItemRuleViolation extends RuleViolationData {

    public CollectionItemRuleViolation(String messageKey, Object[] messageValues) {
        super(messageKey, messageValues);
    }
}
