package ru.ralsalio.common.validation;

/** Нарушение правила валидации, которое возвращает {@link Rule} */
public interface RuleViolation {
}
