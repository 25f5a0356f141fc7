package ru.ralsalio.core.users.domain;

/** Типы уведомлений */
public final class NotificationType {

    /** Тип уведомления по умолчанию */
    public static final int DEFAULT_TYPE_ID = 1;

    private NotificationType() {
    }
}
