/*
 * Exposes NotificationsService over RabbitMQ with one declared queue per call. Two queues are
 * request–reply and send their errors back as replies through itRpcErrorHandler; the third is
 * fire-and-forget and uses itQueueErrorHandler.
 */
package ru.ralsalio.core.users.listeners;

import lombok.RequiredArgsConstructor;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.stereotype.Component;

import ru.ralsalio.core.users.service.NotificationsService;

/**
 * Очереди RabbitMQ сервиса уведомлений: одна очередь на метод {@link NotificationsService}
 */
@Component
@RequiredArgsConstructor
public class NotificationsListener {

    private final NotificationsService notificationsService;

    /**
     * Returns the service's result wrapper; the tests read its notifications array.
     */
    @RabbitListener(queuesToDeclare = @Queue("notifications.getNotifications"), errorHandler = "itRpcErrorHandler")
    public NotificationsService.Result_getNotifications getNotifications(NotificationsService.Params_getNotifications params) {
        return notificationsService.getNotifications(params);
    }

    /**
     * Очередь, а не rpc: другие сервисы отправляют уведомление и не ждут ответа
     */
    @RabbitListener(queuesToDeclare = @Queue("notifications.sendNotification"), errorHandler = "itQueueErrorHandler")
    public void sendNotification(NotificationsService.Params_sendNotification notificationInfo) {
        // The method returns nothing, so no reply message goes back to the sender.
        notificationsService.sendNotification(notificationInfo);
    }

    /**
     * Replies true after marking; the tests show a body without userId gets the error "Не передан
     * userId".
     */
    @RabbitListener(queuesToDeclare = @Queue("notifications.markAsRead"), errorHandler = "itRpcErrorHandler")
    public boolean markAsRead(NotificationsService.Params_markAsRead params) {
        notificationsService.markAsRead(params);
        return true;
    }
}
