package ru.ralsalio.common;

/**
 * Ошибка бизнес-логики: сообщение для пользователя, без полного stack trace в журнале
 */
public class BusinessLogicException extends RuntimeException {

    public BusinessLogicException(String message) {
        super(message);
    }
}
