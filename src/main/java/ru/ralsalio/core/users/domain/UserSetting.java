/*
 * JPA entity that maps a string value to a string id in the setting table of the user schema; the
 * names are quoted because user is reserved in PostgreSQL.
 */
package ru.ralsalio.core.users.domain;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Настройка сервиса пользователей, например, шаблон письма */
@Entity
@Table(name = "\"setting\"", schema = "\"user\"")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserSetting {
    @Id
    private String id;
    private String value;
}
