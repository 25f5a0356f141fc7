/*
 * JPA entity over the same "contacting_support" table and id sequence as ContactingSupport,
 * carrying the same fields plus two name fields, with Lombok-generated accessors, builder and
 * constructors.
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
@Table(name = "\"contacting_support\"", schema = "\"user\"")
public class ContactingSupportDetails {

    @Id
    @SequenceGenerator(name = "contacting_support_id_seq", sequenceName = "user.contacting_support_id_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "contacting_support_id_seq")
    private Integer id;

    private Integer workingUserId;

    private Integer userId;

    private Integer status;

    private ZonedDateTime startStatusTime;

    /**
     * Like every other field here, these have no annotation, so the provider treats them as
     * persistent columns under its default naming and expects them in that table.
     */
    private String workingUserFio;

    private String userFio;
}
