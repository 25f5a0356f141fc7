/*
 * Reads, creates and marks user notifications, with storage handled by the notification and user
 * repositories. A read filters by user and, if given, by a start time, drops entries dated in the
 * future, and returns the list with the time of the check. A send writes one record for each
 * target user, either one user or all users. Marking as read affects either one notification or
 * all of a user's notifications.
 */
package ru.ralsalio.core.users.service;

import jakarta.transaction.Transactional;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import ru.ralsalio.common.BusinessLogicException;
import ru.ralsalio.common.helpers.StringUtils;
import ru.ralsalio.core.users.domain.Notification;
import ru.ralsalio.core.users.domain.User;
import ru.ralsalio.core.users.repository.NotificationRepository;
import ru.ralsalio.core.users.repository.UserRepository;

@Service
@Transactional
@RequiredArgsConstructor
public class NotificationsService {

    private final NotificationRepository notificationRepository;
    private final UserRepository userRepository;

    public Result_getNotifications getNotifications(Params_getNotifications params) {

        List<Notification> notifications;
        // A null timeFrom loads all of the user's notifications; otherwise only those created
        // after it are loaded.
        if (params.timeFrom == null) {
            notifications = notificationRepository.findByUserId(params.userId);
        } else {
            notifications = notificationRepository.findByUserIdAndCreatedTimeAfter(params.userId, params.timeFrom);
        }

        // Не показываем уведомления, время которых еще не наступило
        notifications.removeIf(n -> n.getCreatedTime().isAfter(ZonedDateTime.now()));

        // The filter calls now() again for each element, and timeCheck is a later call, so the
        // cutoff and the returned time can differ slightly.
        return new Result_getNotifications(notifications, ZonedDateTime.now());
    }

    public void sendNotification(Params_sendNotification notificationInfo) {
        List<User> usersToSend;
        // A null userId means a broadcast to every user; an unknown id throws
        // BusinessLogicException before anything is saved.
        if (notificationInfo.getUserId() == null) {
            usersToSend = userRepository.findAll();
        } else {
            usersToSend = Collections.singletonList(
                    userRepository.findById(notificationInfo.getUserId())
                            .orElseThrow(() -> new BusinessLogicException("Пользователь не найден")));
        }

        // Each user gets a separate record with the same comment, type and extra info; the created
        // time is read per record, and all saves run in the class-level transaction.
        usersToSend.forEach(user -> {
            Notification newNotification = new Notification();
            newNotification.setUserId(user.getId());
            newNotification.setCreatedTime(ZonedDateTime.now());
            newNotification.setComment(StringUtils.prettify(notificationInfo.getComment()));
            newNotification.setNotificationTypeId(notificationInfo.getNotificationTypeId());
            newNotification.setExtraInfo(notificationInfo.getExtraInfo());
            notificationRepository.save(newNotification);
        });

    }

    /**
     * A notificationId takes precedence and userId is then ignored; without one, userId is
     * required.
     */
    public void markAsRead(Params_markAsRead params) {
        if (params.getNotificationId() == null) {
            if (params.getUserId() == null) {
                throw new RuntimeException("Не передан userId");
            }
            notificationRepository.markAllAsRead(params.getUserId());
        } else {
            notificationRepository.markAsRead(params.getNotificationId());
        }
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Params_getNotifications {
        private Integer userId;
        private ZonedDateTime timeFrom;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Result_getNotifications {
        private List<Notification> notifications;
        /**
         * Moment of the read, taken after filtering.
         */
        private ZonedDateTime timeCheck;

    }

    /**
     * A null userId sends to all users.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Params_sendNotification {
        private Integer userId;
        private Integer notificationTypeId;
        private String comment;
        private Map<String, Object> extraInfo;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Params_markAsRead {
        private Integer userId;
        private Integer notificationId;
    }

}
