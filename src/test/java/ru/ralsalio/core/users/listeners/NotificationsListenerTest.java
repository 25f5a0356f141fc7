/*
 * Checks the notification flow over RabbitMQ: a fire-and-forget post, a listing and marking as
 * read. A notification dated tomorrow must stay out of the listing.
 */
package ru.ralsalio.core.users.listeners;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.ZonedDateTime;
import java.util.Map;

import lombok.SneakyThrows;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.ralsalio.core.users.domain.Notification;
import ru.ralsalio.core.users.domain.User;
import ru.ralsalio.core.users.repository.NotificationRepository;
import ru.ralsalio.core.users.repository.UserRepository;

class NotificationsListenerTest extends ListenerTestBase {

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private NotificationRepository notificationRepository;

    @Test
    @SneakyThrows
    void postedNotificationIsListedThenMarkedAsRead() {
        int userId = userRepository.save(User.builder().lastName("Иванов").build()).getId();
        // Dated a day ahead, this notification must not appear in the listing checked below.
        notificationRepository.save(Notification.builder().userId(userId).comment("Завтра")
                .createdTime(ZonedDateTime.now().plusDays(1)).build());

        // The test uses send, not sendAndReceive, because this queue gives no reply, so it polls
        // for the result below.
        rabbitTemplate.send("", "notifications.sendNotification",
                json(Map.of("userId", userId, "notificationTypeId", 1, "comment", " Привет ")));

        JsonNode notifications = null;
        // Polls up to 50 times at 100 ms each, about 5 seconds in all, until the asynchronous post
        // becomes visible.
        for (int i = 0; i < 50 && (notifications == null || notifications.isEmpty()); i++) {
            Thread.sleep(100);
            notifications = call("notifications.getNotifications", Map.of("userId", userId)).get("notifications");
        }
        // The comment was sent with spaces around it and comes back trimmed.
        assertThat(notifications.findValuesAsText("comment")).containsExactly("Привет");
        assertThat(notifications.get(0).get("readTime").isNull()).isTrue();

        // An empty body reaches the service without a userId and is rejected.
        assertThat(errorOf(call("notifications.markAsRead", Map.of()))).isEqualTo("Не передан userId");
        assertThat(call("notifications.markAsRead", Map.of("userId", userId)).asBoolean()).isTrue();
        assertThat(call("notifications.getNotifications", Map.of("userId", userId)).get("notifications").get(0).get("readTime").isNull())
                .isFalse();
    }
}
