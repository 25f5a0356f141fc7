/*
 * Maps a row of the quoted role table in the user schema; Lombok generates accessors, equality and
 * both constructors.
 */
package ru.ralsalio.core.users.domain;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "\"role\"", schema = "\"user\"")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SecurityRole {
    /**
     * The id has no generator, so it must be set before persisting.
     */
    @Id
    private Integer id;
    private String caption;
    private Integer version;
    private String topic1;
    private String topic2;
    private String topic3;
}
