package ru.ralsalio.common.validation;

/** Тип перехода */
public enum RuleViolationNavigateKind {
    /** Переход к анкете */
    PERSON
}
