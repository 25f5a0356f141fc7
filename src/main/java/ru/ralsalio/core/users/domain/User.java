/*
 * Maps one row of the quoted "user" table in the "user" schema to a JPA entity holding a person's
 * names, dates, contact and identifier numbers, login credentials, role ids and free-form JSON
 * extras. Lombok generates accessors, equals/hashCode, a builder and both constructors, while
 * Hibernate assigns the id on insert.
 */
package ru.ralsalio.core.users.domain;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.annotations.Type;
import org.hibernate.type.SqlTypes;

import ru.ralsalio.core.common.jpa.JpaIntegerArrayType;

/**
 * Quoting the table and schema names lets the reserved word user serve as an SQL identifier.
 */
@Entity
@Table(name = "\"user\"", schema = "\"user\"")
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class User {

    /**
     * allocationSize 1 makes each insert draw exactly one value from user.user_id_seq rather than
     * caching a block of ids.
     */
    @Id
    @SequenceGenerator(
            name = "user_id_seq",
            sequenceName = "user.user_id_seq",
            allocationSize = 1
    )
    @GeneratedValue(
            strategy = GenerationType.SEQUENCE,
            generator = "user_id_seq"
    )
    private Integer id;

    private Integer version;

    private String topic1;
    private String topic2;
    private String topic3;
    private String topic4;
    private String topic5;
    private String topic6;
    private String topic7;
    private String topic8;
    private String topic9;

    private String lastName;
    private String firstName;
    private String middleName;

    private LocalDate birthDate;
    private LocalDate retireDate;

    private Integer postId;

    /**
     * Persisted as a single array column through the custom JpaIntegerArrayType rather than a join
     * table.
     */
    @Type(JpaIntegerArrayType.class)
    private Integer[] roles;

    private String phone;
    private String email;

    private Long inn;
    private Long snils;

    private String login;
    private String password;

    private ZonedDateTime createdTime;

    /**
     * Hibernate writes the whole map into one JSON column, so new keys need no schema change.
     */
    @JdbcTypeCode(SqlTypes.JSON)
    private Map<String, Object> extraInfo;
}
