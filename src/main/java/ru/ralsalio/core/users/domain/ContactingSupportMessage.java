/*
 * JPA entity for one message in the quoted "contacting_support_message" table, with its own id
 * sequence and Lombok-generated accessors, builder and constructors.
 */
package ru.ralsalio.core.users.domain;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.ZonedDateTime;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "\"contacting_support_message\"", schema = "\"user\"")
public class ContactingSupportMessage {

    @Id
    @SequenceGenerator(name = "contacting_support_message_id_seq", sequenceName = "user.contacting_support_message_id_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "contacting_support_message_id_seq")
    private Integer id;

    /**
     * Held as a plain integer rather than a JPA relation, so loading a message never loads the
     * support record it points to, and the entity itself does not check the link.
     */
    private Integer contactingSupportId;

    private String message;

    private Integer userId;

    private ZonedDateTime createdTime;

}
