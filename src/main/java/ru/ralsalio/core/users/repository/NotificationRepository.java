/*
 * Loads a user's notifications, either all of them or those after a given time, and stamps
 * read_time to mark them as read.
 */
package ru.ralsalio.core.users.repository;

import java.time.ZonedDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import ru.ralsalio.core.users.domain.Notification;

@Repository
public interface NotificationRepository extends JpaRepository<Notification, Integer> {
    /**
     * The comparison is strictly after: a notification created exactly at createdTime is left out.
     */
    List<Notification> findByUserIdAndCreatedTimeAfter(Integer userId, ZonedDateTime createdTime);
    List<Notification> findByUserId(Integer userId);

    /**
     * Sets read_time only where it is still null, so notifications that were already read keep
     * their first read time. As an update query, it needs an active transaction.
     */
    @Modifying
    @Query(value =
            "update \"user\".\"notification\" set read_time = current_timestamp where read_time is null and user_id = :userId " ,
            nativeQuery = true)
    void markAllAsRead(Integer userId);

    /**
     * Same rule for a single notification. Calling it again on a notification that is already read
     * changes nothing.
     */
    @Modifying
    @Query(value =
            "update \"user\".\"notification\" set read_time = current_timestamp where read_time is null and id = :notificationId " ,
            nativeQuery = true)
    void markAsRead(Integer notificationId);

}
