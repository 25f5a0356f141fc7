/*
 * Maps one row of the quoted notification table in the user schema to a JPA entity; Lombok
 * generates accessors, equals/hashCode, both constructors and a builder for creating instances.
 */
package ru.ralsalio.core.users.domain;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.time.ZonedDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Entity
@Table(name = "\"notification\"", schema = "\"user\"")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Notification {
    /**
     * Hibernate takes the id from user.notification_id_seq; with allocationSize 1, each insert
     * fetches one fresh value instead of reserving a block.
     */
    @Id
    @SequenceGenerator(name = "notification_id_seq", sequenceName = "user.notification_id_seq", allocationSize = 1)
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="notification_id_seq")
    private Integer id;
    private Integer userId;
    private Integer notificationTypeId;
    private String comment;
    private ZonedDateTime createdTime;
    private ZonedDateTime readTime;

    /**
     * The map is written to and read from a JSON column, so its values must be JSON-representable.
     */
    @JdbcTypeCode(SqlTypes.JSON)
    private Map<String, Object> extraInfo;
}
