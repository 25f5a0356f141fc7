/*
 * Exception for a document that broke validation rules, holding the message and an unmodifiable
 * list of the violations.
 */
package ru.ralsalio.common.validation;

import java.util.List;

import ru.ralsalio.common.BusinessLogicException;

/** Ошибка бизнес-логики: документ нарушает правила валидации */
public class DocumentException extends BusinessLogicException {

    /** Нарушенные правила */
    private final List<RuleViolation> ruleViolations;

    public DocumentException(String message, List<RuleViolation> ruleViolations) {
        super(message);
        // Throws NullPointerException on a null list or null element.
        this.ruleViolations = List.copyOf(ruleViolations);
    }

    public List<RuleViolation> getRuleViolations() {
        return ruleViolations;
    }
}
