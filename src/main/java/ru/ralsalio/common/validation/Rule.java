/*
 * Contract for a business-logic check on one object, which returns an optional violation and is
 * given a MessageSource for message lookup.
 */
package ru.ralsalio.common.validation;

import java.util.Optional;

import org.springframework.context.MessageSource;

/**
 * Валидирует бизнес-логику
 */
public interface Rule<TObject> {

    Optional<? extends RuleViolation> validate(TObject object, MessageSource messageSource);

}
