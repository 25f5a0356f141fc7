/*
 * Reads the messages attached to support requests, either all messages of one request or the first
 * message of each request.
 */
package ru.ralsalio.core.users.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import ru.ralsalio.core.users.domain.ContactingSupportMessage;

@Repository
public interface ContactingSupportMessageRepository extends JpaRepository<ContactingSupportMessage, Integer> {
    /**
     * Derived query that returns every message linked to the given request id, in no declared
     * order.
     */
    List<ContactingSupportMessage> findByContactingSupportId(int contactSupportId);

    /**
     * DISTINCT ON is PostgreSQL syntax. It keeps one row per contacting_support_id, the first one
     * under the ORDER BY, which is the message with the earliest created_time. Two messages with
     * the same earliest time leave the choice between them open.
     */
    @Modifying
    @Query(value =
            "SELECT distinct on (contacting_support_id) contacting_support_id, id, message, user_id, created_time FROM \"user\".contacting_support_message\n" +
            "ORDER BY contacting_support_id ASC, created_time ASC ", nativeQuery = true)
    List<ContactingSupportMessage> getAllFirstMessagesByContactingSupport();
}
